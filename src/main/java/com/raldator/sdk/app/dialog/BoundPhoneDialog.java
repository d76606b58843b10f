/*
 * Binds a phone number to the logged-in account: the user enters a mobile number, requests an SMS
 * code through "/sms", then submits the number and code to "/bind". Both requests go through
 * LoginAPI with this dialog as the INetListener, and Success tells the replies apart by request
 * code 1 or 2. A sent code starts a countdown that locks the resend button, and a successful bind
 * sets isSuccess and dismisses. The dismiss listener then decides which callback fires. Text
 * watchers on both fields enable the bind button, and the mobile watcher also reformats the number
 * with spaces.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raldator.sdk.app.Iinterface.IBoundListener;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BoundPhoneDialog extends BaseDialog implements INetListener{
	private IDialogListener iDialogListener;
	private IBoundListener iBoundListener;
	private Context mContext;
	private ImageButton btn_exit;
	private ImageView iv_user;
	private EditText et_code;
	private Button btn_get_code;
	private Button btn_bound;
	private EditText ed_user;
	private ConfigUtil cfg;
	private LoginAPI loginAPI;
	private boolean isSuccess;
	private CountDownTimer mTimer;
	
	/**
	 * Only one listener is stored: when iBoundListener is null, the Activity itself is cast to
	 * IDialogListener, so it must implement that interface or a ClassCastException is thrown here.
	 */
	public BoundPhoneDialog(@NonNull Activity context,IBoundListener iBoundListener) {
		super(context);
		if (iBoundListener!=null) {
			this.iBoundListener=iBoundListener;
		}else{
			this.iDialogListener=(IDialogListener)context;
		}
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getIdByName(mContext, "layout", "raldator_bound_phone"));
		init();
	}

	private void init() {
		
		// Dismissal is the single exit point for the exit button, a successful bind and any other
		// dismiss, so all outcomes are reported here.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Cancels the countdown so onTick does not keep updating the button after the
				// dialog is gone.
				if (mTimer != null) {
					mTimer.cancel();
				}
				if(isSuccess){
					if (iBoundListener!=null) {
						iBoundListener.success();
					}else{
						iDialogListener.Exit();
					}
				}else{
					if (iDialogListener!=null) {
						iDialogListener.Exit();
					}
				}
			}
		});
		
		loginAPI=new LoginAPI();
		cfg=ConfigUtil.ins(mContext);
		iv_user = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_user"));
		btn_exit = (ImageButton) findViewById(Util.getIdByName(mContext, "id", "btn_exit"));
		ed_user = (EditText) findViewById(Util.getIdByName(mContext, "id", "ed_user"));
		et_code = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_code"));
		btn_get_code = (Button) findViewById(Util.getIdByName(mContext, "id", "btn_get_code"));
		btn_bound = (Button) findViewById(Util.getIdByName(mContext, "id", "btn_bound"));
		// Must run after the findViewById calls, because it attaches listeners to those views.
		setListener();
	}

	private void setListener() {
		
		ed_user.addTextChangedListener(mWatcherMobile);
		et_code.addTextChangedListener(mWatcherCode);
		
		//退出
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Spaces are removed because the mobile watcher inserts them, e.g. "123 4567 8901"
				// becomes "12345678901".
				String mobile=ed_user.getText().toString().trim().replace(" ", "");
				
				if (!Util.checkMobile(mobile)) {
					ToastView.toastInfo(mContext, "手机号不合法");
					return;
				}
				
				Map<String,String> map=new HashMap<String, String>();
				map.put("user", mobile);
				map.put("uid", UserInfo.getUserid(cfg));
				map.put("token", UserInfo.getToken(cfg));
				map.put("type", "bind");
				
				// Request code 1 routes the reply to the SMS branch of Success; uid and token come
				// from the stored login through UserInfo.
				loginAPI.post("/sms", map, true, BoundPhoneDialog.this,1,mContext);
			}
		});
		
		iv_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ed_user.setText("");
			}
		});
		
		btn_bound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getBind();
			}
		});
	}
	
	/**
	 * 读秒显示
	 * @param time
	 */
	private void startTimer(int time){
		// The server gives time in seconds, converted here to milliseconds with a one-second tick.
		// Integer division means 59,500 ms left shows as 59.
		mTimer = new CountDownTimer(time*1000, 1000) {

			@Override
            public void onTick(long millisUntilFinished) {
				// The button is made unclickable on every tick rather than once before start;
				// onFinish restores it.
				btn_get_code.setClickable(false);
				long seconds=millisUntilFinished / 1000;
				btn_get_code.setText("重新获取("+ seconds + "秒)");
            }

			@Override
            public void onFinish() {
				btn_get_code.setClickable(true);
				btn_get_code.setText("重新获取");
            }
        };
        
        mTimer.start();
	}

	/**
	 * 获取绑定
	 */
	private void getBind() {
		//获取手机号&验证码
		String mobile=ed_user.getText().toString().trim().replace(" ", "");
		String code=et_code.getText().toString().trim();
		
		// The emptiness check runs first so an empty field gets its own message instead of the
		// invalid-number one.
		if (TextUtils.isEmpty(mobile)||TextUtils.isEmpty(code)) {
			ToastView.toastInfo(mContext, "手机号或验证码不能为空");
			return;
		}
		
		if (!Util.checkMobile(mobile)) {
			ToastView.toastInfo(mContext, "手机号不合法");
			return;
		}
		
		String uid=UserInfo.getUserid(cfg);
		String token=UserInfo.getToken(cfg);
		
		Map<String,String> map=new HashMap<String, String>();
		map.put("uid", uid);
		map.put("token", token);
		map.put("user", mobile);
		map.put("code", code);
		
		// Request code 2 routes the reply to the bind branch of Success.
		loginAPI.post("/bind", map, true, this, 2, mContext);
	}
	
	@Override
	public void Success(int code, String data) {
		// code is the request code passed to post, not an HTTP status; the server's own "code"
		// field of 200 marks success.
		if(code==1){
			try {
				JSONObject jso=new JSONObject(data);
				int c=jso.optInt("code");
				if (c==200) {
					// If "data" is absent, optJSONObject returns null and the resulting exception
					// is caught below, showing the send-failed toast.
					startTimer(jso.optJSONObject("data").optInt("time"));
					ToastView.toastInfo(mContext, "短信验证码已发送，请注意查收短信");
				}else{
					String msg=jso.optString("message");
					ToastView.toastInfo(mContext, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastView.toastInfo(mContext, "发送失败");
			}
		}else if(code==2){
			try {
				JSONObject jso=new JSONObject(data);
				int c=jso.optInt("code");
				if(c==200){
					// Set before dismiss so the dismiss listener sees the success and calls the
					// success callback.
					isSuccess=true;
					ToastView.toastInfo(mContext, "绑定成功");
					dismiss();
				}else{
					// getString throws when "message" is missing, which falls into the catch and
					// shows the bind-failed toast.
					String msg=jso.getString("message");
					ToastView.toastInfo(mContext, msg);
				}	
			} catch (Exception e) {
				e.printStackTrace();
				ToastView.toastInfo(mContext, "绑定失败");
			}
		}
	}

	@Override
	public void Error(int code) {
		// The same network toast is shown for both requests; the request code is not checked.
		ToastView.toastInfo(mContext, "网络中断,请检查网络！");
	}


	/**
	 * Runs on every edit of the mobile field, including the edit made by its own setText below.
	 */
	private TextWatcher mWatcherMobile=new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String mobile=s.toString();
            String code=et_code.getText().toString().trim();
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
                btn_bound.setEnabled(false);
            }else{
                btn_bound.setEnabled(true);
            }
            // The clear icon is shown only while the field has text.
            if(mobile!=null&&mobile.length()>0){
            	iv_user.setVisibility(View.VISIBLE);
            }
            else{
            	iv_user.setVisibility(View.GONE);
            }
            if(s==null||s.length()==0) return;  
            // Reformat the number as "xxx xxxx xxxx"
            StringBuilder sb = new StringBuilder();  
            // Keeps every non-space character, plus whatever sits at positions 3 and 8. A space is
            // inserted before the last character whenever the builder reaches length 4 or 9. E.g.
            // "12345" builds "123", then "1234" becomes "123 4", then "123 45".
            for (int i = 0; i < s.length(); i++) {  
                if(i==3||i==8||s.charAt(i)!=' '){  
                    sb.append(s.charAt(i));  
                    if((sb.length()==4||sb.length()==9)&&sb.charAt(sb.length()-1)!=' '){  
                        sb.insert(sb.length()-1,' ');  
                    }  
                }  
            }  
            // Rewriting only on a difference stops recursion: setText re-enters this watcher,
            // finds the text already formatted and does nothing.
            if(!sb.toString().equals(s.toString())){  
                // start + 1 is just past a single typed character. When the new text has a space
                // at start, typing (before 0) steps over it and deleting steps back. A plain
                // single deletion steps back one. E.g. typing "4" after "123" gives start 3 and
                // "123 4", so the cursor lands at 5.
                int index = start + 1;  
                if(start<sb.length()&&sb.charAt(start)==' '){  
                    if(before==0){  
                        index++;  
                    }else{  
                        index--;  
                    }  
                }else{  
                    if(before==1){  
                        index--;  
                    }  
                }  

                ed_user.setText(sb.toString());  
                ed_user.setSelection(Math.min(index, sb.length()));  
            }  
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Mirrors the mobile watcher's enabling rule from the code field's side; only emptiness of the
     * mobile text matters here, not its spaces.
     */
    private TextWatcher mWatcherCode=new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String code=s.toString();
            String mobile=ed_user.getText().toString().trim();
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(mobile)) {
                btn_bound.setEnabled(false);
            }else{
                btn_bound.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
