// Stand-in for the aggregator framework: the signed-in user as the game sees it.
package com.belsanex.cn.ganga.helper;

public class SFOnlineUser {
    private final String id;
    private final String channelUserId;
    private final String extend;

    public SFOnlineUser(String id, String channelUserId, String extend) {
        this.id = id;
        this.channelUserId = channelUserId;
        this.extend = extend;
    }

    public String getId() {
        return id;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getExtend() {
        return extend;
    }
}
