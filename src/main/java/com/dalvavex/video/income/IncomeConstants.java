/*
 * Holds shared ad constants: five ad space id strings and a default ad type code. It also holds
 * two mutable static fields, lastRequestTime (starting at 0) and loaded (starting false), that any
 * class in the process can read and write.
 */
package com.dalvavex.video.income;

public class IncomeConstants {

    public static final String AD_SPACE_ID_VIDEO_LIST = "YOUR_AD_SPACE_ID_VIDEO_LIST";
    public static final String AD_SPACE_ID_BEFORE_PLAY = "YOUR_AD_SPACE_ID_BEFORE_PLAY";
    public static final String AD_SPACE_ID_AFTER_PLAY = "YOUR_AD_SPACE_ID_AFTER_PLAY";
    public static final String AD_SPACE_ID_DETAIL_BIG_IMAGE = "YOUR_AD_SPACE_ID_DETAIL_BIG_IMAGE";
    public static final String AD_SPACE_ID_DETAIL_LIST = "YOUR_AD_SPACE_ID_DETAIL_LIST";

    public static final int DEFAULT_AD_TYPE = 2;


    public static long lastRequestTime = 0;
    public static boolean loaded = false;
}
