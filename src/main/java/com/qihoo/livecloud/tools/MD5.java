/*
 * Hashes a string or a file with MD5 by passing the work to FileUtils2.
 */
package com.qihoo.livecloud.tools;

import com.dalvavex.utils.file.FileUtils2;

import java.io.File;

/**
 * MD5 摘要的十六进制小写串。
 */
public class MD5 {

    public static String encryptMD5(String content) {
        return FileUtils2.md5String(content);
    }

    /**
     * @return 文件读不出时为 null
     */
    public static String encryptMD5(File file) {
        return FileUtils2.md5File(file);
    }
}
