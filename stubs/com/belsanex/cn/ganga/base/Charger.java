// Stand-in for the aggregator framework: the base of an adapter's charger, which makes orders.
package com.belsanex.cn.ganga.base;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Charger implements ICharger {
    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * Makes an order with a fresh id and hands it to doAfter.afterSuccess, or to
     * doAfter.afterFailed when the price or the count is below 1.
     */
    protected void createOrder(Context ctx, PayInfo p, DoAfter doAfter, Object extra) {
        String orderId = "SF" + System.currentTimeMillis() + String.format("%04d", SEQ.incrementAndGet() % 10000);
        if (p.unitPrice < 1 || p.defaultCount < 1) {
            doAfter.afterFailed(orderId, new IllegalArgumentException(
                    "cannot order unitPrice " + p.unitPrice + " x count " + p.defaultCount));
            return;
        }
        doAfter.afterSuccess(new SFOrder(orderId));
    }
}
