package com.belsanex.cn.ganga.bajishouyou.stub;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.base.ISFOnlineUserHoloder;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.raldator.sdk.app.Iinterface.ILoginListener;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginCallback implements ILoginListener {

	private UserManagerImpl userManager;
	private final Activity activity;

	LoginCallback(UserManagerImpl userManager, Activity activity) {

		this.userManager = userManager;
		this.activity = activity;
	}

	/**
	 * Only "userid" is read; it is passed as both id arguments, with an empty extend. If the JSON
	 * is malformed or has no userid, the game gets a login failure.
	 */
	@Override
	public final void Success(String loginJson) {
		try {
			JSONObject json = new JSONObject(loginJson);
			String userid = json.getString("userid");

			String extend = "";

			SFOnlineUser user = ISFOnlineUserHoloder.createUser(activity, userid, userid, extend);

			userManager.onLoginSuccess(user, "login success");
			Log.e("sfwarning", "login success");

		} catch (JSONException e) {
			e.printStackTrace();
			userManager.onLoginFailed(e.getMessage(), "login failed");
		}
	}


}
