/*
 * Creates a missing directory and its parents; the result of mkdirs is not checked.
 */
package com.qihoo.livecloud.utils;

import java.io.File;

public class FileUtils {

    /**
     * 目录不存在时创建，含上级目录。
     */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
