// Stand-in for the aggregator framework: the game's listener for pay results.
package com.belsanex.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onSuccess(String msg);

    void onFailed(String msg);
}
