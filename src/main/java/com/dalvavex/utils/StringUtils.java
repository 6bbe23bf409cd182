package com.dalvavex.utils;

import com.dalvavex.utils.file.FileUtils2;

public class StringUtils {

    /**
     * Lower-case hex MD5 of the string.
     */
    public static String hash(String str) {
        return FileUtils2.md5String(str);
    }
}
