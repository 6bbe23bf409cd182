/*
 * Forwards connectivity changes and screen on/off broadcasts to registered listeners. addListener
 * stores the listener in a static set and registers one shared receiver on the application context
 * the first time it succeeds. Each matching broadcast is handed to TaskExecutor.executor, where
 * the network type and availability are read once and passed to the matching callback of every
 * listener. Listener code therefore runs through the executor rather than inside onReceive.
 */
package com.qihoo.quickvideo.report.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.quickvideo.report.SafeTask;
import com.qihoo.quickvideo.report.task.TaskExecutor;

import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetworkMonitor {
	public interface Listener extends EventListener {
		public void onNetworkChanged(boolean hasNetwork, int type);
		public void onScreenOn(boolean hasNetwork, int type);
		public void onScreenOff(boolean hasNetwork, int type);
	}
	
	/**
	 * CopyOnWriteArraySet ignores a listener added twice and lets the executor iterate over a
	 * snapshot while other threads add listeners.
	 */
	private static Collection	listeners	= new CopyOnWriteArraySet();
	/**
	 * Set only after registerReceiver succeeds, so a failed registration is tried again on the
	 * next addListener.
	 */
	private static boolean registered	= false;
	
	private static BroadcastReceiver receiver	= new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				// A null action throws on equals and is caught and logged below; actions other
				// than the three filtered ones are ignored.
				final String action	= intent.getAction();
				Logger2.debug("BM", action);
				if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
					Logger2.debug("BM", "网络状态已经改变");
					notifyListeners(context, action);
				} else if( action.equals(Intent.ACTION_SCREEN_ON) ) {
					Logger2.debug("BM", "屏幕已解锁");
					notifyListeners(context, action);
				}
                else if( action.equals(Intent.ACTION_SCREEN_OFF) ) {
					Logger2.debug("BM", "已锁屏");
					notifyListeners(context, action);
				}
			} catch( Throwable t ) {
				Logger2.error("BM", "", t);
			}
		}
	};
	
	private static void notifyListeners(final Context context, final String action) {
		SafeTask task	= new SafeTask() {
			@Override
			public void runTask() throws Throwable {
				try {
					// Network state is sampled once per event, so every listener in the loop sees
					// the same values even if the state changes meanwhile.
					final int type	= Logger2.getNetworkType(context);
					final boolean hasNetworkNow	= Logger2.isNetworkAvailable(context);
					for( Listener listener : (Collection<Listener>)listeners ) {
						if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
							listener.onNetworkChanged(hasNetworkNow, type);
						} else if( action.equals(Intent.ACTION_SCREEN_ON) ) {
							listener.onScreenOn(hasNetworkNow, type);
						} else if( action.equals(Intent.ACTION_SCREEN_OFF) ) {
							listener.onScreenOff(hasNetworkNow, type);
						}
					}
				} catch( Throwable e ) {
					Logger2.error("BM", "", e);
				}
			}
		};
		TaskExecutor.executor.execute(task);
	}
	
	private static void registerReceiver2(Context context) {
		Logger2.debug("BM", "StartRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
		if( !registered ) {
			try {
				IntentFilter filter	= new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				// Registering on the application context ties the receiver to the process rather
				// than to the caller's component.
				context.getApplicationContext().registerReceiver(receiver, filter);
				registered	= true;
			} catch( Throwable t ) {
				Logger2.error("BM", "registerBroadcastReceiver", t);
			}
		}
		Logger2.debug("BM", "EndRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
	}
	
	public static void addListener(final Context context, Listener l) {
		listeners.add(l);
		registerReceiver2(context);
	}
}
