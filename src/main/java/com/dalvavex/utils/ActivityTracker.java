/*
 * Adds activities to ActivityStack's list and removes them, locking the list just as ActivityStack
 * does. A destroyed activity is removed the same way as an unregistered one.
 */
package com.dalvavex.utils;

import android.app.Activity;

/**
 * Keeps ActivityStack's list of live activities.
 */
public class ActivityTracker {

    public static void onActivityCreated(Activity activity) {
        synchronized (ActivityStack.activities) {
            ActivityStack.activities.add(activity);
        }
    }

    public static void unregister(Activity activity) {
        synchronized (ActivityStack.activities) {
            ActivityStack.activities.remove(activity);
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        unregister(activity);
    }
}
