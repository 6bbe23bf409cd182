/*
 * Classifies the active network into a NetworkState of Android type and subtype code, and for
 * mobile connections behind a default proxy also records that proxy's host and port.
 */
package com.dalvavex.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The current network as a NetworkState: netType is the ConnectivityManager type (-1 for none),
 * subNetType one of the codes NetUtils.getNetTypeName names (1 wifi, -1 none, 2/3 3G wap/net,
 * 4/5 2G wap/net, 6 default, 7 4G).
 */
public class NetTypeHolder {

    public static NetworkState getNetworkState() {
        NetworkInfo info = NetUtils.getNetworkInfo(false);
        // No network info, or a network that is not yet connected, counts as none: (-1, -1).
        if (info == null || !info.isConnected()) {
            return new NetworkState(-1, -1);
        }
        int type = info.getType();
        // Ethernet gets the same subtype code as Wi-Fi.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return new NetworkState(type, 1);
        }
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return new NetworkState(type, 6);
        }
        String host = Proxy.getDefaultHost();
        // A non-empty default proxy host marks the mobile connection as wap.
        boolean wap = !TextUtils.isEmpty(host);
        int sub;
        // LTE is 7 whatever the proxy. The listed 2G radios give 4 or 5, and every other subtype,
        // including unknown ones, falls to the 3G codes 2 or 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                sub = 7;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                sub = wap ? 4 : 5;
                break;
            default:
                sub = wap ? 2 : 3;
                break;
        }
        return wap ? new NetworkState(type, host, Proxy.getDefaultPort(), sub) : new NetworkState(type, sub);
    }
}
