/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 lowercase hex digits; any failure is
 * rethrown as a RuntimeException.
 */
package com.raldator.sdk.app.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * 32 位小写 MD5
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps byte -1 as "ff" instead of a sign-extended "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
