/*
 * Encodes a query value as UTF-8 form data.
 */
package com.qihoo.livecloud.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 查询参数值的 URL 编码，null 编为空串。
 */
public class UrlSafeEncode {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become '+', so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
