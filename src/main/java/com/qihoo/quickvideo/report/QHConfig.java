/*
 * Holds the statistics client's process-wide reporting settings as static state. Most flags, such
 * as enabled, reporting, wifi-only, crash upload and encryption, live only in static fields and
 * return to their defaults when the process restarts. Intervals, upload levels, the app key and
 * A/B test values go through ReportConfig, Prefs or Logger2, and those setters first call
 * ReportConfig.init with the caller's context. Setters wrapped in try/catch log any Throwable
 * through Logger2 and return normally, except setReportIntervalChecked, which lets failures reach
 * the caller.
 */
package com.qihoo.quickvideo.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.quickvideo.report.util.EventRecorder;
import com.qihoo.quickvideo.report.util.Logger2;
import com.qihoo.quickvideo.report.util.Prefs;
import com.qihoo.quickvideo.report.util.ReportConfig;

public class QHConfig {
		
	/**
	 * Stored as 1 for enabled and 0 for disabled, and isEnabled compares against 1; the Context
	 * arguments of both methods are not read.
	 */
	private static long enabled = 0;
	public static void init( Context context ) {
		try {
			// A null context is logged as a warning and returns early, so ReportConfig is not
			// initialised by this call.
			if( context == null ) {
				Logger2.warn("QHConfig", "QHConfig的init方法参数Context对象为空");
				return;
			}
			ReportConfig.init(context);
		}
		catch( Throwable e ) {
			Logger2.error("QHConfig", "init", e);
		}
	}
	
	public static void setEnabled(Context context, boolean bEnabled) {
		enabled	= bEnabled ? 1 : 0;
	}
	
	public static boolean isEnabled(Context context) {
		return enabled == 1;
	}

	public static void setAppKey(Context context, String value) {
		try {
			ReportConfig.init(context);
			Logger2.setAppKey(value);
			Prefs.reload();
		} catch( Throwable e ){
			Logger2.error("QHConfig", "setAppkey", e);
		}
	}
	
	private static boolean reporting = true;
	public static void setReporting(boolean value) {
		reporting = value;
	}
	
	public static boolean isReporting() {
		return reporting;
	}
	
	/**
	 * Bit mask read by hasUploadFlag; the default 4 has a single bit set.
	 */
	private static int uploadFlags	= 4;
	public static void setUploadFlags(int value) {
		uploadFlags = value;
	}
	
	public static int getUploadFlags() {
		return uploadFlags;
	}
	
	public static boolean hasUploadFlag(int value) {
		// True only when every bit of value is set: with flags 4, hasUploadFlag(4) is true,
		// hasUploadFlag(6) is false because 4 & 6 = 4, and hasUploadFlag(0) is always true.
		return (uploadFlags & value) == value;
	}
	
	public static void setReportIntervals(Context context,long timeInterval1,long timeInterval2 ,long timeInterval3,long timeInterval4) {
		try {
			// Applies all four intervals at upload level L5.
			setReportIntervalsWithLevel(context, timeInterval1, timeInterval2, timeInterval3, timeInterval4, QHStatAgent.DataUploadLevel.L5);
		} catch( Throwable e )
		{
			Logger2.error("QHConfig", "setReportTimeInterval", e);
		}
		
	}
	
	public static void setReportIntervalsWithLevel(Context context,long timeInterval1,long timeInterval2 ,long timeInterval3,long timeInterval4 , QHStatAgent.DataUploadLevel level) {
		try {
			ReportConfig.init(context);
			// The intervals are written first to fourth for the same level; if one throws, the
			// later ones are not written and the error is only logged.
			ReportConfig.setFirstReportInterval(context, timeInterval1, level);
			ReportConfig.setSecondReportInterval(context, timeInterval2, level);
			ReportConfig.setThirdReportInterval(context, timeInterval3, level);
			ReportConfig.setFourthReportInterval(context, timeInterval4, level);
		} catch( Throwable e )
		{
			Logger2.error("QHConfig", "setReportTimeInterval", e);
		}
	}

	public static void setReportInterval(Context context, long timeInterval) {
		try {
			ReportConfig.init(context);
			// Writes the retry interval with no range check, unlike setReportIntervalChecked,
			// which writes the upload interval.
			ReportConfig.setRetryInterval(context, timeInterval);
		} catch( Throwable e )
		{
			Logger2.error("QHConfig", "setReportTimeInterval", e);
		}
	}
	
	public static void setReportIntervalChecked(Context context, long timeInterval)throws Throwable {
		ReportConfig.init(context);
		// Init runs before the check, so ReportConfig is initialised even when a zero or negative
		// interval is rejected; the exception goes to the caller rather than the log.
		if (timeInterval <= 0L) throw new Exception("间隔必须大于0");
		ReportConfig.setUploadInterval(context, timeInterval);
	}
	
	private static boolean verboseLog	= false;
	public static void setVerboseLog(Context context, boolean value) {
		verboseLog = value;
	}
	
	public static boolean isVerboseLog() {
		return verboseLog;
	}
	
	private static boolean asyncUpload	= false;
	public static boolean isAsyncUpload(Context context) {
		return asyncUpload;
	}
	
	public static void setAsyncUpload(Context context, boolean value) {
		asyncUpload	= value;
	}
	
	private static String latitude;
	private static String longitude;
	/**
	 * Doubles are kept as their String.valueOf text; both getters return null until this is first
	 * called.
	 */
	public static void setLocation(final double latitude, final double longitude) {
		QHConfig.latitude	= String.valueOf(latitude);
		QHConfig.longitude	= String.valueOf(longitude);
	}
	
	public static String getLatitude() {
		return latitude;
	}
	
	public static String getLongitude() {
		return longitude;
	}
	
	public static void setDataUploadLevel(Context context,QHStatAgent.DataType type, QHStatAgent.DataUploadLevel level )
	{
		try {
			ReportConfig.init(context);
			// Each data type gets its own key, "DataUploadLevel" followed by the type's enum name,
			// holding the level's name; a null type or level throws inside the try and is only
			// logged.
			Prefs.putString(context, "DataUploadLevel" + type.name(), level.name());
		} catch( Throwable e )
		{
			Logger2.error("QHConfig", "setReportTimeInterval", e);
		}
	}
	private static boolean wifiOnly	= false;
	public static boolean isWifiOnly(Context context) {
		return wifiOnly;
	}
	
	public static void setWifiOnly(Context context, boolean value) {
		wifiOnly = value;
	}

	private static String channel = null;
	public static void setChannel(String ch) {
		channel = ch;
	}
	
	public static String getChannel() {
		return channel;
	}

	private static boolean debugMode;

	public static void setDebugMode(boolean value) {
		debugMode = value;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	private static String userTag	= "";
	
	@Deprecated
	public static void setUserTag(String value) {
		userTag = value;
	}
	
	@Deprecated
	public static String getUserTag() {
		return userTag;
	}
	
	private static boolean crashUpload	= false;
	public static boolean isCrashUpload() {
		return crashUpload;
	}
	
	public static void setCrashUpload(boolean value) {
		crashUpload = value;
	}

	private static boolean encryptData = false;

	public static boolean isEncryptData() {
		return encryptData;
	}

	public static void setEncryptData(boolean value) {
		encryptData = value;
	}

	public static void setStorageDir(String value) {
		ReportConfig.setStorageDir(value);
	}

	public static boolean setServerConfig(ServerConfig config) {
		try {
			if (TextUtils.isEmpty(config.statServer) || (!config.statServer.startsWith("http://") && !config.statServer.startsWith("https://")) ||
				TextUtils.isEmpty(config.appKeyServer) || (!config.appKeyServer.startsWith("http://") && !config.appKeyServer.startsWith("https://"))   )
			{
				Log.w("QHStatAgent_Config", "服务器地址格式不正确");
				return false;
			}

			// Endpoints are built by appending fixed paths to the validated server text; a null
			// config fails inside the try and also returns false.
			ReportConfig.reportUrl	= config.statServer + "/pstat/plog.php";
			ReportConfig.updateUrl	= config.statServer + "/update/update.php";
			ReportConfig.appKeyUrl	= config.appKeyServer + "/ak/";
		} catch( Throwable e )
		{
			Logger2.error("QHConfig", "setReportTimeInterval", e);
			return false;
		}
		return true;
	}

	public static void setAbTest(Context context, String abTestCase, AbTestTag abTestTag) {
		try {
			ReportConfig.init(context);
			// An empty or null case removes both keys. Otherwise the tag must be non-null: the
			// case is stored before abTestTag.name() throws, so the tag key and the props are left
			// as they were.
			if (TextUtils.isEmpty(abTestCase)) {
				Prefs.remove(context, "AbTestCase");
				Prefs.remove(context, "AbTestTag");
				Logger2.debug("QHConfig", "clearAbTest");
			} else {
				Prefs.putString(context, "AbTestCase", abTestCase);
				Prefs.putString(context, "AbTestTag", abTestTag.name());
				Logger2.debug("QHConfig", "setAbTest:Case=" + abTestCase + ",Tag=" + abTestTag);
			}
			//实时更新Props中的值
			EventRecorder.putProperty(Logger2.getProps(context), "abt", abTestCase);
			// The props receive the raw arguments, so after a clear they get the empty or null
			// case and whatever tag was passed.
			EventRecorder.putProperty(Logger2.getProps(context), "ab", abTestTag);
		} catch (Throwable e) {
			Logger2.error("QHConfig", "", e);
		}	
	}

	private static boolean silentMode	= false;
	public static boolean isSilentMode() {
		return silentMode;
	}

	public static void setSilentMode(boolean value) {
		silentMode	= value;
	}

	private static String userAgent	= "";
	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String value) {
		userAgent	= value;
	}

	private static int uploadDelayMinutes	= 0;
	public static void setUploadDelayMinutes(int minutes) {
		// Clamped to 0..180 minutes: 200 becomes 180 and -5 becomes 0.
		if( minutes > 180 ) minutes	= 180;
		if( minutes < 0 ) minutes = 0;
		uploadDelayMinutes	= minutes;
	}

	public static int getUploadDelayMinutes() {
		return uploadDelayMinutes;
	}
}
