/*
 * Wraps HttpImpl for the SDK screens: post adds the game id and device uuid to every request, can
 * cover it with a loading dialog, and passes the reply to the caller's listener under the caller's
 * request code. JsonLogin reads a login reply, stores token and user id, and returns a LoginInfo,
 * or shows a toast and returns null.
 */
package com.raldator.sdk.app.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 接口请求
 */
public class LoginAPI {

    /**
     * POST 到 path，附带 game 和 uuid；结果以 code 回调给 listener（可为 null）。
     * showLoading 为 true 且 context 是 Activity 时，请求期间显示加载框
     */
    public void post(String path, Map<String, String> params, boolean showLoading, final INetListener listener, int code, Context context) {
        // A copy, so the caller's map is not changed and a null params still sends game and uuid.
        Map<String, String> input = new HashMap<String, String>();
        if (params != null) {
            input.putAll(params);
        }
        // Put after the caller's entries, so these two keys replace any game or uuid the caller
        // passed.
        input.put("game", RaldaTorSDK.getGame());
        input.put("uuid", Util.getUUID(context));
        // ProgressDialog needs an Activity window, so a non-Activity context gets no dialog even
        // with showLoading true.
        final ProgressDialog dialog = showLoading && context instanceof Activity
                ? ProgressDialog.show(context, null, "加载中...") : null;
        HttpImpl.post(HttpImpl.getAbsoluteUrl(path), input, new INetListener() {
            @Override
            public void Success(int code, String body) {
                // Dismissed before the listener runs, so anything the listener shows or closes
                // happens after the loading dialog is gone.
                dismiss(dialog);
                if (listener != null) {
                    listener.Success(code, body);
                }
            }

            @Override
            public void Error(int code) {
                dismiss(dialog);
                if (listener != null) {
                    listener.Error(code);
                }
            }
        }, code);
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所属 Activity 已关闭
            }
        }
    }

    /**
     * code 为 200 时返回登录信息并保存 token 和用户 id，否则提示 message 并返回 null
     */
    public LoginInfo JsonLogin(Context context, String body) {
        try {
            JSONObject jso = new JSONObject(body);
            // A missing code reads as 0 and takes the failure path.
            if (jso.optInt("code") == 200) {
                // getJSONObject throws when data is absent, which lands in the catch with the
                // generic failure toast.
                JSONObject data = jso.getJSONObject("data");
                LoginInfo info = new LoginInfo();
                info.user = data.optString("user");
                info.token = data.optString("token");
                info.userid = data.optString("userid");
                // auth is 0 when the reply has none.
                info.auth = data.optInt("auth");
                info.info = data;
                // Stored before returning, so every caller that gets a LoginInfo already has the
                // token saved.
                UserInfo.setLogin(ConfigUtil.ins(context), info.token, info.userid);
                return info;
            }
            ToastView.toastInfo(context, jso.optString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastView.toastInfo(context, "登录失败");
        }
        return null;
    }
}
