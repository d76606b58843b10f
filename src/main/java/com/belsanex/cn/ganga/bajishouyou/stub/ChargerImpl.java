/*
 * Pay and charge both record the context and PayInfo, set isCharge, and call createOrder with this
 * object as the DoAfter callback. On success, launchPay turns the PayInfo into RaldaTor payment
 * arguments and starts payment with a PayListener. On failure, the game's payCallback gets the
 * order number.
 */
package com.belsanex.cn.ganga.bajishouyou.stub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belsanex.cn.ganga.base.Charger;
import com.belsanex.cn.ganga.base.DoAfter;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.base.SFMoney;
import com.belsanex.cn.ganga.base.SFOrder;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.RaldaTorSDK;

import java.math.BigDecimal;

public final class ChargerImpl extends Charger implements DoAfter {

	/**
	 * Kept for launchPay, which casts it to Activity, so callers must pass an Activity or the cast
	 * throws ClassCastException.
	 */
	private Context context;

	/**
	 * Holds only the latest request. A second pay before the first reports back replaces it, and
	 * PayListener then answers the newer callback.
	 */
	PayInfo payInfo;

	@Override
	public final void pay(Context ctx, PayInfo p) {
		this.context = ctx;
		p.isCharge = false;
		payInfo = p;
		createOrder(ctx, p, this, null);
	}

	@Override
	public final void charge(Context ctx, PayInfo p) {
		this.context = ctx;
		p.isCharge = true;
		payInfo = p;
		createOrder(ctx, p, this, null);
	}

	@Override
	public final void afterFailed(String orderNo, Exception ex) {
		if (payInfo.payCallback != null) {
			payInfo.payCallback.onFailed(orderNo);
		}
	}

	@Override
	public final void afterSuccess(SFOrder order) {
		launchPay(order);
	}

	private void launchPay(SFOrder order){
		// The unit price goes to createFromRMBFen and is multiplied by defaultCount. Its yuan
		// value is sent as money, the bare count is sent as score, and the order id fills two
		// arguments.
		BigDecimal unitPrice = new BigDecimal(payInfo.unitPrice);
		BigDecimal count = new BigDecimal(payInfo.defaultCount);
		String score = String.valueOf(payInfo.defaultCount);
		SFMoney rmb = SFMoney.createFromRMBFen(unitPrice).multiply(count);
		String money = rmb.valueOfRMBYuan().toString();
		String struserid = order.orderId;
		IPayListener listener = new PayListener(this);
		Log.e("sfwarning", "zoneid : "+ZoneConfig.getInstance().zoneId);
		RaldaTorSDK.startPay((Activity) context,listener, score, money, struserid,ZoneConfig.getInstance().zoneId,order.orderId);
	}

}
