/*
 * Gives the name of the thread that calls it.
 */
package com.qihoo.livecloud.plugin.base.utils;

public class ThreadUtils {

    public static String getCurThreadName() {
        return Thread.currentThread().getName();
    }
}
