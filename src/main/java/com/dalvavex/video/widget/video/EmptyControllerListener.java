/*
 * No-op implementation of VideoController.PlayCallBack. Every void callback has an empty body, so
 * it can be passed wherever a callback is required, and a subclass overrides only the methods it
 * needs.
 */
package com.dalvavex.video.widget.video;

import com.dalvavex.video.datamanager.VideoResInfo;

public class EmptyControllerListener implements VideoController.PlayCallBack {
    @Override
    public void onInfoChanged(VideoResInfo vi) {

    }

    @Override
    public void onProgressChange(int duration, int currentPosition) {

    }

    @Override
    public void onError2(int code, int extra) {

    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onResume2() {

    }

    @Override
    public void onPause2() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onPlayInfo(VideoResInfo vi, int errorCode) {

    }

    @Override
    public void onPlayIndex(int index) {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayMode(int mode) {

    }

    /**
     * Returns null without calling infoCallback, so a caller asking this listener for video info
     * gets none.
     */
    @Override
    public VideoResInfo requestInfo(VideoController.InfoCallback infoCallback) {
        return null;
    }

    @Override
    public void onWatchLaterClick() {

    }

    @Override
    public void onNextClick() {

    }

    /**
     * Always reports that free play is off.
     */
    @Override
    public boolean isFreePlay() {
        return false;
    }
}
