/*
 * Shows the login protocol consent dialog: the passed protocol text with a bundled string
 * appended, styled and with two tappable agreement titles that open RaldatorWebViewActivity on a
 * page URL. Agreeing dismisses the dialog and calls IAgreeListener.agree. Declining opens
 * LoginSecondAlertDialog with this dialog as its parent, so that dialog can close both.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorWebViewActivity;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.Util;

public class LoginAlertDialog extends AlertDialog {

    public interface IAgreeListener {
        void agree();
    }

    private Context mContext;
    private IAgreeListener mListener;
    private String mProtocolContent;

    public LoginAlertDialog(Context context, IAgreeListener listener, String protocolContent) {
        // The theme is looked up by resource name at runtime rather than through a generated R
        // constant.
        super(context, Util.getIdByName(context, "style", "MyDialog"));
        mContext = context;
        mListener = listener;
        mProtocolContent = protocolContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_alert"), null);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes the window to 90% of screen height and 50% of screen width, applied by passing the
        // params to setContentView.
        lp.height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9);
        lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.5);
        setContentView(view, lp);
        init();
    }


    private void init() {

        findViewById(Util.getIdByName("btn_agree", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (mListener != null)
                    mListener.agree();
            }
        });

        findViewById(Util.getIdByName("btn_nu_agree", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this dialog so the confirmation can dismiss it too.
                LoginSecondAlertDialog loginSecondAlertDialog = new LoginSecondAlertDialog(mContext, LoginAlertDialog.this);
                loginSecondAlertDialog.show();
            }
        });

        TextView tvContent = (TextView) findViewById(Util.getIdByName("tv_message_content", "id"));
        // LinkMovementMethod is required for the ClickableSpans below to receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        String content = RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_alert_dialog_content"));

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Turns literal backslash-n sequences into real line breaks, e.g. the text "a\\nb" becomes
        // two lines.
        mProtocolContent = mProtocolContent.replace("\\n", "\n");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(mProtocolContent);
        stringBuilder.append(content);
        //颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffffbb33"));
        // The combined text must contain "[请注意]" and "！"; with either missing, indexOf returns -1
        // and setSpan throws. The end is exclusive, so bold stops just before the last "！".
        stringBuilder.setSpan(styleSpan, stringBuilder.toString().indexOf("[请注意]"), stringBuilder.toString().lastIndexOf("！"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Offset 6 covers the six characters of the title including both brackets; only its first
        // occurrence is linked. Flag 2 with "/service.html" is passed to the web view.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
                mContext.startActivity(intent);
            }
        }, stringBuilder.toString().indexOf("《用户协议》"), stringBuilder.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        stringBuilder.setSpan(foregroundColorSpan, stringBuilder.toString().indexOf("《用户协议》"), stringBuilder.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Same scheme for the second title, with flag 3 and "/registerProtocol.html"; this title
        // must also be present or setSpan throws.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/registerProtocol.html"));
                mContext.startActivity(intent);
            }
        }, stringBuilder.toString().indexOf("《隐私政策》"), stringBuilder.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#ffffbb33"));
        stringBuilder.setSpan(foregroundColorSpan2, stringBuilder.toString().indexOf("《隐私政策》"), stringBuilder.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tvContent.setText(stringBuilder);
    }

}
