/*
 * Shows a registration form with account, password and confirmation fields. Its layout and view
 * ids are resolved by name at runtime through Util.getIdByName. onCreate sets the layout, init
 * binds the views, and setListener wires the clear icons, the exit icon, two web-page links and
 * the submit button. A shared TextWatcher and the checkbox listener both drive whether submit is
 * enabled. getRegister validates the input and posts it to "/register", handing the hosting
 * Context to LoginAPI as the INetListener, so that Context must implement INetListener.
 */
package com.raldator.sdk.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldatorAccountActivity;
import com.raldator.sdk.app.RaldatorWebViewActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Context it was built with, because resource lookup, toasts, activity launches and the
 * network callback all go through it.
 */
public class RegisterDialog extends BaseDialog {
    private Context mContext;
    private IDialogListener iDialogListener;
    private LoginAPI loginAPI;
    private ImageView iv_user_close, iv_pass_close, iv_verify_close, iv_register_exit;
    private EditText et_account, et_pass, et_verify;
    private TextView tv_server, tv_policy;
    private Button btn_register;
    private CheckBox rb_register;

    public RegisterDialog(@NonNull Context context, IDialogListener listener) {
        super(context);
        mContext = context;
        iDialogListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Reports RefreshUI(0) before the default key handling runs, but only when a listener was
        // given; other keys pass straight through.
        if (keyCode == KeyEvent.KEYCODE_BACK && iDialogListener != null) {
            iDialogListener.RefreshUI(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by its resource name instead of a generated constant, so a resource
        // named raldator_account_dialog must exist in the package that the context resolves.
        setContentView(Util.getIdByName(mContext, "layout", "raldator_account_dialog"));
        init();
    }

    private void init() {
        loginAPI = new LoginAPI();
        iv_user_close = findViewById(Util.getIdByName(mContext, "id", "iv_user_close"));
        iv_pass_close = findViewById(Util.getIdByName(mContext, "id", "iv_pass_close"));
        iv_verify_close = findViewById(Util.getIdByName(mContext, "id", "iv_verify_close"));
        iv_register_exit = findViewById(Util.getIdByName(mContext, "id", "iv_register_exit"));
        et_account = findViewById(Util.getIdByName(mContext, "id", "et_account"));
        et_pass = findViewById(Util.getIdByName(mContext, "id", "et_pass"));
        et_verify = findViewById(Util.getIdByName(mContext, "id", "et_verify"));
        tv_server = findViewById(Util.getIdByName(mContext, "id", "tv_server"));
        tv_policy = findViewById(Util.getIdByName(mContext, "id", "tv_policy"));
        btn_register = findViewById(Util.getIdByName(mContext, "id", "btn_register"));
        rb_register = findViewById(Util.getIdByName(mContext, "id", "rb_register"));
        // Must run after every view above is bound, or the listeners would be attached to null
        // views.
        setListener();
    }

    private void setListener() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegister();
            }
        });
        iv_user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_account.setText("");
            }
        });
        iv_pass_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pass.setText("");
            }
        });
        iv_verify_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_verify.setText("");
            }
        });
        iv_register_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the exit icon reports the same RefreshUI(0) as the back key, after
                // dismissing.
                dismiss();
                if (null != iDialogListener) {
                    iDialogListener.RefreshUI(0);
                }
            }
        });
        tv_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                // Each policy link opens RaldatorWebViewActivity with its own flag value (2 here,
                // 3 below) and an absolute URL built from a site path by HttpImpl.getAbsoluteUrl.
                intent.putExtra("flag", 2);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
                mContext.startActivity(intent);
            }
        });
        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/registerProtocol.html"));
                mContext.startActivity(intent);
            }
        });
        // One TextWatcher instance serves all three fields, so editing any of them re-evaluates
        // the whole form.
        rb_register.setOnCheckedChangeListener(onCheckedChangeListener);
        et_account.addTextChangedListener(textWatcher);
        et_pass.addTextChangedListener(textWatcher);
        et_verify.addTextChangedListener(textWatcher);
    }

    /**
     * Whichever field fired, this reads all three trimmed values. Submit is enabled only if all
     * are non-empty and the box is checked, and each clear icon shows only while its field is
     * non-empty. Example: account "a", password "   " trims to "", so submit is disabled and the
     * password clear icon is hidden.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String user = et_account.getText().toString().trim();
            String password = et_pass.getText().toString().trim();
            String verify = et_verify.getText().toString().trim();
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(verify) && rb_register
                    .isChecked()) {
                btn_register.setEnabled(true);
            } else {
                btn_register.setEnabled(false);
            }
            iv_user_close.setVisibility(user.length() == 0 ? View.GONE : View.VISIBLE);
            iv_pass_close.setVisibility(password.length() == 0 ? View.GONE : View.VISIBLE);
            iv_verify_close.setVisibility(verify.length() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Follows the checked state alone; the field contents are only re-examined on the next
            // text change.
            btn_register.setEnabled(isChecked);
        }
    };

    /**
     * Validates in two steps: any empty trimmed field gives the empty-input toast, and otherwise a
     * password that differs from its confirmation gives the mismatch toast. Example: pass "abc"
     * and verify "abd" are both non-empty but unequal, so only the mismatch toast shows and
     * nothing is sent.
     */
    private void getRegister() {
        final String user = et_account.getText().toString().trim();
        final String pass = et_pass.getText().toString().trim();
        final String verify = et_verify.getText().toString().trim();
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass) && !TextUtils.isEmpty(verify)) {
            if (pass.equals(verify)) {
                Map< String, String > map = new HashMap<>();
                map.put("user", user);
                map.put("pass", pass);
                map.put("verify", verify);
                // The cast throws ClassCastException if the hosting Context does not implement
                // INetListener. The response is routed to it with
                // RaldatorAccountActivity.REGISTER_CODE.
                loginAPI.post("/register", map, true, (INetListener) mContext, RaldatorAccountActivity.REGISTER_CODE, mContext);
            } else {
                ToastView.toastInfo(mContext, "两次密码输入不同");
            }
        } else {
            ToastView.toastInfo(mContext, "用户名或密码不能为空");
        }
    }
}
