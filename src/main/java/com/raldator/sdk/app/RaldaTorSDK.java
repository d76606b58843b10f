/*
 * Static entry point for the SDK. It keeps the host Activity, the application context, the game id
 * and key, and the login and pay listeners in static fields that every call shares. init must run
 * first: it reads the id, the key and an encrypted server address from string resources, then
 * decrypts the address into HttpImpl.API_SERVER using keys derived from the id and key. startLogin
 * checks two runtime permissions before it opens NewLoginActivity. startPay opens PayActivity only
 * when a stored token exists and otherwise falls back to login, and uploadRole posts role data
 * together with the stored user id and token.
 */
package com.raldator.sdk.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.raldator.sdk.app.Iinterface.IBoundListener;
import com.raldator.sdk.app.Iinterface.ILoginListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundCardDialog;
import com.raldator.sdk.app.dialog.BoundPhoneDialog;
import com.raldator.sdk.app.dialog.PermissionDialog;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 封装
 */

public class RaldaTorSDK implements INetListener {

    public static int REQUEST_CODE_LOGIN = 100;
    public static int RESULT_CODE_LOGIN = 200;

    public static int REQUEST_CODE_PAY = 300;
    public static int RESULT_CODE_PAY = 400;

    public static final int PAY_CHANGE_CODE = 0x14;

    /**
     * This is the Activity passed to init. startLogin uses it for the permission checks and to
     * start NewLoginActivity, so it keeps pointing at that Activity until init is called again.
     */
    public static Activity mActivity;
    /**
     * This is read only through getContext, which throws when init has not run yet.
     */
    private static Context sContext;
    public static ILoginListener iLoginListener;
    public static IPayListener iPayListener;
    public static String mGame;
    public static String mKey;
    /**
     * This is created lazily by exitLogin, startPay or uploadRole from the first Activity or
     * Context one of them receives. Later calls reuse that same instance.
     */
    private static ConfigUtil cfg;

    /**
     * 程序入口 初始化
     *
     * @param context
     */
    public static void init(Activity context) {
        mActivity = context;
        sContext = context.getApplicationContext();
        // mGame and mKey must both be set before getBaseUrl runs on the next line, because the
        // decryption keys are derived from them.
        mGame = getContext().getString(Util.getIdByName("yooxun_game_id", "string"));
        mKey = getContext().getString(Util.getIdByName("yooxun_game_key", "string"));
        // 服务器地址
        HttpImpl.API_SERVER = getBaseUrl(getContext().getString(Util.getIdByName("yooxun_sdk_base_url", "string")));
    }

    private static String getBaseUrl(String encryUrl) {
        // The first key is the full MD5 string of the game id, reversed character by character.
        String keyMd5 = new StringBuilder(MD5Util.MD5(mGame)).reverse().toString();
        // The second key is the MD5 string of the game key, reversed, then cut to characters 12
        // through 27, which gives 16 characters. For a 32-character digest that is the middle
        // section; a digest shorter than 28 characters makes substring throw.
        String keyBase = new StringBuilder(MD5Util.MD5(mKey)).reverse().toString().substring(12, 12 + 16);
        return ApiCrypter.decrypt(encryUrl, keyMd5, keyBase);
    }

    /**
     * 登陆接口
     *
     * @param listener
     */
    public static void startLogin(ILoginListener listener) {
        // A null listener keeps the previously registered iLoginListener. startPay relies on this
        // when it calls startLogin(null).
        if (listener != null) {
            iLoginListener = listener;
        }

        // Both permissions must already be granted. If either one is missing, the else branch
        // runs.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 已经有授权
            Intent intent = new Intent(mActivity, NewLoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            // shouldShowRequestPermissionRationale is true after an earlier denial, so the SDK's
            // own PermissionDialog is shown in place of the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_PHONE_STATE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionDialog dialog = new PermissionDialog(mActivity);
                dialog.show();
            } else {
                // Both permissions are requested under request code 1, and the answer goes to the
                // host Activity's onRequestPermissionsResult. Nothing in this method opens the
                // login screen after the grant.
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * 退出账号
     *
     * @param act
     */
    public static void exitLogin(Activity act) {
        // RaldatorXF.onDestroy runs before the stored login data is cleared through UserInfo.
        RaldatorXF.onDestroy();
        if (cfg == null) {
            cfg = ConfigUtil.ins(act);
        }
        UserInfo.exitLogin(cfg);
    }

    /**
     * 支付
     *
     * @param act
     * @param listener // 接口回调
     * @param info
     * @param money    // 价格
     * @param order    // 订单号
     * @param server
     */
    public static void startPay(Activity act, IPayListener listener, String info, String money, String order, String server) {
        // This overload forwards an empty ext string to the full version.
        startPay(act, listener, info, money, order, server, "");
    }

    public static void startPay(Activity act, IPayListener listener, String info, String money, String order, String server, String ext) {
        if (cfg == null) {
            cfg = ConfigUtil.ins(act);
        }
        // A null listener keeps the previously registered iPayListener, and each non-null listener
        // is logged on the way in.
        if (listener != null) {
            Log.e("paypaypay", "IPayListenerIPayListener");
            iPayListener = listener;
        }

        // An empty or null token starts the login flow with the stored login listener. The payment
        // is not resumed by this method once login finishes.
        String token = UserInfo.getToken(cfg);
        if (TextUtils.isEmpty(token)) {
            startLogin(null);
        } else {
            act.startActivity(PayActivity.newInstance(act, info, money, order, server, ext));
        }
    }

    /**
     * 绑定手机
     *
     * @param activity
     */
    public static void BoundPhone(Activity activity, IBoundListener iBoundListener) {
        // Each call builds a new dialog and hands the listener to it. BoundCard below works the
        // same way.
        BoundPhoneDialog dialog = new BoundPhoneDialog(activity, iBoundListener);
        dialog.show();
    }


    /**
     * 实名认证
     *
     * @param activity
     * @param iBoundListener
     */
    public static void BoundCard(Activity activity, IBoundListener iBoundListener) {
        BoundCardDialog dialog = new BoundCardDialog(activity, iBoundListener);
        dialog.show();
    }

    public static void updateDialog(final Context context, int version, int mode, String info, final String filepath) {
        // The threshold comes from the yooxun_sdk_update_num string resource; a non-integer value
        // throws NumberFormatException. Only a strictly higher version prompts: with a threshold
        // of 3, version 4 shows a dialog and version 3 shows nothing.
        int ver_num = Integer.parseInt(getContext().getString(Util.getIdByName("yooxun_sdk_update_num", "string")));
        if (version > ver_num) {
            String ver = AppInfo.getAppVersionName(context);
            // Mode 0 is an optional update: the user can dismiss it or open the link.
            if (mode == 0) {
                new AlertDialog.Builder(context).setTitle("软件更新")
                        .setMessage("当前版本：" + ver + "，发现新版本：" + info + "，是否更新？")
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The VIEW intent carries filepath as its data URI. startActivity
                                // throws if no installed app can handle that URI.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(filepath);
                                intent.setData(content_url);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else if (mode == 1) {

                // Mode 1 is a forced update: it is not cancelable, has no negative button, and the
                // positive button does not dismiss, so the dialog stays up after the browser
                // returns. An AlertDialog button always dismisses, so its click listener is
                // replaced after show(). Any other mode shows nothing.
                new AlertDialog.Builder(context).setTitle("软件更新")
                        .setMessage("当前版本：" + ver + "，发现新版本：" + info + "，是否更新？")
                        .setPositiveButton("立即更新", null)
                        .setCancelable(false)
                        .show().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(filepath);
                                intent.setData(content_url);
                                context.startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * This overload converts the numeric gid to a string; otherwise it matches the String version
     * below. The post to "/role" passes a null listener and code 0, so the result is not reported
     * back to the caller.
     */
    public static void uploadRole(Context context, String name, String serverId, int level, long gid, String area) {
        Map<String, String> input = new HashMap<String, String>();
        if (cfg == null) {
            cfg = ConfigUtil.ins(context);
        }
        String userId = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);
        input.put("uid", userId);
        input.put("token", token);
        input.put("name", name);
        input.put("server", serverId);
        input.put("level", String.valueOf(level));
        input.put("gid", String.valueOf(gid));
        input.put("area", area);

        LoginAPI loginAPI = new LoginAPI();
        loginAPI.post("/role", input, false, null, 0, context);
    }

    /**
     * Here gid is sent exactly as given, with the same fields and endpoint as the long overload.
     */
    public static void uploadRole(Context context, String name, String serverId, int level, String gid, String area) {
        Map<String, String> input = new HashMap<String, String>();
        if (cfg == null) {
            cfg = ConfigUtil.ins(context);
        }
        String userId = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);
        input.put("uid", userId);
        input.put("token", token);
        input.put("name", name);
        input.put("server", serverId);
        input.put("level", String.valueOf(level));
        input.put("gid", gid);
        input.put("area", area);

        LoginAPI loginAPI = new LoginAPI();
        loginAPI.post("/role", input, false, null, 0, context);
    }


    @Override
    public void Success(int code, String data) {

    }

    @Override
    public void Error(int code) {

    }

    /**
     * 获取游戏平台给的 Id
     * @return gammId
     */
    public static String getGame() {

        // This returns null until init has run.
        return mGame;
    }

    public static Context getContext() {
        // Every helper that reads resources goes through this check, so calling them before init
        // fails with this message rather than with a null context.
        if (sContext == null) {
            throw new NullPointerException("u should call RaldaTorSDK.init() first");
        }
        return sContext;
    }
}
