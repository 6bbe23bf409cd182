/*
 * Resolves a video's playable resources by fetching the JSON at its playUrl, writing the result
 * into the VideoResInfo, and reporting load time and failures to StatReporter. Two shared maps
 * record when each request started. The URL map marks a request as in flight, which blocks
 * duplicate fetches until a success or error removes the entry, and it supplies the start time for
 * the load-time report. The vid map keeps the same time for callers that later take it with
 * takeStartTimeByVid. On each path that returns true, the caller's runnable runs immediately, is
 * posted, or runs after the response or error. buildInfoText separately builds the list subtitle
 * text.
 */
package com.dalvavex.video.video.bean;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.log.DebugLog;
import com.dalvavex.net.NetUtils;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.ThreadUtils2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.counter.LongMaxStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * URL请求器.
 * 
 */

public class VideoUrlFetcher {
    
    

    /** request发起的时间(value) 通过vid索引(key) */
    public final static Map<String, Long> startTimeByVid = Collections.synchronizedMap(new HashMap<String, Long>());

    /** request发起的时间(value) 通过url索引(key) */
    protected final static Map<String, Long> startTimeByUrl = Collections.synchronizedMap(new HashMap<String, Long>());
    
    /**
     * Reads and removes the entry in one step, so each recorded start time is taken at most once.
     * Returns 0 for an empty vid or when no request was recorded.
     */
    public static long takeStartTimeByVid(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return 0;
        }
        synchronized (startTimeByVid) {
            Long value = startTimeByVid.remove(vid);
            return value == null ? 0 : value.longValue();
        }
    }
    
    /**
     * 请求资源url.
     * 
     * @param info {@link VideoResInfo} 需要保证有效.
     * @param runnable {@link Runnable} 需要保证不为null.
     * @return true if this fetch will running now. otherwise, value false was returned.
     */
    public static boolean fetchPlayUrl(final Context context, final VideoResInfo info, final Runnable runnable) {
        if (context == null || info == null || runnable == null) {
            return false;
        }
        
        // A video that already has a URL needs no request, so the runnable runs synchronously on
        // the calling thread.
        if (!TextUtils.isEmpty(info.getUrl())) {
            runnable.run();
            return true;
        }
        final String url = info.playUrl;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A request for this URL is already in flight. Returning false leaves the earlier caller's
        // runnable as the one that will run.
        if (startTimeByUrl.containsKey(url)) {
            return false;
        }
        if (!NetUtils.isNetworkConnected(true)) {// 离线
            // When offline, no request is sent and nothing is recorded. The runnable is posted to
            // the main thread so the caller still gets its callback.
            ThreadUtils2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            }, 0);
            return true;
        }
        
        final long startTime = System.currentTimeMillis();
        
        // Both maps get the same start time, so the load-time report and a later
        // takeStartTimeByVid measure from one instant.
        startTimeByUrl.put(url, startTime);
        if (!TextUtils.isEmpty(info.videoId)) {
            synchronized (startTimeByVid) {
                startTimeByVid.put(info.videoId, startTime);
            }
        }
        JsonObjectRequest request = new JsonObjectRequest(url, context, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {
                // This also removes the URL entry, which lets a later fetch of the same URL go
                // out.
                reportLoadTime(url, context, info.videoId, true);
                // Parse failures are reported only while still online. The runnable runs either
                // way, so the caller must check the info's fields itself.
                if (!applyResponse(info, response) && NetUtils.isNetworkConnected(true)) {
                    reportParseError(context, info, response);
                }
                runnable.run();
            }

            @Override
            public void onError(HttpError error) {
                startTimeByUrl.remove(url);
                // Errors with code -500008 are treated as the request's own cancellation and are
                // not reported.
                boolean selfCancelError = error != null && error.getCode() == -500008;
                if (!selfCancelError && NetUtils.isNetworkConnected(true)) {
                    reportNetworkError(context, url, info, error);
                }
                runnable.run();
            }
        });
        request.setShouldCache(true);
        request.setIgnoreCookie(true);
        request.setRetryCount(2);
        request.setSilent(true);
        HttpClient2.send(request, true);
        return true;
    }
    
    /**
     * 请求资源url.
     *
     * @param info {@link VideoResInfo} 需要保证有效.
     * @param runnable {@link Runnable} 需要保证不为null.
     * @return true if this fetch will running now. otherwise, value false was returned.
     */
    public static boolean fetchPlayUrlNow(final Context context, final VideoResInfo info, final Runnable runnable) {
        // Follows the same flow as fetchPlayUrl but without the shortcut for an info that already
        // has a URL. When online and not already in flight, it always sends a request, and it
        // passes false instead of true to HttpClient2.send.
        if (context == null || info == null || runnable == null) {
            return false;
        }
        
        final String url = info.playUrl;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (startTimeByUrl.containsKey(url)) {
            return false;
        }
        if (!NetUtils.isNetworkConnected(true)) {// 离线
            ThreadUtils2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            }, 0);
            return true;
        }
        
        final long startTime = System.currentTimeMillis();
        
        startTimeByUrl.put(url, startTime);
        if (!TextUtils.isEmpty(info.videoId)) {
            synchronized (startTimeByVid) {
                startTimeByVid.put(info.videoId, startTime);
            }
        }
        JsonObjectRequest request = new JsonObjectRequest(url, context, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {
                reportLoadTime(url, context, info.videoId, true);
                if (!applyResponse(info, response) && NetUtils.isNetworkConnected(true)) {
                    reportParseError(context, info, response);
                }
                runnable.run();
            }

            @Override
            public void onError(HttpError error) {
                startTimeByUrl.remove(url);
                boolean selfCancelError = error != null && error.getCode() == -500008;
                if (!selfCancelError && NetUtils.isNetworkConnected(true)) {
                    reportNetworkError(context, url, info, error);
                }
                runnable.run();
            }
        });
        request.setShouldCache(true);
        request.setIgnoreCookie(true);
        request.setRetryCount(2);
        request.setSilent(true);
        HttpClient2.send(request, false);
        return true;

    }

    private static void reportLoadTime(String url, Context context, String vid, boolean status) {
        // Elapsed time runs from the start stored for this URL; removing the entry here ends the
        // in-flight mark.
        long startTime = startTimeByUrl.remove(url);
        long endTime = System.currentTimeMillis();
        // 只上报 0 到 30 分钟之间的耗时
        if ((endTime - startTime) > 0 && (endTime - startTime) < (30 * 60 * 1000)) {
            // Only elapsed times strictly between 0 and 1,800,000 ms are reported, converted to
            // seconds; for example, 1500 ms is reported as "1.5".
            StatReporter.report(context, "scream_gettime", vid,
                    String.valueOf(
                            (endTime - startTime) == 0 ? 0.0f : ((endTime - startTime) / (float) (1 * 1000))), "");
        }
    }

    /** 构造生成错误日志内容, 并上报 */
    private static void reportParseError(Context context, VideoResInfo info, JSONObject response) {
        if (context == null || info == null) {
            return;
        }
        // The value 200000 arrives here as the errno that applyResponse copied into type.
        if (info.type == 200000) {// 视频已丢失。
            StatReporter.report(context, "scream_error", info.videoId, "videolost");
        } else {
            // Any other type, including the case of a response with no data, is reported as
            // play_error with -500005 and the type value, and the raw response goes to the debug
            // log.
            StatReporter.report(context, "scream_error", info.videoId,
                    "play_error", //
                    String.valueOf(-500005), "geturl",
                    String.valueOf(info.type));
            DebugLog.log("geturl",
                    "content error vid:" + info.videoId + " e:" + (response == null ? "" : response.toString()));
        }
    }

    private static void reportNetworkError(Context context, final String url, VideoResInfo info, HttpError error) {
        if (context == null || info == null) {
            return;
        }
            
        // The title and detail get prefixes only when non-empty, and are then appended straight
        // after the message with no separator.
        String errorUrlDetail = error.getErrorTitle();
        if (!TextUtils.isEmpty(errorUrlDetail)) {
            errorUrlDetail = "desurl:" + errorUrlDetail;
        }
        String errorBodyDetail = error.getErrorDetail();
        if (!TextUtils.isEmpty(errorBodyDetail)) {
            errorBodyDetail = "body:" + errorBodyDetail;
        }
        String reason = "srcurl:" + url + " err:" + (error == null ? "" : error.getMessage()) + errorUrlDetail + errorBodyDetail;
        StatReporter.report(context, "scream_error", info.videoId,
                "play_error", //
                error == null ? "" : String.valueOf(error.getCode()), "geturl",
                reason);
        DebugLog.log("geturl",
                "onFailure vid:" + info.videoId + " e:" + (error == null ? "" : error.getMessage()));
        Logger2.log(false, "geturl fail " + reason);
    }

    /**
     * 构造信息文本.
     */
    public static String buildInfoText(Context context, VideoResInfo info) {
        // Builds text from up to two parts: a relative publish time for videos shown within the
        // last day, then the play-count subtitle.
        StringBuilder sb = new StringBuilder("");

        // showTime counts seconds, so it is scaled by 1000 before comparing with the clock. A
        // video shown 3 hours ago gets a relative time; one from 25 hours ago does not.
        if (info != null) {
            /** 显示发布时间. */
            if (info.showTime > 0 && System.currentTimeMillis() - info.showTime * 1000 < 24 * 60 * 60 * 1000) {
                sb.append(FormatUtils.formatRelativeTime(info.showTime * 1000)).append("发布");
                sb.append("  ");
            }
            // The count that gets formatted is the value updateMax returns, not info.playCount
            // directly. As a side effect, info.subtitle is overwritten with the formatted count.
            if (LongMaxStore.getInstance().updateMax(info.videoId, info.playCount) > 0) {
                info.subtitle = String.format(context.getString(R.string.video_list_item_play_count_format),
                        FormatUtils.formatCountWithUnit(
                                LongMaxStore.getInstance().updateMax(info.videoId, info.playCount), "%1$d万", "%1$s亿"));
                sb.append(info.subtitle);
            }
        }
        return sb.toString();
    }
    
    /**
     * 设置response 回填到 {@link VideoResInfo} 对应字段.
     * 
     * @return true: success 解析成功.
     */
    public static boolean applyResponse(VideoResInfo info, JSONObject response) {
        if (response == null) {
            return false;
        }
        // A nonzero errno is copied into info.type, where reportParseError reads it, and nothing
        // else is changed.
        if (response.optInt("errno") != 0) {
            info.type = response.optInt("errno");
            return false;
        }
        
        JSONObject dataJson = response.optJSONObject("data");
        // A data object without resources still counts as success and leaves both resources
        // untouched.
        if (dataJson != null) {
            JSONObject resourceJson = dataJson.optJSONObject("resources");
            if (resourceJson != null) {
                // Timestamps are set before parsing the wifi and 4g entries, even when either
                // entry is absent.
                info.wifiResource.timestamp = System.currentTimeMillis();
                info.mobileResource.timestamp = System.currentTimeMillis();
                info.wifiResource.parse(resourceJson.optJSONObject("wifi"));
                info.mobileResource.parse(resourceJson.optJSONObject("4g"));
            }
        } else {
            return false;
        }
        
        return true;
    }
}
