package com.dalvavex.video.share;

/**
 * The outcome of one share.
 */
public interface ShareCallback {
    void onShareCancel();

    void onShareSuccess();

    void onShareFailure();
}
