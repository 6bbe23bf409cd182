/*
 * Builds an SDK settings object from the JSON asset sdk_user_key.json. loadConfig reads the asset
 * as text, then parseConfig tokenizes it and fills the inherited fields from three sections: the
 * app id and key, five ad space ids, and a set of boolean switches. A config is returned only when
 * the text is non-empty and all three sections parse; otherwise callers get null.
 */
package com.dalvavex.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.video.VideoSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 获取sdk参数信息
public class SdkConfigLoader extends VideoSetting {

    /**
     * asset文件读取
     *
     * @param context Context
     * @param file    String
     * @return String
     */
    public static String readAsset(Context context, String file) {
        InputStream is;
        // Starts empty and is reset to empty on IOException, so a missing or unreadable asset
        // gives an empty string rather than an exception.
        String s = "";
        try {
            is = context.getAssets().open(file);
            // The buffer is sized from available() and filled in one read call;
            // ByteArrayOutputStream.toString() then converts the bytes using the platform default
            // charset.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(buffer, 0, lenght);
            s = stream.toString();
        } catch (IOException e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }


    /**
     * 加载配置文件
     *
     * @param context Context
     * @return SdkConfigLoader
     */
    public static SdkConfigLoader loadConfig(Context context) {
        String configJson = readAsset(context, "sdk_user_key.json");
        // Empty text, including the read-failure case, means there is no config.
        if (TextUtils.isEmpty(configJson)) {
            return null;
        }
        SdkConfigLoader config = new SdkConfigLoader();
        if (parseConfig(configJson, config)) {
            return config;
        }
        return null;
    }


    /**
     * 解析各个字段
     *
     * @param obj JSONObject
     * @return Boolean
     */
    private static boolean parseSdkUser(SdkConfigLoader config, JSONObject obj) {
        if (obj == null) {
            return false;
        }

        try {
            // getJSONObject and getString throw JSONException when a key is missing or has the
            // wrong type. The catch below turns that into false, but values assigned before the
            // failing key stay set on config.
            JSONObject cardObj = obj.getJSONObject("sdk_user");
            if (cardObj == null) {
                return false;
            }
            config.mAppid = cardObj
                    .getString("appid");
            config.mSeckey = cardObj
                    .getString("seckey");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static boolean parseAdSpaces(SdkConfigLoader config, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        try {

                JSONObject cardObj = obj.getJSONObject("ad_spaceid");
                if (cardObj == null) return false;
                // The five keys fill slots 0 to 4 of AdSpaceId in this fixed order, and the key
                // strings must match the asset exactly.
                config.AdSpaceId[0] = cardObj
                        .getString("vedeolist");
                config.AdSpaceId[1] = cardObj
                        .getString("beforplay");
                config.AdSpaceId[2] = cardObj
                        .getString("afterplay");
                config.AdSpaceId[3] = cardObj
                        .getString("detailimg");
                config.AdSpaceId[4] = cardObj
                        .getString("detaillist");
                return true;


        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean parseEnables(SdkConfigLoader config, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        try{
        JSONObject cardObj = obj.getJSONObject("enables");
        if (cardObj == null) return false;
        // All seven switches are required booleans; a missing one stops parsing and leaves the
        // later fields at their previous values.
        config.UseNbPlayer = cardObj
                .getBoolean("usesdkplay");
        config.Debugmodel = cardObj
                .getBoolean("debugmodel");
        config.UseShareLayout = cardObj
                .getBoolean("useshareui");
        config.UseLogCatLog = cardObj
                .getBoolean("uselogcat");
        config.UseFileLog = cardObj
                .getBoolean("usefilelog");
        config.mListplay = cardObj.getBoolean("listplay");
            config.mshowComment = cardObj.getBoolean("showcomment");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

            return true;
    }

    private static boolean parseConfig(String configJson, SdkConfigLoader config) {
        if (TextUtils.isEmpty(configJson)) {
            return false;
        }
        JSONTokener jsonTokener = new JSONTokener(configJson);
        try {
            // The top-level value must be a JSON object; a null result counts as failure.
            JSONObject obj = (JSONObject) jsonTokener.nextValue();
            if (obj == null) return false;
            // Each section is parsed into its own variable before the && so that all three always
            // run. A failure in one still lets the others fill their fields, but the combined
            // result is false.
            boolean daiban = parseSdkUser(config, obj);
            boolean ambInfo = parseAdSpaces(config, obj);

            boolean enables = parseEnables(config, obj);

            return daiban && ambInfo && enables;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }


}
