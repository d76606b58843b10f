// Stand-in for the aggregator framework: the result of Charger.createOrder.
package com.belsanex.cn.ganga.base;

public interface DoAfter {
    void afterSuccess(SFOrder order);

    void afterFailed(String orderNo, Exception ex);
}
