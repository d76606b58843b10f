/*
 * Wraps one private SharedPreferences file opened from the application context, so every instance
 * ins returns reads and writes the same data. Each write uses commit, which saves synchronously
 * and blocks the calling thread until done.
 */
package com.raldator.sdk.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储，每个应用一个 SharedPreferences 文件
 */
public class ConfigUtil {
    private static final String FILE_NAME = "raldator_sdk";
    private SharedPreferences sp;

    private ConfigUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigUtil ins(Context context) {
        return new ConfigUtil(context);
    }

    public boolean hasShareData(String key) {
        return sp.contains(key);
    }

    public int getIntShareData(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void storeIntShareData(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public String getStringShareData(String key) {
        // A missing key reads as "", so a stored empty string and no entry look alike here;
        // hasShareData tells them apart.
        return sp.getString(key, "");
    }

    public void storeShareDataWithCommit(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void removeShareData(String key) {
        sp.edit().remove(key).commit();
    }
}
