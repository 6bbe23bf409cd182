/*
 * Shows short or long toasts from either text or a string resource.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text, int duration) {
        // Toast.makeText needs a thread with a Looper, usually the main thread.
        Toast.makeText(context, text, duration).show();
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * The resource id is first resolved to text with context.getString.
     */
    public static void showShort(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }
}
