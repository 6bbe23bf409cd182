/*
 * Downloads a response body into a file and reports progress to a FileDownloadListener. onResponse
 * either recreates the file at filePath and streams the whole body into it, or, when
 * setResumeOffset gave a positive offset and the server answered 206, hands off to writeResumed,
 * which writes from that offset into the existing file. Both paths throttle progress through
 * updateProgress, which notifies on the main thread, and both end in deliverSuccess or
 * deliverError. setFilePath must be called before the response arrives, since both paths open
 * filePath.
 */
package com.dalvavex.video.base.network.request;

import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpError;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载
 *
 */
public class FileDownloadRequest extends BaseRequest<File> {
    /**
     * RandomAccessFile mode "rwd": read-write, with each content update written synchronously to
     * the storage device.
     */
    private static final String ACCESS_MODE = "rwd";
    private String filePath;
    /**
     * Highest percentage already reported, shared by both write paths; updateProgress notifies
     * only above it.
     */
    private int lastPercent = 0;
    private FileDownloadListener listener;
    private long resumeOffset = 0;

    public FileDownloadRequest(String url,
                               Object requestTag, FileDownloadListener responseListener) {
        this(0, url, requestTag, responseListener);
        this.listener = responseListener;
    }

    public FileDownloadRequest(int method, String url,
                               Object requestTag, FileDownloadListener responseListener) {
        super(method, url, requestTag, responseListener);
        listener = responseListener;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setResumeOffset(long offset) {
        resumeOffset = offset;
        // Only a positive offset sends the Range header asking for bytes from that offset onward,
        // so offset 1024 gives "bytes=1024-"; 0 or less downloads the whole file.
        if (offset > 0) {
            addHeader("RANGE", "bytes=" + offset + "-");
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response == null || !response.isSuccessful()) {
            deliverError(call, new HttpError("", -500001)); // 服务端返回异常
            return;
        }

        // With an offset and a partial-content answer, the body is written at that position in the
        // existing file; otherwise the file is recreated.
        if (resumeOffset > 0 && response.code() == 206) {
            writeResumed(call, response);
        } else {
            InputStream is = null;
            OutputStream os = null;
            try {
                // createFile deletes any existing file, and the FileOutputStream below then
                // creates it empty, so earlier contents are lost.
                File file = createFile(filePath);
                ResponseBody body = response.body();
                is = body.byteStream();
                os = new FileOutputStream(file);

                byte[] buf = new byte[4096];
                int read = 0;
                int sum = 0;

                while ((read = is.read(buf)) != -1) {
                    os.write(buf, 0, read);
                    sum += read;

                    updateProgress(call, sum, body.contentLength(), false);
                }
                os.flush();
                updateProgress(call, sum, body.contentLength(), true); // 最后一次进度通知
                deliverSuccess(call, file);
            } catch (Exception e) {
                deliverError(call, new HttpError("IO错误", resolveErrorCode(response, -500002))); // 数据流异常
            } finally {
                closeQuietly(is);
                closeQuietly(os);
            }
        }
    }

    public void writeResumed(Call call, Response response) {
        if (response == null || !response.isSuccessful()) {
            deliverError(call, new HttpError("", -500001)); // 服务端返回异常
            return;
        }

        InputStream is = null;
        RandomAccessFile os = null;
        try {
            os = new RandomAccessFile(filePath, ACCESS_MODE);
            // Seeking to the offset keeps the first resumeOffset bytes already on disk and writes
            // from there onward.
            os.seek(resumeOffset);

            ResponseBody body = response.body();
            is = body.byteStream();

            byte buf[] = new byte[4096];
            int sum = 0;
            int read = 0;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
                sum += read;

                // Progress is shifted by the offset so it reflects the whole file: with offset 500
                // and a 500-byte body, 250 bytes read reports 750 of 1000, which is 75%.
                updateProgress(call, sum + resumeOffset, body.contentLength() + resumeOffset, false);
            }
            updateProgress(call, sum, body.contentLength(), true);
            deliverSuccess(call, null);
        } catch (Exception e) {
            deliverError(call, new HttpError("IO错误", resolveErrorCode(response, -500002))); // 数据流异常
        } finally {
            closeQuietly(is);
            if (os != null) {
                closeAndLog(os);
            }
        }
    }

    private void closeAndLog(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void updateProgress(final Call call, final long sum, final long total, final boolean last) {
        if (sum == 0 || total == 0) {
            return;
        }

        // Integer percentage behind a rising filter. For total 1000, sum 5 gives 0% and, as the
        // first report, notifies and sets lastPercent to 1; sum 15 gives 1%, not above 1, so it is
        // dropped; sum 20 gives 2% and notifies. An unknown length of -1 gives negative
        // percentages and no reports, and the final last=true call passes through the same filter.
        int currentPercent = (int)(sum * 100 / total);
        if (currentPercent == 0 && lastPercent == 0) {
            lastPercent = 1;
        } else if (currentPercent > lastPercent) {
            lastPercent = currentPercent;
        } else {
            return;
        }

        notifyProgress(call, sum, total, last);
    }

    protected void notifyProgress(final Call call, final long sum, final long total, final boolean last) {
        if (listener == null) {
            return;
        }

        // The listener runs on the main thread, and the cancel check happens there at delivery
        // time, so progress queued before a cancel is dropped.
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) { // 若下载过程中用户取消了下载，则不通知进度了
                    listener.onProgress(sum, total, last);
                }
            }
        });
    }

    protected File createFile(String path) {
        File file = new File(path);

        if (file.exists()) {
            file.delete();
            return file;
        }

        File dir = file.getParentFile();
        if (dir.exists() || dir.mkdirs()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // ignore
            }
        }

        return file;
    }

    protected void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
