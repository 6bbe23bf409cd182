/*
 * Builds the User-Agent once and caches it in a static field without locking, so concurrent first
 * calls may each build the same string.
 */
package com.dalvavex.video.base.network;

import android.os.Build;
import android.text.TextUtils;

/**
 * 请求的 User-Agent: 系统的 http.agent, 没有时按系统版本与机型拼出
 */
public class UserAgentUtils {
    private static String userAgent;

    public static String getUserAgent() {
        if (userAgent == null) {
            String agent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(agent)) {
                agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            }
            // Characters outside printable ASCII become '?'; for example, a model name with an
            // accented letter keeps its length, with '?' in that place.
            userAgent = ascii(agent);
        }
        return userAgent;
    }

    // OkHttp 只接受可见 ASCII 的头部值
    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(c >= 0x20 && c < 0x7f ? c : '?');
        }
        return sb.toString();
    }
}
