/*
 * Saves and loads one JSON object in a fixed file under the app's files directory. Both methods
 * are static synchronized, so within this process a read never overlaps a write. read returns null
 * for a missing, unreadable or invalid file; write ignores null and logs failures.
 */
package com.dalvavex.video.datamanager.category;

import com.dalvavex.utils.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 频道接口的原始响应, 存在应用 files 目录下的一个文件里
 */
public class CategoryCache {
    private static final String FILE_NAME = "category_cache.json";

    private static File getFile() {
        return new File(AppContextHolder.getContext().getFilesDir(), FILE_NAME);
    }

    /**
     * @return 上次保存的响应, 没有或读取失败时为 null
     */
    public static synchronized JSONObject read() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks into memory, then decodes all the bytes as UTF-8 at once, so
            // multi-byte characters split across chunks stay intact.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    public static synchronized void write(JSONObject json) {
        if (json == null) {
            return;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the old file first; a failure mid-write leaves partial
            // text, which read then fails to parse and returns null.
            out = new FileOutputStream(getFile());
            out.write(json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignore) {
            }
        }
    }
}
