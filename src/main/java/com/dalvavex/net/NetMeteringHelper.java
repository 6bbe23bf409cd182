package com.dalvavex.net;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dalvavex.utils.AppContextHolder;

/**
 * Whether the active network is charged by traffic, as Android reports it.
 */
public class NetMeteringHelper {

    public static boolean isNetMeteredByAndroid() {
        return isMetered(AppContextHolder.getContext());
    }

    /** A Wi-Fi connection that Android counts as metered. */
    public static boolean isWifiMetered() {
        return NetUtils.isWifiConnected(false) && isNetMeteredByAndroid();
    }

    /** Connected by Wi-Fi to a metered access point, such as a phone's hotspot. */
    public static boolean isHotspot(Context context) {
        return NetUtils.isWifiConnected(false) && isMetered(context);
    }

    private static boolean isMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }
}
