/*
 * Tracks the device's connectivity and fans changes out to registered listeners. A process-wide
 * singleton registers a connectivity broadcast receiver; each broadcast passes the active
 * NetworkInfo to onNetworkChanged. onNetworkChanged compares the new connected flag and type with
 * the last values seen, and calls every observer only when one of them differs. A static cached
 * NetworkInfo is seeded at class load, replaced on each broadcast, and reloadable through
 * getNetworkInfo.
 */
package com.dalvavex.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.dalvavex.utils.ProcessUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Use getInstance; the private constructor is reached only through the lazy holder class.
 */
public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";
    /**
     * Starts false, so a first report of "disconnected" does not count as a change of this flag.
     */
    private boolean connected = false;
    /**
     * Starts at -2, while onNetworkChanged stores -1 for no network, so the first broadcast
     * notifies observers unless the reported type is itself -2.
     */
    private int networkType = -2;
    /**
     * Static and shared by onNetworkChanged and getNetworkInfo; change detection reads connected
     * and networkType, so replacing this value only affects logs and callers of getNetworkInfo.
     */
    private static NetworkInfo currentNetworkInfo;

    static {
        // Seeds the cache before any instance exists, so getNetworkInfo(false) can return a value
        // without a broadcast.
        currentNetworkInfo = NetUtils.getNetworkInfo(true);
    }

    public static NetworkMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    private NetworkMonitor() {
        // Connectivity broadcasts feed onNetworkChanged, which tells the observers.
        AppContextHolder.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                onNetworkChanged(cm.getActiveNetworkInfo());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public interface NetworkChangeListener {
        void onNetworkStatusChanged(boolean isConnected);
    }

    /**
     * Used as a set; the value is a fixed tag. The concurrent map lets observers be added or
     * removed while onNetworkChanged iterates, without ConcurrentModificationException, and
     * rejects null keys.
     */
    private final Map<NetworkChangeListener, String> observers = new ConcurrentHashMap<NetworkChangeListener, String>();

    /**
     * Adding an observer that is already present does nothing, and no immediate callback is made.
     */
    public void addObserver(NetworkChangeListener observer) {
        if (!observers.containsKey(observer))
            observers.put(observer, "NetworkMonitor");
    }

    /**
     * Unlike addObserver, reports a duplicate through the assertion and then calls the observer
     * once with a freshly queried status.
     */
    public void registerObserver(NetworkChangeListener observer) {
        Logger2.assertTrue(!observers.containsKey(observer));
        if (!observers.containsKey(observer))
            observers.put(observer, "NetworkMonitor");
        observer.onNetworkStatusChanged(NetUtils.isNetworkConnected(true));
    }

    public void removeObserver(NetworkChangeListener observer) {
        observers.remove(observer);
    }

    public void onNetworkChanged(NetworkInfo networkInfo) {
        if (currentNetworkInfo != null) {
            Logger2.debug(TAG, "onReceive netchange " + ProcessUtils.getProcessName() + " curNetworkInfo: " + currentNetworkInfo.hashCode() + " " + currentNetworkInfo.getTypeName() + " " + currentNetworkInfo.isConnected());
        } else {
            Logger2.debug(TAG, "onReceive netchange " + ProcessUtils.getProcessName() + " null");
        }
        if (networkInfo != null) {
            Logger2.debug(TAG, "onReceive netchange " + ProcessUtils.getProcessName() + " newNetworkInfo: " + networkInfo.hashCode() + " " + networkInfo.getTypeName() + " " + networkInfo.isConnected());
        } else {
            Logger2.debug(TAG, "onReceive netchange " + ProcessUtils.getProcessName() + " null");
        }
        // Replaced before the comparison, including with null when no network is active.
        currentNetworkInfo = networkInfo;
        boolean isConnected = false;
        int type = -1;
        if (currentNetworkInfo != null) {
            isConnected = currentNetworkInfo.isConnected();
            type = currentNetworkInfo.getType();
        }
        // Example: Wi-Fi connected (type 1) switching to mobile connected (type 0) keeps connected
        // true but changes the type, so observers are called again with true.
        if (connected != isConnected
                || type != networkType) {

            long timeTotal = 0L;
            long beginTotal = 0L;
            // Timing is collected only when debug logging is on; otherwise mapTime stays null and
            // is never touched.
            if (Logger2.isDebugEnabled()) {
                beginTotal = SystemClock.elapsedRealtime();
            }
            long timeNeed;
            Map<NetworkChangeListener, Long> mapTime = null;
            if (Logger2.isDebugEnabled())
                mapTime = new HashMap<NetworkChangeListener, Long>();
            for (NetworkChangeListener networkChangeListener : observers.keySet()) {
                long beginSub = SystemClock.elapsedRealtime();
                // Runs on the thread that delivers the broadcast, so a slow observer delays the
                // ones after it.
                networkChangeListener.onNetworkStatusChanged(isConnected);
                if (Logger2.isDebugEnabled()) {
                    long timeTotalSub = (SystemClock.elapsedRealtime() - beginSub);
                    try {
                        mapTime.put(networkChangeListener, timeTotalSub);
                    }
                    catch (Exception e) {
                        // do nothing
                    }
                    Logger2.debug(TAG, "notifyObserverNetworkChanged.processName = " + ProcessUtils.getProcessName() + ", timeTotalSub = " + timeTotalSub + ", observer = " + networkChangeListener + " isNetWorkConnect: " + isConnected);
                }
            }
            if (Logger2.isDebugEnabled()) {
                timeNeed = SystemClock.elapsedRealtime();
                timeTotal = (timeNeed - beginTotal);
                Logger2.debug(TAG, "notifyObserverNetworkChanged time: , timeTotal = " + timeTotal + ", curNetworkInfo = " + currentNetworkInfo
                        + ", mapTime = " + mapTime + " isNetWorkConnect: " + isConnected);
            }
        }
        // Stored even when nothing changed, so the next call compares against this broadcast.
        connected = isConnected;
        networkType = type;
    }

    public static NetworkInfo getNetworkInfo(boolean forceReload) {
        // Passing false returns the cached value, which may be null or stale.
        if (currentNetworkInfo == null || forceReload) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            catch (NullPointerException e) {
                // A NullPointerException from the context lookup leaves the previous cached value
                // in place.
                if (Logger2.isDebugEnabled()) {
                    Logger2.error(TAG, "getNetworkInfo", e);
                }
            }
            if (Logger2.isDebugEnabled() && currentNetworkInfo != null) {
                Logger2.debug(TAG,
                        "getNetworkInfo " + currentNetworkInfo.isConnected() + " " + currentNetworkInfo.getType() + " " +
                                currentNetworkInfo.getSubtype() + " " + currentNetworkInfo.getTypeName() + " " +
                                currentNetworkInfo.getSubtypeName() + currentNetworkInfo.getState() + currentNetworkInfo.getReason() +
                                " " + currentNetworkInfo.toString());
            }
        }
        return currentNetworkInfo;
    }

}
