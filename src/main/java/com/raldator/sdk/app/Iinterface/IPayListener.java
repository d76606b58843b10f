/*
 * Payment outcome callback; neither method carries a message or detail.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 支付回调
 */
public interface IPayListener {
    void success();

    void error();
}
