/*
 * BoundCardDialog calls success() when it closes after a successful verification.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 绑定手机、实名认证成功的回调
 */
public interface IBoundListener {
    void success();
}
