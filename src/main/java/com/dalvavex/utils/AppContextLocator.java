package com.dalvavex.utils;

import android.content.Context;

/**
 * Finds the application context when nobody has handed one to AppContextHolder: the current
 * Application of this process, read from android.app.ActivityThread.
 */
public class AppContextLocator {

    public static Context locate() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            Logger2.error("AppContextLocator", "locate", e);
            return null;
        }
    }
}
