/*
 * MobileAccountActivity calls Success with the login reply's data object as JSON text.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 登录回调，参数为登录接口返回的 data
 */
public interface ILoginListener {
    void Success(String json);
}
