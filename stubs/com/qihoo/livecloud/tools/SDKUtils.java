/*
 * Stand-in for the SDK's native library loader. It tries the system loader only; a missing
 * library is logged, never thrown, and the tasks waiting for the library run once one loads.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

public class SDKUtils {

    public static void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (Throwable e) {
            Logger.w("SDKUtils", "loadLibrary " + name + " failed: " + e.getMessage());
            return;
        }
        RunnableManager.getInstance().runAll();
    }
}
