/*
 * Base class for list fragments that play videos inline in a shared PlayerView. It pauses or stops
 * playback as the list scrolls and preloads the videos in the visible rows through VideoPreLoader.
 * Scroll callbacks record the visible window. When scrolling comes to rest, preloads outside the
 * window are cancelled and a DelayedLoadTask posted on the handler preloads the window's rows 1200
 * ms later. loadedItems maps row positions to the videos whose preload has started. The player's
 * share, screenshot and recording callbacks become saves and stat events for the video the
 * presenter holds.
 */
package com.dalvavex.video.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragmentActivity;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareMediaHelper;
import com.dalvavex.video.thirdpart.widget.ShareMenuItem;
import com.dalvavex.video.video.adapter.VideoItemHost;
import com.dalvavex.video.video.bean.PlayerOptions;
import com.dalvavex.video.widget.video.VideoController;
import com.dalvavex.video.widget.video.VideoPreLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public abstract class BaseVideoListFragment extends BaseListFragment implements PlayerView.OnExtraCtrlListener {

    public static final String LOG_TAG = BaseVideoListFragment.class.getSimpleName();

    protected PlayerView playerView;
    protected VideoItemHost presenter;

    protected List<DataItem> dataList = new ArrayList<DataItem>();
    /**
     * Start of the visible window reported by onScroll. It is -1 until the first callback and
     * again after refreshVisibleItems, and preloadVisibleItems skips any negative index in the
     * window.
     */
    protected int firstVisibleItem = -1;
    protected int visibleItemCount;

    /**
     * Keyed by list position. An entry means a preload was started for that row and has not been
     * cancelled, so each row is preloaded only once until its entry is removed.
     */
    private HashMap<Integer, VideoResInfo> loadedItems;
    private Handler handler;
    private DelayedLoadTask loadTask;

    /**
     * True until the first delayed preload runs, and set again by cancelAllLoads. While it is
     * true, onScroll does not cancel the pending task.
     */
    private boolean initialLoad = true;

    /**
     * Also stops onScroll from cancelling the pending task; preloadVisibleItems clears it after a
     * run.
     */
    protected boolean needRefresh = false;

    private String lastReportedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlayerView();
        // Created here, so cancelOutdatedLoads and preloadVisibleItems rely on onCreate having run
        // first.
        loadedItems = new HashMap<Integer, VideoResInfo>(10);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The player is paused before the base onPause runs.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void releaseResources() {
        // Cancels all preloads and the pending task, then hides, clears and nulls the shared
        // static VideoController.currentController, and finally empties the preloader cache.
        cancelAllLoads();
        if (VideoController.currentController != null) {
            VideoController.currentController.hide();
            VideoController.currentController.clearSharedState();
            VideoController.currentController = null;
        }
        if (loadTask != null && handler != null) {
            handler.removeCallbacks(loadTask);
        }
        VideoPreLoader.clearCache();
    }

    protected void initPlayerView() {
        playerView = PlayerHolder.getInstance().createPlayerView(getContext(), PlayerOptions.defaultOptions());
        // Registered with the host activity so that its scroll-back handling excludes the player
        // view.
        addExcludeView(playerView);
        // 禁止播放过程中的手势操作
        playerView.setSupportGesture(false);
    }

    protected void addExcludeView(View view) {
        if (view == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // Only a BaseFragmentActivity host keeps this list; with any other host, or with no host,
        // the call does nothing.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseActivity = (BaseFragmentActivity)activity;
            if (baseActivity != null) {
                baseActivity.addScrollBackExcludeView(view);
            }
        }
    }

    protected void removeExcludeView(View view) {
        if (view == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseActivity = (BaseFragmentActivity)activity;
            if (baseActivity != null) {
                baseActivity.removeScrollBackExcludeView(view);
            }
        }
    }

    public void stopVideo() {
        // Stops playback, turns off orientation handling and resets the player's controller, then
        // tells the presenter to refresh; stopIfOffscreen calls this when the playing row leaves
        // the screen.
        hideController();
        if (playerView != null) {
            playerView.stopPlay();
            playerView.disableOrientation();
            playerView.resetController(0, true);
        }
        if (presenter != null) {
            presenter.refresh();
        }
    }


    @Override
    public boolean canHideExtra() {
        return false;
    }

    @Override
    public void onVideoPlayerShareClick(int vId) {
        if (presenter == null) {
            return;
        }
        if (presenter.getVideoInfo() == null) {
            return;
        }
        // Only these five share buttons are handled; any other id is ignored.
        if (vId == R.id.video_player_share_weixin
                || vId == R.id.video_player_share_weixin_circle
                || vId == R.id.video_player_share_qq
                || vId == R.id.video_player_share_qzone
                || vId == R.id.video_player_share_sina) {
            // the button's tag names its share target, as a share sheet entry's does
            new ShareMenuItem(getContext(), presenter.getVideoInfo(), ShareHelper.ShareType.SHARE_VIDEO, "",
                    presenter.getVideoInfo().shareUrl, "full").onClick(playerView.findViewById(vId));
        }
    }

    @Override
    public void onProgressChange(int duration, int currentPosition) {
        if (presenter == null) {
            return;
        }
        VideoResInfo resInfo = presenter.getVideoInfo();
        if (resInfo == null || resInfo.rpPlayTs <= 0) {
            return;
        }
        // currentPosition is divided by 1000 before comparing with rpPlayTs. For example, a
        // position of 95000 gives 95, which meets an rpPlayTs of 90. The id is recorded once per
        // video.
        if (currentPosition / 1000 >= resInfo.rpPlayTs) {
            if (TextUtils.equals(lastReportedId, resInfo.videoId)) {
                return;
            } else {
                lastReportedId = resInfo.videoId;
            }
        }
    }

    @Override
    public void onVideoPlayerShareClickExt(boolean start, boolean hv, String identifyFlag, String shareVid) {
        if (presenter == null) {
            return;
        }
        VideoResInfo info = presenter.getVideoInfo();
        if (info == null) {
            return;
        }
        // When start is true a recording event is reported, with op record when hv is set and
        // record_finish otherwise. The detail form carrying shareVid is used only when shareVid is
        // non-empty. When start is false a shot event is reported.
        if (start) {
            String op = "";
            if (hv) {
                op = "record";
            } else {
                op = "record_finish";
            }
            if (TextUtils.isEmpty(shareVid)) {
                StatReporter.reportEvent(getContext(), "scream_record", info.videoId, op, "full", identifyFlag);
            } else {
                StatReporter.reportEventDetail(getContext(), "scream_record",
                        op, "full", identifyFlag, info.videoId, shareVid);
            }
            return;
        }
        StatReporter.reportEvent(getContext(), "scream_shot", info.videoId, "shot", "full", identifyFlag);
    }

    @Override
    public void onVideoPlayerShareFileCreated(int type, boolean succ, String path, String thumb, boolean needReport) {
        if (presenter == null) {
            return;
        }
        VideoResInfo info = presenter.getVideoInfo();
        if (info == null) {
            return;
        }
        // Type 0 saves the video file with the thumb and reports the shot result. Type 1 saves the
        // recorded file at path and reports the record result with that path. Any other type does
        // nothing.
        switch (type) {
            case 0: {
                if (succ) {
                    ShareMediaHelper.saveVideoFile(getActivity(), info, thumb, "", "", needReport);
                    StatReporter.reportEvent(getActivity(), "scream_shot",
                            info.videoId, "shot_suc", "full");
                } else {
                    StatReporter.reportEvent(getActivity(), "scream_shot",
                            info.videoId, "shot_fail", "full");
                }
                break;
            }
            case 1: {
                if (succ) {
                    ShareMediaHelper.saveVideoFileUntitled(getActivity(), info, thumb, path, needReport);
                    StatReporter.reportEventDetail(getActivity(), "scream_record",
                            "record_suc", "full", "", info.videoId, path);
                } else {
                    StatReporter.reportEventDetail(getActivity(), "scream_record",
                            "record_fail", "full", "", info.videoId, path);
                }
                break;
            }
            default:break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VideoResInfo result = ActivityResultParser.parse(this, requestCode, resultCode, data);
        // Both list pages, VideoListFragment and TopicFragment, implement VideoFragmentCallback.
        if (result != null) {
            ((VideoFragmentCallback) this).onVideoUpdated(result);
        }
    }

    protected void stopIfOffscreen(AbsListView view, int totalItemCount, int dataCount) {
        int headTotalCount = ((ListView) view).getHeaderViewsCount();
        int footTotalCount = ((ListView) view).getFooterViewsCount();
        // Nothing is stopped while the list holds no more rows than its header and footer views.
        if (presenter == null || !isVisible || totalItemCount <= headTotalCount + footTotalCount) {
            return;
        }
        int currentPlayingPos = presenter.getPosition();
        // When getPosition returns -1, the value of getTotalCount is used as the playing index; if
        // both return -1, playback is left alone.
        if (currentPlayingPos == -1) {
            currentPlayingPos = presenter.getTotalCount();
            if (currentPlayingPos == -1) {
                return;
            }
        }
        // Positions become data indices by subtracting the header rows, and the last index is
        // capped at the end of the data so a visible footer is not counted. Example: with 1
        // header, 1 footer and 10 data rows, visible positions 3 to 11 give indices 2 to 9, so a
        // portrait video playing at index 1 is stopped.
        int realFirstVisibleItem = view.getFirstVisiblePosition() - headTotalCount;
        int realLastVisibleItem = view.getLastVisiblePosition() - headTotalCount;
        if (view.getLastVisiblePosition() > dataCount + headTotalCount - 1) {
            realLastVisibleItem = dataCount - 1;
        }
        // Only a portrait player is stopped; a landscape player keeps playing while its row is
        // offscreen.
        if (playerView.isPortrait() && (currentPlayingPos < realFirstVisibleItem || currentPlayingPos > realLastVisibleItem)) {
            stopVideo();
        }
    }

    /**
     * Holds the fragment weakly so that a message still waiting in the handler does not keep it
     * reachable; if the fragment has been collected, run does nothing.
     */
    static class DelayedLoadTask implements Runnable {
        private WeakReference<BaseVideoListFragment> fragmentRef;

        public DelayedLoadTask(BaseVideoListFragment fragment) {
            fragmentRef = new WeakReference<BaseVideoListFragment>(fragment);
        }

        @Override
        public void run() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().preloadVisibleItems();
            }
        }
    }

    protected void hideController() {
        if (presenter != null) {
            VideoController controller = presenter.getVideoController();
            if (controller != null) {
                controller.hideIdle();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A change of first visible row cancels the waiting preload, except while the first load
        // or a requested refresh is pending, so those are not lost to scroll callbacks.
        if (loadTask != null && this.firstVisibleItem != firstVisibleItem) {
            if (!needRefresh && !initialLoad) {
                handler.removeCallbacks(loadTask);
                loadTask = null;
            }
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Playback is paused as soon as a scroll starts from rest.
        if (this.scrollState == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE) {
            pausePlayer();
        }
        switch (scrollState) {
            case SCROLL_STATE_IDLE: {
                Logger2.debug(LOG_TAG, "firstVisibleItem : " + firstVisibleItem + "; visibleItemCount : " + visibleItemCount);
                // At rest, preloads for rows now outside the window are cancelled, then a new
                // delayed preload is queued for the current window.
                cancelOutdatedLoads(false);
                scheduleLoad();
                break;
            }
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
            default:break;
        }
        super.onScrollStateChanged(view, scrollState);
    }

    private void pausePlayer() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    public void scheduleLoad() {
        if (handler != null) {
            loadTask = new DelayedLoadTask(this);
            // Runs preloadVisibleItems 1200 ms later, so a quick series of scrolls does not start preloads
            // for rows that only pass by.
            handler.postDelayed(loadTask, 1200);
        }
    }

    /**
     * Forces a full redo: it cancels the pending task and every started preload, marks the window
     * as unknown, and queues a new preload.
     */
    protected void refreshVisibleItems() {
        if (loadTask != null && handler != null) {
            handler.removeCallbacks(loadTask);
            loadTask = null;
        }
        firstVisibleItem = -1;
        cancelOutdatedLoads(true);
        scheduleLoad();
    }

    private void preloadVisibleItems() {
        if (initialLoad) {
            initialLoad = false;
        }
        int size = dataList.size();
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (i >= 0 && i < size) {
                DataItem item = dataList.get(i);
                // Rows that are not VideoResInfo, and rows already in loadedItems, are skipped.
                if (item instanceof VideoResInfo && !loadedItems.containsKey(i)) {
                    loadedItems.put(i, (VideoResInfo) item);
                    startLoad((VideoResInfo) item);
                }
            }
        }
        if (needRefresh) {
            needRefresh = false;
        }
    }

    private void cancelOutdatedLoads(boolean includeVisible) {
        if (loadedItems.size() <= 0) {
            return;
        }
        Iterator<Integer> iter = loadedItems.keySet().iterator();
        for ( ; iter.hasNext(); ) {
            int key = iter.next();
            // Example: with firstVisibleItem 4 and visibleItemCount 3, keys 4, 5 and 6 stay while
            // keys 2 and 7 are cancelled. With includeVisible true, every key is cancelled.
            if (includeVisible || (key < firstVisibleItem || key >= firstVisibleItem + visibleItemCount)) {
                VideoResInfo data = loadedItems.get(key);
                if (data != null) {
                    cancelLoad(data);
                    iter.remove();
                }
            }
        }
    }

    public void cancelAllLoads() {
        if (loadTask != null && handler != null) {
            handler.removeCallbacks(loadTask);
            loadTask = null;
        }
        if (loadedItems != null) {
            if (loadedItems.size() <= 0) {
                // An empty map still resets initialLoad, so onScroll again leaves the next pending
                // preload in place.
                initialLoad = true;
                return;
            }
            Iterator<Integer> iter = loadedItems.keySet().iterator();
            for ( ; iter.hasNext(); ) {
                int key = iter.next();
                VideoResInfo data = loadedItems.get(key);
                if (data != null) {
                    cancelLoad(data);
                    iter.remove();
                }
            }
        }
        initialLoad = true;
    }

    public void startLoad(VideoResInfo info) {
        VideoPreLoader.preload(info);
        Logger2.debug(LOG_TAG, "startLoad : " + info.title);
    }

    public void cancelLoad(VideoResInfo info) {
        VideoPreLoader.cancelPreload(info);
        Logger2.debug(LOG_TAG, "cancelLoad : " + info.title);
    }

    protected void validateData() {
        if (dataList == null) {
            return;
        }
    }
}
