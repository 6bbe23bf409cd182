/*
 * Assembles request URLs for the video service and adds a common set of device and app query
 * parameters to each. Each endpoint method writes its path and its own parameters into a
 * StringBuilder, then passes the result to addCommonParams, which calls addQueryParam once per
 * common key. addQueryParam first strips any existing occurrence of the key with removeQueryParam
 * and then appends key=value, so values computed at call time replace whatever the URL already
 * carried.
 */
package com.dalvavex.video.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalvavex.app.AppUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.LogUtils;
import com.dalvavex.net.NetUtils;
import com.dalvavex.video.VideoHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * API URL构造工具类
 */
public class UrlBuilder {
    /**
     * 日志标签
     */
    private static final String TAG = "UrlUtils";
    /**
     * BASE URL
     */
    public static final String BASE_URL = "http://api.videosdk.example/";

    /**
     * 添加URL参数
     *
     * @param url URL
     * @return 拼接完参数的URL
     */
    public static String addCommonParams(String url) {
        // Same as the two-argument form, without a from_appid parameter.
        return addCommonParams(url, null);
    }

    // 删除url 中的参数
    public static String removeQueryParam(String url, String removeKey) {

        LogUtils.debug(TAG, "removeKey:" + removeKey + " ,url: " + url);
        // Returns null, not the input, when the URL or the key is empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(removeKey)) {
            return null;
        }

        // This is a plain substring test. A key absent from the whole string means nothing to
        // remove, while a match anywhere, even inside a value or another key, triggers the full
        // parse and rebuild.
        if (!url.contains(removeKey)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            Set<String> keys = uri.getQueryParameterNames(); // 获取参数集合
            if (keys == null || keys.size() <= 0) {
                return url;
            }
            // Kept keys go into a HashMap, so the rebuilt query follows the map's iteration order
            // rather than the original order. Keys are compared ignoring case, so removing appid
            // also drops APPID.
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)
                        && !removeKey.equalsIgnoreCase(key)) { // 不为移除的key
                    params.put(key, uri.getQueryParameters(key));
                }
            }
            // 重新拼接的query
            StringBuilder query = new StringBuilder();
            Set<Map.Entry<String, List<String>>> entrys = params.entrySet();
            for (Map.Entry<String, List<String>> entry : entrys) {
                String paramsKey = entry.getKey();
                // getQueryParameters returns decoded values, and each one is encoded again with
                // Uri.encode here. Repeated keys keep all their values, so a=1&a=2 stays two
                // pairs.
                for (String paramsValue : entry.getValue()) {
                    if (!TextUtils.isEmpty(query)) {
                        query.append("&");
                    }
                    query.append(Uri.encode(paramsKey)).append("=").append(Uri.encode(paramsValue));
                }
            }

            LogUtils.debug(TAG, "new query:" + query.toString());

            // 以下重新构造
            String queryString = query.toString();

            // encodedQuery replaces the whole query with the already-encoded string and keeps the
            // parsed scheme, path and fragment.
            Uri newUri = uri.buildUpon().encodedQuery(queryString).build();

            String newUrl = newUri.toString();
            LogUtils.debug(TAG, "newUrl:" + newUrl);

            return newUrl;
        } catch (Exception e) {
            // Any parse or build error is only logged, and the original URL is returned unchanged.
            LogUtils.debug(TAG, "removeUrlKey error", e);
        }

        return url;
    }

    /**
     * 追加url参数，已经存在的不去重复追加
     */
    public static String addQueryParam(String url, String key, String value) {
        if (url == null || key == null || value == null) {
            return url;
        }
        String purgedUrl = removeQueryParam(url, key);  // 去重

        String kEqual = String.format("?%s=", key);
        String kAnd = String.format("&%s=", key);
        // 去重精确一点
        if (purgedUrl.contains(kEqual) || purgedUrl.contains(kAnd)) {
            return purgedUrl;
        }

        StringBuilder builder = new StringBuilder(purgedUrl);
        // Join rule: add "?" if the URL has none, then add "&" unless the URL already ends with
        // "?" or "&". For example, "x?a=1" with key b and value 2 becomes "x?a=1&b=2", and "x"
        // becomes "x?b=2".
        if (!purgedUrl.contains("?")) {
            builder.append("?");
        }
        String tmp = builder.toString();
        if (!tmp.endsWith("?") && !tmp.endsWith("&")) {
            builder.append("&");
        }
        // The value is appended as given, so callers pass already-encoded text where needed, as
        // below for the model and manufacturer names.
        builder.append(key).append("=").append(value);
        return builder.toString();
    }

    /**
     * 添加URL参数
     *
     * @param url        URL
     * @param srcAppId   from_appid 参数，为空时不添加
     * @return 拼接完参数的URL
     */
    public static String addCommonParams(String url, String srcAppId) {
        if (url == null) {
            return url;
        }
        // The context comes from the app-wide holder; it is needed for the device ids, the channel
        // and the package version code.
        Context context = AppContextHolder.getContext();
        String newUrl = url;

        if (!TextUtils.isEmpty(srcAppId)) {
            // from_appid goes first, and only when a source app id is given.
            newUrl = UrlBuilder.addQueryParam(newUrl, "from_appid", srcAppId);
        }
        newUrl = UrlBuilder.addQueryParam(newUrl, "appid", VideoHelper.get().getSetting().GetAppid());
        newUrl = UrlBuilder.addQueryParam(newUrl, "m", DeviceInfo.getHashedImei(context));
        newUrl = UrlBuilder.addQueryParam(newUrl, "m2", DeviceInfo.getImei2(context));
        newUrl = UrlBuilder.addQueryParam(newUrl, "ch", DeviceInfo.getChannelId(context));
        newUrl = UrlBuilder.addQueryParam(newUrl, "vc", String.valueOf(AppUtils.getVersionCode(context, context.getPackageName())));
        newUrl = UrlBuilder.addQueryParam(newUrl, "sys", Uri.encode(Build.MODEL));
        newUrl = UrlBuilder.addQueryParam(newUrl, "net", NetUtils.getNetworkTypeName());
        newUrl = UrlBuilder.addQueryParam(newUrl, "os", String.valueOf(Build.VERSION.SDK_INT));
        // 秒级时间戳
        newUrl = UrlBuilder.addQueryParam(newUrl, "time", String.valueOf(System.currentTimeMillis() / 1000L));
        // The time value above is the millisecond clock divided by 1000 using integer division, so
        // 12345678 ms becomes 12345.
        newUrl = UrlBuilder.addQueryParam(newUrl, "os_type", "Android");  // 添加平台
        newUrl = UrlBuilder.addQueryParam(newUrl, "mf", Uri.encode(Build.MANUFACTURER));
        return newUrl;
    }


    // ===========================  分割线：全部API ============================

    // 全部频道
    public static String getChannelUrl() {
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL).append("api/sdk/channel");
        return UrlBuilder.addCommonParams(url.toString());
    }


    /**
     * 获取视频列表
     *
     * @param categoryId 频道id
     */
    public static String getVideoListUrl(int categoryId, String loadDirection, String columns
            , String relatedIds, String listId, String interest) {
        StringBuilder url = new StringBuilder();
        // Endpoint values are appended raw, without encoding. Direction, columns and channel are
        // always present, and the fixed values cdn_url=1, detection=1 and svc=3 go on every list
        // request.
        url.append(BASE_URL).append("api/sdk/video/list?direction=").append(loadDirection)
                .append("&columns=").append(columns)
                .append("&channel_id=").append(categoryId)
                .append("&cdn_url=").append(1)
                .append("&detection=").append(1)
                .append("&svc=").append(3);
        // Optional filters are added only when non-empty.
        if (!TextUtils.isEmpty(relatedIds)) {
            url.append("&relatedids=").append(relatedIds);
        }
        if (!TextUtils.isEmpty(listId)) {
            url.append("&listids=").append(listId);
        }
        if (!TextUtils.isEmpty(interest)) {
            url.append("&interest=").append(interest);
        }
        return UrlBuilder.addCommonParams(url.toString());
    }

    /**
     * Shorter list variant: columns is fixed to 0 and there are no optional filters.
     */
    public static String getVideoListUrl(String loadDirection, int categoryId) {
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL)
                .append("api/sdk/video/list?direction=").append(loadDirection)
                .append("&columns=").append(0)
                .append("&channel_id=").append(categoryId)
                .append("&cdn_url=").append(1)
                .append("&detection=").append(1)
                .append("&svc=").append(3);

        return UrlBuilder.addCommonParams(url.toString());
    }

    // 视频详情
    public static String getVideoDetailUrl(String videoId, String postfix, String srcAppId) {
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL)
                .append("api/sdk/video/detail?id=").append(videoId)
                .append("&requestNum=1").append("&cdn_url=1");
        // A postfix is a ready-made query fragment. It gets a leading "&" unless it already has
        // one, so "a=1" and "&a=1" both end up as "&a=1".
        if (!TextUtils.isEmpty(postfix)) {
            if (!postfix.startsWith("&")) {
                url.append("&");
            }
            url.append(postfix);
        }

        return UrlBuilder.addCommonParams(url.toString(), srcAppId);
    }

    // 相关视频
    public static String getRelatedVideosUrl(String videoId, String columns, String postfix, String relatedIds, String srcAppId) {
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL)
                .append("api/sdk/video/relate?id=").append(videoId).append("&cdn_url=").append(1)
                .append("&columns=").append(columns);
        if (!TextUtils.isEmpty(relatedIds)) {
            url.append("&relatedids=").append(relatedIds);
        }
        if (!TextUtils.isEmpty(postfix)) {
            if (!postfix.startsWith("&")) {
                url.append("&");
            }
            url.append(postfix);
        }
        return UrlBuilder.addCommonParams(url.toString(), srcAppId);
    }

    // 播放
    public static String getPlayUrl(String videoId, String ext, String postfix, String userClick, String srcAppId) {
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL)
                .append("api/sdk/video/play?id=").append(videoId);
        if (!TextUtils.isEmpty(ext)) {
            url.append("&ext=").append(ext);
        }
        url.append("&userclick=").append(userClick);
        if (!TextUtils.isEmpty(postfix)) {
            if (!postfix.startsWith("&")) {
                url.append("&");
            }
            url.append(postfix);
        }
        return UrlBuilder.addCommonParams(url.toString(), srcAppId);
    }

    public static String getAuthorPortalUrl(String id, String srcAppId) {
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL)
                .append("api/sdk/video/protal?authorQid=").append(id);

        return UrlBuilder.addCommonParams(url.toString(), srcAppId);
    }

    public static String getSearchUrl(String title) {
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL)
                .append("api/sdk/video/search?title=").append(Uri.encode(title));

        return UrlBuilder.addCommonParams(url.toString());
    }

}
