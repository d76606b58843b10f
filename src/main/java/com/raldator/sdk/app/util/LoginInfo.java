/*
 * Mutable holder with public fields and no logic of its own.
 */
package com.raldator.sdk.app.util;

import org.json.JSONObject;

/**
 * 登录结果，info 为返回的 data
 */
public class LoginInfo {
    public String user;
    public String token;
    public String userid;
    public int auth;
    public JSONObject info;
}
