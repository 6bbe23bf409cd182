/*
 * Answers questions about the device's network connection through static helpers: the local IP,
 * DHCP DNS servers, whether Wi-Fi, Ethernet, mobile data, LTE or roaming is active, the carrier
 * chosen by subscriber-ID prefix, and whether a fixed HTTP probe succeeds. Most checks read the
 * active NetworkInfo through getNetworkInfo, which hands a refresh flag to NetworkMonitor, while
 * the net-type queries read the NetworkState kept by NetTypeHolder. The probe runs
 * getHttpResponseCode, openHttpConnection and fetchStatusCode in that order and turns runtime
 * failures into IOException. logNetworkState writes most of these answers to the debug log.
 */
package com.dalvavex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

/**
 * 联网工具类
 * <p/>
 * 联网相关的工具类，提供基本的联网功能，例如获取当前的联网状态、ip等
 */
public class NetUtils {

    private static final String LOG_TAG = "NetUtils";

    /**
     * 获取本地Ip地址
     *
     * @return 本地Ip地址
     */
    public static String getLocalIpAddress() {
        // Returns the address as dotted text, or an empty string when no non-loopback address is
        // found or interface enumeration throws SocketException.
        try {
            // Only a connected active Wi-Fi network takes this branch. A connected Ethernet
            // network uses the interface enumeration below.
            NetworkInfo activeInfo = getNetworkInfo(false);
            if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI && activeInfo.isConnected()) {
                // WifiInfo gives the IPv4 address as an int, which formatIpAddress unpacks low
                // byte first.
                WifiManager wifiManager = (WifiManager)
                        AppContextHolder.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipInt = wifiInfo.getIpAddress();
                return formatIpAddress(ipInt);

            } else {
                // Returns the first non-loopback address in the order the system reports
                // interfaces and addresses; nothing else is filtered, so this may be an IPv6 or
                // link-local address.
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            return "";
        }
        return "";
    }

    private static String formatIpAddress(int addressInt) {
        return (addressInt & 0xFF)
                + "." + ((addressInt >> 8) & 0xFF)
                + "." + ((addressInt >> 16) & 0xFF)
                + "." + (addressInt >> 24 & 0xFF);
    }

    public static Pair<String, String> getDnsAddresses(Context context) {
        try {
            WifiManager manager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo d = manager.getDhcpInfo();
            String addrDns1 = formatIpAddress(d.dns1);
            String addrDns2 = formatIpAddress(d.dns2);
            return new Pair<String, String>(addrDns1, addrDns2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Every active-network check in this class goes through here, and refresh is passed unchanged
     * to NetworkMonitor.
     */
    public static NetworkInfo getNetworkInfo(boolean refresh) {
        return NetworkMonitor.getNetworkInfo(refresh);
    }

    /**
     * Queries ConnectivityManager directly for one type, bypassing NetworkMonitor; the result can
     * be null, so callers check it.
     */
    public static NetworkInfo getNetworkInfoByType(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(type);
    }

    /**
     * 获取联网类型
     *
     * @return 返回联网类型
     */
    public static int getNetType() {
        // Reads the NetworkState held by NetTypeHolder instead of querying the system.
        return NetTypeHolder.getNetworkState().netType;
    }

    public static int getSubNetType() {
        return NetTypeHolder.getNetworkState().subNetType;
    }

    /**
     * 判断当前活动网络是否已连接
     *
     * @return 判断是否有网络
     */
    public static boolean isNetworkConnected() {
        // Uses the info without refresh; a null info counts as not connected.
        NetworkInfo info = NetUtils.getNetworkInfo(false);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(boolean refresh) {
        NetworkInfo info = NetUtils.getNetworkInfo(refresh);
        return info != null && info.isConnected();
    }

    /**
     * 判断Wifi环境是否免流
     *
     * @return 返回是否免流
     */
    public static boolean isFreeWifi(boolean refresh) {
        // True only when Wi-Fi or, failing that, Ethernet is connected and NetMeteringHelper does
        // not report the Wi-Fi as metered.
        return isWifiConnected(refresh)
                && !NetMeteringHelper.isWifiMetered();
    }

    /**
     * 判断当前的网络是否是免流联网
     *
     * @return 返回是否免流
     */
    public static boolean isFreeNetwork() {
        // Forces a refresh of the active-network info, then also requires the NetTypeHolder net
        // type to equal 1; the two answers come from separate sources read one after the other.
        return isFreeWifi(true)
                && getNetType() == 1;
    }

    /**
     * refresh only controls the refresh of the active-network query. The Ethernet fallback always uses
     * the cached info.
     */
    public static boolean isWifiConnected(boolean refresh) {

        NetworkInfo netInfo;
        boolean wifi = false;
        netInfo = NetUtils.getNetworkInfo(refresh);

        // Wi-Fi counts only when it is both the active network and connected; a Wi-Fi link that is
        // up but not active does not.
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
            wifi = true;
        }

        if (!wifi) {
            // Ethernet is treated as Wi-Fi here, so callers such as isFreeWifi see a wired link as
            // Wi-Fi.
            wifi = isEthernetConnected();
        }

        Logger2.debug(LOG_TAG, "isWiFI " + wifi);

        return wifi;
    }


    public static boolean isMobileDataConnected() {

        NetworkInfo netInfo;
        boolean data = false;
        netInfo = NetUtils.getNetworkInfo(false);

        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected()) {
            data = true;
        }

        if (!data) {
            // Fallback when the cached active info is not a connected mobile network. Example: the
            // cached info still says Wi-Fi after Wi-Fi dropped, the refreshed info is mobile and
            // the mobile-type info is connected, so the result is true.
            NetworkInfo info = NetUtils.getNetworkInfoByType(ConnectivityManager.TYPE_MOBILE);
            // This holds only when the refreshed active info has the same type as the mobile-type
            // info.
            NetworkInfo active = NetUtils.getNetworkInfo(true);
            if (info != null && active != null && active.getType() == info.getType() && info.isConnected()) {
                data = true;
            }
        }

        return data;
    }

    public static boolean isNetTypeSupported(int netType) {
        return NetTypeChecker.isSupported(netType);
    }


    /**
     * True only when Ethernet is the active, connected network; an Ethernet link behind another
     * active network is not counted.
     */
    private static boolean isEthernetConnected() {

        NetworkInfo netInfo;
        boolean eth = false;
        netInfo = NetUtils.getNetworkInfo(false);

        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_ETHERNET && netInfo.isConnected()) {
            eth = true;
        }

        return eth;
    }


    /**
     * 判断当前是否为LTE移动网络
     */
    public static boolean isLteConnected() {
        // Checks the cached active info; any non-mobile type, or a mobile subtype other than LTE,
        // gives false.
        NetworkInfo networkInfo = NetUtils.getNetworkInfo(false);
        if (networkInfo == null) {
            return false;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isRoaming(Context context) {

        boolean roaming = false;
        NetworkInfo networkInfo = NetUtils.getNetworkInfo(false);
        // A mobile active type is required first, so a roaming SIM while Wi-Fi is the active
        // network reports false.
        roaming = (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ? true : false;//非常不严格的判断

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return roaming && telMgr != null && telMgr.isNetworkRoaming();
    }


    /**
     * Return values of getCarrierType, picked from the subscriber-ID prefix.
     */
    private static final int MCCMNC_CHINA_MOBILE = 1;
    private static final int MCCMNC_CHINA_UNICOM = 2;
    private static final int MCCMNC_CHINA_TELECOM = 3;

    public static int getCarrierType() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        try {
            // Any Throwable here, such as a SecurityException when the phone-state permission is
            // missing, leaves imsi null.
            imsi = tm.getSubscriberId();
        } catch (Throwable t) {
        }
        if (imsi != null) {
            /*
             * China Mobile: 46000 46002 46007
             * China Unicom: 46001
             * CHina Telecom: 46003
             */
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                return MCCMNC_CHINA_MOBILE;
            } else if (imsi.startsWith("46001")) {
                return MCCMNC_CHINA_UNICOM;
            } else if (imsi.startsWith("46003")) {
                return MCCMNC_CHINA_TELECOM;
            }
        }
        // Unknown prefixes and an unreadable subscriber ID both fall back to 1, the same value as
        // the first carrier group, so callers cannot tell them apart.
        return MCCMNC_CHINA_MOBILE;
    }

    public static String getNetTypeName() {
        String typeName = "NET_TYPE_UNKOWN";
        // Maps the NetTypeHolder sub-type to a name; values not listed, such as 0, keep
        // NET_TYPE_UNKOWN.
        switch (NetUtils.getSubNetType()) {
            case 1:
                typeName = "NET_TYPE_WIFI";
                break;
            case -1:
                typeName = "NET_TYPE_NO_CONNECTION";
                break;
            case 2:
                typeName = "NET_TYPE_MOBILE_3G_WAP";
                break;
            case 3:
                typeName = "NET_TYPE_MOBILE_3G_NET";
                break;
            case 4:
                typeName = "NET_TYPE_MOBILE_2G_WAP";
                break;
            case 5:
                typeName = "NET_TYPE_MOBILE_2G_NET";
                break;
            case 7:
                typeName = "NET_TYPE_MOBILE_4G";
                break;
            case 6:
                typeName = "NET_TYPE_DEFAULT";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * Debug dump of connectivity, telephony and this class's own checks to Logger2. The
     * ConnectivityManager comes from AppContextHolder while the TelephonyManager comes from the
     * passed context.
     */
    public static void logNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // isActiveNetworkMetered exists only from API 16, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //判断是否是通过计费的
            Logger2.debug(LOG_TAG, "TestNet() TestNetwifi " + cm.isActiveNetworkMetered());
            Logger2.debug(LOG_TAG, "TestNet() TestNetwifi " + NetMeteringHelper.isHotspot(AppContextHolder.getContext()));
        }

        //获取活动网络信息
        {
            NetworkInfo activeNetWork = NetUtils.getNetworkInfo(false);

            if (activeNetWork != null) {
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable " + activeNetWork.toString());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: activeNetWork Type " + activeNetWork.getType() + " " + activeNetWork.getTypeName());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: activeNetWork Subtype " + activeNetWork.getSubtype() + " " + activeNetWork.getSubtypeName());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: activeNetWork isConnected " + activeNetWork.isConnected());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable " + activeNetWork.isAvailable());
            } else {
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager:  no activeNetWorkInfo");
            }
        }

        //获取手机的网络信息
        {
            NetworkInfo mobileNetWorkInfo = NetUtils.getNetworkInfoByType(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetWorkInfo != null) {
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: mobileNetWork Type " + mobileNetWorkInfo.toString());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: mobileNetWork Type " + mobileNetWorkInfo.getType() + " " + mobileNetWorkInfo.getTypeName());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: mobileNetWork Subtype " + mobileNetWorkInfo.getSubtype() + " " + mobileNetWorkInfo.getSubtypeName());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: activeNetWork isConnected " + mobileNetWorkInfo.isConnected());
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable " + mobileNetWorkInfo.isAvailable());

            } else {
                Logger2.debug(LOG_TAG, "TestNet() ConnectivityManager:  no mobile mobileNetWorkInfo");
            }
        }

        //获取TelephonyManager的信息
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            Logger2.debug(LOG_TAG, "TestNet() TelephonyManager: getCallState " + telephonyManager.getCallState());
            Logger2.debug(LOG_TAG, "TestNet() TelephonyManager: getDeviceId " + telephonyManager.getDeviceId());//获取手机的IMEI号 国际移动电子识别码
            Logger2.debug(LOG_TAG, "TestNet() TelephonyManager: getLine1Number " + telephonyManager.getLine1Number());//获取手机的电话号码
            Logger2.debug(LOG_TAG, "TestNet() TelephonyManager: getSubscriberId " + telephonyManager.getSubscriberId());//返回这张卡的IMSI编号


            Logger2.debug(LOG_TAG, "TestNet() TelephonyManager: getSimState " + telephonyManager.getSimState() + " "
                            + telephonyManager.getSimCountryIso() + " " + telephonyManager.getSimOperatorName() + " " + telephonyManager.getSimOperator()
            );//:SIM 卡信息

            Logger2.debug(LOG_TAG, "TestNet() TelephonyManager: getNetworkType " + telephonyManager.getNetworkType() + " " + telephonyManager.getNetworkOperatorName());//网络类型
        }

        Logger2.debug(LOG_TAG, "getNetType(): " + NetUtils.getNetType());
        // Logged with and without refresh so the cached and refreshed answers can be compared.
        Logger2.debug(LOG_TAG, "isFreeWifi(): " + NetUtils.isFreeWifi(false));
        Logger2.debug(LOG_TAG, "isFreeWifi(): " + NetUtils.isFreeWifi(true));
        Logger2.debug(LOG_TAG, "isNetMeteredByAndroid(): " + NetMeteringHelper.isNetMeteredByAndroid());
        Logger2.debug(LOG_TAG, "isHotspot(): " + NetMeteringHelper.isHotspot(AppContextHolder.getContext()));

        Logger2.debug(LOG_TAG, "isDataNetwork(): " + NetUtils.isMobileDataConnected());

    }

    /**
     * Reads ConnectivityManager directly instead of NetworkMonitor; with no active network the
     * info is null, the resulting NullPointerException is swallowed and -1 is returned, as for any
     * other exception.
     */
    public static int getActiveNetworkType(Context context) {
        int type = -1;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            type = info.getType();
        } catch (Exception ex) {

        }

        return type;
    }

    /**
     * Gets the name of the type of network connectivity
     *
     * @return a string for network type
     */
    public static String getNetworkTypeName() {
        // Uses refreshed info; the initial value is always replaced, by "unknown network type"
        // when there is no active network.
        String networkTypeName = "unknown";
        NetworkInfo ni = NetUtils.getNetworkInfo(true);
        if (ni == null) {//没有网络
            networkTypeName = "unknown network type";
        } else {
            networkTypeName = ni.getTypeName();
        }
        return networkTypeName;
    }

    /**
     * Treats any outcome but a 200 as blocked. getHttpResponseCode returns only after a 200 and
     * throws otherwise, so other outcomes arrive as IOException and give true. This does blocking
     * network I/O, so it must not run on Android's main thread.
     */
    public static boolean isNetworkBlocked() {

        try {
            int recode = NetUtils.getHttpResponseCode("http://www.google.com");

            Logger2.debug(LOG_TAG, "recode:" + recode);
            return recode != 200;

        } catch (IOException e) {
            e.printStackTrace();
            Logger2.debug(LOG_TAG, "recode:" + e.getMessage());
            return true;
        }
    }

    // 建立HTTP连接并获取响应码
    private static int getHttpResponseCode(String url) throws IOException {
        // Two attempts allow one manual redirect hop: a 302 replaces url with its Location and
        // loops, a 200 returns at once, any other code throws. Example: 302 then 200 returns 200;
        // 302 then 302 leaves the loop and throws "Too many redirects".
        int numRetries = 2;
        for (int i = 0; i < numRetries; i++) {
            HttpURLConnection conn = openHttpConnection(new URL(url));
            // The connection follows most redirects by itself, so a 302 that reaches the switch
            // below is one it did not follow.
            conn.setInstanceFollowRedirects(true);

            conn.setRequestProperty("Accept", "application/xhtml+xml,text/html,text/*,*/*");
            conn.setRequestProperty("Accept-Charset", "utf-8,*");
            conn.setRequestProperty("User-Agent", "Zhushou");
            // Both the connect and read timeouts are set, so getResponseCode can't wait without
            // limit.
            conn.setConnectTimeout(10 * 1000);
            // With both limits at ten seconds, one attempt can take about twenty seconds and the
            // whole probe about forty.
            conn.setReadTimeout(10 * 1000);

            try {
                int res = fetchStatusCode(conn);

                switch (res) {
                    case HttpURLConnection.HTTP_OK:
                        return res;
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        String location = conn.getHeaderField("Location");
                        if (location == null) {
                            throw new IOException("No Location");

                        }
                        url = location;
                        break;
                    default:
                        throw new IOException("Bad HTTP response: " + res);

                }
            } finally {
                // Runs before the return and before the next attempt, so each connection is
                // released whether it answered, redirected or threw.
                conn.disconnect();
            }
        }

        throw new IOException("Too many redirects");

    }

    /**
     * Wraps a NullPointerException from openConnection as IOException and rejects any connection
     * that is not HTTP with an IOException that has no message.
     */
    private static HttpURLConnection openHttpConnection(URL url) throws IOException {
        URLConnection c;
        try {
            c = url.openConnection();
        } catch (NullPointerException e) {
            Logger2.error(LOG_TAG, "Bad URI? " + url);
            throw new IOException(e);
        }
        if (c instanceof HttpURLConnection) {
            return (HttpURLConnection) c;
        }
        throw new IOException();

    }

    /**
     * Turns the runtime exceptions that connect and getResponseCode may throw into IOException, so
     * callers of the probe handle one checked type; connect runs first so its failures are wrapped
     * apart from reading the status line.
     */
    private static int fetchStatusCode(HttpURLConnection conn) throws IOException {
        try {
            conn.connect();
        } catch (NullPointerException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException(e);
        } catch (SecurityException e) {
            throw new IOException(e);
        }
        try {
            return conn.getResponseCode();
        } catch (NullPointerException e) {
            throw new IOException(e);
        } catch (StringIndexOutOfBoundsException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

}
