/*
 * Converts dp and sp to whole pixels using the display's density or scaled density. Every dp form
 * ends in dip2px(Context, float).
 */
package com.dalvavex.utils;

import android.content.Context;

/**
 * dp/sp to pixels. The forms without a Context use the app context from AppContextHolder.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values: 10 dp at density 2.75 is 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(AppContextHolder.getContext(), dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
