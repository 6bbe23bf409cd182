/*
 * Gathers device identifiers, screen metrics, build and ROM checks, and the effective channel id.
 * Most results are cached lazily in plain static fields. Identifier methods combine the IMEI,
 * ANDROID_ID and serial number, then hash them through StringUtils.hash. Some results are
 * persisted through EditorUtils so they survive restarts. getChannelId and isChannelInRange build
 * on AppConfig.getChannel, with a default id used when no channel can be found.
 */
package com.dalvavex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class DeviceInfo {

	/**
	 * product holds Build.PRODUCT lowercased, so the match is case-insensitive.
	 */
	public static boolean isM3Note(){
		return product.contains("m3note");
	}

	public static boolean isMeizuPro7Plus() {
		if(TextUtils.isEmpty(manufacturer)){
			return false;
		}
		if(TextUtils.isEmpty(model)){
			return false;
		}
		// Both names are lowercased before the exact comparison, so only that exact model string
		// matches.
		return "meizu".equals(manufacturer.toLowerCase())
				&& "pro 7 plus".equals(model.toLowerCase());
	}

	/**
	 * Checks FLAG_DEBUGGABLE on this app's own package via the shared context; any lookup failure
	 * reports false.
	 */
	public static boolean isDebuggable() {
		boolean debuggable = false;
		try {
			PackageManager pm = AppContextHolder.getContext().getPackageManager();
			ApplicationInfo appinfo = pm.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0).applicationInfo;
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return debuggable;
	}

	/**
	 * Zero means not yet measured; once set, the cached value is returned and later rotation is
	 * not picked up.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;


	/**
	 * Example 1080x1920 gives 0.5625; the same 0.5625 is returned if either dimension still reads
	 * zero.
	 */
	public static float getScreenRatio(Context context) {
		if(screenWidth == 0)
			screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		if(screenHeight == 0)
			screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		if(screenHeight != 0 && screenWidth != 0) {
			return (float)screenWidth / (float)screenHeight;
		}
		return 0.5625f;
	}


	public static int getScreenWidth(Context context) {
        if(screenWidth == 0)
		    screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		return screenWidth;
	}
	
	/**
	 * Unlike getScreenWidth, this queries the display every call and leaves the cache untouched.
	 */
	public static int getRawScreenWidth(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}
	
	public static int getScreenHeight(Context context) {
        if(screenHeight == 0)
		    screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		return screenHeight;
	}
	
	public static int getRawScreenHeight(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

	/**
	 * -1 : unknow
	 * 0  : no
	 * 1  : yes
	 */
	private static int menuKeyState = -1;
	
	/**
	 * Soft keys are assumed only when neither a permanent menu key nor a back key is reported; the
	 * answer is cached, and an exception caches "no".
	 */
	public static boolean hasSoftKeys(Context context){
    	if(menuKeyState != -1){
    		return menuKeyState == 1;
    	}
    	
        try{
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if(!hasMenuKey && !hasBackKey){
            	menuKeyState = 1;
            	return true;
            }
        }catch(Exception ex){
        }

        menuKeyState = 0;
    	return false;
    }

	/**
	 * 获取注册的imei号
	 * 
	 * @return 注册的imei
	 */
	public static String getImei(Context context) {
		// The fallback is returned when no device id is available, nothing is stored, or any step
		// throws.
		String strImei = DEFAULT_IMEI;
		try {
			// The IMEI is kept Base64-encoded under KEY_IMEI, so only the first successful call
			// queries TelephonyManager.
			String stored = (String) EditorUtils.getValue(context, KEY_IMEI, "");
			if (TextUtils.isEmpty(stored)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceID = tm.getDeviceId();
				if (!TextUtils.isEmpty(deviceID)) {
					EditorUtils.putValue(context, KEY_IMEI, Base64.encodeToString(deviceID.getBytes(), Base64.DEFAULT));
					strImei = deviceID;
				}
			} else {
				strImei = new String(Base64.decode(stored, Base64.DEFAULT));
			}
		} catch (Exception e) {
		}
		return strImei;
	}

	private static String cachedImei;

	/**
	 * Caches the hash of getImei's result; a failure caches "", which makes the next call retry.
	 */
	public static String getHashedImei(Context context) {

		if (!TextUtils.isEmpty(cachedImei)) {
			return cachedImei;
		}

		try {
			String imei = getImei(context);

			cachedImei = StringUtils.hash(imei);
		} catch (Exception ignored) {
			cachedImei = "";
		}

		return cachedImei;
	}

    private static final String DEFAULT_IMEI = "360_DEFAULT_IMEI";

    private static final String KEY_IMEI = "hot_vedio_imei0_new";

    private static String cachedAndroidId;

	/**
	 * Builds a hash of imei + androidId + serialNo once, persists it under KEY_IMEI2, and returns
	 * the stored value on later calls.
	 */
	public static String getImei2(Context context) {
		String strImei2 = (String) EditorUtils.getValue(context, KEY_IMEI2, "");

		if(!TextUtils.isEmpty(strImei2)) {

			return strImei2;

		} else {

			String imei = getImei(context);
			String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String serialNo = getSerialNo();

			strImei2 = StringUtils.hash(imei + androidId + serialNo);

			Logger2.log("getIMEI2"
					, "imei = "+imei
							+", androidId = "+androidId
							+", serialNo = "+serialNo
							+", sImei2 = "+strImei2);

			EditorUtils.putValue(context, KEY_IMEI2, strImei2);

			return strImei2;

		}

	}

	private static final String KEY_IMEI2 = "hot_vedio_imei";

    /**
     * 根据android_id和序列号生成设备的唯一标识
     */
    public static String getUniqueId(Context context) {
        if (TextUtils.isEmpty(cachedAndroidId)) {
	        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        String serialNo = getSerialNo();
	        cachedAndroidId = StringUtils.hash("lightsky" + androidId + serialNo);
        }
        return cachedAndroidId;
    }

	/**
	 * Reads "ro.serialno" through reflection on android.os.SystemProperties; any reflection
	 * failure yields "".
	 */
	private static String getSerialNo() {
		String serialNo = "";
		try {
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serialNo = (String)get.invoke(c, "ro.serialno");
		} catch (Exception ex) {

		}
		return serialNo;
	}


	/**
	 *  获取URL编码后的Model标识
	 */
public static String getUrlEncodedModel(){
    String model = null;
    try {
        model = URLEncoder.encode(Build.MODEL, "UTF-8");
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
    return model;
}
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * 获取Product信息
     */
	private static final String product = Build.PRODUCT.toLowerCase();

    /**
     * 获取model信息
     */
	private static final String model = Build.MODEL.toLowerCase();

    /**
     * 获取brand信息
     */
	private static final String brand = Build.BRAND.toLowerCase();

    /**
     * 获取manufacturer信息
     */
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    /**
     * 获取host信息
     */
    private static final String host = Build.HOST.toLowerCase();

    /**
     * 获取display信息
     */
    private static final String display = Build.DISPLAY.toLowerCase();

    /**
     * 获取fingerprint信息
     */
    private static final String fingerprint = Build.FINGERPRINT.toLowerCase();

	/**
	 * 默认渠道号
	 */
	private static final String DEFAULT_CHANNEL_ID = "10001";

    private static String channelId;

    /**
     * Lookup order: memory cache, persisted value, then AppConfig.getChannel, which is persisted
     * when non-empty. The default "10001" is returned without being cached, so later calls try
     * again.
     */
    public static String getChannelId(Context c) {
		if (!TextUtils.isEmpty(channelId)) {
			return channelId;
		}

		channelId = (String) EditorUtils.getValue(c, KEY_CHANNEL_ID, "");
		if (!TextUtils.isEmpty(channelId)) {
			return channelId;
		}

		channelId = AppConfig.getChannel(c);
		if (!TextUtils.isEmpty(channelId)) {
			EditorUtils.putValue(c, KEY_CHANNEL_ID, channelId);
			return channelId;
		}

		return DEFAULT_CHANNEL_ID;
    }
    
    private static final String KEY_CHANNEL_ID = "channel_id";

	/** 记录状态栏高度 */
	private static int statusBarHeight = 0;
	public static int getStatusBarHeight(Context context) {
		// A zero result, such as when the resource is missing, is not cached, so the lookup
		// repeats on the next call.
		if (statusBarHeight != 0)
			return statusBarHeight;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
	
	/**
	 * A null activity or window manager counts as portrait; a square screen counts as landscape
	 * because the height must strictly exceed the width.
	 */
	public static boolean isPortrait(Activity activity){
		if(activity == null)
			return true;
		
		DisplayMetrics dm = new DisplayMetrics();
    	WindowManager wmg = activity.getWindowManager();
    	if(wmg == null)
    		return true;
    	wmg.getDefaultDisplay().getMetrics(dm);
    	int width = dm.widthPixels;
    	int height = dm.heightPixels;
    	return height > width;
	}

	/**
	 * 比较系统的Flyme版本号是否不低于给定版本
	 */
	public static boolean isFlymeVersionAtLeast(String version){
		if(TextUtils.isEmpty(version)){
			return false;
		}
		// getSystemProperty can return null, which the isEmpty check treats like a missing value.
		final String sysVer = getSystemProperty("ro.build.display.id","");
		if(TextUtils.isEmpty(sysVer)){
			return false;
		}

		if(!sysVer.contains("flyme") && !sysVer.toLowerCase().contains("flyme")){
			return false;
		}

		final String curVerStr = sysVer.toLowerCase();
		final String cmpVerStr = version.toLowerCase();
		// This is a plain string comparison of the whole lowercased display id; for example "flyme
		// 6.1.0" against "flyme 6" gives true.
		return curVerStr.compareTo(cmpVerStr)>=0;
	}

	/**
	 * Calls SystemProperties.get(name, default) reflectively; the default comes back when the
	 * property is unset, and null on a reflection failure.
	 */
	private static String getSystemProperty(String propName,String defaultValue)
	{
		String value = defaultValue;
		try {
			Class props = Class.forName("android.os.SystemProperties");
			value = (String)props.getMethod("get",new Class[] { String.class ,String.class}).invoke(props, new Object[]{ propName, defaultValue});
		} catch (ClassNotFoundException e) {
			value = null;
		} catch (NoSuchMethodException e) {
			value = null;
		} catch (IllegalAccessException e) {
			value = null;
		} catch (IllegalArgumentException e) {
			value = null;
		} catch (InvocationTargetException e) {
			value = null;
		}
		return value;
	}

	private static boolean channelInRange = false;
	private static boolean channelChecked = false;

	/**
	 * The result is cached only after a successful parse; a non-numeric id returns false uncached.
	 * Example "50050" parses to a value inside 50000–50100, both ends inclusive, so the result is
	 * true.
	 */
	public static boolean isChannelInRange(Context c) {

		if (channelChecked) {
			return channelInRange;
		}

		String strChannelId = getChannelId(c);

		try {
			int channelId = Integer.parseInt(strChannelId);
			channelInRange = channelId >= 50000 && channelId <= 50100;
			channelChecked = true;

			return channelInRange;

		} catch (Exception ignored) {
			return false;
		}

	}

}
