/*
 * Reads a color resource through ActivityStack.getColor, without a theme.
 */
package com.dalvavex.utils;

import android.content.res.Resources;

public class ResourceUtil {

    public static int getColor(Resources resources, int resId) {
        return ActivityStack.getColor(resources, resId);
    }
}
