/*
 * Hosts a video player's output on a TextureView and scales the picture to a set aspect ratio.
 * Surface callbacks, pause and resume calls and the player's query command all go through
 * setSurface. setSurface hands the current SurfaceTexture to the attached player only between
 * onPlay and onStop, and only after setPlayer has supplied a player. setVideoRatio and layout size
 * changes both run updateTransform, which maps the view rectangle onto a centered destination
 * rectangle chosen by the render mode; nothing is transformed until a nonzero ratio is set.
 */
package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.IQHVCPlayer;

public class QHVCTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        ILiveCloudDisplay {
    private static final String TAG = "TexturePlayView";

    /**
     * Compared with the player's getRenderMode value: IN fits the whole picture inside the view,
     * OUT fills the view and lets the picture overflow, and any other value stretches it to the
     * view bounds.
     */
    public static int RENDER_MODE_IN = 0x00000000;
    public static int RENDER_MODE_OUT = 0x00000001;
    public static int RENDER_MODE_FULL = 0x00000002;

    private int handle = 0;

    private DisplayCtrl m_dis_ctrl = null;
    /**
     * Gates setSurface, so a texture that becomes available before onPlay reaches the player only
     * later, through resumeSurface or the query command.
     */
    private boolean m_is_play = false;

    private IQHVCPlayer mLiveCloudPlayer;

    /**
     * Video width divided by height; 0 means unknown and makes updateTransform return at once.
     */
    private float mVideoRatio = 0.0f;
    private int mVideoRenderMode = 0;

    class DisplayCtrl {
        private SurfaceTexture m_surfaceTexture = null;

        public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            m_surfaceTexture = null;
            m_surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return m_surfaceTexture;
        }
    }

    public QHVCTextureView(Context context) {
        super(context);
        initialize();
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setPlayer(IQHVCPlayer playerProxy) {
        this.mLiveCloudPlayer = playerProxy;
    }

    private void initialize() {
        m_dis_ctrl = new DisplayCtrl();
        setSurfaceTextureListener(this);
    }

    @Override
    public void setHandle(int playerId) {
        PlayerLogger.e(TAG, "setPlayerId handle=" + playerId);
        handle = playerId;
    }

    @Override
    public void stopRender() {
        PlayerLogger.d(TAG, "stopRender");
    }

    public void onPlay() {
        m_is_play = true;
        PlayerLogger.i(TAG, "on_play");
    }

    public void onStop() {
        m_is_play = false;
        PlayerLogger.i(TAG, "on_stop");
    }

    @Override
    public void startRender() {
        PlayerLogger.d(TAG, "startRender");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        PlayerLogger.d(TAG, "onSurfaceTextureAvailable width=" + width + " height=" + height);

        m_dis_ctrl.setSurfaceTexture(surfaceTexture);
        setSurface("new", m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        PlayerLogger.d(TAG, "onSurfaceTextureDestroyed");
        m_dis_ctrl.setSurfaceTexture(null);
        setSurface("destroy", m_dis_ctrl.getSurfaceTexture());
        return true;
    }

    private void setSurface(String tag, SurfaceTexture surface) {
        PlayerLogger.i(TAG, "setSurface texture=" + surface + " m_is_play=" + m_is_play + " handle=" + handle);
        if (m_is_play && mLiveCloudPlayer != null) {
            mLiveCloudPlayer.setSurface(tag, surface);
        }
    }

    /**
     * Passes null to detach the player but keeps the stored texture, so resumeSurface can hand the
     * same texture back.
     */
    public void pauseSurface() {
        PlayerLogger.i(TAG, "pauseSurface");
        setSurface("pause", null);
    }

    public void resumeSurface() {
        PlayerLogger.i(TAG, "resumeSurface");
        setSurface("resume", m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Command 1 is answered only when a texture is stored. Command 2 packs the width in bits 16 to
     * 31 and the height in the low 16 bits and is only logged, so 0x04380780 logs width 1080 and
     * height 1920.
     */
    public void render_proc(long cmd, long value) {
        if (cmd == 1) {
            PlayerLogger.d(TAG, "suface DEVICE_RENDER_QUERY_SURFACE");
            SurfaceTexture st = m_dis_ctrl.getSurfaceTexture();
            if (st != null) {
                setSurface("query", st);
            }
        } else if (cmd == 2) {
            PlayerLogger.d(TAG, "suface change " + value + " width " + ((value >> 16) & 0xffff) + " height " + (value & 0xffff));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PlayerLogger.d(TAG, "TextureView onSizeChanged  width " + w + " height " + h);
        updateTransform();
    }

    /**
     * The mode is read from the player when the ratio arrives, falling back to RENDER_MODE_IN
     * without a player, so a mode change takes effect only on the next call.
     */
    public void setVideoRatio(float videoRatio) {
        if (mLiveCloudPlayer != null) {
            mVideoRenderMode = mLiveCloudPlayer.getRenderMode();
        } else {
            mVideoRenderMode = 0;
        }
        mVideoRatio = videoRatio;
        PlayerLogger.d(TAG, "TextureView setVideoRatio renderMode: " + mVideoRenderMode + " videoRatio: " + videoRatio);

        updateTransform();
    }

    private void updateTransform() {
        int viewWidth;
        int viewHeight;
        int videoWidth;
        int videoHeight;
        if (mVideoRatio == 0f) {
            return;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();

        videoWidth = viewWidth;
        videoHeight = viewHeight;

        RectF rctSrc = new RectF(0, 0, viewWidth, viewHeight);
        if (mVideoRenderMode == RENDER_MODE_IN) {
            // Example with a 1080x1920 view and ratio 2.0: 1080 <= 3840, so the picture takes the
            // full width and 540 of the height.
            if (viewWidth <= (viewHeight * mVideoRatio)) {
                videoWidth = viewWidth;
                videoHeight = (int)((videoWidth / mVideoRatio) + 0.5);
            } else {
                videoHeight = viewHeight;
                videoWidth = (int)((videoHeight * mVideoRatio) + 0.5);
            }
        } else if (mVideoRenderMode == RENDER_MODE_OUT) {
            // The same view in OUT mode fails 1080 >= 3840, so the height fills 1920 and the width
            // grows to 3840.
            if (viewWidth >= (viewHeight * mVideoRatio)) {
                videoWidth = viewWidth;
                videoHeight = (int)((videoWidth / mVideoRatio) + 0.5);
            } else {
                videoHeight = viewHeight;
                videoWidth = (int)((videoHeight * mVideoRatio) + 0.5);
            }
        } else {
            videoWidth = viewWidth;
            videoHeight = viewHeight;
        }

        RectF rctDst;
        // The halves use integer division; IN gives left 0, top 690, right 1080, bottom 1230, and
        // OUT gives left -1380, right 2460.
        rctDst = new RectF((viewWidth - videoWidth) / 2, (viewHeight - videoHeight) / 2, ((viewWidth - videoWidth) / 2) + videoWidth, ((viewHeight - videoHeight) / 2) + videoHeight);
        PlayerLogger.d(TAG, "TextureView updateTransform" +
                "  left " + rctDst.left + " top " + rctDst.top + " right " + rctDst.right + " bottom " + rctDst.bottom);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(rctSrc, rctDst, Matrix.ScaleToFit.FILL);
        setTransform(matrix);
    }

}
