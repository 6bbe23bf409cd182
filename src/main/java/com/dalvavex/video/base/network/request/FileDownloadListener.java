/*
 * Listener for a download that resolves to a File, with extra progress callbacks.
 */
package com.dalvavex.video.base.network.request;

import com.dalvavex.video.base.network.ResponseListener;

import java.io.File;

/**
 * 文件下载回调, 另有进度通知
 */
public abstract class FileDownloadListener extends ResponseListener<File> {
    public abstract void onProgress(long sum, long total, boolean last);
}
