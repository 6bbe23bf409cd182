/*
 * Reads device identifiers and derives one combined id. getIMEI2 joins the IMEI (or a fixed
 * fallback), ANDROID_ID and the ro.serialno property, hashes them with MD5 and caches the result
 * in a static field for the rest of the process. getIMSI and getDeviceSerial return raw values,
 * and "" when the lookup throws.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceIDUtils {
    private static final String TAG = "DeviceIDUtils";

    private static String sImei2 = "";
    private static String sImei = "";

    private static final String DEFAULT_IMEI = "VENDOR_DEFAULT_IMEI";

    public static String getIMEI2(Context context) {
        if (!TextUtils.isEmpty(sImei2)) {
            Logger.d(TAG, "m2 = " + sImei2);
            return sImei2;
        }

        String iei = getIMEI(context);
        String aid = Settings.System.getString(
                context.getContentResolver(), Settings.System.ANDROID_ID);
        String sno = getDeviceSerial();
        // String concatenation turns a null part into the text "null", so a missing ANDROID_ID
        // still yields a hash, just a different one.
        sImei2 = MD5.encryptMD5("" + iei + aid + sno);
        Logger.iif(LogEntry.logGetTransportId(), TAG, "iei = " + iei + ", aid = " + aid + ", sno = " + sno + ", m2 = " + sImei2);

        return sImei2;
    }

    @SuppressWarnings("deprecation")
    private static String getIMEI(Context context) {
        try {
            // Only a non-empty device id is cached; the fallback is not, so each call queries
            // again.
            if (!TextUtils.isEmpty(sImei)) {
                return sImei;
            }

            TelephonyManager tm =
                    (TelephonyManager) context.getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
            // Throws without the phone-state permission; the catch returns the fallback id.
            sImei = tm.getDeviceId();
            if (TextUtils.isEmpty(sImei)) {
                return DEFAULT_IMEI;
            }

            return sImei;
        } catch (Throwable e) {
            return DEFAULT_IMEI;
        }
    }

    public static String getIMSI(Context context){
        try{
            TelephonyManager tm =
                    (TelephonyManager) context.getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
            // The subscriber id can itself be null; only exceptions map to "".
            return  tm.getSubscriberId();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getDeviceSerial() {
        String serial = "";
        try {
                // SystemProperties is read by reflection; any failure leaves serial as "".
                Class<?> c =Class.forName("android.os.SystemProperties");
                Method get =c.getMethod("get", String.class);
                serial = (String)get.invoke(c, "ro.serialno");
          } catch (Exception ignored) {}
        return serial;
    }

}
