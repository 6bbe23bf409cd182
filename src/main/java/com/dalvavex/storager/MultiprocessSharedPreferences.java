package com.dalvavex.storager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a named preferences file. The app runs in one process here, so this is the plain
 * SharedPreferences of the context.
 */
public class MultiprocessSharedPreferences {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
