package com.belsanex.cn.ganga.bajishouyou.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.belsanex.cn.ganga.base.IActivityStub;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;

/**
 * 实现活动的存根，如果第三方sdk有oncreate，destroy等等生命周期方法，就在生命周期方法里面调用第三方的
 * 第三方没有就自己处理
 */
public final class ActivityStubImpl implements IActivityStub {
	@Override
	public final void onCreate(Activity ctx) {
		// The RaldaTor SDK is initialised with the host activity's onCreate. Of the other lifecycle
		// hooks, only onDestroy is forwarded; the rest are left empty.
		RaldaTorSDK.init(ctx);
	}

	@Override
	public final void onPause(Activity ctx) {
	}

	@Override
	public final void onResume(Activity ctx) {
	}

	@Override
	public final void onStop(Activity ctx) {
	}

	@Override
	public final void onDestroy(Activity ctx) {
		RaldatorXF.onDestroy();
	}

	@Override
	public final void onActivityResult(Activity ctx, int requestCode,
									   int resultCode, Intent data) {
		// Both codes must match. Only a switch-account result from the RaldaTor account page counts
		// as a logout, and it is sent straight to the static listener set through setUserListener
		// with the tag "logout".
		if (requestCode == RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT && resultCode == RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT) {
			//切换账号时通知游戏登出
			UserManagerImpl.userListener.onLogout("logout");
			Log.e("sfwarning", "logout success");
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
	}

	@Override
	public final void applicationInit(Activity  a) {
	}

	@Override
	public final void applicationDestroy(Activity  a) {
	}

	@Override
	public final void onConfigurationChanged(Activity ctx, Configuration newConfig) {

	}

	@Override
	public final void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public final void onRestart(Activity ctx) {

	}
}
