/*
 * Collects playback statistics in two static maps and reports them through StatReporter: watch
 * time grouped by video id and page, and buffering durations grouped by video id. Recording a new
 * group first flushes every pending group, so entries accumulate only while the same video and
 * page keep reporting. Flushing converts milliseconds to whole seconds and clears the map.
 * reportAction and buildRefer translate a PlayerView UI style into the page, label and refer
 * strings attached to these events. The maps are plain HashMaps used without locks.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.track.ActionTracker;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.device.PasswordVerifier;

import tv.danmaku.ijk.media.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatHelper {
    private static final String TAG = "VideoStatHelper";
    /**
     * Keys join videoId and page directly, so "v1" and "home" give "v1home", and a null page
     * becomes the text "null" in the key.
     */
    private static final Map<String, VideoStatInfo> statMap = new HashMap<String, VideoStatInfo>();
    /**
     * Per-video list of buffering durations in milliseconds, summed and counted on flush.
     */
    private static final Map<String, ArrayList<Long>> bufferMap = new HashMap<String, ArrayList<Long>>();

    /**
     * totalGap is the only accumulated field; the others hold the latest value passed in.
     */
    static class VideoStatInfo {
        long totalGap;
        long totalDur;
        long maxProgress;
        long startTime;
        String page;
        String videoId;

        @Override
        public String toString() {
            return "VideoStatInfo{" +
                    "totalGap=" + totalGap +
                    ", totalDur=" + totalDur +
                    ", maxProgress=" + maxProgress +
                    ", page='" + page + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", start='" + startTime + '\'' +
                    '}';
        }
    }

    // videoId 播放ID timeGap 间隔时间（毫秒） page 发生界面
    //scream_duration2
    public static void recordPlayStat(Context context, String videoId, long timeGap, String page, long totalDur, long maxProgress, long startTime) {
        Logger2.error(TAG, "onStat: ------------->");
        Logger2.error(TAG, "onStat: videoid" + videoId + " , timeGap:" + timeGap);
        String key = videoId + page;// 以videoId 和page 分组
        // For the same video and page, the gap is added and the other fields are overwritten: gaps
        // of 4000 and 2500 ms give totalGap 6500, later reported as 6 seconds.
        if (statMap.containsKey(key)) {
            VideoStatInfo videoInfo = statMap.get(key);
            if (videoInfo == null) {
                videoInfo = new VideoStatInfo();
            }
            videoInfo.totalGap += timeGap;
            videoInfo.totalDur = totalDur;
            videoInfo.maxProgress = maxProgress;
            videoInfo.page = page;
            videoInfo.videoId = videoId;
            videoInfo.startTime = startTime;
            statMap.put(key, videoInfo);
        } else {
            // The flush must come before the put. Otherwise the new entry would be reported and
            // cleared at once with only its first gap.
            flushPlayStats(context);
            // 上个播放数据回传
            Logger2.error(TAG, "onStat put videoId = " + videoId + " timeGap = " + timeGap);
            VideoStatInfo videoInfo = new VideoStatInfo();
            videoInfo.totalGap = timeGap;
            videoInfo.totalDur = totalDur;
            videoInfo.maxProgress = maxProgress;
            videoInfo.page = page;
            videoInfo.videoId = videoId;
            videoInfo.startTime = startTime;
            statMap.put(key, videoInfo);
        }
    }

    public static void flushPlayStats(Context context) {
        //上报的数据
        if (statMap.size() > 0) {
            Iterator<Map.Entry<String, VideoStatInfo>> iterator = statMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, VideoStatInfo> next = iterator.next();
                if (next == null) {
                    continue;
                }
                VideoStatInfo videoInfo = next.getValue();
                if (videoInfo == null) {
                    continue;
                }
                // Integer division truncates and the floor is 1, so 999 ms becomes 1 second and
                // 6500 ms becomes 6.
                int totalGap = Math.max((int) (videoInfo.totalGap / 1000), 1);
                int totalDur = Math.max((int) (videoInfo.totalDur / 1000), 1);
                int maxProgress = Math.max((int) (videoInfo.maxProgress / 1000), 1);
                // Only totals from 1 to 3599 seconds are reported. An hour or more is dropped,
                // though the entry is still cleared below.
                if (isValidGap(totalGap)) {
                    Logger2.error(TAG, "onStat: id : " + next.getKey() + " , value：" + videoInfo);
                    StatReporter.report(context, "scream_duration2", videoInfo.videoId, String.valueOf(totalGap), videoInfo.page, String.valueOf(maxProgress), String.valueOf(totalDur));
                    JSONObject json = buildStatJson(videoInfo);
                    // The same entry is also serialized as JSON and passed to
                    // PasswordVerifier.verifySecret with a null second argument.
                    PasswordVerifier.verifySecret(json.toString(), null);
                }
            }
            // Cleared after the loop, so entries skipped for a null value or an out-of-range gap
            // are discarded too.
            statMap.clear();
        }
    }

    /**
     * type is fixed at 5 and vstart at 0. watch, vlen and vplay are totalGap, totalDur and
     * startTime in whole seconds with a floor of 1, so a startTime of 0 gives vplay 1. Each put
     * has its own try, so one failure does not drop the remaining fields.
     */
    private static JSONObject buildStatJson(VideoStatInfo videoInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vid", videoInfo.videoId); //视频ID
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("type", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int watch = Math.max((int) (videoInfo.totalGap / 1000), 1);
        try {
            jsonObject.put("watch", watch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("vstart", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int vlen = Math.max((int) (videoInfo.totalDur / 1000), 1);
        try {
            jsonObject.put("vlen", vlen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int vplay = Math.max((int) (videoInfo.startTime / 1000), 1);
        try {
            jsonObject.put("vplay", vplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The same id appends the duration. A new id flushes all pending lists first and starts a
     * one-element list, so normally only one video is pending.
     */
    public static void recordBuffering(Context context, String videoId, long timeGap, String page) {
        if (bufferMap.containsKey(videoId)) {
            Logger2.debug(TAG, "statBuffering put videoId = " + videoId + " timeGap = " + timeGap);
            ArrayList<Long> list = bufferMap.get(videoId);
            if (list == null) {
                list = new ArrayList<Long>();
                bufferMap.put(videoId, list);
            }
            list.add(timeGap);
        } else {
            flushBuffering(context, page);
            Logger2.debug(TAG, "statBuffering put videoId = " + videoId + " timeGap = " + timeGap);
            ArrayList<Long> list = new ArrayList<Long>();
            list.add(timeGap);
            bufferMap.put(videoId, list);
        }
    }

    public static void flushBuffering(Context context, String page) {
        //上报的数据
        if (bufferMap.size() > 0) {
            Iterator<Map.Entry<String, ArrayList<Long>>> iterator = bufferMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<Long>> next = iterator.next();
                ArrayList<Long> bufferTime = next.getValue();
                if (bufferTime == null) {
                    continue;
                }
                long time = 0;
                // count is the list size, so a null element counts as a buffering event but adds
                // nothing to the total.
                int count = bufferTime.size();
                for (Long aLong : bufferTime) {
                    if (aLong != null) {
                        time += aLong;
                    }
                }
                // The sum in seconds as a float string: 1500 and 700 ms give "2.2", and a zero
                // total gives "0.0".
                String timeStr = String.valueOf(time == 0 ? 0f : (time * 1.0f / 1000));
                Logger2.debug(TAG, "statBuffering: id : " + next.getKey() + ", time = " + time + " , timeStr = " + timeStr + ",count = " + count);
                StatReporter.report(context, "scream_playloadtime", next.getKey(), timeStr, String.valueOf(count));
            }
            bufferMap.clear();
        }
    }

    private static boolean isValidGap(int gap) {
        return gap > 0 && gap < 3600;
    }

    /**
     * The defaults are page v_home and label detail, and PGC detail keeps that label. Only the
     * list style fills an empty refer from rank: rank 3 gives "timeline_3", and a negative rank
     * leaves refer as passed. The page goes to ActionTracker, and the label, refer and ext go to
     * the scream_play stat.
     */
    public static void reportAction(int uiStyle, String action, String category, String videoId, String source, int rank, String refer, String ext) {
        String page = "v_home";
        String label = "detail";
        switch (uiStyle) {
            case PlayerView.UI_STYLE_BATCH:
                page = "v_record";
                label = "laterdetail";
                break;
            case PlayerView.UI_STYLE_PGC_DETAIL:
                page = "v_detail";
                break;
            case PlayerView.UI_STYLE_UGC_DETAIL:
                page = "v_detail";
                label = "detail2";
                break;
            case PlayerView.UI_STYLE_LIST:
                page = "v_list";
                label = "timeline";
                if (TextUtils.isEmpty(refer) && rank >= 0) {
                    refer = "timeline_" + String.valueOf(rank);
                }
                break;
            case PlayerView.UI_STYLE_TOPIC:
                page = "v_theme";
                label = "theme";
                break;
            case PlayerView.UI_STYLE_SUBJECT_LIST:
                page = "v_subject";
                label = "subjectdetail";
                break;
            default:
                break;
        }
        Logger2.debug(TAG, "action:" + action + ",label:" + label + ",refer:" + refer + ",ext:" + ext);
        ActionTracker.onAction(action, page, category, source);
        StatReporter.report(AppContextHolder.getContext(), "scream_play", videoId, action, label, refer, ext);
        // PGC detail with a non-empty ext also sends a scream_detail event marked click for
        // playvideo or auto for autoplayvideo; other actions send nothing extra.
        if (uiStyle == PlayerView.UI_STYLE_PGC_DETAIL && !TextUtils.isEmpty(ext)) {
            if ("playvideo".equals(action)) {
                StatReporter.report(AppContextHolder.getContext(), "scream_detail", videoId, "clickvideo", "detail_topic", "click", ext);
            } else if ("autoplayvideo".equals(action)) {
                StatReporter.report(AppContextHolder.getContext(), "scream_detail", videoId, "clickvideo", "detail_topic", "auto", ext);
            }
        }
    }

    /**
     * Returns a two-element array of refer and ext in every case, and a null info gives two empty
     * strings.
     */
    public static String[] buildRefer(VideoResInfo vi, int uiStyle, boolean isTabVideoList) {
        String[] params = new String[]{"", ""};
        if (vi == null) {
            return params;
        }
        switch (uiStyle) {
            // The topic style reports the item's sourceTag as ext with an empty refer.
            case PlayerView.UI_STYLE_TOPIC:
                params[0] = "";
                params[1] = vi.sourceTag;
                break;
            case PlayerView.UI_STYLE_LIST:
                // videoFrom "1" and "2" produce fixed insert values. Other items use timelinePos on
                // a tab list, or "position_" plus sortIndex elsewhere, e.g. "position_4".
                if ("1".equals(vi.videoFrom)) {
                    params[0] = "insert";
                    params[1] = "theme";
                } else if ("2".equals(vi.videoFrom)) {
                    params[0] = "insert";
                    params[1] = "related";
                } else {
                    if (isTabVideoList) {
                        // On a tab list, a negative timelinePos gives an empty refer, so -1 yields
                        // "".
                        if (vi.timelinePos >= 0) {
                            params[0] = "timeline_" + String.valueOf(vi.timelinePos);
                        } else {
                            params[0] = "";
                        }
                    } else {
                        params[0] = "position_" + vi.sortIndex;
                    }
                    params[1] = "";
                }
                break;
            // Every other style yields two empty strings.
            default:
                params[0] = "";
                params[1] = "";
        }
        return params;
    }
}
