// Stand-in for the aggregator framework: one pay or charge request from the game.
package com.belsanex.cn.ganga.base;

import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;

public class PayInfo {
    /** Price of one item, in fen. */
    public int unitPrice;
    public int defaultCount;
    public boolean isCharge;
    public SFOnlinePayResultListener payCallback;
}
