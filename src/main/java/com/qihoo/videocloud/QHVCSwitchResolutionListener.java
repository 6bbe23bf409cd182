/*
 * Receives the stages of a resolution switch, ending in success or error.
 */
package com.qihoo.videocloud;

/**
 * 切换码率的过程回调。
 */
public interface QHVCSwitchResolutionListener {
    void onPrepare();

    void onStart();

    void onSuccess(int index, String url);

    void onError(int errorCode, String errorMsg);
}
