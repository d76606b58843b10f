/*
 * One listener can serve several requests by switching on code.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 网络请求回调，code 为发起请求时传入的请求码
 */
public interface INetListener {
    void Success(int code, String body);

    void Error(int code);
}
