/*
 * Activity that either logs in with an account and password or, when started with the boolean
 * extra "register", hides its login panel and shows RegisterDialog. Login posts the trimmed user
 * and pass to "/login" through LoginAPI under LOGIN_CODE, and Success also accepts the public
 * REGISTER_CODE. On a parsed success it stores the account in the saved account list, shows
 * RaldatorXF, passes the login info to RaldaTorSDK.iLoginListener and closes without going back to
 * NewLoginActivity. Every other exit in login mode goes through the overridden finish, which
 * reopens NewLoginActivity first.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.RegisterDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 游迅登录  注册
 */

public class RaldatorAccountActivity extends Activity implements INetListener, IDialogListener {

    private LoginAPI loginAPI;
    private ConfigUtil cfg;
    /**
     * This is read once in onCreate and decides both which setup path init takes and how finish
     * and RefreshUI behave.
     */
    private boolean isRegister;
    private EditText et_login_account, et_login_pass;
    private Button btn_login;
    private ImageView iv_account_close, iv_pass_close, iv_login_exit;
    private LinearLayout rl_login;
    /**
     * In login mode this is created on the first register click. After a successful registration
     * it is set back to null, so the next register click builds a fresh dialog.
     */
    private RegisterDialog registerDialog;
    /**
     * The request codes let Success tell a login response from a registration response.
     */
    private static final int LOGIN_CODE = 301;
    public static final int REGISTER_CODE = 302;
    private Button btn_register;
    private TextView tv_forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(this, "layout", "raldator_account"));
        isRegister = getIntent().getBooleanExtra("register", false);
        loginAPI = new LoginAPI();
        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }
        init();
    }

    private void init() {
        rl_login = (LinearLayout) findViewById(Util.getIdByName(this, "id", "rl_login"));
        // In register mode only rl_login is looked up. The login fields stay null, which is why
        // initListener and the text watcher are set up only in the else branch.
        if (isRegister) {
            registerDialog = new RegisterDialog(this, this);
            rl_login.setVisibility(View.GONE);
            registerDialog.show();
        } else {
            et_login_account = (EditText) findViewById(Util.getIdByName(this, "id", "et_login_account"));
            et_login_pass = (EditText) findViewById(Util.getIdByName(this, "id", "et_login_pass"));
            btn_register = (Button) findViewById(Util.getIdByName(this, "id", "btn_register"));
            tv_forget = (TextView) findViewById(Util.getIdByName(this, "id", "tv_forget"));
            btn_login = (Button) findViewById(Util.getIdByName(this, "id", "btn_login"));
            iv_account_close = (ImageView) findViewById(Util.getIdByName(this, "id", "iv_account_close"));
            iv_pass_close = (ImageView) findViewById(Util.getIdByName(this, "id", "iv_pass_close"));
            iv_login_exit = (ImageView) findViewById(Util.getIdByName(this, "id", "iv_login_exit"));
            initListener();
        }
    }

    private void initListener() {
        // Both fields share one watcher, so a change to either one re-evaluates the button and
        // both clear icons.
        et_login_pass.addTextChangedListener(mWatcherLogin);
        et_login_account.addTextChangedListener(mWatcherLogin);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogin();
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerDialog == null) {
                    registerDialog = new RegisterDialog(RaldatorAccountActivity.this, RaldatorAccountActivity.this);
                }
                // The login panel is hidden while the dialog is up; RefreshUI sets its visibility
                // again from the dialog side.
                rl_login.setVisibility(View.GONE);
                registerDialog.show();
            }
        });
        iv_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_login_account.setText("");
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is not finished here, so it is still underneath when
                // ChangePassActivity closes.
                startActivity(new Intent(RaldatorAccountActivity.this, ChangePassActivity.class));
            }
        });
        iv_pass_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_login_pass.setText("");
            }
        });
        iv_login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is overridden, so in login mode this close icon also reopens
                // NewLoginActivity.
                finish();
            }
        });
    }

    /**
     * The login button is enabled only when both trimmed fields are non-empty. For example, an
     * account of "  " trims to "", which disables the button and hides the account clear icon.
     */
    private TextWatcher mWatcherLogin = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account = et_login_account.getText().toString().trim();
            String pass = et_login_pass.getText().toString().trim();
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pass)) {
                btn_login.setEnabled(true);
            } else {
                btn_login.setEnabled(false);
            }

            iv_account_close.setVisibility(account.length() == 0 ? View.GONE : View.VISIBLE);
            iv_pass_close.setVisibility(pass.length() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back goes through the overridden finish(), so in login mode it returns to
        // NewLoginActivity. The key is consumed, so the default back handling does not finish
        // a second time.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // In register mode the activity just closes. In login mode NewLoginActivity is started
        // before closing, so leaving this screen always lands back on the login chooser.
        if (isRegister) {
            super.finish();
        } else {
            startActivity(new Intent(this, NewLoginActivity.class));
            super.finish();
        }
    }

    private void getLogin() {
        // The emptiness check is repeated here even though the watcher already gates the button.
        String user = et_login_account.getText().toString().trim();
        String pass = et_login_pass.getText().toString().trim();
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("user", user);
            map.put("pass", pass);
            // The activity serves as both listener and context, and LOGIN_CODE routes the reply to
            // Success.
            loginAPI.post("/login", map, true, this, LOGIN_CODE, this);
        } else {
            ToastView.toastInfo(this, "用户名或密码不能为空");
        }
    }

    @Override
    public void Success(int code, String json) {
        if (code == LOGIN_CODE || code == REGISTER_CODE) {
            // When JsonLogin returns null, nothing else happens: there is no toast, and the
            // activity stays open.
            LoginInfo info = loginAPI.JsonLogin(this, json);
            if (info != null) {
                if (code == LOGIN_CODE) {
                    ToastView.toastInfo(this, "登录成功");
                } else {
                    // Only the registration path reaches this line, so registerDialog has been
                    // created by then.
                    registerDialog.dismiss();
                    registerDialog = null;
                    ToastView.toastInfo(this, "注册成功");
                }
                // Any open MobileAccountActivity is closed too, so it does not remain on the stack
                // after login.
                if (MobileAccountActivity.activity != null) {
                    MobileAccountActivity.activity.finish();
                }
                saveAccount(cfg, info.user, info.token, info.userid);
                RaldatorXF.show();
                // RaldaTorSDK.iLoginListener must be set before any login completes.
                RaldaTorSDK.iLoginListener.Success(info.info.toString());
                // Calling super.finish skips the override, so a successful login does not reopen
                // NewLoginActivity.
                super.finish();
            }
        }
    }

    @Override
    public void Error(int code) {
        // Every failure code gets the same network-error toast, and the screen stays open.
        ToastView.toastInfo(this, "网络连接异常");
    }

    /**
     * Keeps the saved account list free of duplicates, with the latest login at the end. An empty
     * acc saves nothing. A matching entry is removed and then re-added at the end: with saved
     * accounts [a, b], logging in as a stores [b, a] with a's new token and user id.
     */
    static void saveAccount(ConfigUtil cfg, String acc, String token, String userid) {
        if (!TextUtils.isEmpty(acc)) {
            String str_acc = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(str_acc)) {
                ArrayList<Account> lst = AccountParse.stringToList(str_acc);
                int mark = -1;
                for (int i = 0; i < lst.size(); i++) {
                    Account account = lst.get(i);
                    if (account.getAccount().equals(acc)) {
                        mark = i;
                        break;
                    }
                }
                if (mark != -1) {
                    lst.remove(mark);
                }
                lst.add(new Account(token, acc, userid));
                UserInfo.setAccount(cfg, AccountParse.listToString(lst));
            } else {
                ArrayList<Account> lst = new ArrayList<Account>();
                lst.add(new Account(token, acc, userid));
                UserInfo.setAccount(cfg, AccountParse.listToString(lst));
            }
        }
    }

    /**
     * Empty implementation; this activity takes no action on the dialog's Exit callback.
     */
    @Override
    public void Exit() {

    }

    @Override
    public void RefreshUI(int visibility) {
        // In register mode there is no login panel to show, so any call closes the activity
        // through super.finish, without reopening NewLoginActivity. In login mode the visibility
        // is applied to rl_login.
        if (isRegister) {
            super.finish();
        } else {
            rl_login.setVisibility(visibility);
        }
    }
}
