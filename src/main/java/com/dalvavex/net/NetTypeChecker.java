package com.dalvavex.net;

import android.net.ConnectivityManager;

public class NetTypeChecker {

    /** Wi-Fi, mobile and Ethernet are the network types the app works over. */
    public static boolean isSupported(int netType) {
        return netType == ConnectivityManager.TYPE_WIFI
                || netType == ConnectivityManager.TYPE_MOBILE
                || netType == ConnectivityManager.TYPE_ETHERNET;
    }
}
