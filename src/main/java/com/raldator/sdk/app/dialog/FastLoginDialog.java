/*
 * Gets a generated account for quick play and logs in with it. On each show with no account yet,
 * onStart asks /fast for one and keeps the enter button off until a reply with a user name
 * arrives; the user and password are then shown and kept in fields. The enter button posts them to
 * /login with NewLoginActivity as listener under its LOGIN code, so the login reply is handled
 * there and this dialog closes at once.
 */
package com.raldator.sdk.app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快速游戏: asks the server for a new account, shows it, then logs in with it through
 * NewLoginActivity.
 */
public class FastLoginDialog extends BaseDialog implements INetListener {

    /**
     * Matched in Success; only this dialog listens for it, so it need not differ from codes used
     * elsewhere.
     */
    private static final int FAST_CODE = 1;

    private NewLoginActivity mActivity;
    private LoginAPI loginAPI;
    private TextView tv_user, tv_pass;
    private Button btn_enter;
    private ImageView iv_close;
    /**
     * Kept across shows of the same instance; an empty user means no account has arrived yet.
     */
    private String user, pass;

    public FastLoginDialog(NewLoginActivity activity) {
        super(activity);
        mActivity = activity;
        loginAPI = new LoginAPI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(mActivity, "layout", "raldator_fast_login"));
        tv_user = (TextView) findViewById(Util.getIdByName(mActivity, "id", "tv_user"));
        tv_pass = (TextView) findViewById(Util.getIdByName(mActivity, "id", "tv_pass"));
        btn_enter = (Button) findViewById(Util.getIdByName(mActivity, "id", "btn_enter"));
        iv_close = (ImageView) findViewById(Util.getIdByName(mActivity, "id", "iv_close"));
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply goes to NewLoginActivity's own login path.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user", user);
                map.put("pass", pass);
                // Both listener and context are the Activity, so the loading dialog sits on the
                // Activity and outlives this dialog's dismiss below.
                loginAPI.post("/login", map, true, mActivity, NewLoginActivity.LOGIN, mActivity);
                dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Runs on every show. The dialog is reused, so an account already received is kept and shown
     * again instead of asking for another one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(user)) {
            // Disabled until a reply fills user, so enter cannot post an empty account.
            btn_enter.setEnabled(false);
            loginAPI.post("/fast", null, true, this, FAST_CODE, mActivity);
        }
    }

    @Override
    public void Success(int code, String body) {
        if (code == FAST_CODE) {
            try {
                JSONObject jso = new JSONObject(body);
                if (jso.optInt("code") == 200) {
                    // A reply without data gives null here; the resulting exception is caught
                    // below with the failure toast.
                    JSONObject data = jso.optJSONObject("data");
                    // optString gives an empty string when the key is absent, which keeps enter
                    // disabled and makes the next show ask again.
                    user = data.optString("user");
                    pass = data.optString("pass");
                    tv_user.setText(user);
                    tv_pass.setText(pass);
                    btn_enter.setEnabled(!TextUtils.isEmpty(user));
                } else {
                    // On a rejected request user stays empty and enter stays disabled; closing and
                    // showing the dialog again retries.
                    ToastView.toastInfo(mActivity, jso.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastView.toastInfo(mActivity, "获取账号失败");
            }
        }
    }

    @Override
    public void Error(int code) {
        // As with a rejected reply, enter stays disabled until a later show fetches again.
        ToastView.toastInfo(mActivity, "网络连接异常");
    }
}
