/*
 * Names the active network in lower case, answering "none" when nothing is connected or the lookup
 * fails.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型。
 */
public class NetUtil {

    /**
     * @return "wifi"、"mobile" 等小写类型名；无网络时为 "none"
     */
    public static String getNetWorkTypeToString(Context context) {
        try {
            // A null context or a missing permission throws here and also ends in "none" through
            // the catch.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Example: "WIFI" becomes "wifi".
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "none";
        }
    }
}
