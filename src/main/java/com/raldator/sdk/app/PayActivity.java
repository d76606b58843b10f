/*
 * Shows a payment screen for one order, lets the user choose alipay, weixin or yxpay, posts the
 * order to "/pay" and sends the user down the payment path that the server's reply names. onCreate
 * reads the order extras written by newInstance. init sets up the widgets and the default choice,
 * and getPay sends the request behind a progress dialog. Success then handles each reply by its
 * request code. The reply's "mode" decides whether the Heepay plugin, the Alipay task, a web view
 * launched for result, or a WeChat mini program runs; the mini program's order is polled through
 * "/pay/order" when the activity resumes. Outcomes reach the caller through
 * RaldaTorSDK.iPayListener success or error.
 */
package com.raldator.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heepay.plugin.api.HeepayPlugin;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.dialog.PayDialog;
import com.raldator.sdk.app.model.PaymentInfo;
import com.raldator.sdk.app.pay.alipay.Alipay;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.PayResult;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 支付
 */
public class PayActivity extends Activity implements INetListener,Constants,IDialogListener {
	public Context mContext;
	private ImageView iv_close;
	private LoginAPI api = null;
	// 充值传递的参数
	private String info,money,order,server,mExt;
	private TextView payOrder,payMoney,discount,payMoneyOld;
	private RelativeLayout payAlipay,payWechat,payYx,raldator_transfer_accounts;
	private ImageView payAlipay_,payWechat_,payYx_,raldator_transfer_;
	private Button payBtn; // 立即支付

	/**
	 * The dialog also marks a request in flight: while it shows, getPay returns early, and both
	 * Success and Error dismiss it.
	 */
	private PayDialog payDialog;
	/**
	 * Holds "alipay", "weixin" or "yxpay". It is sent as "pay", picks the check mark in payWay and
	 * picks the Heepay suffix.
	 */
	private String _payType;
	private PaymentInfo _paymentInfo;

	/**
	 * These codes go to api.post and come back to Success, which tells the replies apart by them.
	 */
	public static final int PAY_CHANGE_CODE = 20;
	public static final int PAY_REQUEST_CODE = 21;
	public static final int CHECK_ORDER_STATUS = 22;
	private ConfigUtil cfg;

	/**
	 * Set from the latest "/pay" reply: true for mode "heepay", false for any other handled mode.
	 * onActivityResult reads it to choose how to parse the returned intent.
	 */
	private boolean isHeepay = false;

	private static final String EXTRA_KEY_PAY_INFO = "info";
	private static final String EXTRA_KEY_PAY_MONEY = "money";
	private static final String EXTRA_KEY_PAY_ORDER = "order";
	private static final String EXTRA_KEY_PAY_SERVER = "server";
	private static final String EXTRA_KEY_PAY_EXT = "ext";

	/**
	 * onCreate reads these same five keys, so both sides must use the EXTRA_KEY constants.
	 */
	public static Intent newInstance(Context context,
			String info, String money,String order,
			String server, String ext) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra(EXTRA_KEY_PAY_INFO, info);
		intent.putExtra(EXTRA_KEY_PAY_MONEY,money);
		intent.putExtra(EXTRA_KEY_PAY_ORDER,order);
		intent.putExtra(EXTRA_KEY_PAY_SERVER,server);
		intent.putExtra(EXTRA_KEY_PAY_EXT,ext);
		return intent;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		View mainView = View.inflate(mContext,
				Util.getIdByName(getApplication(), "layout", "raldator_pay_activity"),
				null);
		setContentView(mainView);
		Intent data = getIntent();
		info = data.getStringExtra(EXTRA_KEY_PAY_INFO);
		money = data.getStringExtra(EXTRA_KEY_PAY_MONEY);
		order = data.getStringExtra(EXTRA_KEY_PAY_ORDER);
		server = data.getStringExtra(EXTRA_KEY_PAY_SERVER);
		mExt = data.getStringExtra(EXTRA_KEY_PAY_EXT);

		// init must run before initListener and the setText calls, because both use the widgets
		// that initWidgets finds.
		init();
		initListener();

		payOrder.setText(info);
		payMoneyOld.setText("￥"+money);
		payBtn.setText("立即支付￥"+money);
	}

	public void initWidgets() {

		// View ids are looked up by resource name at runtime, so each tag must match an id in the
		// layout.
		payOrder = getFindViewById("raldator_pay_order");
		payAlipay = getFindViewById("raldator_pay_alipay");
		payWechat = getFindViewById("raldator_pay_wechat");
		payYx = getFindViewById("raldator_pay_yx");
		payAlipay_ = getFindViewById("raldator_pay_alipay_");
		payWechat_ = getFindViewById("raldator_pay_wechat_");
		payYx_ = getFindViewById("raldator_pay_yx_");
		payBtn = getFindViewById("raldator_pay_btn");
		iv_close = getFindViewById("iv_close");
		payMoneyOld = getFindViewById("younxun_paymone_old");
		raldator_transfer_accounts = getFindViewById("raldator_transfer_accounts");
		//根据配置决定是否显示转账入口
		String state = mContext.getString(Util.getIdByName(
				mContext, "string", "yooxun_sdk_is_transfer_accounts"));
		// Only the exact string "Y" shows the transfer entry; any other value, empty included,
		// hides it.
		boolean isVisibility = "Y".equals(state);
		raldator_transfer_accounts.setVisibility(isVisibility?View.VISIBLE:View.GONE);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T getFindViewById(String viewTag){
		return (T) this.findViewById(Util.getIdByName(getApplication(), "id", viewTag));
	}
	private void initListener() {
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPay();
			}
		});

		// A row and its check-mark image set the same type, so a tap on either updates the choice.
		payAlipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_payType = "alipay";
				payWay();
			}
		});
		payWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_payType = "weixin";
				payWay();
			}
		});
		payYx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_payType = "yxpay";
				payWay();
			}
		});
		payAlipay_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_payType = "alipay";
				payWay();
			}
		});
		payWechat_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_payType = "weixin";
				payWay();
			}
		});
		payYx_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_payType = "yxpay";
				payWay();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing reports error to the caller before finishing, so a dismissal counts as a
				// failed payment.
				RaldaTorSDK.iPayListener.error();
				finish();
			}
		});
		raldator_transfer_accounts.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// finish is not called, so this screen stays underneath and is still there when
				// the user comes back.
				Intent intent = new Intent(PayActivity.this,GiftBagActivity.class);
				intent.putExtra("activity","payActivity");
				startActivity(intent);
			}

		});
	}

	private void init() {
		initWidgets();

		// The default is set before payWay so the check mark matches the first choice. cfg is
		// loaded once here and later supplies uid and token.
		_payType = "alipay"; //默认支付方式
		payWay();
		api = new LoginAPI();
		if (cfg == null) {
			cfg = ConfigUtil.ins(this);
		}
	}

	/**
	 * The chosen image gets the choose drawable and the others are cleared with resource 0; an
	 * unknown type leaves every image unchanged.
	 */
	private void payWay() {
		if (_payType.equals("alipay")) {
			payAlipay_.setImageResource(Util.getIdByName(getApplication(), "drawable",
					"raldator_choose"));
			payWechat_.setImageResource(0);
			payYx_.setImageResource(0);
		} else if (_payType.equals("weixin")) {
			payAlipay_.setImageResource(0);
			payWechat_.setImageResource(Util.getIdByName(getApplication(), "drawable",
					"raldator_choose"));
			payYx_.setImageResource(0);
		} else if (_payType.equals("yxpay")) {
			payAlipay_.setImageResource(0);
			payWechat_.setImageResource(0);
			payYx_.setImageResource(Util.getIdByName(getApplication(), "drawable",
					"raldator_choose"));
		}
	}

	// 发起支付请求
	private void getPay() {
		if (payDialog != null && payDialog.isShowing()) {
			return; // 上一次请求还未返回
		}
		// Clears any earlier mini program order, so onResume does not poll an old order after a
		// new request.
		mMiniPayOrder = null;
		// The button keeps this pressed background until Success or Error restores it.
		payBtn.setBackgroundResource(Util.getIdByName(getApplication(), "drawable",
				"raldator_paybtn_back2"));
		createDialog();
		Map<String, String> input = new HashMap<String, String>();
		input.put("uid", UserInfo.getUserid(cfg));
		input.put("token", UserInfo.getToken(cfg));
		input.put("pay", _payType);
		input.put("money", money);
		input.put("server", server);
		input.put("order", order);
		input.put("info", info);
		input.put("ext",mExt);
		// The reply comes back in Success with PAY_REQUEST_CODE, or in Error on a network failure.
		api.post("/pay", input, false, this, PAY_REQUEST_CODE, this);
	}
	// 检查支付
	private void checkOrderStatus() {
		Map<String, String> input = new WeakHashMap<String, String>();
		input.put("uid", UserInfo.getUserid(cfg));
		input.put("token", UserInfo.getToken(cfg));
		input.put("order", mMiniPayOrder);
		api.post("/pay/order", input, false, this, CHECK_ORDER_STATUS, this);
	}

	private void createDialog() {
		payDialog = new PayDialog(this);
		payDialog.show();
	}


	/**
	 * Joins tokenID, agentId and billNo with commas and adds a fixed field that depends on the
	 * type. For example, weixin with "t", "a", "b" gives "t,a,b,30". yxpay starts nothing here.
	 */
	private void startHeepayServiceJar() {
		if (_payType.equals("alipay")) {
			HeepayPlugin.pay(this,_paymentInfo.getTokenID()+","+_paymentInfo.getAgentId()+","+_paymentInfo.getBillNo()+",22");
		} else if (_payType.equals("weixin")) {
			HeepayPlugin.pay(this,_paymentInfo.getTokenID()+","+_paymentInfo.getAgentId()+","+_paymentInfo.getBillNo()+",30");
		}
	}
	/**
	 * Set only in the miniprogram branch. A non-empty value means a WeChat payment is waiting for
	 * a status check.
	 */
	private String mMiniPayOrder;
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from WeChat resumes this activity and starts the check. The order stays set,
		// so each later resume polls again until a finish or a new getPay.
		if (!TextUtils.isEmpty(mMiniPayOrder)){
			//检查微信小程序的支付状态
			checkOrderStatus();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(isHeepay){ //Heepay
			if (requestCode == 0x2C && resultCode == 0x2C) {
				// 返回时不处理
			}else if (resultCode == 0x1020) {
				String pay_respCode = null;
				String pay_respMessage = null;

				try {
					pay_respCode = data.getExtras().getString("respCode");// Heepay 通用返回码
					pay_respMessage = data.getExtras().getString("respMessage");// 支付宝支付返回格式的信息
				}catch (Exception e){}
				if (pay_respCode!=null && !TextUtils.isEmpty(pay_respCode)){
					if ("01".equals(pay_respCode)) {
						Util.toastInfo(mContext, "支付成功");
						RaldaTorSDK.iPayListener.success();
						finish();
					}
					if ("00".equals(pay_respCode)) {
						Util.toastInfo(mContext,"处理中...");
					}
					if ("-1".equals(pay_respCode)) {
						Util.toastInfo(mContext,"支付失败");
					}
				}
				if (pay_respMessage!=null && !TextUtils.isEmpty(pay_respMessage)) {
					// PayResult parses the message: "9000" counts as success, "8000" as pending,
					// and any other status as failure.
					PayResult payResult = new PayResult(pay_respMessage);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Util.toastInfo(mContext,"支付成功");
						RaldaTorSDK.iPayListener.success();
						finish();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Util.toastInfo(mContext,"支付结果确认中");
					} else {
						Util.toastInfo(mContext,"支付失败");
					}
				}

			}

		}else { //非Heepay
			if (requestCode == 0x2C && resultCode == 0x2C) { //如果返回
			}else if (requestCode == 0x37 && resultCode == 0x37){
				ToastView.toastInfo(mContext, "支付成功");
				RaldaTorSDK.iPayListener.success();
				finish();
			} else {
				// Any other result ends the activity. The payment succeeds only if "resultCode"
				// equals "success", ignoring case; otherwise, or with no extras, error is
				// reported.
				if (data != null && data.getExtras() != null) {
					String payResult = data.getExtras().getString("resultCode");

					if (!TextUtils.isEmpty(payResult) && payResult.equalsIgnoreCase("success")) {
						ToastView.toastInfo(mContext, "支付成功");
						RaldaTorSDK.iPayListener.success();
					}else {
						ToastView.toastInfo(mContext, "取消支付");
						RaldaTorSDK.iPayListener.error();
					}
				} else {
					RaldaTorSDK.iPayListener.error();
				}
				finish();
			}
		}
	}

	private void doAlipay(String pay_param){
		// Only onSuccess finishes the activity. On pending, error or cancel the screen stays open
		// so the user can pay again.
		Alipay alipayTask = new Alipay(this,pay_param,new Alipay.AlipayResultCallBack(){
			@Override
			public void onSuccess() {
				ToastView.toastInfo(mContext,"支付成功");
				RaldaTorSDK.iPayListener.success();
				finish();
			}

			@Override
			public void onDealing() {
				ToastView.toastInfo(mContext,"支付处理中...");
			}

			@Override
			public void onError(int error_code) {
				// Codes 1 to 3 each get their own message, and any other code gets a generic one.
				switch (error_code) {
				case 1:
					ToastView.toastInfo(mContext,"支付失败:支付结果解析错误");
					break;
				case 2:
					ToastView.toastInfo(mContext,"支付错误:支付码支付失败");
					break;
				case 3:
					ToastView.toastInfo(mContext,"支付失败:网络连接错误");
					break;
				default:
					ToastView.toastInfo(mContext,"支付错误");
					break;
				}
			}

			@Override
			public void onCancel() {
				ToastView.toastInfo(mContext,"支付取消");
			}
		});
		alipayTask.doPay();
	}

	/**
	 * 屏蔽物理返回按钮
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * 自定义系统按钮的行为
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBackPressed does nothing, so the back key is handled here: it reports error and
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RaldaTorSDK.iPayListener.error();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void RefreshUI(int i) {
		
	}

	@Override
	public void Success(int requestCode, String arg) {
		switch (requestCode) {
		// With code 200, state 1 reports success and any other state reports error, and both
		// finish. Any other code only shows the message and keeps mMiniPayOrder, so the next
		// resume polls again.
		case CHECK_ORDER_STATUS:
			try {
				JSONObject jso = new JSONObject(arg);
				JSONObject data = jso.optJSONObject("data");
				int c = jso.optInt("code");
				if (c == 200) {
					int state = data.optInt("state");// 1：支付成功
					if (state == 1){
						Util.toastInfo(mContext, "支付成功");
						RaldaTorSDK.iPayListener.success();
					} else {
						RaldaTorSDK.iPayListener.error();
					}
					finish();
				} else {
					String msg = jso.optString("message");
					ToastView.toastInfo(mContext, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case PAY_REQUEST_CODE:
			// Restores the button and closes the dialog before parsing, so the user can send
			// another request if the reply fails.
			if (payDialog != null && payDialog.isShowing()) {
				payBtn.setBackgroundResource(Util.getIdByName(getApplication(),
						"drawable", "raldator_paybtn_back"));
				payDialog.dismiss();
			}
			try {
				JSONObject jso = new JSONObject(arg);
				JSONObject data = jso.optJSONObject("data");
				int c = jso.optInt("code");
				if (c == 200) {
					// auth 0 lets the payment go on. Any other value is handed to BoundDialog, and
					// no payment starts.
					int auth = data.optInt("auth");
					if (auth == 0) { // 成功
						// yxpay is settled by this reply alone, with no outside app or page.
						if (_payType.equals("yxpay")){
							ToastView.toastInfo(mContext, "支付成功");
							RaldaTorSDK.iPayListener.success();
							finish();
						}else {
							String pay = data.optString("mode"); // 支付类型
							// The server's mode, not _payType, picks the channel. The Heepay call
							// still reads _payType to pick its suffix.
							if (pay.equals("heepay")) { // 开启Heepay支付功能
								isHeepay = true;
								_paymentInfo = new PaymentInfo();
								_paymentInfo.setTokenID(data.optString("tokenId"));
								_paymentInfo.setAgentId(data.optString("agentId"));
								_paymentInfo.setBillNo(data.optString("order"));
								startHeepayServiceJar();
							} else { // 别的支付功能
								isHeepay = false;
								// url is used only by the webview branch. A mode not listed here
								// starts nothing, and the screen stays open.
								String url = data.optString("url");
								if (pay.equals("alipay")) { // 开启支付宝支付功能
									doAlipay(data.optString("orderInfo"));
								}else if(pay.equals("webview")) {
									Intent intent = new Intent(mContext,RaldatorWebViewActivity.class);
									intent.putExtra("flag", 5);
									intent.putExtra("url",url);
									startActivityForResult(intent, 0x37);
								} else if (pay.equals("miniprogram")) {// 开启微信支付小程序功能
									String appId = data.optString("appId");
									IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
									api.registerApp(appId);
									WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
									// The order is saved before sendReq, so onResume can poll it
									// once WeChat hands control back.
									mMiniPayOrder = data.optString("order");
									req.userName = data.optString("userName"); // 填小程序原始id
									req.path = data.optString("path");						// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
									req.miniprogramType = data.optInt("miniprogramType");// 可选打开 开发版，体验版和正式版
									api.sendReq(req);
								}
							}
						}
					} else {
						new BoundDialog(this,auth).show();
					}
				} else {
					String msg = jso.optString("message");
					ToastView.toastInfo(mContext, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PAY_CHANGE_CODE:
			try {
				JSONObject jso = new JSONObject(arg);
				JSONObject data = jso.optJSONObject("data");
				int c = jso.optInt("code");
				Log.d("zzz", "code:" + c);

				// The discounted price and the discount are only logged. These locals hide the
				// fields money and discount, so neither the screen nor the fields change.
				if (c == 200){
					String money = data.optString("money");//返回折扣价以及折扣
					String discount = data.optString("discount");
					Log.d("zzz","折扣价："+money+"; 折扣："+discount);
				}else {
					String msg = jso.optString("message");
					ToastView.toastInfo(mContext, msg);
					Log.d("zzz", "msg:" + msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	@Override
	public void Error(int i) {
		// Every failed request restores the button and dismisses the dialog the same way, whatever
		// its code i, and then shows one network toast.
		if (payDialog != null && payDialog.isShowing()) {
			payBtn.setBackgroundResource(Util.getIdByName(getApplication(),
					"drawable", "raldator_paybtn_back"));
			payDialog.dismiss();
		}
		ToastView.toastInfo(mContext, "网络中断,请检查网络！");
	}

	@Override
	public void Exit() {

	}
}
