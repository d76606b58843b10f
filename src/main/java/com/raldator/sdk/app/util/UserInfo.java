/*
 * Reads and writes the login state through ConfigUtil under three keys: token and userid together,
 * plus a separate account entry. Getters return "" when a key is unset, and exitLogin removes only
 * the two login keys.
 */
package com.raldator.sdk.app.util;

/**
 * 当前登录的 token、用户 id 和登录过的账号列表
 */
public class UserInfo {
    private static final String TOKEN = "token";
    private static final String USERID = "userid";
    private static final String ACCOUNT = "account";

    /**
     * Returns "" before any login or after exitLogin, never null, because a missing key reads as
     * "".
     */
    public static String getToken(ConfigUtil cfg) {
        return cfg.getStringShareData(TOKEN);
    }

    public static String getUserid(ConfigUtil cfg) {
        return cfg.getStringShareData(USERID);
    }

    public static void setLogin(ConfigUtil cfg, String token, String userid) {
        cfg.storeShareDataWithCommit(TOKEN, token);
        cfg.storeShareDataWithCommit(USERID, userid);
    }

    public static String getAccount(ConfigUtil cfg) {
        return cfg.getStringShareData(ACCOUNT);
    }

    public static void setAccount(ConfigUtil cfg, String account) {
        cfg.storeShareDataWithCommit(ACCOUNT, account);
    }

    /**
     * 退出登录：清除 token 和用户 id，保留账号列表
     */
    public static void exitLogin(ConfigUtil cfg) {
        cfg.removeShareData(TOKEN);
        cfg.removeShareData(USERID);
    }
}
