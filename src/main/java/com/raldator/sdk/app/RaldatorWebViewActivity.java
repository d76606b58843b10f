/*
 * Shows a web page in a WebView whose title and switch-account button depend on the integer extra
 * "flag". The extra "isGift" picks a second layout whose left panel gets a right margin of half
 * the screen width. JavaScript and zoom are enabled, all WebView cookies are cleared, and then the
 * "url" extra is loaded. MyWebViewClient takes over every navigation: in pay mode a URL containing
 * pay_success.html returns result 55 and closes, URLs not starting with http go to the system, and
 * the rest load in the same view.
 */
package com.raldator.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

/**
 * 游迅 WebView
 */

public class RaldatorWebViewActivity extends Activity implements Constants {

    /**
     * This is set from the intent before loadUrl, and MyWebViewClient reads it on every
     * navigation.
     */
    private int flag = 0;
    /**
     * Half the screen width in gift mode, and 0 otherwise.
     */
    private int margin;
    private Context mContext;
    private WebView mWebView;
    private ImageView raldator_webview_icon;
    private TextView raldator_webview_title, raldator_webview_sw;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        Intent intent = getIntent();
        boolean isGift = intent.getBooleanExtra("isGift", false);
        if (isGift) {
            setContentView(Util.getIdByName(mContext, "layout", "raldator_gift_webview"));
            LinearLayout line1 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "line1"));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // On a screen 1080 pixels wide, this sets a right margin of 540 pixels on line1.
            margin = dm.widthPixels / 2;
            Log.d("qwqw", "displayMetrics.widthPixels:" + dm.widthPixels);
            RelativeLayout.LayoutParams t_param = (RelativeLayout.LayoutParams) line1.getLayoutParams();
            // The existing layout params object is edited in place.
            t_param.setMargins(0, 0, margin, 0);
        } else {
            setContentView(Util.getIdByName(mContext, "layout", "raldator_webview"));
        }
        init();
        initListener();
        raldator_webview_icon.setImageDrawable(AppInfo.getAppIcon(mContext));
        flag = intent.getIntExtra("flag", 0);
        String url = intent.getStringExtra("url");
        // Flag values 0 and anything outside 1 to 6 leave the title and the switch-account button
        // as the layout defines them.
        if (flag == 1) {
            raldator_webview_title.setText("忘记密码");
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 2) {
            raldator_webview_title.setText("服务条款");
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 3) {
            raldator_webview_title.setText("隐私政策");
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 4) {
            raldator_webview_title.setText("用户中心");
            // Flag 4 is the only mode that shows the switch-account button.
            raldator_webview_sw.setVisibility(View.VISIBLE);
        } else if (flag == 5) {
            raldator_webview_title.setText("支付");
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 6) {
            raldator_webview_title.setText("联系客服");
            raldator_webview_sw.setVisibility(View.GONE);
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        // Every time this activity opens, all WebView cookies are removed, not only those of this
        // page, so the page starts without earlier cookies.
        clearCookies(mContext);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getX() >= margin) {
        }
        return super.dispatchTouchEvent(ev);
    }

    private static void clearCookies(Context context) {
        // 先创建 CookieSyncManager，再清除全部 Cookie
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This matches any URL that contains the text, query strings included. The caller
            // receives result code 55 with an empty Intent.
            if ((flag == 5) && url.contains("pay_success.html")) {
                Intent i = new Intent();
                RaldatorWebViewActivity.this.setResult(55, i);
                exit();
            } else if (!url.startsWith("http")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // http and https links are loaded in this same view.
                view.loadUrl(url);
            }
            // Returning true means the WebView never follows a link on its own; each branch above
            // decides what happens.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private void init() {
        raldator_webview_icon = (ImageView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_icon"));
        raldator_webview_title = (TextView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_title"));
        raldator_webview_sw = (TextView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_sw"));
        mWebView = (WebView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_wv"));
    }

    private void initListener() {
        findViewById(Util.getIdByName(mContext, "id", "raldator_webview_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFinish();
            }
        });
        raldator_webview_sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored login is cleared before RESULT_CODE_SWITCH_ACCOUNT is returned, so
                // the caller sees a logged-out state.
                UserInfo.exitLogin(ConfigUtil.ins(RaldatorWebViewActivity.this));
                RaldatorWebViewActivity.this.setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, new Intent());
                exit();
            }
        });
    }

    private void getFinish() {
        exit();
    }

    /**
     * The back button, the back key, the switch button and the payment-success branch all end
     * here.
     */
    private void exit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes the page, so the empty onBackPressed below is
        // not reached through this key path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }
}
