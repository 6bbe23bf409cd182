package com.qihoo.quickvideo.report.util;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;

import java.io.File;

/**
 * Where and how often the report client uploads. The urls are set by QHConfig.setServerConfig;
 * while reportUrl is null, events are only kept on disk.
 */
public class ReportConfig {
	public static String reportUrl;
	public static String updateUrl;
	public static String appKeyUrl;

	private static Context appContext;
	private static String storageDir;

	public static void init(Context context) {
		appContext	= context.getApplicationContext();
	}

	public static Context getContext() {
		return appContext;
	}

	public static void setFirstReportInterval(Context context, long interval, QHStatAgent.DataUploadLevel level) {
		Prefs.putLong(context, "ReportInterval1" + level.name(), interval);
	}

	public static void setSecondReportInterval(Context context, long interval, QHStatAgent.DataUploadLevel level) {
		Prefs.putLong(context, "ReportInterval2" + level.name(), interval);
	}

	public static void setThirdReportInterval(Context context, long interval, QHStatAgent.DataUploadLevel level) {
		Prefs.putLong(context, "ReportInterval3" + level.name(), interval);
	}

	public static void setFourthReportInterval(Context context, long interval, QHStatAgent.DataUploadLevel level) {
		Prefs.putLong(context, "ReportInterval4" + level.name(), interval);
	}

	/**
	 * The wait after a failed upload before the next try; one minute unless set.
	 */
	public static void setRetryInterval(Context context, long interval) {
		Prefs.putLong(context, "RetryInterval", interval);
	}

	public static long getRetryInterval(Context context) {
		return Prefs.getLong(context, "RetryInterval", 60 * 1000L);
	}

	/**
	 * The least time between two uploads; one minute unless set. A pause of the app or a full
	 * batch uploads sooner.
	 */
	public static void setUploadInterval(Context context, long interval) {
		Prefs.putLong(context, "UploadInterval", interval);
	}

	public static long getUploadInterval(Context context) {
		return Prefs.getLong(context, "UploadInterval", 60 * 1000L);
	}

	public static void setStorageDir(String value) {
		storageDir	= value;
	}

	public static File getStorageDir(Context context) {
		return storageDir != null ? new File(storageDir) : new File(context.getFilesDir(), "qhstat");
	}
}
