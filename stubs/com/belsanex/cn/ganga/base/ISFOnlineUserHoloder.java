// Stand-in for the aggregator framework: makes the user object handed to the game on login.
package com.belsanex.cn.ganga.base;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFOnlineUser;

public final class ISFOnlineUserHoloder {
    public static SFOnlineUser createUser(Activity activity, String id, String channelUserId, String extend) {
        return new SFOnlineUser(id, channelUserId, extend);
    }
}
