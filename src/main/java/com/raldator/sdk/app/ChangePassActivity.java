/*
 * Shows a password reset screen. The user first asks for an SMS code, sent to /sms with type
 * reset, then submits the account, code and new password to /resets. Both replies come back
 * through Success, told apart by GETCODE or CHANGECODE, and network failures arrive in Error. A
 * good code reply starts a countdown that locks the get-code button. A good reset reply closes the
 * screen.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends Activity implements INetListener {
	private EditText et_change_account;
	private EditText et_pass_code;
	private EditText et_pass_change;
	private ImageView iv_account_close;
	private ImageView iv_change_close;
	private ImageView iv_change_exit;
	private Button btn_get_code;
	private Button btn_submit;
	private LoginAPI loginAPI;
	/**
	 * Replaced by each startTimer call and cancelled in onDestroy, so no tick touches the views
	 * after the screen closes.
	 */
	private CountDownTimer mTimer;// 倒计时
	/**
	 * Passed to post and handed back to Success to identify which reply arrived.
	 */
	private final static int GETCODE = 100;
	private final static int CHANGECODE = 101;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are resolved by name at runtime through Util.getIdByName.
		setContentView(Util.getIdByName(ChangePassActivity.this, "layout", "raldator_change_pass"));
		loginAPI=new LoginAPI();
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	private void init(){
		et_change_account = (EditText) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "et_change_account"));
		et_pass_code = (EditText) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "et_pass_code"));
		et_pass_change = (EditText) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "et_pass_change"));
		iv_change_exit = (ImageView) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "iv_change_exit"));
		iv_account_close = (ImageView) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "iv_account_close"));
		iv_change_close = (ImageView) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "iv_change_close"));
		btn_get_code = (Button) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "btn_get_code"));
		btn_submit = (Button) findViewById(Util.getIdByName(ChangePassActivity.this, "id", "btn_submit"));
		initListener();
	}
	private void initListener() {
		// One watcher serves both fields and recomputes both clear icons on any change. The code
		// field has no watcher and no clear icon.
		et_change_account.addTextChangedListener(mWatcherLogin);
		et_pass_change.addTextChangedListener(mWatcherLogin);
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the account is checked here, after trimming, so a value of only spaces
				// counts as empty.
				if (TextUtils.isEmpty(et_change_account.getText().toString().trim())){
					ToastView.toastInfo(ChangePassActivity.this,"账号不能为空");
				} else {
					Map<String, String> map = new HashMap<>();
					map.put("user", et_change_account.getText().toString().trim());
					map.put("type", "reset");
					loginAPI.post("/sms", map, true, ChangePassActivity.this, GETCODE, ChangePassActivity.this);
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit is disabled first to block repeat taps. Every path that does not finish
				// re-enables it: empty fields, a non-200 or unreadable reply, or a network error.
				btn_submit.setClickable(false);
				String user = et_change_account.getText().toString().trim();
				String code = et_pass_code.getText().toString().trim();
				String pass = et_pass_change.getText().toString().trim();

				if (TextUtils.isEmpty(user)||TextUtils.isEmpty(pass)||TextUtils.isEmpty(code)){
					btn_submit.setClickable(true);
					ToastView.toastInfo(ChangePassActivity.this,"账号或密码或验证码不能为空");
				}else{
					Map<String, String> map = new HashMap<>();
					map.put("user", user);
					map.put("code", code);
					map.put("pass", pass);
					loginAPI.post("/resets", map, true, ChangePassActivity.this, CHANGECODE, ChangePassActivity.this);
				}
			}
		});
		iv_change_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_account_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the text fires the watcher, which then hides this icon.
				et_change_account.setText("");
			}
		});
		iv_change_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_pass_change.setText("");
			}
		});
	}
	private TextWatcher mWatcherLogin = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String user = et_change_account.getText().toString().trim();
			String psw = et_pass_change.getText().toString().trim();
			// An icon shows only while its trimmed text is non-empty, so spaces alone keep it
			// hidden.
			iv_account_close.setVisibility(user.length() == 0 ? View.GONE : View.VISIBLE);
			iv_change_close.setVisibility(psw.length() == 0 ? View.GONE : View.VISIBLE);
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private void startTimer(final int time) {
		// time is in seconds from the reply, so 60 gives 60000 ms ticking each second. The button
		// shows whole seconds left, truncated (59999 ms shows 59), and stays disabled until
		// onFinish. A countdown still running from an earlier reply is stopped first.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_get_code.setEnabled(false);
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
	public void Success(int requestCode, String s) {
		// Any other request code is ignored.
		switch (requestCode){
			case GETCODE:
				try {
					JSONObject jsonObject = new JSONObject(s);
					// optInt gives 0 when code is absent, which takes the else branch. optString
					// then gives an empty message.
					int c = jsonObject.optInt("code");
					if (c == 200){
						ToastView.toastInfo(ChangePassActivity.this,"验证码发送成功");
						// If data or time is missing, getJSONObject or getInt throws. The catch
						// below only logs, so no countdown starts and no toast appears.
						JSONObject data = jsonObject.getJSONObject("data");
						int time = data.getInt("time");
						startTimer(time);
					}else{
						String message = jsonObject.optString("message");
						ToastView.toastInfo(ChangePassActivity.this,message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// This is the one branch that finishes the screen. All other outcomes re-enable submit
			// so the user can retry.
			case CHANGECODE:
				try {
					JSONObject jsonObject = new JSONObject(s);
					int c = jsonObject.optInt("code");
					if (c == 200){
						ToastView.toastInfo(ChangePassActivity.this,"密码重置成功");
						finish();
					}else{
						btn_submit.setClickable(true);
						String message = jsonObject.optString("message");
						ToastView.toastInfo(ChangePassActivity.this,message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btn_submit.setClickable(true);
					ToastView.toastInfo(ChangePassActivity.this,"密码重置失败");
				}
				break;
		}
	}

	@Override
	public void Error(int errorCode) {
		// Runs for a failed request of either kind. Only submit is re-enabled, and the get-code
		// button is left as it was.
		btn_submit.setClickable(true);
		ToastView.toastInfo(ChangePassActivity.this,"网络中断,请检查网络！");
	}
}
