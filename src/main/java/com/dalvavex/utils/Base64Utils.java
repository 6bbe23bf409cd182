/*
 * Decodes standard Base64 text into bytes with Android's Base64 decoder.
 */
package com.dalvavex.utils;

import android.util.Base64;

public class Base64Utils {

    /** Standard Base64 (with '+' and '/'). */
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
