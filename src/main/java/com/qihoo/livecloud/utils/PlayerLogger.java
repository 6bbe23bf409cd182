/*
 * Forwards each log level unchanged to tools.Logger with the same tag and message, adding nothing
 * of its own.
 */
package com.qihoo.livecloud.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * 播放器日志，交给 tools.Logger。
 */
public class PlayerLogger {

    public static void v(String tag, String msg) {
        Logger.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
