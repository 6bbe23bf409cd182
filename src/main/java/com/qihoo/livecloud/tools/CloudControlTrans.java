/*
 * Turns the "common" section of the config JSON into a set of integer switches with fixed
 * defaults. fromJsonString starts from the defaults and returns them unchanged for empty input,
 * invalid JSON, a missing "common" object, or common.enable equal to 0. Otherwise it copies each
 * recognised key onto its field and counts unknown keys. getVarCount counts '=' signs in toString
 * so the log can compare the number of fields with the number of matched keys.
 */
package com.qihoo.livecloud.tools;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlTrans {
    static final String TAG = "NewCloudControl";
    /**
     * Set from the key "use_dns_cache".
     */
    public int dns_cache_enable = 1; //是否开启dns cache,0 关闭，1开启
    /**
     * The default is in milliseconds; the "dns_cache_timeout" key is copied as given, with no unit
     * conversion.
     */
    public int dns_cache_seconds = 300  * 1000; //dns cache失效时间，5min
    public int time_adjust_threshold = 200; // ip和看播时间差别阈值，超过需要调整，单位ms
    public int no_stats_upload = 0; // 0:默认上传 1:不上传统计 2:不统计
    public int upload_dump = 0; // 0:默认不上传 1:上传
    public int write_file_log = 0; // 0:默认不写 1:写文件
    public int enable = 1;//是否接收配置文件 0:不接收 默认接收

    public static CloudControlTrans fromJsonString(final String json) {
        CloudControlTrans ccTrans = new CloudControlTrans();

        // Null or empty input returns an object holding only defaults.
        if (TextUtils.isEmpty(json)) {
            return ccTrans;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONObject commonJson = jsonObj.optJSONObject("common");
            if (commonJson != null) {
                //enable变量最优先
                if (commonJson.has("enable")) {
                    // This check runs before any other key is applied, so the returned object
                    // holds every default, including enable = 1.
                    if (commonJson.getInt("enable") == 0) {
                        Logger.i(TAG, "CloudControlTrans enable = 0 return " + ccTrans.toString());

                        return ccTrans; //不需要接收配置文件
                    }
                }

                int allObjCount = 0;
                int mismatchObjCount = 0;
                int matchObjCount = 0;

                // Keys are visited in JSONObject order; config names differ from field names for
                // use_dns_cache and dns_cache_timeout.
                Iterator it = commonJson.keys();
                while (it.hasNext()) {
                    allObjCount++;

                    String var = (String) it.next();
                    if (var.equals("use_dns_cache")) {
                        // getInt throws for a non-numeric value; the catch below then keeps fields
                        // set by earlier keys and skips the remaining ones.
                        ccTrans.dns_cache_enable = commonJson.getInt(var);
                        matchObjCount++;
                    } else if (var.equals("dns_cache_timeout")) {
                        ccTrans.dns_cache_seconds = commonJson.getInt(var);
                        matchObjCount++;
                    } else if (var.equals("time_adjust_threshold")) {
                        ccTrans.time_adjust_threshold = commonJson.getInt(var);
                        matchObjCount++;
                    } else if (var.equals("no_stats_upload")) {
                        ccTrans.no_stats_upload = commonJson.getInt(var);
                        matchObjCount++;
                    } else if (var.equals("upload_dump")) {
                        ccTrans.upload_dump = commonJson.getInt(var);
                        matchObjCount++;
                    } else if (var.equals("write_file_log")) {
                        ccTrans.write_file_log = commonJson.getInt(var);
                        matchObjCount++;
                    } else if (var.equals("enable")) {
                        ccTrans.enable = commonJson.getInt(var);
                        matchObjCount++;
                    } else {
                        //无法识别的变量
                        mismatchObjCount++;
                        Logger.v(TAG, "not match key =  " + var);
                    }
                }

                // The counts only feed this log line; with seven fields getVarCount reports 7
                // whatever the input.
                Logger.v(TAG, "comm json all obj count " + allObjCount + " var count " + ccTrans.getVarCount() + " match count " + matchObjCount + " not match count " + mismatchObjCount);
                Logger.v(TAG, ccTrans.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ccTrans;
    }

    @Override
    public String toString() {
        return "CloudControlTrans{" +
                "dns_cache_enable=" + dns_cache_enable +
                ", dns_cache_seconds=" + dns_cache_seconds +
                ", time_adjust_threshold=" + time_adjust_threshold +
                ", no_stats_upload=" + no_stats_upload +
                ", upload_dump=" + upload_dump +
                ", write_file_log=" + write_file_log +
                ", enable=" + enable +
                '}';
    }

    /**
     * Every field is an int, so each '=' in toString marks one field; adding a field to toString
     * raises the count.
     */
    public int getVarCount() {
        int varCount = 0;

        try {
            String var = toString();
            //统计多少个"="
            Pattern p = Pattern.compile("=");
            Matcher m = p.matcher(var);
            while (m.find()) {
                varCount++;
            }
        } catch (Throwable e) {
        }

        return varCount;
    }

}
