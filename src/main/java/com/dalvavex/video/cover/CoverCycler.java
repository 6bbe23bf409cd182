package com.dalvavex.video.cover;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.HashMap;

/**
 * 轮播Cover工具。主要逻辑为：
 *  每隔 DELAY_MS 毫秒检查一下当前图片是否加载完成，如果图片加载完成，那么就停止轮播。
 *  如果图片在规定的最大次数内未加载出来，则停止轮播。
 */
public class CoverCycler {

    /**
     * Wait before switching to the other cover when neither a final image nor a failure has ended
     * the load.
     */
    private static final long DELAY_MS = 2000L;

    /**
     * Switch limit. Count runs 0 to 3, so a view loads at most four covers: main, backup, main,
     * backup.
     */
    private static final int MAX_RETRIES = 3;

    private static final CoverCycler INSTANCE = new CoverCycler();

    /**
     * Get the single instance of CoverCycler.
     *
     * @return CoverCycler instance.
     */
    public static CoverCycler getInstance() {
        return INSTANCE;
    }

    // SimpleDraweeView to its cover state map.
    private HashMap<SimpleDraweeView, CoverState> states = new HashMap<>(6);

    private Handler handler;

    private CoverCycler() {
        // Handler() uses the looper of the thread that first calls getInstance, and every cycle
        // task runs on that thread.
        handler = new Handler();
    }

    /**
     * Try to show video cover when displaying this video item at the first time.
     *
     * @param view           Drawee view.
     * @param videoResInfo   Video resource info.
     */
    public void start(SimpleDraweeView view, VideoResInfo videoResInfo) {
        // A recycled view may still have a pending switch for its previous resource. Cancel it
        // before starting again with count 0.
        if (states.containsKey(view)) {
            CoverState state = states.get(view);
            handler.removeCallbacks(state.task);
        }
        showImage(view, new CoverState(videoResInfo), videoResInfo.coverUrl);
    }

    // Triggered by the retry task or a load failure; switches the drawee to the other cover.
    private void advance(SimpleDraweeView view) {
        if (states.containsKey(view)) {
            CoverState state = states.get(view);
            state.count++;
            // Even counts load the main cover and odd counts the backup: 1 gives backup, 2 gives
            // main, 3 gives backup.
            String url = state.count % 2 == 0 ? state.info.coverUrl : state.info.backupCoverUrl;
            showImage(view, state, url);
        }
    }

    private void showImage(SimpleDraweeView view, CoverState state, String url) {
        // Passing the old controller lets Fresco reuse it rather than build a new one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setOldController(view.getController())
                .setControllerListener(new CoverListener(view))
                .build());
        // Only the latest task is tracked. Every caller removes the previous task before reaching
        // here.
        state.task = new CycleTask(view);
        states.put(view, state);
        handler.postDelayed(state.task, DELAY_MS);
    }

    class CoverListener extends BaseControllerListener {

        private SimpleDraweeView view;
        CoverListener(SimpleDraweeView view) {
            this.view = view;
        }

        /**
         * The controller is being released, so stop cycling and forget this view.
         */
        @Override
        public void onRelease(String id) {
            if (states.containsKey(view)) {
                CoverState state = states.get(view);
                handler.removeCallbacks(state.task);
                states.remove(view);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            if (states.containsKey(view)) {
                CoverState state = states.get(view);
                handler.removeCallbacks(state.task);
                // A failure switches at once instead of waiting DELAY_MS, unless the limit is
                // reached.
                if (state.count >= MAX_RETRIES) {
                    // If current cover has been displayed in the max display count, then stop to retry.
                    states.remove(view);
                } else {
                    // Continue to display next cover.
                    advance(view);
                }
            }
        }

        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            onImageLoaded(id, (ImageInfo) imageInfo, animatable);
        }

        /**
         * Any final image ends cycling for this view, whichever of the two covers produced it.
         */
        public void onImageLoaded(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            if (states.containsKey(view)) {
                CoverState state = states.get(view);
                handler.removeCallbacks(state.task);
                // Remove current state, because loading image is successful.
                states.remove(view);
            }
        }
    }

    /**
     * Runs DELAY_MS after a cover was requested, unless success, failure or release ended it
     * first. It applies the same limit as onFailure.
     */
    class CycleTask implements Runnable {

        private SimpleDraweeView view;

        public CycleTask(SimpleDraweeView view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (states.containsKey(view)) {
                CoverState state = states.get(view);
                handler.removeCallbacks(state.task);
                if (state.count >= MAX_RETRIES) {
                    // If current cover has been displayed in the max display count, then stop to retry.
                    states.remove(view);
                } else {
                    // Continue to display next cover.
                    advance(view);
                }
            }
        }
    }
}
