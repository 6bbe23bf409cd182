/*
 * Helpers for OkHttp urls and cookies, plus request signing. sign removes any old sign param and
 * builds the sorted source text with signSource. It then appends a key (none for signUrl, the app
 * seckey for signUrlV2), hashes the result with md5 and writes the hex digest back as the sign
 * param.
 */
package com.dalvavex.video.base.network;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.url.UrlBuilder;

import java.security.MessageDigest;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * url, cookie 与请求签名工具.
 * 签名: 除 sign 外的 query 参数按名排序, 以 name=value 用 & 连接, 取 MD5 写入 sign 参数;
 * V2 在连接串后加上应用的 seckey.
 */
public class HttpUtils2 {
    public static final String SIGN_PARAM = "sign";

    public static HttpUrl parseUrl(String url) {
        return url == null ? null : HttpUrl.parse(url);
    }

    /**
     * 只保留 scheme 和 host, 作为保存 cookie 的 url
     */
    public static HttpUrl buildCookieUrl(String url) {
        HttpUrl httpUrl = parseUrl(url);
        if (httpUrl == null) {
            return null;
        }
        return new HttpUrl.Builder().scheme(httpUrl.scheme()).host(httpUrl.host()).build();
    }

    public static Cookie createCookie(String url, String name, String value) {
        HttpUrl httpUrl = parseUrl(url);
        // Domain cookie for the url's host, matching that host and its subdomains on every path.
        return new Cookie.Builder().domain(httpUrl.host()).path("/").name(name).value(value).build();
    }

    /**
     * @return "name=value; name2=value2", 没有 cookie 时为 ""
     */
    public static String getCookieString(OkHttpClient client, HttpUrl url) {
        if (client == null || url == null) {
            return "";
        }
        // Asks the client's cookie jar which cookies apply to this url; for example, two cookies
        // give "a=1; b=2".
        List<Cookie> cookies = client.cookieJar().loadForRequest(url);
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.name()).append('=').append(cookie.value());
        }
        return sb.toString();
    }

    public static String signUrl(String url) {
        return sign(url, "");
    }

    public static String signUrlV2(String url) {
        return sign(url, VideoHelper.get().getSetting().getSeckey());
    }

    private static String sign(String url, String key) {
        // A null or empty url is returned unchanged and unsigned.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String unsigned = UrlBuilder.removeParam(url, SIGN_PARAM);
        // The key follows the source text with no separator: source a=1&b=2 with key k hashes
        // "a=1&b=2k". A null key adds nothing.
        return UrlBuilder.appendOrReplaceParam(unsigned, SIGN_PARAM, md5(signSource(unsigned) + (key == null ? "" : key)));
    }

    /**
     * 参与签名的串: 除 sign 外的参数(已解码)按名排序后 name=value 以 & 连接
     */
    public static String signSource(String url) {
        Uri uri = Uri.parse(url);
        TreeMap<String, String> sorted = new TreeMap<>();
        // getQueryParameter returns the decoded first value, so for a repeated name only its first
        // value is signed.
        for (String name : uri.getQueryParameterNames()) {
            if (!SIGN_PARAM.equals(name)) {
                sorted.put(name, uri.getQueryParameter(name));
            }
        }
        StringBuilder sb = new StringBuilder();
        // TreeMap iterates names in case-sensitive String order; for example, b=2&A=3&a=1 gives
        // A=3&a=1&b=2.
        for (String name : sorted.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(name).append('=').append(sorted.get(name));
        }
        return sb.toString();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and printing two lowercase hex digits per byte give a
                // 32-character digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, this returns empty text, which sign would then write
            // as the sign value.
            return "";
        }
    }
}
