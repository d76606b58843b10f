/*
 * Converts the saved account list to and from a JSON array of objects with token, account and
 * userid keys, keeping list order; parse errors are printed, not thrown.
 */
package com.raldator.sdk.app.util;

import com.raldator.sdk.app.model.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号列表与存储字符串（JSON 数组）互转，顺序不变
 */
public class AccountParse {

    public static ArrayList<Account> stringToList(String s) {
        ArrayList<Account> list = new ArrayList<Account>();
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // optString turns a missing key into ""; a non-object element or malformed text
                // stops the loop, returning only the accounts read so far, or an empty list for
                // "".
                list.add(new Account(o.optString("token"), o.optString("account"), o.optString("userid")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String listToString(List<Account> list) {
        JSONArray array = new JSONArray();
        try {
            for (Account a : list) {
                JSONObject o = new JSONObject();
                // org.json drops a key whose value is null, so a null field reads back as "".
                o.put("token", a.getToken());
                o.put("account", a.getAccount());
                o.put("userid", a.getUserid());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
