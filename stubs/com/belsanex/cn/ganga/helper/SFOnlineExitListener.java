// Stand-in for the aggregator framework: the game's listener for the exit flow.
package com.belsanex.cn.ganga.helper;

public interface SFOnlineExitListener {
    void onNoExiterProvide();
}
