/*
 * Builds pieces of request URLs: a fixed query string with the platform and the encoded SDK
 * version, an empty default header map, and a URL with encoded parameters appended.
 */
package com.qihoo.livecloud.plugin.base.network;

import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    /**
     * 每个请求都带的查询参数: 平台与 SDK 版本。
     */
    public static String getExtra(String url) {
        return "pid=android&sdk_ver=" + UrlSafeEncode.encode(Stats.getVersion());
    }

    /**
     * 没有默认请求头。
     */
    public static HashMap<String, String> getDefaultHttpHeader(URL url) {
        return new HashMap<>();
    }

    /**
     * 把参数编码后加到地址的查询部分。
     */
    public static String formatUrlByMethod(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        // The first pair uses '?' unless the URL already has one, and keys go in unencoded.
        // Example: "a?x=1" with {k: "v w"} gives "a?x=1&k=v+w".
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(separator).append(param.getKey()).append('=').append(UrlSafeEncode.encode(param.getValue()));
            separator = '&';
        }
        return builder.toString();
    }
}
