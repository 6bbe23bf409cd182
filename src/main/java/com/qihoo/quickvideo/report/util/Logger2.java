package com.qihoo.quickvideo.report.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.qihoo.quickvideo.report.QHConfig;

import org.json.JSONObject;

/**
 * Logging of the report client, and the device facts it sends with each upload.
 */
public class Logger2 {
	private static final String TAG	= "QHStatAgent";

	private static String appKey;
	private static JSONObject props;

	public static void debug(String tag, String msg) {
		if( QHConfig.isDebugMode() || QHConfig.isVerboseLog() ) {
			Log.d(TAG, tag + ": " + msg);
		}
	}

	public static void warn(String tag, String msg) {
		Log.w(TAG, tag + ": " + msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(TAG, tag + ": " + msg, t);
	}

	/**
	 * A new key also rebuilds the props on their next use.
	 */
	public static synchronized void setAppKey(String value) {
		appKey	= value;
		props	= null;
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * The properties sent with every upload: app key, channel, system, model and the A/B test
	 * kept in Prefs. Built once; QHConfig.setAbTest changes them in place.
	 */
	public static synchronized JSONObject getProps(Context context) {
		if( props == null ) {
			props	= new JSONObject();
			EventRecorder.putProperty(props, "appkey", appKey);
			EventRecorder.putProperty(props, "ch", QHConfig.getChannel());
			EventRecorder.putProperty(props, "os", "android " + Build.VERSION.RELEASE);
			EventRecorder.putProperty(props, "model", Build.MODEL);
			EventRecorder.putProperty(props, "abt", Prefs.getString(context, "AbTestCase", null));
			EventRecorder.putProperty(props, "ab", Prefs.getString(context, "AbTestTag", null));
		}
		return props;
	}

	/**
	 * The ConnectivityManager type of the active network, or -1 when there is none.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info	= getActiveNetwork(context);
		return info == null ? -1 : info.getType();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info	= getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm	= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
