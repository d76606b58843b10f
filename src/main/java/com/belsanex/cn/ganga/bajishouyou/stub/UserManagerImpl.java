/*
 * Login starts RaldaTor login with a LoginCallback, which calls back onLoginSuccess or
 * onLoginFailed here. Those calls and onLogout pass straight to the static userListener. While no
 * listener is set, the results are dropped.
 */
package com.belsanex.cn.ganga.bajishouyou.stub;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.base.IUserManager;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.raldator.sdk.app.RaldaTorSDK;

/**
 * 用户系统，登录结果转发给游戏设置的监听
 */
public final class UserManagerImpl implements IUserManager,SFOnlineLoginListener {

    /**
     * Static, so ActivityStubImpl can reach it without an instance. The last setUserListener call
     * wins for every instance.
     */
    public static SFOnlineLoginListener userListener;
    @Override
	public final void login(Activity activity , Object tag){
        RaldaTorSDK.startLogin(new LoginCallback(this, activity));
	}

    @Override
    public final void logout(Activity activity, Object tag) {
        // The SDK session ends first, and only then is the game told about the logout.
        RaldaTorSDK.exitLogin(activity);
        onLogout("logout");
        Log.e("sfwarning", "logout success");
    }

    @Override
    public final void setUserListener(Activity activity , SFOnlineLoginListener listener){
		userListener = listener;
	}

    @Override
    public final void onLogout(Object tag) {
        if (userListener != null){
            userListener.onLogout(tag);
        }
    }

    @Override
    public final void onLoginSuccess(SFOnlineUser user, Object tag) {
        if (userListener != null){
            userListener.onLoginSuccess(user, tag);
        }
    }

    @Override
    public final void onLoginFailed(String eStr, Object tag) {
        if (userListener != null){
            userListener.onLoginFailed(eStr, tag);
        }
    }
}
