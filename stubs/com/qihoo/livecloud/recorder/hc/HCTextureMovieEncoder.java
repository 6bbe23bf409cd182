/*
 * Stand-in for the EGL/MediaCodec movie encoder of the HD recorder. No encoder can be had here:
 * it never starts recording and writes no file.
 */
package com.qihoo.livecloud.recorder.hc;

import android.content.Context;
import android.opengl.EGLContext;

import java.nio.ByteBuffer;

public class HCTextureMovieEncoder {

    public static class EncoderConfig {
        public EncoderConfig(String path, int width, int height, int bitRate, int fps, int audioBitRate,
                             EGLContext sharedContext) {
        }
    }

    public void setreleaseSuccessListener(QHVCRecorderSDK.EncoderReleaseFinishCallBack callBack) {
    }

    public void setSurfaceTextureListener(QHVCRecorderSDK.SurfaceTextureListener listener) {
    }

    public boolean isRecording() {
        return false;
    }

    public void start(Context context) {
    }

    public void startRecording(EncoderConfig config) {
    }

    public void frameAvailable() {
    }

    public void stopRecording() {
    }

    public void writeAudioData(ByteBuffer data, int size, long presentationTimeUs, int sampleRate,
                               int channelCount, int flags) {
    }
}
