/*
 * Stand-in for the EGL surface that relays decoded frames to the display texture. No EGL is
 * available here: it never creates its texture and never sees a frame.
 */
package com.qihoo.livecloud.view.elgcore;

import android.graphics.SurfaceTexture;

public class SurfaceTextureEGLSurface {

    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

        void onFirstFrameAvailable();
    }

    public void init(SurfaceTextureListener listener) {
    }

    public void setSurface(SurfaceTexture surfaceTexture) {
    }

    public void setSurfaceViewport(int x, int y, int width, int height) {
    }

    public boolean isFirstFrameAvailable() {
        return false;
    }

    public void setRecordSurface(SurfaceTexture surfaceTexture) {
    }

    public void release() {
    }
}
