package com.dalvavex.video.video.bean;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;

/**
 * What a PlayerView is built with: the user id of this install (the same m2 id the requests
 * carry), which also goes to the video cloud SDK config.
 */
public class PlayerOptions {

    public static String getUserId() {
        return DeviceInfo.getImei2(AppContextHolder.getContext());
    }

    public static String getDefault() {
        return getUserId();
    }

    public static String defaultOptions() {
        return getUserId();
    }

    public static String create() {
        return getUserId();
    }
}
