// Stand-in for the aggregator framework: an adapter's account entry points.
package com.belsanex.cn.ganga.base;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;

public interface IUserManager {
    void login(Activity activity, Object tag);

    void logout(Activity activity, Object tag);

    void setUserListener(Activity activity, SFOnlineLoginListener listener);
}
