/*
 * Builds request URLs for the video API and edits query strings. Each build method appends a path
 * and its own parameters to the base URL and then passes the result through
 * addCommonParamsWithFrom, which sets app, device, network and time parameters one by one with
 * appendOrReplaceParam. That method removes any existing copy of the key with removeParam, which
 * reparses the URL and rebuilds its whole query, then appends the new pair. A static block picks
 * the default scheme by API level and the default host from a CRC32 of a device identifier.
 */
package com.dalvavex.video.base.url;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalvavex.app.AppUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.net.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class UrlBuilder {

    private static final String TAG = "UrlUtils";

    public static final String HOST_API = "primary.video-service.example";

    public static final String HOST_REC = "secondary.video-service.example";

    public static final String HOST_SDK  = "kit.feed-service.example";
    public static final String HOST_U_API  = "user.feed-service.example";

    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    public static final String BASE_URL_HTTP = SCHEME_HTTP + "://" + HOST_API + "/";
    public static final String BASE_URL_HTTPS = SCHEME_HTTPS + "://" + HOST_API + "/";

    public static final String DEBUG_BASE_URL = "http://10.143.139.93/";

    /**
     * 默认 https
     */
    public static String defaultScheme = SCHEME_HTTPS;

    /**
     * 默认 HOST_API
     */
    public static volatile String defaultHost = HOST_API;

    static {
        // API 19 and below get plain http as the default scheme; newer versions keep https.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            defaultScheme = SCHEME_HTTP;
        }
        // A failure while choosing the host is swallowed, so class loading still succeeds and
        // defaultHost keeps its HOST_API initial value.
        try {
            chooseDefaultHost();
        } catch (Exception e) {
            if (Logger2.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public static void chooseDefaultHost() {
        String m2 = DeviceInfo.getImei2(AppContextHolder.getContext());
        // 按设备标识的CRC32值分配默认host
        CRC32 crc32 = new CRC32();
        // The identifier and suffix are hashed together; a null identifier is concatenated as the
        // text null, so the hash still runs. getBytes uses the platform default charset.
        crc32.update((m2 + "idc").getBytes());
        long result = crc32.getValue();
        // Splits devices by the last decimal digit of the CRC: a value of 123456789 gives 9 % 10 =
        // 9, not below 5, so the device keeps HOST_API, while digits 0 to 4 pick HOST_REC. The
        // same identifier always yields the same host.
        if (result % 10 < 5) {
            defaultHost = HOST_REC;
        } else {
            defaultHost = HOST_API;
        }
        Logger2.debug(TAG, "m2 = " + m2 + ",result = " + result + ",defaultHost = " + defaultHost);
    }

    public static String getBaseUrl() {
        // Always the fixed http base on HOST_API; defaultScheme and defaultHost are not read here.
        return BASE_URL_HTTP;
    }

    public static synchronized String getDefaultHost() {
        return defaultHost;
    }

    public static synchronized void setDefaultHost(String host) {
        defaultHost = host;
    }

    public static String buildSuggestUrl(String pq, String keyword) {
        StringBuilder sb = new StringBuilder();
        // keyword and pq are encoded before they are inserted.
        sb.append(getBaseUrl()).append("k2/api/app/suggest?query=").append(Uri.encode(keyword)).append("&pq=").append(Uri.encode(pq));
        return addCommonParams(sb.toString());
    }

    public static String addCommonParams(String url) {
        return addCommonParamsWithFrom(url, null);
    }

    public static String addCommonParamsWithFrom(String url, String from) {
        if (url == null) {
            return url;
        }
        String newUrl = url;
        Context context = AppContextHolder.getContext();
        // from_appid is set only for a non-empty from; otherwise any existing from_appid is left
        // as it is.
        if (!TextUtils.isEmpty(from)) {
            newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "from_appid", from);
        }

        // Each call below removes an existing value for that key and appends the new one, so
        // running this twice on one URL does not duplicate parameters; because removeParam
        // rebuilds the query from a HashMap, parameter order can change between calls.
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "appid", "YOUR_APP_ID");
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "m", DeviceInfo.getHashedImei(context));
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "m2", DeviceInfo.getImei2(context));

        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "ch", DeviceInfo.getChannelId(context));
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "vc", String.valueOf(AppUtils.getVersionCode(context, context.getPackageName())));

        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "sys", Uri.encode(Build.MODEL));
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "net", NetUtils.getNetworkTypeName());
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "os", String.valueOf(Build.VERSION.SDK_INT));
        // Unix time in whole seconds; for example 12345 ms becomes 12.
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "time", String.valueOf(System.currentTimeMillis() / 1000));
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "os_type", "Android");
        newUrl = UrlBuilder.appendOrReplaceParam(newUrl, "mf", Uri.encode(Build.MANUFACTURER));

        return newUrl;
    }

    /**
     * 把new_query追加到query后面
     */
    public static String appendQuery(String query, String new_query) {
        // An empty query or empty addition returns query unchanged. Adding x=1 to a gives a?x=1,
        // to a?y=2 gives a?y=2&x=1, and to a? gives a?x=1.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(new_query)) {
            return query;
        }
        StringBuilder sb = new StringBuilder(query);
        if (!query.contains("?")) {
            sb.append("?");
        }
        String soFar = sb.toString();
        if (!soFar.endsWith("?") && !soFar.endsWith("&")) {
            sb.append("&");
        }
        sb.append(new_query);
        return sb.toString();
    }

    /**
     * 修改query中某个key-value，如果key不存在则添加
     */
    public static String appendOrReplaceParam(String query, String key, String value) {
        if (null == query || null == key || null == value) {
            return query;
        }
        // If ?key= or &key= is still present after removal, withoutKey is returned and value is
        // not added.
        String withoutKey = removeParam(query, key);
        String keyPrefix1 = String.format("?%s=", key);
        String keyPrefix2 = String.format("&%s=", key);
        if (withoutKey.contains(keyPrefix1) || withoutKey.contains(keyPrefix2)) {
            return withoutKey;
        }
        // Example: adding vc=7 to path?a=1 gives path?a=1&vc=7, and to a URL with no query gives
        // path?vc=7.
        StringBuilder sb = new StringBuilder(withoutKey);
        if (!withoutKey.contains("?")) {
            sb.append("?");
        }
        String soFar = sb.toString();
        // After every parameter is removed, the rebuilt URL has no "?", so one is added above and
        // the key follows it directly.
        if (!soFar.endsWith("?") && !soFar.endsWith("&")) {
            sb.append("&");
        }
        // Key and value are inserted as given, so callers encode values that may hold reserved
        // characters.
        sb.append(key);
        sb.append("=");
        sb.append(value);
        return sb.toString();
    }

    /**
     * 移除query中key的key-value
     */
    public static String removeParam(String url, String key) {
        Logger2.debug(TAG, "removeKey:" + key + " ,url: " + url);
        // An empty url or key returns null, not the input.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return null;
        }
        if (!url.contains(key)) {
            return url;
        }

        try {
            Uri uri = Uri.parse(url);
            Set<String> nameSets = uri.getQueryParameterNames();
            if (nameSets == null || nameSets.size() <= 0) {
                return url;
            }
            Map<String, List<String>> paramsMap = new HashMap<String, List<String>>();
            for (String param : nameSets) {
                if (TextUtils.isEmpty(param)) {
                    continue;
                }
                // Names match case-insensitively. Every value of a repeated name is kept,
                // and a HashMap does not keep parameter order.
                if (key.equalsIgnoreCase(param)) {
                    continue;
                }
                // getQueryParameters gives decoded values, which are encoded again when the query
                // is rebuilt.
                paramsMap.put(param, uri.getQueryParameters(param));
            }
            StringBuilder queryBuilder = new StringBuilder();
            for (Map.Entry<String, List<String>> entry : paramsMap.entrySet()) {
                String entryKey = entry.getKey();
                for (String entryValue : entry.getValue()) {
                    // The separator goes before every pair except the first. Example: a=1&b=2&a=3
                    // with key A keeps only b=2.
                    if (!TextUtils.isEmpty(queryBuilder)) {
                        queryBuilder.append("&");
                    }
                    queryBuilder.append(Uri.encode(entryKey)).append("=").append(Uri.encode(entryValue));
                }
            }

            Logger2.debug(TAG, "new query:" + queryBuilder.toString());
            // Names and values are encoded above, so the query is set as already encoded.
            Uri uri2 = uri.buildUpon().encodedQuery(queryBuilder.toString()).build();
            String newUrl = uri2.toString();
            Logger2.debug(TAG, "newUrl:" + newUrl);
            return newUrl;
        } catch (Exception ex) {
            Logger2.debug(TAG, "removeUrlKey error", ex);
        }
        return url;
    }

    public static boolean matchesAppId(String url, String appId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appId)) {
            return false;
        }
        // Substring check before parsing; the actual match compares only the appid parameter,
        // ignoring case.
        if (!url.contains(appId)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String rAppId = uri.getQueryParameter("appid");
            // If the URL has no appid parameter, rAppId is null and compareToIgnoreCase throws,
            // which the catch turns into false.
            return appId.compareToIgnoreCase(rAppId) == 0;
        } catch (Exception ex) {
            Logger2.debug(TAG, "removeUrlKey error", ex);
        }
        return false;
    }

    public static String replaceHost(String url, String host) {
        Uri uri = Uri.parse(url);
        String oldHost = uri.getHost();
        String uriScheme = uri.getScheme();
        String oldPrefix = uriScheme + "://" + oldHost;
        String newPrefix = uriScheme + "://" + host;
        String newUrl = url;
        if (url.startsWith(oldPrefix)) {
            newUrl = newPrefix + url.substring(oldPrefix.length());
        }
        return newUrl;
    }

    public static String buildTopicRelateUrl(String id, String extraQuery, String relatedIds) {
        StringBuilder sb = new StringBuilder();
        // id and relatedIds are appended without encoding, so they must already be query-safe.
        sb.append(getBaseUrl()).append("hotrizon2/topic/relate").append("?id=").append(id).append("&cdn_url=1");
        if (!TextUtils.isEmpty(relatedIds)) {
            sb.append("&relatedids=").append(relatedIds);
        }
        if (!TextUtils.isEmpty(extraQuery)) {
            // An extra query without a leading & gets one, so both x=1 and &x=1 append as &x=1.
            if (!extraQuery.startsWith("&")) {
                sb.append("&");
            }
            sb.append(extraQuery);
        }
        return addCommonParams(sb.toString());
    }

    /**
     * 获取不喜欢URL
     */
    public static String buildDislikeUrl() {
        StringBuilder sb = new StringBuilder();
        // The m2 set here is removed and set again by addCommonParams from the same getImei2 call.
        sb.append(getBaseUrl()).append("hotrizon2/dislikeVideo2").append("?m2=").append(DeviceInfo.getImei2(AppContextHolder.getContext()));
        return addCommonParams(sb.toString());
    }

    /**
     * 专题详情URL
     */
    public static String buildSpecialDetailUrl(String id) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append("hotrizon2/special/detail").append("?id=").append(id);
        return addCommonParams(sb.toString());
    }

    /**
     * 意见反馈URL
     */
    public static String buildFeedbackUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append("k2/hotrizon2/feedback");
        return addCommonParams(sb.toString());
    }

    /**
     * 专题
     */
    public static String buildTopicDetailUrl(String id) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append("hotrizon2/topic/detail")
                .append("?topic_id=").append(id).append("&cdn_url=1");
        return addCommonParams(sb.toString());
    }

    /**
     * 专题
     */
    public static String buildTopicDetailUrlByIds(String id, String topicId, String fromAppId) {
        StringBuilder sb = new StringBuilder();
        // cdn_url=1 comes first so the optional id and topic_id can each start with &.
        sb.append(getBaseUrl()).append("hotrizon2/topic/detail?cdn_url=1");
        if (!TextUtils.isEmpty(id)) {
            sb.append("&id=").append(id);
        }
        if (!TextUtils.isEmpty(topicId)) {
            sb.append("&topic_id=").append(topicId);
        }
        // fromAppId is passed as from and becomes from_appid when it is not empty.
        return addCommonParamsWithFrom(sb.toString(), fromAppId);
    }

}
