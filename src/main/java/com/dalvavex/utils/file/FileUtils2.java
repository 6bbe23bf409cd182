/*
 * Static helpers for files, text, HTTP and APK checks, with no mutable state beyond two constants.
 * deleteRecursively walks a directory tree with an explicit stack. downloadFile and requestUrl
 * issue plain GET requests that stream either into a file or into memory. verifyApkSignature
 * chains getApkSignatureInfo, md5String, md5File and bytesToHex to compare an archive against
 * expected digests, and closeQuietly is the shared cleanup step in each finally block.
 */
package com.dalvavex.utils.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvavex.storager.MultiprocessSharedPreferences;
import com.dalvavex.utils.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileUtils2 {

    private static final String TAG = "Utils";

    /**
     * Store name that getCriticalServicePrefs passes to MultiprocessSharedPreferences.
     */
    private static final String CONFIG_NAME = "critical_service_config";

    /**
     * Returns true when root is gone afterwards or was already absent. The first failed delete
     * stops the walk and returns false, leaving the rest of the tree in place.
     */
    public static boolean deleteRecursively(File root, FileFilter filter) {
        if (!root.exists()) {
            return true;
        }

        if (root.isDirectory()) {
            // Used as a stack: the top directory stays on it until a listing finds it empty, so
            // each directory is deleted only after its children. For root/a/x.txt: root lists a
            // and pushes it, a deletes x.txt, a then lists empty and is deleted and popped, and
            // finally root lists empty and is deleted.
            LinkedList<File> queue = new LinkedList<File>();
            queue.addLast(root);

            while (!queue.isEmpty()) {
                File parent = queue.getLast();
                // Only children the filter accepts are listed, deleted or descended into.
                File[] files = parent.listFiles(filter);

                if (files == null || files.length == 0) {
                    // 若文件描述为null || 文件描述符为空，删除自身并将自身从队列中删除
                    boolean ret = parent.delete();
                    queue.removeLast();
                    Logger2.debug(TAG, "deleted.succeed = " + ret + ", file = " + parent);
                    if (!ret) {
                        return false;
                    }
                    continue;
                }

                for (File child : files) {
                    if (child.isDirectory()) {
                        queue.addLast(child);
                    } else {
                        boolean ret = child.delete();
                        Logger2.debug(TAG, "deleted.succeed = " + ret + ", file = " + child);
                        if (!ret) {
                            return false;
                        }
                    }
                }
            }
        }
        return !root.exists();
    }

    /**
     * delim is a regular expression handed to String.split, so trailing empty pieces are dropped.
     * A null or empty path gives an empty list, not null.
     */
    public static List<String> splitToList(String path, String delim) {
        ArrayList<String> retList = new ArrayList<String>();

        if (!TextUtils.isEmpty(path)) {
            Collections.addAll(retList, path.split(delim));
        }

        return retList;
    }

    /**
     * Returns true only after an HTTP 200 body has been written in full to destFile. A malformed
     * URL, any other status or any IOException gives false, and both timeouts are in milliseconds.
     */
    public static boolean downloadFile(String url, int connTimeoutMs, int readTimeoutMs,
                                       File destFile) {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        URL urlResource = null;
        try {
            urlResource = new URL(url);
        } catch (MalformedURLException e) {
            Logger2.debug(TAG, "download", e);
        }

        if (urlResource != null) {
            try {
                conn = (HttpURLConnection) urlResource.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(connTimeoutMs);
                conn.setReadTimeout(readTimeoutMs);

                int response = conn.getResponseCode();
                if (HttpURLConnection.HTTP_OK == response) {
                    bis = new BufferedInputStream(conn.getInputStream());

                    // create file
                    File parentFile = destFile.getParentFile();
                    // Missing parent directories are created so the FileOutputStream can open. The
                    // mkdirs result is not checked; a failure shows up as an IOException when the
                    // stream is opened.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(destFile));

                    // start download
                    byte buf[] = new byte[8192];
                    int len = 0;
                    while ((len = bis.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }

                    // Flushed before the length check so buffered bytes are in the file when
                    // destFile.length() is read.
                    bos.flush();
                    // A negative content length means the server declared none, so the file
                    // existing is enough. Otherwise the sizes must match: 1000 declared and 1000
                    // written gives true.
                    return destFile.exists()
                            && (conn.getContentLength() < 0
                            || destFile.length() == conn.getContentLength());
                }
            } catch (IOException e) {
                Logger2.error(TAG, "download", e);
            } finally {
                // Also runs on the success return, releasing both streams and the connection.
                closeQuietly(bis);
                closeQuietly(bos);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return false;
    }

    /**
     * Creates the directory and its parents if missing; true when it exists afterwards.
     */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureDirectory(String path) {
        return makeDirs(path);
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed; other exceptions
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Puts delim only between items, so ["a", "b", "c"] with "/" gives "a/b/c". A null or empty
     * list gives "".
     */
    public static String join(List<String> pathList, String delim) {
        StringBuilder result = new StringBuilder();
        if (pathList != null && !pathList.isEmpty()) {
            result.append(pathList.get(0));
            for (int i = 1; i < pathList.size(); i++) {
                result.append(delim).append(pathList.get(i));
            }
        }
        return result.toString();
    }

    /**
     * 获取apk签名信息
     */
    public static Pair<String, String> getApkSignatureInfo(Context context, File file) {
        // 签名的MD5
        String md5Sign = null;
        // Returns (signature digest, package name), or null when the file is missing or the
        // archive yields no signatures. Only the first signature is used.
        String packageName = null;
        if (file.exists()) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (pkgInfo != null && pkgInfo.signatures != null
                    && pkgInfo.signatures.length > 0) {
                // The digest covers the text of Arrays.toString of the signature bytes, not the
                // raw bytes. For example, bytes {1, -2} are hashed as the string "[1, -2]", so
                // expected values must be produced the same way.
                md5Sign = md5String(Arrays.toString(pkgInfo.signatures[0].toByteArray()));
                if (!TextUtils.isEmpty(md5Sign)) {
                    md5Sign = md5Sign.toLowerCase();
                }
                packageName = pkgInfo.applicationInfo.packageName;
                return new Pair<String, String>(md5Sign, packageName);
            }
        }
        return null;
    }

    /**
     * 验证apk签名
     */
    public static boolean verifyApkSignature(Context context, File file, String expectedMd5Sum,
                                             String expectedSignatureMd5) {
        // Passes only when a non-empty expectedSignatureMd5 equals the signature digest and
        // expectedMd5Sum equals the whole file's MD5, both ignoring case. The file is hashed only
        // after the signature matches.
        Pair<String, String> apkInfo = getApkSignatureInfo(context, file);
        boolean verifyOk = false;
        if (apkInfo != null) {
            String md5Sign = apkInfo.first;
            if (!TextUtils.isEmpty(expectedSignatureMd5)
                    && expectedSignatureMd5.equalsIgnoreCase(md5Sign)) {
                verifyOk = true;
            }
            if (verifyOk) {
                // md5File returns null on failure, which equalsIgnoreCase treats as a mismatch.
                verifyOk = expectedMd5Sum.equalsIgnoreCase(md5File(file));
            }
        }
        return verifyOk;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, or null
     * if MD5 is unavailable.
     */
    public static String md5String(String str) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        return bytesToHex(hash);
    }

    /**
     * 获取文件的MD5值
     */
    public static String md5File(File file) {
        // Streams the file in 8 KB chunks so it is never held whole in memory. Any exception,
        // including a missing file, yields null, and the stream is closed either way.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;

            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            return bytesToHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Maps each byte to two lowercase hex digits, so the output is twice the input length. Null
     * gives null and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes != null) {
            StringBuilder hexString = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF reads the byte as unsigned, so -1 becomes ff rather than
                // ffffffff.
                String hex = Integer.toHexString(0xFF & b);
                // Single-digit values get a leading zero, so 10 becomes 0a.
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            return hexString.toString();
        }

        return null;
    }

    /**
     * Never returns null: a malformed URL gives a fresh HttpResponse2 with no fields set, and any
     * failure returns whatever was filled in so far. The status and headers are recorded for every
     * status; the body is recorded only for 200.
     */
    public static HttpResponse2 requestUrl(String url, int connTimeoutMs, int readTimeoutMs,
                                           Map<String, String> headers) {
        HttpResponse2 response = new HttpResponse2();

        final long startMillis = SystemClock.elapsedRealtime();
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;

        URL urlResource = null;
        try {
            urlResource = new URL(url);
        } catch (MalformedURLException e) {
        }

        if (urlResource != null) {
            try {
                conn = (HttpURLConnection) urlResource.openConnection();
                conn.setRequestMethod("GET");

                // Request headers and timeouts must be set before getResponseCode, which opens the
                // connection.
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        conn.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                conn.setConnectTimeout(connTimeoutMs);
                conn.setReadTimeout(readTimeoutMs);

                int responseCode = conn.getResponseCode();
                response.responseCode = responseCode;

                Map<String, String> respHeaders = new HashMap<String, String>();
                // Multi-valued headers are joined with ";", so two values a and b become "a;b".
                // The status line appears under a null key, which HashMap accepts.
                for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                    List<String> valueList = entry.getValue();
                    StringBuilder values = new StringBuilder();
                    values.append(valueList.get(0));
                    for (int i = 1; i < valueList.size(); i++) {
                        values.append(";").append(valueList.get(i));
                    }
                    respHeaders.put(entry.getKey(), values.toString());
                }
                response.headers = respHeaders;

                if (HttpURLConnection.HTTP_OK == responseCode) {
                    bis = new BufferedInputStream(conn.getInputStream());
                    baos = new ByteArrayOutputStream();

                    // start download
                    byte buf[] = new byte[8192];
                    int len = 0;

                    while ((len = bis.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }

                    baos.flush();
                    response.body = baos.toByteArray();
                }
            } catch (Throwable e) {
                // The finally block still runs after this return and sets elapsedMs on the same
                // object, so the caller sees the duration even on failure.
                return response;
            } finally {
                closeQuietly(bis);
                closeQuietly(baos);

                if (conn != null) {
                    conn.disconnect();
                }

                response.elapsedMs = SystemClock.elapsedRealtime() - startMillis;
            }
        }

        return response;
    }

    /**
     * Each call goes through MultiprocessSharedPreferences with the fixed store name and private
     * mode.
     */
    public static SharedPreferences getCriticalServicePrefs(Context context) {
        return MultiprocessSharedPreferences.getSharedPreferences(context, CONFIG_NAME, android.content.Context.MODE_PRIVATE);
    }
}
