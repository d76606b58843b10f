/*
 * Small helpers used by the screens: resource ids looked up by name, a random per-install id kept
 * in ConfigUtil, a mainland mobile number check and a toast shortcut.
 */
package com.raldator.sdk.app.util;

import android.content.Context;

import com.raldator.sdk.app.RaldaTorSDK;

import java.util.UUID;

public class Util {
    private static final String UUID_KEY = "uuid";

    /**
     * 按名称取资源 id，type 如 layout、id、drawable、string、style
     */
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when the app's package has no resource of that type and name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 同上，取 RaldaTorSDK 的 Context；注意参数顺序为 name 在前
     */
    public static int getIdByName(String name, String type) {
        return getIdByName(RaldaTorSDK.getContext(), type, name);
    }

    public static int getStringIdByName(String name) {
        return getIdByName(name, "string");
    }

    /**
     * 设备标识：首次生成后保存，之后不变
     */
    public static String getUUID(Context context) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        String uuid = cfg.getStringShareData(UUID_KEY);
        // An empty value means no id was stored yet; the commit makes every later call return this
        // same id.
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            cfg.storeShareDataWithCommit(UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean checkMobile(String mobile) {
        // The second digit must be 3 to 9, followed by nine more digits: "13812345678" passes,
        // "1381234567" fails on length and "23812345678" fails on its first digit.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static void toastInfo(Context context, String msg) {
        ToastView.toastInfo(context, msg);
    }
}
