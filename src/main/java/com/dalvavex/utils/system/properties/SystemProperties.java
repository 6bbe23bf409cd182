/*
 * Reads an Android system property by reflection on the platform's hidden class; any lookup or
 * invocation failure returns the caller's default instead.
 */
package com.dalvavex.utils.system.properties;

/**
 * Reads a system property through the hidden android.os.SystemProperties.
 */
public class SystemProperties {

    public static String get(String key, String defaultValue) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
