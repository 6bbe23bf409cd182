/*
 * Singleton that drives a single screen recording through HCTextureMovieEncoder. startRecord
 * prepares the output path, builds an encoder, starts it with the caller's current EGL context,
 * and schedules a fixed-rate task that signals one frame per period. stopRecording cancels the
 * frame task, stops the encoder and shuts down the executor. An atomic flag blocks a new start
 * until the release of the previous recording is reported through release() or the encoder's
 * callback.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHVCRecorderSDK {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object.
     */
    private static volatile QHVCRecorderSDK mInstance = null;

    private static String TAG = "QHVCRecorderSDK";
    private ScheduledExecutorService mExecutorService = null;

    /**
     * True means a new recording may start. startRecord clears it after starting, and release() or
     * the encoder's finish callback sets it again.
     */
    private AtomicBoolean encodeReleaseSuccess = new AtomicBoolean(true);

    private HCTextureMovieEncoder mTextureMovieEncoder;

    public static QHVCRecorderSDK getInstance() {

        if (mInstance == null) {
            synchronized (QHVCRecorderSDK.class) {
                if (mInstance == null) {
                    PlayerLogger.e(TAG, "LiveCloud-----QHVCRecorderSDK:getInstance()----------");
                    mInstance = new QHVCRecorderSDK();
                }
            }
        }
        return mInstance;
    }

    private QHVCRecorderSDK() {

    }

    private SurfaceTextureListener mSurfaceTextureListener;

    public void setSurfaceTextureListener(SurfaceTextureListener _mSurfaceTextureListener) {
        mSurfaceTextureListener = _mSurfaceTextureListener;
    }

    public interface SurfaceTextureListener {

        void onSurfaceTextureCreated(SurfaceTexture texture);
        void onSurfaceTextureDestroyed(SurfaceTexture texture);
        void onFrameAvailable();
    }

    @SuppressLint("NewApi")
    public void startRecord(Context context, String saveDirPath, String fileName, int width, int height,
                            int bitRate, int fps, int audioBitRate) {

        PlayerLogger.e(TAG, "LiveCloud-----QHVCRecorderSDK:startRecord():encodeReleaseSuccess.get()----------" + encodeReleaseSuccess.get());
        // Calls made while a previous recording is still releasing are ignored silently.
        if (!encodeReleaseSuccess.get()) {
            return;
        }
        createDir(saveDirPath);

        // The path is plain concatenation, so saveDirPath must end with a separator. Any existing
        // file is deleted so that the recording starts from an empty file.
        checkFileExist(saveDirPath + fileName);

        mTextureMovieEncoder = new HCTextureMovieEncoder();
        mTextureMovieEncoder.setreleaseSuccessListener(mEncoderReleaseFinishCallBack);
        mTextureMovieEncoder.setSurfaceTextureListener(mSurfaceTextureListener);
        if (mExecutorService == null) {
            mExecutorService = Executors.newScheduledThreadPool(1);
        }
        if (!mTextureMovieEncoder.isRecording()) {
            PlayerLogger.e(TAG, "LiveCloud-----QHVCRecorderSDK:startRecord()----------saveDirPath:" + saveDirPath + "---fileName:" + fileName);
            // fps is stored before handleFrameAvailable, which reads the field to compute its
            // period.
            this.fps = fps;
            mTextureMovieEncoder.start(context);
            // eglGetCurrentContext returns the context current on the calling thread, so the
            // encoder receives EGL_NO_CONTEXT if none is current there.
            mTextureMovieEncoder.startRecording(new HCTextureMovieEncoder.EncoderConfig(saveDirPath + fileName, width, height, bitRate, fps, audioBitRate, EGL14.eglGetCurrentContext()));

            handleFrameAvailable();
            encodeReleaseSuccess.set(false);
        }

    }

    private void checkFileExist(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }
    private ScheduledFuture mScheduledFuture;
    private void handleFrameAvailable() {
        // Starts after 100 ms and repeats every 1000/fps ms using integer division, for example 33
        // ms at 30 fps. fps must be between 1 and 1000: 0 throws ArithmeticException and larger
        // values give a period of 0, which the executor rejects.
        mScheduledFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PlayerLogger.e(TAG, "LiveCloud-----QHVCRecorderSDK:handleFrameAvailable():ScheduledFuture.run()----------");
                frameAvailable();
            }
        }, 100, 1000/fps, TimeUnit.MILLISECONDS);
    }

    private void frameAvailable() {
        if (!isRecording())
            return;
        PlayerLogger.e(TAG, "LiveCloud-----QHVCRecorderSDK:frameAvailable()----------");
        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.frameAvailable();
        }
    }
    private Object surfaceTextureLock = new Object();
    /**
     * Exposed so that other code can hold the same lock that stopRecording holds while tearing
     * down.
     */
    public Object getSurfaceTextureLock() {
        return surfaceTextureLock;
    }
    /**
     * Order matters: the frame task is cancelled before the encoder stops, so no frame signal
     * reaches a stopped encoder. release() then waits for the executor to finish.
     */
    public void stopRecording() {
        synchronized (surfaceTextureLock) {
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:stopRecording()----------");
            if (mScheduledFuture != null) {
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }

            if (mTextureMovieEncoder != null) {
                mTextureMovieEncoder.stopRecording();

            }
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:stopRecording----------encodeReleaseSuccess:-------");
            release();
        }
    }

    private void createDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public boolean isRecording() {
        if (mTextureMovieEncoder != null) {
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:isRecording()----------" + mTextureMovieEncoder.isRecording());
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:mEncoderReleaseFinishCallBack----------" + "isRecording()");
            return mTextureMovieEncoder.isRecording();
        }
        return false;
    }

    public void writeAudioData(ByteBuffer audioData, int audioSize, long presentationTimeUs, int sampleRate, int channelCount, int flags) {
        if (mTextureMovieEncoder != null)
            mTextureMovieEncoder.writeAudioData(audioData, audioSize, presentationTimeUs, sampleRate, channelCount, flags);
    }

    @SuppressLint("NewApi")
    public void release() {
        PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:release()----------");

        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                // Blocks until the single worker thread ends. The next startRecord then creates a
                // fresh executor because the field is cleared.
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
        }

        if (encodeReleaseSuccess != null) {
            encodeReleaseSuccess.set(true);
        }
    }

    /**
     * Passed to each new encoder, so the start gate reopens once that encoder finishes releasing.
     */
    EncoderReleaseFinishCallBack mEncoderReleaseFinishCallBack = new EncoderReleaseFinishCallBack() {
        @Override
        public void finishSuccess() {
            encodeReleaseSuccess.set(true);
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:mEncoderReleaseFinishCallBack----------" + "encodeReleaseSuccess:" + encodeReleaseSuccess.get());

        }
    };
    public interface EncoderReleaseFinishCallBack {

        void finishSuccess();

    }
    /**
     * Frame rate of the current recording, which sets the frame task's period.
     */
    private int fps;


}
