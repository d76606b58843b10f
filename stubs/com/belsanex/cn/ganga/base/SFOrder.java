// Stand-in for the aggregator framework: an order made by Charger.createOrder.
package com.belsanex.cn.ganga.base;

public class SFOrder {
    public String orderId;

    public SFOrder(String orderId) {
        this.orderId = orderId;
    }
}
