/*
 * Decrypts Base64 text with AES in CBC mode and PKCS5 padding, using the UTF-8 bytes of key and
 * iv; any failure, such as a wrong key or iv length, bad Base64 or bad padding, returns null.
 */
package com.raldator.sdk.app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 解密：Base64 密文，32 位 key，16 位 iv
 */
public class ApiCrypter {

    public static String decrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(iv.getBytes("UTF-8")));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
