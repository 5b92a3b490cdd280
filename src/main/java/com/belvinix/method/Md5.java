/*
 * Turns a string into its MD5 digest as 32 lowercase hex characters, which the request signing
 * uses; the test helper signs its own queries with the same call.
 */
package com.belvinix.method;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名用的 MD5（小写十六进制）
 */
public class Md5 {

    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so 0x0f prints as "0f" and
                // a negative byte prints as two digits instead of a sign-extended "ffffff..".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always present on the Java platform, so these checked exceptions
            // are rethrown unchecked rather than passed to callers.
            throw new IllegalStateException(e);
        }
    }
}
