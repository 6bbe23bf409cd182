/*
 * Reads build flags and the distribution channel. Flag getters look up keys in a properties asset
 * named "conf", which is loaded once on first use and shared by every later lookup. They compare
 * the value case-insensitively against a fixed token. getChannel prefers a channel read from the
 * installed APK by ApkChannelReader. It strips known prefixes, saves any invitation code found in
 * the channel to SharedPrefs, and falls back to the "cid" config key if no usable numeric channel
 * remains. The result is cached for later calls.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.dalvavex.utils.apk.ApkChannelReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

	private static boolean debugOverride = false;

	/**
	 * The override wins when set; otherwise a missing "l" key reads as "" and yields false.
	 */
	public static boolean isDebug(Context context) {
		if (debugOverride) {
			return debugOverride;
		} else {
			String debug = readConfig(context, "l");
			return "t".equalsIgnoreCase(debug);
		}
	}

	/**
	 * 是否为测试数据
	 */
	public static boolean isTestServer(Context context) {
		final String test = readConfig(context, "server");
		return "t".equalsIgnoreCase(test);
	}

	/**
	 * 判断是否为Beta版本
	 */
	public static boolean isBetaVersion(Context context) {
		final String ver = readConfig(context, "ver");
		return "beta".equalsIgnoreCase(ver);
	}

	public static String getBuildId(Context context) {
		return readConfig(context, "build_id");
	}

	public static String getSvnRevision(Context context) {
		return readConfig(context, "svn");
	}

	/**
	 * Volatile so that the double-checked lock in readConfig never hands another thread a
	 * half-built Properties object.
	 */
	private static volatile Properties properties;

	private static String readConfig(Context context, String key) {
		if(properties == null){
			synchronized(AppConfig.class){
				if(properties == null){
					// Loaded once per process; if the asset cannot be read, an empty Properties is
					// cached and every key then returns "" until restart.
					properties = loadProperties(context, "conf");
				}
			}
		}
		// The "" default means callers never receive null, so the equalsIgnoreCase checks and
		// TextUtils.isEmpty tests are enough.
		return properties.getProperty(key, "");
	}

	private static Properties loadProperties(Context context, String file) {
		Properties props = new Properties();
		InputStream stream = null;

		try {
			stream = context.getResources().getAssets().open(file);
			props.load(stream);
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ignored) {
			}
		}
		return props;
	}

	/**
	 * "-1" marks that no channel has been computed yet; any other value is returned as-is.
	 */
	private static String cachedChannel = "-1";

	/**
	 * 获取渠道号
	 */
	public static String getChannel(Context context) {
		if (!"-1".equals(cachedChannel)) {
			return cachedChannel;
		}

		String channel = null;

		try {
			channel = ApkChannelReader.readChannel(context.getPackageCodePath());
			// An all-digit channel is taken unchanged and skips the prefix and invitation-code
			// handling.
			if (channel != null && channel.matches("\\d+")) {
			} else {
				if (channel != null && channel.startsWith("err")) {
					channel = null;
				}
				// Both prefix checks run in turn on the same value, so "qch_np_505" becomes "505"
				// after the first strip.
				if (channel != null && channel.startsWith("qch_np_")) {
					channel = channel.substring("qch_np_".length());
				}
				if (channel != null && channel.startsWith("qch_")) {
					channel = channel.substring("qch_".length());
				}
				// 渠道号格式1：505_hb_invitation_code， 505代表渠道号，invitation_code代表邀请码
				if (!TextUtils.isEmpty(channel)) {
					final String flag = "_hb";
					// Example "505_hb_abc": index is 3, code is "hb_abc", split gives
					// ["hb","abc"], "abc" is saved as the invitation code and the channel becomes
					// "505".
					final int index = channel.indexOf(flag);
					if (index >= 0) {
						final String code = channel.substring(index + 1, channel.length());
						if (!TextUtils.isEmpty(code)) {
							final String[] values = code.split("_");
							// values[0] = hb， values[1] = invitation_code
							if (values.length >= 2 && "hb".equals(values[0])) {
								final String invitationCode = values[1];
								if (!TextUtils.isEmpty(invitationCode))
								SharedPrefs.putString("invitation_code", invitationCode);
							}
						}
						channel = channel.substring(0, index);
					}
					// A leftover non-numeric channel throws into the catch below, which nulls it
					// and forces the "cid" fallback.
					if (channel != null && !channel.matches("\\d+")) {
						throw new AndroidRuntimeException("无效的渠道号");
					}
				}
			}
		} catch (Throwable ignored) {
			channel = null;
		}

		if (TextUtils.isEmpty(channel)) {
			channel = readConfig(context, "cid");
		}

		// Embedded NUL characters are removed from whichever source supplied the channel.
		if (!TextUtils.isEmpty(channel) && channel.contains("\0")) {
			channel = channel.replace("\0", "");
		}

		// Cached even when empty, so the APK is read at most once per non-"-1" result.
		cachedChannel = channel;
		return channel;
	}

}
