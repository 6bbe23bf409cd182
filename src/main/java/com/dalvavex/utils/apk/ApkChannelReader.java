package com.dalvavex.utils.apk;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel that packaging writes into the APK's zip comment.
 */
public class ApkChannelReader {

    /**
     * @return the comment, trimmed, or null when the APK has none
     */
    public static String readChannel(String apkPath) throws IOException {
        ZipFile zip = new ZipFile(apkPath);
        try {
            String comment = zip.getComment();
            return comment == null ? null : comment.trim();
        } finally {
            zip.close();
        }
    }
}
