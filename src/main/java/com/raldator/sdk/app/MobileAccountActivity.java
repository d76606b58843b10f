/*
 * Signs a user in with a phone number and an SMS code. The get-code button posts the number to
 * /sms and, on a 200 reply, locks itself for the number of seconds the server sends; the login
 * button posts number and code to /mobile. Both requests name this Activity as listener and are
 * told apart in Success by GETCODE and LOGIN_CODE. A good login is stored, shows the floating
 * button, is reported to the game's ILoginListener and closes the screen; a rejected one leaves
 * the screen open, and back or the close icon return to NewLoginActivity.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机号登录
 */
public class MobileAccountActivity extends Activity implements INetListener {

    /**
     * The live instance, so RaldatorAccountActivity can close it after a login or register.
     */
    public static Activity activity;

    /**
     * Request codes passed to LoginAPI.post and returned in Success to tell the two replies apart;
     * they only need to differ from each other.
     */
    private static final int GETCODE = 401;
    private static final int LOGIN_CODE = 402;

    private LoginAPI loginAPI;
    private ConfigUtil cfg;
    private EditText et_mobile, et_code;
    private Button btn_get_code, btn_login;
    private TextView tv_register;
    private ImageView iv_mobile_exit;
    /**
     * Held so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(this, "layout", "raldator_mobile_account"));
        // Set on each creation, so a newer instance replaces an older one here.
        activity = this;
        loginAPI = new LoginAPI();
        cfg = ConfigUtil.ins(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // Stops onTick and onFinish from touching the button after the screen is gone.
            mTimer.cancel();
        }
        // Cleared only if it still points to this instance, so an older screen destroyed after a
        // newer one was created leaves the newer reference in place.
        if (activity == this) {
            activity = null;
        }
    }

    private void init() {
        // Views are looked up by resource name at run time, so the layout must define these ids;
        // init runs after setContentView and before initListener, which needs them non-null.
        et_mobile = (EditText) findViewById(Util.getIdByName(this, "id", "et_mobile"));
        et_code = (EditText) findViewById(Util.getIdByName(this, "id", "et_code"));
        btn_get_code = (Button) findViewById(Util.getIdByName(this, "id", "btn_get_code"));
        btn_login = (Button) findViewById(Util.getIdByName(this, "id", "btn_login"));
        tv_register = (TextView) findViewById(Util.getIdByName(this, "id", "tv_register"));
        iv_mobile_exit = (ImageView) findViewById(Util.getIdByName(this, "id", "iv_mobile_exit"));
        initListener();
    }

    private void initListener() {
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = et_mobile.getText().toString().trim();
                if (!Util.checkMobile(mobile)) {
                    ToastView.toastInfo(MobileAccountActivity.this, "手机号不合法");
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("user", mobile);
                // type=login asks for a login code; the reply is handled under GETCODE.
                map.put("type", "login");
                // showLoading is true and the context is this Activity, so a loading dialog covers
                // the wait; the listener is this Activity too.
                loginAPI.post("/sms", map, true, MobileAccountActivity.this, GETCODE, MobileAccountActivity.this);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogin();
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open; RaldatorAccountActivity closes it once registered.
                Intent intent = new Intent(MobileAccountActivity.this, RaldatorAccountActivity.class);
                intent.putExtra("register", true);
                startActivity(intent);
            }
        });
        iv_mobile_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish: it goes to NewLoginActivity like the close icon.
        exit();
    }

    /**
     * Goes back to the login choice screen.
     */
    private void exit() {
        // The choice screen is started first, then this one finishes, so the user lands on it
        // instead of whatever lay below.
        startActivity(new Intent(this, NewLoginActivity.class));
        finish();
    }

    private void getLogin() {
        String mobile = et_mobile.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Emptiness is checked first, so an empty number gets the empty-field message rather than
        // the invalid-number one.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            ToastView.toastInfo(this, "手机号或验证码不能为空");
            return;
        }
        if (!Util.checkMobile(mobile)) {
            ToastView.toastInfo(this, "手机号不合法");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", mobile);
        map.put("code", code);
        loginAPI.post("/mobile", map, true, this, LOGIN_CODE, this);
    }

    private void startTimer(int time) {
        // time is in seconds from the reply; the button stays disabled until onFinish.
        mTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_get_code.setEnabled(false);
                // Whole seconds left, rounded down by the integer division, for example 59 when
                // 59999 ms remain.
                btn_get_code.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btn_get_code.setText("获取验证码");
                btn_get_code.setEnabled(true);
            }
        };
        mTimer.start();
    }

    @Override
    public void Success(int code, String body) {
        if (code == GETCODE) {
            try {
                JSONObject jso = new JSONObject(body);
                // optInt gives 0 when code is absent, which takes the failure branch.
                int c = jso.optInt("code");
                if (c == 200) {
                    ToastView.toastInfo(this, "验证码发送成功");
                    // A reply without a data object gives null here; the resulting exception is
                    // caught below and no countdown starts, though the success toast has already
                    // shown.
                    startTimer(jso.optJSONObject("data").optInt("time"));
                } else {
                    ToastView.toastInfo(this, jso.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == LOGIN_CODE) {
            // JsonLogin shows the server's message or a failure toast itself and returns null, so
            // on failure this screen stays open for another try.
            LoginInfo info = loginAPI.JsonLogin(this, body);
            if (info != null) {
                ToastView.toastInfo(this, "登录成功");
                // JsonLogin has already stored token and user id through UserInfo; saveAccount is
                // a static helper shared with RaldatorAccountActivity.
                RaldatorAccountActivity.saveAccount(cfg, info.user, info.token, info.userid);
                RaldatorXF.show();
                // The game receives the whole data object of the reply as JSON text, not only the
                // token.
                RaldaTorSDK.iLoginListener.Success(info.info.toString());
                // Unlike exit(), this does not start NewLoginActivity; the screen below comes
                // back.
                finish();
            }
        }
    }

    @Override
    public void Error(int code) {
        // The same toast for either request; a failed get-code request leaves the button enabled
        // since no timer started.
        ToastView.toastInfo(this, "网络连接异常");
    }
}
