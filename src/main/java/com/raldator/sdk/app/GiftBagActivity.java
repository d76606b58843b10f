/*
 * Shows a panel that slides in from the left, listing packages the user can claim and items they
 * can exchange, with menu sections for a user-center link, contact entries and a VIP header.
 * onCreate inflates the root hidden, and init finds the views, sizes the layout to half the screen
 * and starts the slide-in. The slide-in's start posts /package and its end posts /dh; Success
 * parses each reply by request code, rebuilds mList or mList3 and draws rows. A row's button posts
 * /gift or /dhgift with that row's id, and the reply fills a reusable reward panel added to the
 * root. The back key, a leftward fling or a tap beside the panel starts the slide-out, whose end
 * finishes the activity; the static vip, yz and yztime fields are shared across instances and
 * drawn by init.
 */
package com.raldator.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.MessageEvent;
import com.raldator.sdk.app.model.Package;
import com.raldator.sdk.app.model.Package3;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :礼包
 */

public class GiftBagActivity extends Activity implements INetListener {

    /**
     * Static, so every instance shares it: Success writes it from each /package reply and init
     * reads it to draw the header. A value of 0 hides the VIP label, and any other value is shown
     * as "VIP" plus the number.
     */
    public static int vip;//vip等级
    /**
     * A value of 0 means none; any other value is used as yz-1 to index the three-entry icon array
     * in init and vip_infos, so only 1 to 3 fit. Example: yz 2 picks the second icon and
     * vip_infos[1].
     */
    public static int yz;//月份类型
    /**
     * Added to the header text only when yz is non-zero and this is not null.
     */
    public static String yztime;//月份结束时间

    /**
     * Each request passes one of these codes to api.post, and the same code comes back in Success
     * or Error, where the switch uses it to pick the parser; the values must stay distinct.
     */
    public static final int PGE_REQUEST_CODE = 31;
    public static final int GIFT_REQUEST_CODE = 32;
    public static final int USERCENTER_CODE = 33;
    public static final int KF_REQUEST_CODE = 34;
    public static final int GIFT_REQUEST_EXCHANG_CODE = 35;
    public static final int GIFT_REQUEST_EXCHANG_GIFT_CODE = 36;
    public Context mContext;
    private View mView;
    private View mDialogView;
    private LinearLayout mLl;
    private LinearLayout mMenuLl2;
    private LinearLayout mMenuLl3;
    private LinearLayout mMenuLl4;
    private LinearLayout mMenuLl5;
    private LinearLayout mL3;
    private TranslateAnimation animationIn;
    private TranslateAnimation animationOut;
    private TextView hintTv;
    private TextView hintTv3;
    private RelativeLayout raldator_gb_rl;
    /**
     * Set true when the slide-out starts and false when it ends; every close path checks it so a
     * second back press, fling or tap does not restart the animation.
     */
    private boolean isAnimationOut = false;
    /**
     * True while the reward panel is attached to the root; onKeyDown uses it so back closes that
     * panel first instead of the whole activity.
     */
    private boolean isDialog = false;
    private LoginAPI api = null;
    /**
     * Created by getPackage and then reused by getExchangGift, getGift and getGift3, so keys put
     * by one request, such as id, remain in the map for later requests.
     */
    private Map<String, String> input = null;
    /**
     * Cleared and refilled from each /package reply; each click handler in loadData reads an entry
     * from it by index.
     */
    private ArrayList<Package> mList = new ArrayList<Package>();
    /**
     * Cleared and refilled from each /dh reply and read by index in loadData33's click handlers.
     */
    private ArrayList<Package3> mList3 = new ArrayList<Package3>();
    private GestureDetector gesture;
    private ConfigUtil cfg;
    /**
     * Half the screen width in pixels, set in init. It is used as raldator_gb_rl's width, line1's
     * right margin and the reward panel's width. Example: a 1080-pixel screen gives 540.
     */
    private int margin;
    private LinearLayout line1;
    private String tel = "4000000000";
    private String qqurl;
    private String telurl;
    private String vip_qqurl;
    /**
     * Indexed by yz-1 in step with the vips icon array in init, so the two must keep the same
     * order.
     */
    private String[] vip_infos = new String[]{"月", "季", "年"};
    private String vipqqText;
    private LinearLayout raldator_contact_inform_vip_qq;

    /**
     * Set from the clientId field of a KF_REQUEST_CODE reply.
     */
    private String mCustomizedId = null; //客服ID


    /**
     * True when the launching intent's activity extra is "payActivity". The panel then keeps only
     * menu 4 visible, and the slide-in's end does not switch to menu 3.
     */
    boolean isTransferAccounts = false;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Inflated without a parent and later cast to ViewGroup to add or remove the reward panel,
        // so the layout's root must be a ViewGroup. It starts hidden, and init makes it visible
        // right before the slide-in starts.
        mView = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gift_bag"), null);
        mView.setVisibility(View.GONE);
        setContentView(mView);

        // init must come first: it creates the animations and looks up raldator_gb_rl and the VIP
        // contact row, and initListener then attaches listeners to all of them.
        init();
        initListener();
        try {
            // NAME is split on "@": part 0 labels menu 2, part 1 the contact label and part 2 the
            // phone text. With fewer than three parts the exception is swallowed, and labels set
            // before the failing index keep their new text.
            if (HttpImpl.NAME != null){
                String name[] = HttpImpl.NAME.split("@");
                TextView menu2_tv = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_2_tv"));
                menu2_tv.setText(name[0]);
                TextView qq_tv = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_qq"));
                qq_tv.setText("客服QQ：" + name[1]);
                TextView phone_tv = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_phone"));
                tel = name[2];
                phone_tv.setText("客服电话：" + tel);
            }
        } catch (Exception e) { }

        // A pay-flow launch hides menus 2, 3 and 5 and shows only menu 4.
        Intent intent = getIntent();
        if(intent != null){
            String activity = intent.getStringExtra("activity");
            if(activity != null && activity.equals("payActivity")){
                isTransferAccounts = true;
                mMenuLl2.setVisibility(View.GONE);
                mMenuLl3.setVisibility(View.GONE);
                mMenuLl5.setVisibility(View.GONE);
                mMenuLl4.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initBagDialog() {
        mDialogView = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gb_dialog"), null);
        // An empty listener makes the panel clickable, so taps on it are consumed there rather
        // than passed to the views beneath it.
        mDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The close button only detaches the panel; the view is kept so the next claim can reuse
        // it.
        mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_dia_close")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeBagDialog();
                    }
                }

        );
    }

    /**
     * Detaches the reward panel and clears isDialog; removeView has no effect when the panel is
     * not currently a child.
     */
    private void closeBagDialog() {
        isDialog = false;

        ViewGroup vg = ((ViewGroup) mView);
        vg.removeView(mDialogView);
    }


    /**
     * Fills the panel with a reward's content, instructions and code, then adds it to the root,
     * detaching it first when an earlier claim left it shown. The copy button copies the code
     * passed to this call.
     */
    private void showBagDialog(String infoS, String methodsS, final String numberS) {
        isDialog = true;
        ViewGroup vg = (ViewGroup) mView;

        TextView info = (TextView) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_info"));
        TextView methods = (TextView) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_methods"));
        TextView number = (TextView) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_number"));
        Button copy = (Button) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_copy"));

        info.setText(infoS);
        methods.setText(methodsS);
        number.setText(numberS);

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastView.toastInfo(mContext, "兑换码已复制");
                onCopy(numberS);
            }
        });


        // The panel is half the screen wide (margin), and its right margin is line1's width as
        // measured at the time of the call.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = line1.getWidth();
        layoutParams.width = margin;

        vg.removeView(mDialogView);
        vg.addView(mDialogView, layoutParams);
    }

    /**
     * Replaces the clipboard content with the code as plain text, using the legacy text
     * ClipboardManager.
     */
    private void onCopy(String number) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(number);
    }

    /**
     * Both slides span the full screen width over 300 ms. Example: on a 1080-pixel screen the
     * slide-in runs from x offset -1080 to 0 and the slide-out runs back.
     */
    private void initAnimation() {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        animationIn = new TranslateAnimation(-width, 0, 0, 0);
        animationIn.setDuration(300);
        animationOut = new TranslateAnimation(0, -width, 0, 0);
        animationOut.setDuration(300);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; a fling acts only through onFling starting the
        // slide-out, and the return value is always the default handler's.
        gesture.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Left empty so the default finish never runs directly; back is handled in onKeyDown, which
     * lets the slide-out play before finish.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Back is always consumed. With the reward panel open it only closes that panel; otherwise it
     * starts the slide-out unless one is already running. Other keys go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOK = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDialog) {
                closeBagDialog();
            } else if (!isAnimationOut) {
                mView.startAnimation(animationOut);
            }
            isOK = true;
        } else {
            isOK = super.onKeyDown(keyCode, event);
        }
        return isOK;
    }

    /**
     * Needs animationIn, animationOut, raldator_gb_rl and raldator_contact_inform_vip_qq, which
     * init creates or finds first.
     */
    private void initListener() {
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // /package is posted as the slide starts, so the reply can arrive while the panel
                // is still moving.
                getPackage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in, menu 3 is shown unless the pay-flow launch fixed the view on
                // menu 4.
                if(!isTransferAccounts){
                    mMenuLl2.setVisibility(View.GONE);
                    mMenuLl3.setVisibility(View.VISIBLE);
                    mMenuLl4.setVisibility(View.GONE);
                    mMenuLl5.setVisibility(View.GONE);
                }
                // This relies on input already being created by getPackage at the animation's
                // start; it reuses that map.
                getExchangGift();
            }
        });
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Marks the slide-out as running so every close path ignores further close
                // requests until it ends.
                isAnimationOut = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationOut = false;
                // Clears the animation and hides the root before finish, so the view does not snap
                // back to its start position.
                mView.clearAnimation();
                mView.setVisibility(View.GONE);
                exit();
            }
        });
        gesture = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                boolean isOK = false;
                // A fling with more than 200 raw pixels of vertical travel is consumed and
                // ignored. Otherwise, more than 150 pixels leftward closes the panel, more than
                // 150 rightward is consumed with no action, and anything shorter goes to the
                // default handler. Example: from (600,400) to (400,450) gives dy 50 and dx 200
                // leftward, so it closes.
                float raw  = Math.abs(e2.getRawY() - e1.getRawY());
                if(raw > 200){
                    isOK = true;
                }else{
                    // 左滑关闭
                    if (e1.getRawX() - e2.getRawX() > 150) {
                        if (!isAnimationOut) {
                            mView.startAnimation(animationOut);
                        }
                        isOK = true;
                    } else if (e2.getRawX() - e1.getRawX() > 150) {
                        isOK = true;
                    } else {
                        isOK = super.onFling(e1, e2, velocityX, velocityY);
                    }
                }

                return isOK;
            }
        });
        // raldator_gb_rl is the area beside the panel; tapping it closes the panel.
        raldator_gb_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isAnimationOut) {
                    mView.startAnimation(animationOut);
                }
            }
        });

        // Posts /website with a fresh map holding uid and token, not the shared input; Success
        // handles the reply under USERCENTER_CODE by opening the returned url.
        findViewById(Util.getIdByName(getApplication(), "id", "raldator_sa_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", UserInfo.getUserid(cfg));
                map.put("token", UserInfo.getToken(cfg));
                api.post("/website", map, true, GiftBagActivity.this, USERCENTER_CODE, GiftBagActivity.this);
            }
        });

        // Each menu entry shows one of the four sections and hides the other three, so only one is
        // visible at a time.
        findViewById(Util.getIdByName(getApplication(), "id", "raldator_g_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuLl2.setVisibility(View.GONE);
                mMenuLl3.setVisibility(View.VISIBLE);
                mMenuLl4.setVisibility(View.GONE);
                mMenuLl5.setVisibility(View.GONE);
            }
        });
        findViewById(Util.getIdByName(getApplication(), "id", "raldator_g_ll_1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuLl2.setVisibility(View.GONE);
                mMenuLl3.setVisibility(View.GONE);
                mMenuLl4.setVisibility(View.GONE);
                mMenuLl5.setVisibility(View.VISIBLE);
            }
        });

        findViewById(Util.getIdByName(getApplication(), "id", "raldator_ser_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuLl2.setVisibility(View.GONE);
                mMenuLl3.setVisibility(View.GONE);
                mMenuLl4.setVisibility(View.VISIBLE);
                mMenuLl5.setVisibility(View.GONE);
            }
        });
        //客服电话
        final View raldatorContactInformll = findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_ll"));
        final View lineOne = findViewById(Util.getIdByName(getApplication(), "id", "line_one"));
        // The phone row and its divider appear only when the config string resource is "Y"; the
        // click handler is attached only in that case.
        if ("Y".equals(getString(Util.getStringIdByName("yooxun_sdk_config_is_visible_service_phone")))) {
            raldatorContactInformll.setVisibility(View.VISIBLE);
            lineOne.setVisibility(View.VISIBLE);
            raldatorContactInformll.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the number
                    // comes from telurl, which init reads from the stored contacts.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + telurl);
                    intent.setData(data);
                    // Checked first so that a device with no dialer shows a toast instead of
                    // failing in startActivity.
                    if (isIntentAvailable(GiftBagActivity.this, intent)) {
                        startActivity(intent);
                    } else {
                        ToastView.toastInfo(mContext, "未找到对应程序");
                    }
                }
            });
        } else {
            raldatorContactInformll.setVisibility(View.GONE);
            lineOne.setVisibility(View.GONE);
        }

        //客服QQ
        final View raldatorContactInformQQ = findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_qq"));
        final View lineTwo = findViewById(Util.getIdByName(getApplication(), "id", "line_two"));
        if ("Y".equals(getString(Util.getStringIdByName("yooxun_sdk_config_is_visible_service_qq")))) {
            raldatorContactInformQQ.setVisibility(View.VISIBLE);
            lineTwo.setVisibility(View.VISIBLE);
            raldatorContactInformQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is opened only when one of the packages checked by
                    // isQQClientAvailable is installed.
                    if (isQQClientAvailable(GiftBagActivity.this)) {
                        // The link is unset when the stored contacts could not be read in init.
                        if (qqurl == null) {
                            ToastView.toastInfo(mContext, "未找到对应程序");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl));
                        startActivity(intent);
                    } else {
                        ToastView.toastInfo(mContext, "未安装QQ");
                    }
                }
            });
        } else {
            raldatorContactInformQQ.setVisibility(View.GONE);
            lineTwo.setVisibility(View.GONE);
        }

        // Always attached, but init hides this row unless its visibility resource is "Y", so it
        // can only be tapped then.
        raldator_contact_inform_vip_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQQClientAvailable(GiftBagActivity.this)) {
                    // The link is unset when the stored contacts could not be read in init.
                    if (vip_qqurl == null) {
                        ToastView.toastInfo(mContext, "未找到对应程序");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vip_qqurl));
                    startActivity(intent);
                } else {
                    ToastView.toastInfo(mContext, "未安装QQ");
                }
            }
        });
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // True when at least one activity resolves the intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    //判断是否安装QQ
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and compares each name, ignoring case, with the two listed
        // names; it returns true on the first match and false for a null or unmatched list.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void init() {

        // Icons in yz order, with month, season and year at indexes 0 to 2, matching vip_infos.
        int[] vips = new int[]{Util.getIdByName(this, "drawable", "vip_month"), Util.getIdByName(this, "drawable", "season"), Util.getIdByName(this, "drawable", "vip_year")};

        api = new LoginAPI();
        if (cfg == null) {
            // Kept if already set; onActivityResult also creates it lazily because it can run on a
            // new instance.
            cfg = ConfigUtil.ins(this);
        }
        line1 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "line1"));
        //设置动态的边距
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The panel column and the area beside it each take half the width: line1 gets a right
        // margin of margin, and raldator_gb_rl gets that same width, so tapping raldator_gb_rl
        // closes the panel.
        margin = dm.widthPixels / 2;
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) line1.getLayoutParams();
        layoutParams1.setMargins(0, 0, margin, 0);
        line1.setLayoutParams(layoutParams1);

        raldator_gb_rl = (RelativeLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_rl"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) raldator_gb_rl.getLayoutParams();
        params.width = margin;
        raldator_gb_rl.setLayoutParams(params);

        mMenuLl2 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_2_ll"));
        mMenuLl3 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_3_ll"));
        mMenuLl4 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_ll"));
        mMenuLl5 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_33_ll"));

        raldator_contact_inform_vip_qq = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_vip_qq"));
        // Three config strings equal to "Y" each control visibility: the first VIP contact row
        // with line_1, the second VIP row with line_2, and the menu entry for section 5.
        boolean isVisibility = "Y".equals(RaldaTorSDK.getContext().getString(Util.getIdByName("yooxun_sdk_gift_vip_qq_is_visible", "string")));
        raldator_contact_inform_vip_qq.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        findViewById(Util.getIdByName(getApplication(), "id", "line_1")).setVisibility(isVisibility ? View.VISIBLE : View.GONE);

        isVisibility = "Y".equals(RaldaTorSDK.getContext().getString(Util.getIdByName("yooxun_sdk_vip_qq_is_visible", "string")));
        findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_vip_qq_2")).setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        findViewById(Util.getIdByName(getApplication(), "id", "line_2")).setVisibility(isVisibility ? View.VISIBLE : View.GONE);

        isVisibility = "Y".equals(RaldaTorSDK.getContext().getString(Util.getIdByName("yooxun_sdk_gift_bag", "string")));
        findViewById(Util.getIdByName(getApplication(), "id", "raldator_g_ll_1")).setVisibility(isVisibility ? View.VISIBLE : View.GONE);

        // 联系方式：每项为 [显示文本, 链接]
        TextView tv_tel = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "tv_tel"));
        TextView tv_qq = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "tv_qq"));
        TextView vip_qq = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "tv_vip_qq"));
        try {
            // Each stored value is a JSON array of display text then link. A JSONException stops
            // the block at the failing step: texts already set stay, and later links stay null,
            // which is why the contact click handlers check for null.
            JSONArray qq = new JSONArray(cfg.getStringShareData("qq"));
            JSONArray tel = new JSONArray(cfg.getStringShareData("tel"));
            JSONArray vipqq = new JSONArray(cfg.getStringShareData("vipqq"));
            vipqqText = vipqq.getString(0);

            tv_tel.setText(tel.getString(0));
            tv_qq.setText(qq.getString(0));
            vip_qq.setText(vipqq.getString(0));

            if (vipqqText != null){
                vip_qq.setText(vipqqText);
            }
            // Links are read only after all three texts are set, so any parse failure leaves all
            // three link fields unset.
            qqurl = qq.getString(1);
            telurl = tel.getString(1);
            vip_qqurl = vipqq.getString(1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mLl = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_ll"));
        mL3 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_ll_3"));
        hintTv = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_hint_tv"));
        hintTv3 = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_hint_tv_3"));
        ImageView iv_logo = (ImageView) findViewById(Util.getIdByName(getApplication(), "id", "iv_logo"));
        ImageView iv_vip = (ImageView) findViewById(Util.getIdByName(getApplication(), "id", "iv_vip"));
        TextView tv_vip =   (TextView)   findViewById(Util.getIdByName(getApplication(), "id", "tv_vip"));
        TextView tv_info =  (TextView)   findViewById(Util.getIdByName(getApplication(), "id", "tv_info"));
        LinearLayout ll_vip =   (LinearLayout)   findViewById(Util.getIdByName(getApplication(), "id", "ll_vip"));
        // Drawn from the static fields before this instance's /package reply arrives, so it shows
        // values stored by an earlier reply or other code. Example: vip 3 and yz 0 show "VIP3" and
        // hide the icon and expiry text.
        if (GiftBagActivity.vip == 0 && GiftBagActivity.yz == 0){
            ll_vip.setVisibility(View.GONE);
            RelativeLayout.LayoutParams iv_logo_params = (RelativeLayout.LayoutParams) iv_logo.getLayoutParams();
            iv_logo_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_logo.setLayoutParams(iv_logo_params);
        } else {
            if(GiftBagActivity.vip != 0) {
                tv_vip.setVisibility(View.VISIBLE);
                tv_vip.setText("VIP" + GiftBagActivity.vip);
            } else{
                tv_vip.setVisibility(View.GONE);
            }
            if(GiftBagActivity.yz != 0){
                iv_vip.setVisibility(View.VISIBLE);
                // Example: yz 3 picks the year icon and vip_infos[2] for the expiry text.
                iv_vip.setImageResource(vips[GiftBagActivity.yz-1]);
                if (GiftBagActivity.yztime != null){
                    tv_info.setText(vip_infos[GiftBagActivity.yz-1] + "费悠钻" + GiftBagActivity.yztime + "到期");
                }
            } else{
                tv_info.setVisibility(View.GONE);
                iv_vip.setVisibility(View.GONE);
            }
        }

        // The animations are created before the start call, and the root is made visible just
        // before it.
        initAnimation();
        mView.setVisibility(View.VISIBLE);
        mView.startAnimation(animationIn);
        // The reward panel is inflated here, before any claim reply can need it.
        initBagDialog();
    }

    private void getPackage() {
        // A fresh map replaces input on each call; the later request methods add their keys to
        // this same map.
        input = getBaseMap();
        input.put("uid", UserInfo.getUserid(cfg));
        input.put("token", UserInfo.getToken(cfg));
        api.post("/package", input, true, this, PGE_REQUEST_CODE, this);
    }

    private void getExchangGift() {
        // input must already exist, which the slide-in guarantees by calling getPackage at its
        // start.
        input.put("uid", UserInfo.getUserid(cfg));
        input.put("token", UserInfo.getToken(cfg));
        api.post("/dh", input, true, this, GIFT_REQUEST_EXCHANG_CODE, this);
    }

    private void getGift(String id) {
        // The id stays in the shared map after this request.
        input.put("id", id);
        input.put("uid", UserInfo.getUserid(cfg));
        input.put("token", UserInfo.getToken(cfg));
        api.post("/gift", input, true, this, GIFT_REQUEST_CODE, this);
    }

    private void getGift3(String id) {
        // Same shared map as getGift; a /dhgift reply is shown in the same reward panel.
        input.put("id", id);
        input.put("uid", UserInfo.getUserid(cfg));
        input.put("token", UserInfo.getToken(cfg));
        api.post("/dhgift", input, true, this, GIFT_REQUEST_EXCHANG_GIFT_CODE, this);
    }

    /**
     * With no packages, only the empty hint shows. Otherwise one row per package is appended to
     * mLl, and each button keeps its own index, position, to send that package's id.
     */
    private void loadData() {
        if (mList.size() == 0) {
            hintTv.setVisibility(View.VISIBLE);
        } else {
            hintTv.setVisibility(View.GONE);
            for (int i = 0; i < mList.size(); i++) {
                // Each row is inflated separately and appended to mLl in list order.
                View view = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gb_item"), null);
                ImageView icon = (ImageView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_icon"));
                TextView title = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_title"));
                TextView info = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_info"));
                Button get = (Button) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_get"));
                icon.setImageResource(Util.getIdByName(getApplication(), "drawable", "raldator_login_4"));
                title.setText(mList.get(i).getName());
                info.setText(mList.get(i).getInfo());
                final int position = i;
                get.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getGift(mList.get(position).getId());
                    }
                });
                mLl.addView(view);
            }
        }
    }

    /**
     * Same pattern as loadData for the exchange list: an empty list shows hintTv3, and otherwise
     * each row shows the remaining count and price, and its button posts /dhgift with that row's
     * id.
     */
    private void loadData33() {
        if (mList3.size() == 0) {
            hintTv3.setVisibility(View.VISIBLE);
        } else {
            hintTv3.setVisibility(View.GONE);
            for (int i = 0; i < mList3.size(); i++) {
                View view = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gb_item_1"), null);
                ImageView icon = (ImageView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_icon"));
                TextView title = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_title"));
                TextView rest_number = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_rest_number"));
                TextView price = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_price"));
                TextView info = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_info"));
                Button get = (Button) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_get"));
                icon.setImageResource(Util.getIdByName(getApplication(), "drawable", "raldator_login_4"));
                title.setText(mList3.get(i).getName());
                info.setText(mList3.get(i).getInfo());
                rest_number.setText(mList3.get(i).getSurplus());
                price.setText(mList3.get(i).getMoney());
                final int position = i;
                get.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getGift3(mList3.get(position).getId());
                    }
                });
                mL3.addView(view);
            }
        }
    }

    private void exit() {
        finish();
    }

    /**
     * Returns a new empty mutable map on each call.
     */
    private Map<String, String> getBaseMap() {
        return new HashMap<String, String>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the switch-account result of the web view opened from the user-center
        // reply; other results are ignored.
        if (requestCode == RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT && resultCode == RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT) {
            if (cfg == null) {
                cfg = ConfigUtil.ins(mContext);
            }
            // Logs out through the stored config before reporting back.
            UserInfo.exitLogin(cfg);
            Intent i = new Intent();
            // The result is set before finish so it reaches the caller.
            setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, i);
            exit();
            // finish does not stop this method, so the event is still posted with the same intent
            // and the value 2.
            EventBus.getDefault().post(new MessageEvent(i, 2));
        }
    }

    @Override
    public void Success(int code, String body) {
        // Each case parses a reply whose top-level code field is 200 on success and whose payload
        // is under data; for most codes any other status shows the message field as a toast.
        switch (code) {
            case PGE_REQUEST_CODE:

                try {
                    // The list is cleared before parsing, so a failed reply leaves it empty.
                    if (mList.size() > 0) {
                        mList.clear();
                    }
                    JSONObject jso = new JSONObject(body);
                    JSONObject data = jso.optJSONObject("data");
                    int status = jso.optInt("code");
                    if (status == 200) {
                        JSONObject user = data.optJSONObject("user");
                        // Updates the static VIP fields and passes them to RaldatorXF.setFloat. The
                        // header drawn in init is not redrawn here.
                        yz = user.optInt("yz");
                        vip = user.optInt("vip");
                        yztime = user.optString("yztime");
                        RaldatorXF.setFloat(GiftBagActivity.vip,GiftBagActivity.yz);
                        JSONArray gift = data.optJSONArray("gift");
                        // Every entry becomes a Package, with optString filling missing fields
                        // with empty text.
                        for (int i = 0; i < gift.length(); i++) {
                            JSONObject list = gift.optJSONObject(i);
                            Package pge = new Package(list.optString("id"), list.optString("name"), list.optString("info"));
                            mList.add(pge);
                        }
                        loadData();
                    } else {
                        String msg = jso.optString("message");
                        ToastView.toastInfo(mContext, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as missing data or gift objects, shows the empty hint
                    // instead of rows.
                    hintTv.setVisibility(View.VISIBLE);
                }
                break;
            case GIFT_REQUEST_CODE:
                try {
                    JSONObject jso = new JSONObject(body);
                    JSONObject data = jso.optJSONObject("data");
                    int status = jso.optInt("code");
                    if (status == 200) {
                        // content falls back to empty text, but a missing explain or code throws
                        // and no panel is shown.
                        showBagDialog(data.optString("content"), data.getString("explain"), data.getString("code"));
                    } else {
                        String msg = jso.getString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case USERCENTER_CODE:
                try {
                    JSONObject jso = new JSONObject(body);
                    JSONObject data = jso.optJSONObject("data");
                    int status = jso.optInt("code");
                    if (status == 200) {
                        // Opens the returned url in RaldatorWebViewActivity with isGift true and
                        // flag 4; its switch-account result is handled in onActivityResult.
                        Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                        intent.putExtra("isGift", true);
                        intent.putExtra("flag", 4);
                        intent.putExtra("url", data.optString("url"));
                        startActivityForResult(intent, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT);
                    } else {
                        String msg = jso.getString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case KF_REQUEST_CODE:
                try {
                    JSONObject jso = new JSONObject(body);
                    JSONObject data = jso.optJSONObject("data");
                    int status = jso.optInt("code");
                    if (status == 200) {
                        // A missing clientId throws, so mCustomizedId keeps its previous value.
                        mCustomizedId = data.getString("clientId");
                    } else {
                        String msg = jso.optString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case GIFT_REQUEST_EXCHANG_CODE:
                try {
                    if (mList3.size() > 0) {
                        mList3.clear();
                    }
                    JSONObject jso = new JSONObject(body);
                    JSONObject data = jso.optJSONObject("data");
                    int status = jso.optInt("code");
                    // The list is cleared first, but loadData33 runs only on status 200; any other
                    // status shows no toast and draws no rows.
                    if (status == 200) {
                        JSONArray jsonArray = data.getJSONArray("gift");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.optString("id");
                            String info = object.optString("info");
                            String money = object.optString("money");
                            String name = object.optString("name");
                            String surplus = object.optString("surplus");
                            Package3 package3 = new Package3(id, name, info, surplus, money);
                            mList3.add(package3);
                        }
                        loadData33();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case GIFT_REQUEST_EXCHANG_GIFT_CODE:
                try {
                    JSONObject jso = new JSONObject(body);
                    int status = jso.optInt("code");
                    JSONObject data = jso.optJSONObject("data");
                    if (status == 200) {
                        // Same as the GIFT_REQUEST_CODE case, but only JSON parse errors are
                        // caught here.
                        showBagDialog(data.optString("content"), data.getString("explain"), data.getString("code"));
                    } else {
                        String msg = jso.optString("message");
                        ToastView.toastInfo(mContext, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every failed request, whatever its code, shows the same network toast, and no list or panel
     * is changed.
     */
    @Override
    public void Error(int code) {
        ToastView.toastInfo(mContext, "网络中断,请检查网络！");
    }
}
