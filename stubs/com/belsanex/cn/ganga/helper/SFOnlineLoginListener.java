// Stand-in for the aggregator framework: the game's listener for login results.
package com.belsanex.cn.ganga.helper;

public interface SFOnlineLoginListener {
    void onLoginSuccess(SFOnlineUser user, Object tag);

    void onLoginFailed(String eStr, Object tag);

    void onLogout(Object tag);
}
