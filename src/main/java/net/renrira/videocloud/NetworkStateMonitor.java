/*
 * Reports the device's active connection as Wi-Fi, another kind of connection, or none, and
 * forwards connectivity broadcasts to a single listener. getNetworkType(Context) does the
 * classification. The singleton registers one receiver on the application context; on each
 * connectivity broadcast it classifies the network and passes the type to the listener registered
 * last. unRegisterNetReceiver removes the receiver and clears the listener.
 */
package net.renrira.videocloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkStateMonitor {
    private static final String TAG = NetworkStateMonitor.class.getSimpleName();
    /**
     * Never returned by getNetworkType or sent by the receiver; LocalServer uses it as its
     * starting value.
     */
    public static final int NETWORK_TYPE_UNKNOWN = -1;
    public static final int NETWORK_TYPE_INVALID = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_NOT_WIFI = 2;

    private static NetworkStateMonitor instance = null;

    private NetworkStateMonitor() {
    }

    public static synchronized NetworkStateMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
        return instance;
    }

    /**
     * No active network, or one that is not connected, gives INVALID, and so does a
     * SecurityException. A connected network is WIFI only when its type name equals "WIFI"
     * ignoring case; otherwise it is NOT_WIFI.
     */
    public static int getNetworkType(Context context) {
        int netType = NETWORK_TYPE_INVALID;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                netType = NETWORK_TYPE_INVALID;
            } else {
                String typeName = networkInfo.getTypeName();
                if (typeName.equalsIgnoreCase("WIFI")) {
                    netType = NETWORK_TYPE_WIFI;
                } else {
                    netType = NETWORK_TYPE_NOT_WIFI;
                }
            }
        } catch (SecurityException e) {
            netType = NETWORK_TYPE_INVALID;
        }
        return netType;
    }

    /**
     * Gives the label that LocalServer prints in its network-change log.
     */
    public static String getNetworkType(int networkType) {
        String sType = null;
        switch (networkType) {
            case NETWORK_TYPE_WIFI:
                sType = "wifi";
                break;
            case NETWORK_TYPE_NOT_WIFI:
                sType = "not wifi";
                break;
            // NETWORK_TYPE_UNKNOWN and NETWORK_TYPE_INVALID both print as "disconnect".
            default:
                sType = "disconnect";
                break;
        }
        return sType;
    }

    public interface NetworkChangeListener {
        void onNetworkChange(int type);
    }

    /**
     * Only one listener is kept; registering again replaces it.
     */
    private NetworkChangeListener mNetworkChangeListener;

    public void registerNetReceiver(Context context, NetworkChangeListener listener) throws SecurityException {
        if (context == null) {
            return;
        }
        mNetworkChangeListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application context, so unregistering must use the
        // application context too, as unRegisterNetReceiver does. A SecurityException from
        // registration reaches the caller.
        context.getApplicationContext().registerReceiver(mNetReceiver, filter);
    }

    public void unRegisterNetReceiver(Context context) {
        if (mNetReceiver == null) {
            return;
        }
        if (context == null) {
            return;
        }
        try {
            // An exception here, for example when the receiver was never registered, is printed
            // and ignored; the finally block still clears the listener.
            context.getApplicationContext().unregisterReceiver(mNetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mNetworkChangeListener = null;
        }
    }

    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    int type;
                    // The connection is checked here and again inside getNetworkType, which reads
                    // the active network a second time.
                    if (netInfo == null || !netInfo.isConnected()) {
                        type = NETWORK_TYPE_INVALID;
                    } else {
                        type = getNetworkType(context);
                    }

                    // With no listener the broadcast is dropped; any exception, including one
                    // thrown by the listener, is printed and not rethrown.
                    if (mNetworkChangeListener != null) {
                        mNetworkChangeListener.onNetworkChange(type);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
