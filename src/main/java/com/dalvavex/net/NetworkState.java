/*
 * Holds a network type and sub-type for each instance, plus a proxy host, port, APN and flag kept
 * in static fields that every instance shares.
 */
package com.dalvavex.net;

import com.dalvavex.utils.Logger2;

public class NetworkState {

    /**
     * Same tag as NetUtils, so both classes log under one name.
     */
    private static final String LOG_TAG = "NetUtils";
    public int netType;
    public int subNetType;
    /**
     * Static, like the proxy fields below: the four-argument constructor overwrites proxyHost and
     * proxyPort for all instances, and apn is only read here.
     */
    public static boolean flag;
    public static String proxyHost;
    public static int proxyPort;
    public static String apn;

    public NetworkState() {
    }

    public NetworkState(int netType, int subNetType) {
        this.netType = netType;
        this.subNetType = subNetType;
        Logger2.debug(LOG_TAG, "netType: " + netType + " subNetType: " + subNetType + " mApn: " + apn);
    }

    public NetworkState(int netType, String host, int port, int subNetType) {
        this.netType = netType;
        proxyHost = host;
        proxyPort = port;
        this.subNetType = subNetType;
        Logger2.debug(LOG_TAG, "xx netType: " + netType + " subNetType: " + subNetType + " mApn: " + apn);
    }
}
