/*
 * Passes the shared NetworkMonitor's availability changes on to a player listener as wifi, mobile
 * or disconnected. registerNetReceiver adds this instance as an observer, and
 * unregisterNetReceiver removes it, so the two calls should be paired. The static ignore flag is
 * only stored and read here. It is shared by all instances and is not consulted when dispatching.
 */
package tv.danmaku.ijk.media.support;

import com.dalvavex.net.NetUtils;
import com.dalvavex.net.NetworkMonitor;

public class NetMonitor implements NetworkMonitor.NetworkChangeListener {
    
    private static volatile boolean ignore = false;
    
    
    private OnNetChangeListener onNetChangeListener;
    public static interface OnNetChangeListener {
        
        /*网络连接改变*/
        void onWifi();
        void onMobile();
        void onDisConnect();
    }
    
    
    
    
    public static boolean isIgnore() {
        return ignore;
    }
    public static void setIgnore(boolean ignore) {
        NetMonitor.ignore = ignore;
    }
    public void setNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }
    
    /*注册网络监听*/
    public void registerNetReceiver() {    
        NetworkMonitor manager = NetworkMonitor.getInstance();
        manager.addObserver(this);
    }
    
    /*反注册网络监听*/
    public void unregisterNetReceiver() {
        NetworkMonitor manager = NetworkMonitor.getInstance();
        manager.removeObserver(this);
    }
    
    /*是否有可用的移动网络*/
    public boolean isInDataNet() {
        return  NetUtils.isMobileDataConnected();
    }

    /**
     * Unavailable maps to onDisConnect. When available, an active mobile data connection maps to
     * onMobile, and any other connection is reported as onWifi. Nothing is dispatched while no
     * listener is set.
     */
    @Override
    public void onNetworkStatusChanged(boolean isAvailable) {
        if (!isAvailable) {
            if (onNetChangeListener != null) {
                onNetChangeListener.onDisConnect();
            }
            return;
        }
        if (onNetChangeListener != null) {
            if (isInDataNet()) {
                onNetChangeListener.onMobile();
            } else {
                onNetChangeListener.onWifi();
            }
        }
    }

}
