/*
 * Wraps android.util.Base64 with URL-safe, unwrapped defaults for encoding strings or bytes, and
 * allows decoding with the default flags or flags chosen by the caller.
 */
package com.qihoo.livecloud.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class URLSafeBase64 {

    // encode/decode flag
    private static final int DEFAULT_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    /**
     * Encodes the UTF-8 bytes of data, and returns null if UTF-8 is reported as unsupported.
     */
    public static String encodeToString(String data) {
        try {
            return encodeToString(data.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, DEFAULT_FLAGS);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, DEFAULT_FLAGS);
    }

    /**
     * Uses the caller's flags in place of the URL-safe defaults.
     */
    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }
}
