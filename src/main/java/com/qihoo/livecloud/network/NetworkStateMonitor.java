/*
 * Keeps a process-wide set of listeners and passes Android connectivity-change broadcasts to them.
 * The first registered listener causes a single BroadcastReceiver to be registered on the
 * application context. Removing the last one unregisters the receiver and discards the singleton.
 * On each broadcast the receiver reads the active network info and gives it, with a type string
 * from NetUtil, to each listener while holding the set's lock.
 */
package com.qihoo.livecloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.NetUtil;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateMonitor {
	private static final String TAG = "LiveCloud_NetworkStateMonitor";

	private static NetworkStateMonitor instance = null;

	private NetworkStateMonitor(){
	}

	/**
	 * Synchronized so concurrent first calls cannot create two monitors.
	 */
	public static synchronized NetworkStateMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkStateMonitor();
		}
		return instance;
	}

	/**
	 * Guarded by its own lock. A HashSet stores a listener added twice only once, and a single
	 * unregister then removes it.
	 */
	private final Set<NetworkChangeListener> mNetworkChangeListenerSet = new HashSet<NetworkChangeListener>();

	public void registerNetworkChangeListener(Context context, NetworkChangeListener listener) {
		Logger.d(TAG, TAG + ", registerNetworkChangeListener");
		if(context == null || listener == null){
			return;
		}
		synchronized(mNetworkChangeListenerSet){
			// Emptiness is checked before adding, so the receiver is registered only when the set
			// goes from empty to non-empty.
			boolean isEmpty = mNetworkChangeListenerSet.isEmpty();
			mNetworkChangeListenerSet.add(listener);
			if(isEmpty == true){
				registerNetReceiver(context);
			}
		}
	}

	public void unRegisterNetworkChangeListener(Context context, NetworkChangeListener listener) {
		Logger.d(TAG, TAG + ", unRegisterNetworkChangeListener");
		if(context == null || listener == null){
			return;
		}
		synchronized(mNetworkChangeListenerSet){
			mNetworkChangeListenerSet.remove(listener);
			// This check runs even when the listener was not in the set. On an already empty set,
			// the unregister attempt fails and its exception is caught and logged.
			if(mNetworkChangeListenerSet.isEmpty() == true){
				unRegisterNetReceiver(context);
			}
		}
	}

	/**
	 * 注册网络状态广播接收者
	 */
	private void registerNetReceiver(Context context) {
		Logger.d(TAG, TAG + ", registerNetReceiver");
		if (context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			try {
				// Registration failures are only logged, and the listener stays in the set.
				context.getApplicationContext().registerReceiver(mNetReceiver, filter);
			} catch (Throwable t) {
				Logger.e(TAG, TAG + ", registerNetReceiver failed! " + t.getMessage());
			}
		}else{
			Logger.e(TAG, TAG + ", registerNetReceiver failed, context is null!");
		}
	}

	/**
	 * 反注册网络状态广播接收者
	 */
	private void unRegisterNetReceiver(Context context) {
		Logger.d(TAG, TAG + ", unRegisterNetReceiver");
		if (mNetReceiver != null && context != null) {
			try {
				// The application context is used on both sides, so the same receiver is
				// unregistered no matter which context the caller passes.
				context.getApplicationContext().unregisterReceiver(mNetReceiver);
			} catch (Exception e) {
				Logger.e(TAG, TAG + "," + e.getMessage());
			}
		}
		// The next getInstance builds a new monitor with an empty set. Callers still holding the
		// old reference keep the old object.
		instance = null;
	}

	private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				Logger.d(TAG, TAG + ", onNetworkChange");
				try {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// This can be null when no network is active, and listeners then receive null.
					NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
					synchronized(mNetworkChangeListenerSet){
						for(NetworkChangeListener listener : mNetworkChangeListenerSet){
							// Catching per listener keeps one throwing listener from stopping the
							// rest. All listeners run on the broadcast thread while the set's lock
							// is held.
							try {
								listener.onNetworkChange(netInfo, NetUtil.getNetWorkTypeToString(context));
							} catch (Throwable t) {
								Logger.e("Logger", t.getMessage());
							}
						}
					}
				} catch (Throwable t) {
					Logger.e("Logger", t.getMessage());
				}
			}
		}
	};

	/** 连接状态改变接口 */
	public static interface NetworkChangeListener {
		/**
		 * networkInfo may be null; netInfo is the type string from NetUtil.
		 */
		public void onNetworkChange(NetworkInfo networkInfo, String netInfo);
	}
}
