/*
 * Turns each stats call into a JSON event and hands it to the report client, which stores and
 * uploads it. init should run first to supply the app id, channel and server; events recorded
 * before it carry an empty appid. The session id is made once per process, so every event of one
 * run shares the same sid. Page timing lives in a map from page name to start time, which is
 * locked on each access.
 */
package com.dalvavex.stat;

import android.content.Context;

import com.dalvavex.utils.DeviceInfo;
import com.qihoo.quickvideo.report.QHConfig;
import com.qihoo.quickvideo.report.ServerConfig;
import com.qihoo.quickvideo.report.util.EventRecorder;
import com.qihoo.quickvideo.report.util.Logger2;
import com.qihoo.quickvideo.report.util.ReportConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's stats. Every call becomes one event {type, m (the method), id, args, ts, sid, ch,
 * appid} that the report client keeps on disk and sends in batches to the stats server set by
 * QHConfig.setServerConfig. Calls return at once and never throw; a null argument is sent as "".
 */
public class StatReporter {
    private static final String TAG = "StatReporter";
    // The stats server unless QHConfig.setServerConfig named one; in runs the JVM's HTTP proxy
    // setting leads it to the app's server stand-in.
    private static final String STAT_SERVER = "http://stat.video.example";

    /**
     * Random for each class load and never stored, so a new process starts a new session.
     */
    private static final String sessionId = UUID.randomUUID().toString();
    private static String appId;
    /**
     * Guarded by its own monitor: onPageStart, onPageEnd and reportPageEnd all lock it before
     * touching it.
     */
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static void init(Context context, String appId) {
        StatReporter.appId = appId;
        QHConfig.init(context);
        QHConfig.setAppKey(context, appId);
        // A channel already set on the report client is kept; the device's channel id fills it
        // only when there is none.
        if (QHConfig.getChannel() == null) {
            QHConfig.setChannel(DeviceInfo.getChannelId(context));
        }
        // The server config is set only when the client has no report URL yet, so an existing one
        // is not overwritten. Both stat and app-key requests then go to STAT_SERVER.
        if (ReportConfig.reportUrl == null) {
            ServerConfig config = new ServerConfig();
            config.statServer = STAT_SERVER;
            config.appKeyServer = STAT_SERVER;
            QHConfig.setServerConfig(config);
        }
    }

    /**
     * Sends what an earlier run left on disk.
     */
    public static void preload(Context context) {
        // preload initialises the report client itself, so it does not depend on init having run
        // first.
        QHConfig.init(context);
        EventRecorder.upload(context);
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getChannel() {
        // A null channel, as before init sets one, becomes "" so events never carry null for ch.
        String channel = QHConfig.getChannel();
        return channel == null ? "" : channel;
    }

    public static void onEvent(Context context, String eventId, String... args) {
        record(context, "onEvent", eventId, args);
    }

    public static void onEventValue(Context context, String eventId, String... args) {
        record(context, "onEventValue", eventId, args);
    }

    public static void onEventWithParams(Context context, String eventId, String... args) {
        record(context, "onEventWithParams", eventId, args);
    }

    public static void onItemEvent(Context context, String eventId, String... args) {
        record(context, "onItemEvent", eventId, args);
    }

    public static void onDetailEvent(Context context, String eventId, String... args) {
        record(context, "onDetailEvent", eventId, args);
    }

    public static void onFollowEvent(Context context, String eventId, String... args) {
        record(context, "onFollowEvent", eventId, args);
    }

    public static void onShareEvent(Context context, String eventId, String... args) {
        record(context, "onShareEvent", eventId, args);
    }

    public static void onShowEvent(Context context, String eventId, String... args) {
        record(context, "onShowEvent", eventId, args);
    }

    public static void onClickEvent(Context context, String eventId, String... args) {
        record(context, "onClickEvent", eventId, args);
    }

    /**
     * Here the args are the caller's sessionId and channel, in that order; the event's own sid and
     * ch still come from this class.
     */
    public static void onPlayEvent(Context context, String eventId, String sessionId, String channel) {
        record(context, "onPlayEvent", eventId, sessionId, channel);
    }

    public static void report(Context context, String eventId, String... args) {
        record(context, "report", eventId, args);
    }

    public static void reportEvent(Context context, String eventId, String... args) {
        record(context, "reportEvent", eventId, args);
    }

    public static void reportEventDetail(Context context, String eventId, String... args) {
        record(context, "reportEventDetail", eventId, args);
    }

    public static void reportShareEvent(Context context, String eventId, String... args) {
        record(context, "reportShareEvent", eventId, args);
    }

    public static void logEvent(Context context, String eventId, String... args) {
        record(context, "logEvent", eventId, args);
    }

    public static void logEventDetail(Context context, String eventId, String... args) {
        record(context, "logEventDetail", eventId, args);
    }

    /**
     * Starts the page's clock. onPageEnd(Context, page) or reportPageEnd sends its time so far,
     * onPageEnd(page) stops the clock.
     */
    public static void onPageStart(String page) {
        synchronized (pageStarts) {
            pageStarts.put(page, System.currentTimeMillis());
        }
    }

    public static void onPageEnd(String page) {
        synchronized (pageStarts) {
            pageStarts.remove(page);
        }
    }

    /**
     * Unlike onPageEnd(String), this reports the elapsed time and leaves the clock running, so a
     * later call measures from the same start.
     */
    public static void onPageEnd(Context context, String page) {
        reportPageEnd(context, page);
    }

    public static void reportPageEnd(Context context, String page) {
        Long start;
        synchronized (pageStarts) {
            // Only the lookup is locked; the event is recorded outside the lock. A page with no
            // recorded start sends nothing. For example, a start at 1000 ms and an end at 4500 ms
            // give args ["3500"].
            start = pageStarts.get(page);
        }
        if (start != null) {
            record(context, "page", page, String.valueOf(System.currentTimeMillis() - start));
        }
    }

    /**
     * Builds the event field by field: a null eventId and null elements become "", and a null args
     * array becomes an empty list. Any failure, in JSON or in the client, is caught and logged
     * under the method name, so callers never see it.
     */
    private static void record(Context context, String method, String eventId, String... args) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", "event");
            event.put("m", method);
            event.put("id", eventId == null ? "" : eventId);
            JSONArray array = new JSONArray();
            if (args != null) {
                for (String arg : args) {
                    array.put(arg == null ? "" : arg);
                }
            }
            event.put("args", array);
            event.put("ts", System.currentTimeMillis());
            event.put("sid", sessionId);
            event.put("ch", getChannel());
            event.put("appid", appId == null ? "" : appId);
            EventRecorder.record(context, event);
        } catch (Throwable t) {
            Logger2.error(TAG, method, t);
        }
    }
}
