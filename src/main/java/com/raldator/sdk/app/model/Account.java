/*
 * Immutable record of one account that signed in before: its token, account name and user id, set
 * once by the constructor and read through getters.
 */
package com.raldator.sdk.app.model;

/**
 * 已登录过的账号
 */
public class Account {
    private String token;
    private String account;
    private String userid;

    public Account(String token, String account, String userid) {
        this.token = token;
        this.account = account;
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getUserid() {
        return userid;
    }
}
