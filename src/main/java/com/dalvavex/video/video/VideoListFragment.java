/*
 * Runs one tab of a scrolling video feed: it builds a pull-to-refresh list with a topic header,
 * asks a VideoDataLoader for pages, and merges the results into the inherited dataList. A pull, or
 * a channel, hot-word or home-back refresh, requests an "up" page that goes in front of the list.
 * Reaching the bottom or tapping the footer retry requests a "down" page that is appended. Before
 * a forced refresh, the shown items are copied into mCachedList and the list is cleared, so a
 * failed or small refresh can put them back. Results arrive through onDataLoaded, onCacheLoaded or
 * onRefreshFailed, and deliverPendingResult replays an unconsumed successful result once the list
 * view exists. Watching enough of a video fetches one related video and inserts it right after the
 * watched item.
 */
package com.dalvavex.video.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.config.AppPrefs;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.log.DebugLog;
import com.dalvavex.net.NetUtils;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SharedPrefs;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;
import com.dalvavex.video.base.url.UrlBuilder;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.hotword.HotWordInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.parser.FeedLoader;
import com.dalvavex.video.datamanager.parser.FeedManager;
import com.dalvavex.video.datamanager.parser.VideoListParser;
import com.dalvavex.video.device.VideoSelection;
import com.dalvavex.video.income.AdSpaceManager;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.loader.AdLoader;
import com.dalvavex.video.video.adapter.ItemViewTypeResolver;
import com.dalvavex.video.video.adapter.VideoListAdapter;
import com.dalvavex.video.video.bean.RefreshTitleInfo;
import com.dalvavex.video.video.datastructure.DataItemList;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import tv.danmaku.ijk.media.PlayerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 视频列表页面
 * 页面布局和数据的加载都在这里处理
 */
public class VideoListFragment extends BaseVideoListFragment implements VideoListCallback,
        VideoListAdapter.OnHotWordConfirmListener, VideoListAdapter.OnMoreClickListener,
        VideoListAdapter.OnProgressListener, LoadCallback,
        CacheLoadCallback, RefreshableVideoList, VideoFragmentCallback {

    /**
     * Direction values passed to the loader by requestFeed: up for a refresh, down for loading
     * more.
     */
    public static final String DIRECTION_UP = "up";
    public static final String DIRECTION_DOWN = "down";
    /**
     * Two hours (2 × 3600 × 1000 = 7,200,000 ms); checkForceRefresh forces a reload when the
     * stored last refresh time is at least this far from now.
     */
    public static final long REFRESH_INTERVAL_MS = 2 * 3600 * 1000L;
    /**
     * Compared with the size of a fresh first page: below 5, the saved old items are put back
     * after it; above 5, a refresh title row is added. A page of exactly 5 gets neither.
     */
    private static final long LOAD_MORE_THRESHOLD = 5;

    private static final String LOG_TAG2 = "VideoListFragment";

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_CATEGORY = "tab_bundle_category";
    private static final String KEY_CATEGORY_ID = "tab_bundle_category_id";
    private static final String KEY_COLUMNS = "tab_bundle_columns";
    private static final String KEY_POSITION = "tab_bundle_position";
    private static final String KEY_TOPIC_LIST = "tab_bundle_topic_list";

    /**
     * -1 stays when no argument was given; category 0 is the one markHomeShown treats as the home
     * tab.
     */
    private int mCategoryId = -1;
    private int mPosition = -1;
    private VideoListTopicHeader mTopicHeader;

    private boolean mHasLoaded = false;

    private ArrayList<CategoryInfo.Topic> mTopicList;

    // data_adapter
    private VideoListAdapter mAdapter;

    // 热词信息
    private HotWordInfo mHotWordInfo;
    /**
     * Hot word restored per category in onCreate; while non-empty it alone forms the interest
     * parameter, and resetHotWord clears it after any load result.
     */
    private String mHotWord;

    /**
     * Source label for the next pull refresh's scream_load event; refreshWithSource sets it, and
     * onRefresh reports it and then resets it to pull.
     */
    private String mRefreshSource = "pull";

    /**
     * Set once, only for category 0, by markHomeShown.
     */
    private boolean mHomeTabShown = false;

    /**
     * Static, so shared by every tab; checkForceRefresh reads both and clears both once it forces
     * a refresh after the detail page has finished.
     */
    public static boolean sPullJumpDetail = false;
    public static boolean sPullJumpDetailFinish = false;

    /**
     * Made once by ensureDataLoader; its load state is set to 3 while a request runs, 1 after data
     * and 2 after a failure, and refreshWithSource will not start while it is 3.
     */
    protected VideoDataLoader mDataLoader;

    /**
     * Key for TabTimeStore, VideoCacheManager and TabRefreshStore; a tab with no name gets TAB_
     * plus its id.
     */
    private String mTabName;

    /**
     * Percentage of a video that must be played before a related video is fetched; onCreate
     * replaces the default 33 with the config value.
     */
    private int mPlayedPercent = 33;
    /**
     * When false, onProgress never fetches related videos.
     */
    private boolean mAutoPlayEnabled = true;

    /**
     * 强制刷新前保存的旧数据，刷新失败或新数据不足时恢复到列表中
     */
    private List<DataItem> mCachedList = new ArrayList<>();

    /**
     * Packs every argument into a Bundle set as the fragment's arguments; onCreate reads them back
     * from there.
     */
    public static VideoListFragment newInstance(int category_id, String category,
                                                int columns, int position, ArrayList<CategoryInfo.Topic> topics) {
        final VideoListFragment fragment = new VideoListFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_CATEGORY, category);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_CATEGORY_ID, category_id);
        args.putInt(KEY_POSITION, position);
        args.putParcelableArrayList(KEY_TOPIC_LIST, topics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected to be present, since getArguments() is dereferenced directly;
        // newInstance guarantees this.
        mTabName = getArguments().getString(KEY_CATEGORY);
        mCategoryId = getArguments().getInt(KEY_CATEGORY_ID, -1);
        mPosition = getArguments().getInt(KEY_POSITION, -1);
        // Only a nameless tab with a valid id gets a made-up name, e.g. id 3 becomes TAB_3; a
        // nameless tab with id -1 keeps an empty name.
        if (TextUtils.isEmpty(mTabName) && mCategoryId >= 0) {
            mTabName = "TAB_" + mCategoryId;
        }
        mTopicList = getArguments().getParcelableArrayList(KEY_TOPIC_LIST);

        mPlayedPercent = AppPrefs.getInt("cloud_config_file",
                "played_percent", 33);
        mAutoPlayEnabled = AppPrefs.getBoolean("cloud_config_file",
                "is_enabled", true);

        // The pref key is the prefix plus the category id, so each tab keeps its own saved hot
        // word.
        mHotWord = SharedPrefs.getString("request_hot_word_str" + mCategoryId, "");

        VideoHelper.get().getSetting().getAdSpaceId(0);
        // The loader exists before the view is built, so createDataLoader and deliverPendingResult
        // find it.
        ensureDataLoader();
    }

    private void setupExtraViews() {
    }

    @Override
    protected AbsListView createListView() {
        ListView listView = (ListView) super.createListView();

        // The pull layout wraps the list; refresh and tip calls elsewhere cast customContainer
        // back to PullRefreshLayout.
        customContainer = new PullRefreshLayout(getActivity());

        ((PullRefreshLayout) customContainer).wrap(listView);
        ((PullRefreshLayout) customContainer)
                .setTipColor(
                        ActivityStack.getColor(getResources(),
                                R.color.transparent),
                        ActivityStack.getColor(getResources(),
                                R.color.themeColorRed));

        ((PullRefreshLayout) customContainer)
                .setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

                    // Runs when the user pulls down: stops playback and requests a front page,
                    // reporting where the refresh came from.
                    @Override
                    public void onRefresh() {
                        // 刷新数据
                        stopVideo();
                        if (mDataLoader != null) {
                            // Flags this load as a refresh: onLoadStart then calls onRefreshStart,
                            // and onDataRefresh shows the update-count tip once and clears it.
                            needRefresh = true;
                            requestFeed(false);

                            // The event carries the current mRefreshSource, which is then reset so
                            // a plain pull next time is reported as pull.
                            StatReporter.onEvent(
                                    getActivity(),
                                    "scream_load",
                                    mRefreshSource, "timeline_"
                                            + mCategoryId, "position_"
                                            + mPosition);

                            mRefreshSource = "pull";
                        }

                    }
                });

        // Returns the inner list view; the wrapping layout is reachable only through
        // customContainer.
        return listView;
    }

    @Override
    protected boolean shouldForceRefresh() {
        return mHasLoaded;
    }

    /**
     * Decides whether the tab must reload from the network, and when it answers yes it has already
     * moved the current items into mCachedList and emptied dataList. Order of tests: no list means
     * no; a detail page opened from a pull that is still open means no, and one that has closed
     * means yes; otherwise yes only when two hours or more have passed since the last refresh.
     */
    private boolean checkForceRefresh() {
        Logger2.debug(LOG_TAG2, "checkIsForceLoadData sPullJumpDetail:" + sPullJumpDetail + ",sPullJumpDetailFinish:" + sPullJumpDetailFinish);
        if (dataList == null) {
            return false;
        }

        // This is checked before the time test, so coming back from such a detail page forces a
        // refresh even within two hours.
        if (sPullJumpDetail && !dataList.isEmpty()) {
            Logger2.debug(LOG_TAG2, "checkIsForceLoadData 通过pull 启动详情页,判断是否强制刷新");
            if (sPullJumpDetailFinish) {// 从详情返回，强刷数据
                cacheCurrentList();
                sPullJumpDetail = false;
                sPullJumpDetailFinish = false;
                Logger2.debug(LOG_TAG2, "checkIsForceLoadData 通过pull 启动详情页,且详情页关闭,所以强制刷新");
                return true;
            } else {
                Logger2.debug(LOG_TAG2, "checkIsForceLoadData 通过pull 启动详情页,但详情页没有关闭,所以不强制刷新");
                return false;
            }
        }

        // The default of 0 means a tab with no stored time is always forced, since now minus 0 is
        // far beyond the interval.
        long lastTime = TabTimeStore.getLastRefreshTime(mTabName, 0L);
        Logger2.debug(LOG_TAG2, "checkIsForceLoadData mtabname:" + mTabName + ", lastTime:" + lastTime);
        // Math.abs also treats a stored time in the future as a distance, e.g. one hour ahead
        // gives 3,600,000 ms, which is under the interval, so there is no refresh.
        if (Math.abs(System.currentTimeMillis()
                - lastTime) < REFRESH_INTERVAL_MS) {
            Logger2.debug(LOG_TAG2, "checkIsForceLoadData 间隔不足两小时，不强制刷新");
            return false;
        }

        // 否则，缓存当前数据，强制刷新
        Logger2.debug(LOG_TAG2, "checkIsForceLoadData 间隔大于两小时，强制刷新");
        cacheCurrentList();
        return true;
    }

    /**
     * Items are saved only when there are some, so an empty list never overwrites an earlier saved
     * copy; dataList is cleared and the adapter notified in every case.
     */
    private void cacheCurrentList() {
        if (!dataList.isEmpty() && null != mCachedList) {
            mCachedList.clear();
            mCachedList.addAll(dataList);
        }
        dataList.clear();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        Logger2.debug(LOG_TAG2, "setUserVisibleHint mtabname:" + mTabName + ",setUserVisibleHint:" + isVisibleToUser);
        // Only acts once the fragment is resumed; before that, onResume runs the same check for a
        // visible page.
        if (isResumed()) {
            handleVisibility(isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the tab stops any playing video.
        if (!isVisibleToUser) {
            stopVideo();
        }
    }

    @Override
    public void onResume() {
        Logger2.debug(LOG_TAG2, "onResume mtabname:" + mTabName + ",onResume:");


        // A page that is visible when it resumes runs the force-refresh check, just like becoming
        // visible while resumed.
        if (getUserVisibleHint()) {
            handleVisibility(true);
        }
        super.onResume();
    }

    /**
     * Only the side effect of checkForceRefresh is used here: when a refresh is due, the current
     * items have been moved to mCachedList and dataList emptied before validateData runs.
     */
    private void handleVisibility(boolean visible) {
        if (visible) {
            checkForceRefresh();
            validateData();
        }
    }

    @Override
    public void onPause() {
        Logger2.debug(LOG_TAG2, "mtabname:" + mTabName + ",onPause:");
        super.onPause();
    }

    @Override
    protected void onListViewCreated(AbsListView listView) {
        // The header is added before setAdapter, which older ListView versions require.
        addTopicHeader(listView);
        mAdapter = new VideoListAdapter(getActivity(), new ItemViewTypeResolver(),
                playerView, this, PlayerView.UI_STYLE_LIST, "list");
        // The adapter also serves as the base class's presenter, and it receives item clicks, more
        // clicks, hot-word and progress callbacks.
        presenter = mAdapter;

        mAdapter.setMoreListener(this);
        mAdapter.setHotWordCallback(this);
        mAdapter.setListView(listView);
        mAdapter.setAutoPlay(false);
        mAdapter.setProgressListener(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);

        setupExtraViews();

        // With the adapter now in place, a successful loader result that arrived earlier and was
        // not consumed is delivered.
        deliverPendingResult();
    }

    private void addTopicHeader(AbsListView listView) {
        if (listView instanceof ListView) {
            mTopicHeader = new VideoListTopicHeader(getActivity(), mCategoryId);
            ((ListView) listView).addHeaderView(mTopicHeader);
        }
    }

    /**
     * Failed results are not replayed; a successful one goes to onCacheLoaded or onDataLoaded, and
     * both consume it so it is delivered only once.
     */
    protected void deliverPendingResult() {
        if (null == mDataLoader) {
            ensureDataLoader();
        }

        FeedLoader feedLoader = getDataState();
        if (!mDataLoader.hasNewData()) {
            // 没有新的数据
            return;
        }
        if (feedLoader.isSuccess()) {
            if (feedLoader.isFromCache()) {
                onCacheLoaded();
            } else {
                onDataLoaded();
            }
        }

    }

    @Override
    protected void onLoadStart() {
        if (mTopicHeader != null) {
            mTopicHeader.setData(mTopicList);
        }
        if (mAdapter != null) {
            mAdapter.setItems(dataList);
            if (needRefresh) {
                onRefreshStart();
            }
        }
        markHomeShown();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        mAdapter = null;
        dataList.clear();
        customContainer = null;

        VideoCacheManager.getInstance().release(mTabName);
        FeedManager.getInstance().removeFeed(mCategoryId);
    }

    /**
     * Returns the same loader on every call.
     */
    @Override
    protected DataLoader createDataLoader() {
        if (null == mDataLoader) {
            ensureDataLoader();
        }
        return mDataLoader;
    }

    /**
     * Values used here: 3 while a request runs, 1 after data or cache arrive, 2 after a failure.
     */
    protected void setLoadStateValue(int value) {
        if (mDataLoader != null) {
            mDataLoader.setLoadState(value);
        }
    }

    private void runAfterUpdate(final List<VideoResInfo> ajkList,
                                final Runnable refreshAnsyCallback) {
    }

    /**
     * Builds the list written to the video cache on a fresh refresh: the new videos first, then
     * the plain videos already shown, leaving out subject items and anything that is not a
     * VideoResInfo, such as ads, hot words and refresh rows. E.g. 3 new videos plus 5 shown videos
     * and 1 ad give 8.
     */
    private List<VideoResInfo> collectVideoItems(final List<VideoResInfo> latestList) {
        final List<VideoResInfo> videoItemList = new ArrayList<>(latestList);
        for (DataItem item : dataList) {
            if (item != null) {
                if (item instanceof VideoResInfo
                        && !(item instanceof SubjectVideoResInfo)) {
                    videoItemList.add((VideoResInfo) item);
                }
            }
        }
        return videoItemList;
    }

    /**
     * Each part starts with &, so an empty result means no extra parameters; e.g. with only list
     * ids present the result is &listids= followed by those ids. Built again for every request,
     * including the loader's own loadData.
     */
    private String buildRequestParams() {
        StringBuilder result = new StringBuilder();
        String ids = VideoSelection.takeSecondaryIds();
        if (!TextUtils.isEmpty(ids)) {
            result.append("&relatedids=").append(ids);
        }
        ids = VideoSelection.takePrimaryIds();
        if (!TextUtils.isEmpty(ids)) {
            result.append("&listids=").append(ids);
        }
        String interest = buildInterestParam();
        if (!TextUtils.isEmpty(interest)) {
            // Encoded: the "|" between the two word lists is not allowed in a URL as it is.
            result.append("&interest=").append(Uri.encode(interest));
        }
        return result.toString();
    }

    /**
     * Returns the selected and out word lists joined by a bar. A saved server hot word wins and
     * leaves the selected part empty, e.g. |news. Otherwise selected words, and words whose
     * outState is not -1, are each joined with commas: word a (selected) and word b (outState 2)
     * give a|b, and words matching neither give just |. With no words at all the result is empty.
     */
    private String buildInterestParam() {
        if (!TextUtils.isEmpty(mHotWord)) {
            StringBuilder builder = new StringBuilder();
            builder.append("|").append(mHotWord);
            return builder.toString();
        } else if (mHotWordInfo != null && mHotWordInfo.words != null
                && mHotWordInfo.words.size() != 0) {
            StringBuilder bintentStr = new StringBuilder();
            StringBuilder bout = new StringBuilder();

            for (HotWordInfo.HotWord info : mHotWordInfo.words) {
                if (info == null) {
                    continue;

                }
                if (info.selected) {
                    if (bintentStr.length() > 0) {
                        bintentStr.append(",");
                    }
                    bintentStr.append(info.word);
                }
                if (info.outState != -1) {
                    if (bout.length() > 0) {
                        bout.append(",");
                    }
                    bout.append(info.word);
                }
            }
            return bintentStr.toString() + "|" + bout.toString();
        }

        return "";
    }

    /**
     * The count is the parsed page size before ads and the refresh row are added, so a hot-word
     * header or subject item in the page is counted too; 0 shows the no-update text.
     */
    private void showUpdateTip(int count) {

        String tip = "";
        if (count > 0) {
            tip = String.format(AppContextHolder.getContext()
                    .getString(R.string.vedio_update_tip), count);
        } else {
            tip = AppContextHolder.getContext().getString(
                    R.string.video_list_no_update);
        }

        showTip(tip);
    }

    /**
     * Shows the text only when the container is the pull layout.
     */
    private void showTip(String tip) {
        if (customContainer != null
                && customContainer instanceof PullRefreshLayout) {
            ((PullRefreshLayout) customContainer).setTipResult(tip, false);
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return true;
    }

    @Override
    protected String getPageId() {
        // E.g. category 5 gives DC_rec_5.
        return "DC_rec_" + mCategoryId;
    }

    private int mLastScrollPosition = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem2,
                         int visibleItemCount2, int totalItemCount2) {
        super.onScroll(view, firstVisibleItem2, visibleItemCount2,
                totalItemCount2);

        // The view is assumed to be a ListView, which createListView returns.
        int headCount = ((ListView) view).getHeaderViewsCount();
        int footerCount = ((ListView) view).getFooterViewsCount();
        mLastScrollPosition = totalItemCount2;

        Logger2.debug(LOG_TAG2, "onScroll headCount:" + headCount + ",footerCount:" + footerCount);

        // Only header and footer rows and no data: there is nothing to load or stop.
        if (totalItemCount2 <= headCount + footerCount) {
            return;
        }


        // Loads more when the last visible row is within 3 of the end and no load is running. E.g.
        // 20 rows, first 14, 4 visible: 18 >= 17, so it loads. The isLoading check stops repeated
        // scroll callbacks from sending duplicate requests.
        if (mDataLoader != null && mDataLoader.getFeedLoader() != null
                && !mDataLoader.getFeedLoader().isLoading()
                && firstVisibleItem2 + visibleItemCount2 >= totalItemCount2
                - 3) {
            requestFeed(true);
            StatReporter.onEvent(
                    AppContextHolder.getContext(),
                    "scream_load", "slide", "timeline_"
                            + mCategoryId, "position_" + mPosition);
        }

        if (mAdapter != null) {
            // Lets the base class stop a video whose row has scrolled away, given the list's and
            // the adapter's counts.
            stopIfOffscreen(view, totalItemCount2, mAdapter.getCount());
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            adjustScrollPosition(view);
        }
    }

    private void adjustScrollPosition(AbsListView view) {
        int pos = firstVisibleItem + visibleItemCount;
        if (view instanceof ListView) {
            pos -= ((ListView) view).getHeaderViewsCount();
        }
    }

    @Override
    public void onClick(View v) {
        // The footer retry button loads the next page again; every other click goes to the base
        // class.
        if (v.getId() == R.id.footer_refresh_retry) {
            requestFeed(true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onMoreClick() {

        // Uses the same refresh path as a channel click but reports it as click_readbore.
        onChannelRefresh(true);

        StatReporter.onEvent(getActivity(),
                "scream_load", "click_readbore",
                "timeline_" + mCategoryId, "position_" + mPosition);

    }

    @Override
    public void onHotWordConfirm(HotWordInfo hInfo, boolean isRefresh) {
        // The info is used by buildInterestParam on the next request, unless a saved hot word
        // takes priority.
        mHotWordInfo = hInfo;
        if (isRefresh) {
            refreshWithSource(true, "hot_word");
        }
    }

    @Override
    public void onChannelRefresh(boolean isRefresh) {
        refreshWithSource(isRefresh, "click_channel");
    }

    /**
     * Runs only when the container and loader exist, no request is running (state 3) and a refresh
     * is asked for. It stops the video, scrolls to the top, sets the pull layout refreshing, and
     * stores the source last for onRefresh to report.
     */
    private void refreshWithSource(boolean isRefresh, String source) {
        if (customContainer != null && mDataLoader != null
                && mDataLoader.getLoadState() != 3
                && isRefresh) {
            stopVideo();
            listView.setSelection(0);
            ((PullRefreshLayout) customContainer).setToCorrectPosition(0);
            ((PullRefreshLayout) customContainer).setRefreshing(true, true);
            ((PullRefreshLayout) customContainer).resetCorrectPositionTime();

            mRefreshSource = source;
        }
    }

    @Override
    public void onSkipLoad() {
    }

    /**
     * Returns null until the loader exists; callers check for that.
     */
    protected FeedLoader getDataState() {
        if (null == mDataLoader) {
            return null;
        }
        return mDataLoader.getFeedLoader();
    }

    private void reportAutoLoad() {
        FeedLoader dataState = getDataState();

        // Reports scream_load auto only when the loader marks the load as automatic.
        if (dataState != null && mDataLoader.isAutoLoad()) {
            StatReporter.onEvent(
                    AppContextHolder.getContext(),
                    "scream_load", "auto", "timeline_"
                            + mCategoryId, "position_" + mPosition);
        }
    }

    @Override
    protected boolean isFooterEndEnabled() {
        return true;
    }

    @Override
    public int getCategoryId() {
        return mCategoryId;
    }

    private void markHomeShown() {

        // Only category 0 is tracked, and the flag is set once.
        if (mCategoryId != 0) {
            return;
        }

        if (!mHomeTabShown) {
            mHomeTabShown = true;
        }
    }

    /**
     * 从第5个位置开始每隔5个插入一个广告，广告取不到时停止，再把列表加入数据中
     */
    private void insertAds(List<DataItem> list, boolean isFirstPage) {
        // A null or empty page adds nothing to dataList.
        if (null == list || list.isEmpty()) {
            return;
        }
        // Positions 4, 9, 14 and so on in the growing list: each insert shifts later items, so
        // every ad has four items before it. A 10-item page, with both ads available, gets ads at
        // 4 and 9 and ends with 12; the size is read again each time round, so the loop reaches
        // the new end.
        for (int i = 4; i < list.size(); i += 5) {
            // The slot is fetched for every ad; a missing slot or an empty poll stops insertion,
            // leaving the rest of the page without ads.
            AdLoader videoListAdLoader = AdSpaceManager.getVideoListSlot();
            if (videoListAdLoader == null) {
                break;
            }
            NativeAdInfo adInfo = videoListAdLoader.pollAd(true);

            if (adInfo != null) {
                list.add(i, adInfo);
            } else {
                break;
            }
        }

        if (list != null && !list.isEmpty()) {
            // A first page goes in front of the current items; cache and load-more pages go
            // after them.
            if (isFirstPage) {
                dataList.addAll(0, list);
            } else {
                dataList.addAll(list);
            }
        }
        return;
    }

    /**
     * Merges a successful result into dataList, case by case. An empty network page restores the
     * saved items; a cache page is appended with ads; a load-more page (action 1) drops unwatched
     * items and is appended; a fresh first page gets the tip, the refresh row and ads and goes in
     * front. Then the list is reloaded, the tab's refresh is saved and the refresh indicator
     * stops.
     */
    protected void onDataRefresh() {
        final FeedLoader feedLoader = getDataState();
        if (feedLoader == null) {
            return;
        }

        final boolean isFromCache = feedLoader.isFromCache();
        final int dataAction = mDataLoader.getAction();

        List<VideoResInfo> videos = new ArrayList<>();
        List<DataItem> result = fetchVideoList(videos, isFromCache,
                dataAction);

        ListStateHelper.resetState(result);

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        if (result == null || result.isEmpty()) {
            // Only a network result with nothing new falls back to the saved items; an empty cache
            // result leaves dataList as it is.
            if (!isFromCache && mCachedList != null
                    && !mCachedList.isEmpty()) {
                dataList.addAll(mCachedList);
                mCachedList.clear();
            }
        } else {
            if (isFromCache) {
                insertAds(result, false);
                SharedPrefs.putLong("home_fresh_scroll_time",
                        System.currentTimeMillis());
            } else {
                // Action 1 is a load-more page, the same case fetchVideoList keeps out of the
                // cache replacement.
                if (dataAction == 1) {
                    removeUnwatchedAndAppend(result);

                } else {

                    // Only a pull sets needRefresh, so only a pull shows the count tip; clearing
                    // it keeps later loads from showing it again.
                    if (needRefresh) {
                        showUpdateTip(result.size());
                        needRefresh = false;
                    }
                    addRefreshTip(result);
                    insertAds(result, true);
                    if (mCachedList != null && !mCachedList.isEmpty()) {
                        // E.g. a 3-item page is followed by the old items, while a 12-item page
                        // replaces them; either way mCachedList is emptied so they cannot be
                        // restored twice.
                        if (result.size() < LOAD_MORE_THRESHOLD) {
                            dataList.addAll(mCachedList);
                        }

                        mCachedList.clear();
                    }
                }
                SharedPrefs
                        .putLong("home_fresh_pull_time", System.currentTimeMillis());
            }
        }

        requestLoad(true);
        reportAutoLoad();

        TabRefreshStore.save(mTabName);


        if (null != customContainer) {
            ((PullRefreshLayout) customContainer).setRefreshing(false);
        }
        runAfterUpdate(videos, new Runnable() {

            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Only when items are already shown: removes an earlier refresh row and, for pages over 5
     * items, appends one with the previous refresh time at the end of the new page, so it sits
     * between new and old items. The current time is stored on every call; with no stored time it
     * falls back to now.
     */
    private void addRefreshTip(List<DataItem> result) {

        if (dataList != null && !dataList.isEmpty()) {
            removeRefreshTip();

            if (result.size() > LOAD_MORE_THRESHOLD) {
                long preTime = SharedPrefs
                        .getLong("last_refresh_tab_" + mCategoryId,
                                System.currentTimeMillis());
                result.add(new RefreshTitleInfo(preTime));
            }
        }
        SharedPrefs.putLong("last_refresh_tab_" + mCategoryId, System.currentTimeMillis());
    }

    /**
     * Removes only the first refresh row it finds.
     */
    private void removeRefreshTip() {
        if (dataList != null) {
            Iterator<DataItem> it2 = dataList.iterator();
            while (it2.hasNext()) {
                DataItem item = it2.next();
                if (item == null) {
                    continue;
                }
                if (item instanceof RefreshTitleInfo) {
                    it2.remove();
                    return;
                }
            }
        }
    }

    /**
     * Turns the loader's parsed page into display items: videos with clickfrom=userlist in their
     * detail URLs, then the first subject item at its clamped position, then the hot-word header
     * at index 0. It also records the refresh time, the selection and the cache, and fills videos
     * with the plain video list. With no videos the result is empty, even if subjects or hot words
     * arrived.
     */
    private List<DataItem> fetchVideoList(List<VideoResInfo> videos, boolean isFromCache, int dataAction) {

        final FeedLoader feedLoader = getDataState();
        if (feedLoader == null) {
            return null;
        }
        List<DataItem> result = new ArrayList<>();
        List<VideoResInfo> tabVideoList = setClickFrom(feedLoader.getVideos());
        List<SubjectVideoResInfo> adVideoList = feedLoader.getSubjects();
        mHotWordInfo = feedLoader.getPageInfo();
        // 服务器返回的hotword 字段
        String hotWord = feedLoader.getPageToken();
        // The saved hot word is overwritten with the server's value on every call, even when no
        // videos came back.
        SharedPrefs.putString("request_hot_word_str" + mCategoryId, hotWord);
        if (tabVideoList != null && !tabVideoList.isEmpty()) {
            TabTimeStore.setLastRefreshTime(mTabName, System.currentTimeMillis());

            VideoSelection.setPrimaryList(tabVideoList);
            // A fresh first page replaces this tab's cached videos with new plus shown videos;
            // cache and load-more pages are added in front instead.
            if (!isFromCache && dataAction != 1) {
                // 非cache数据和不是加载更多，则替换之前的数据
                VideoCacheManager.getInstance().replaceList(mTabName,
                        collectVideoItems(tabVideoList),
                        20);
            } else {
                VideoCacheManager.getInstance().prependList(mTabName, tabVideoList, 20);
            }
            result = toDataItems(tabVideoList);
            videos.addAll(tabVideoList);

            if (adVideoList != null && !adVideoList.isEmpty()) {

                SubjectVideoResInfo subjectVideoResInfo = adVideoList.get(0);

                if (subjectVideoResInfo != null) {
                    // Clamped into the list: -2 becomes 0, and 30 with 10 items becomes 10, the
                    // end. Only the first subject item is used.
                    int position = subjectVideoResInfo.position;
                    if (position < 0) {
                        position = 0;
                    }

                    if (position > result.size()) {
                        position = result.size();
                    }

                    result.add(position, subjectVideoResInfo);
                }

            }

            if (mHotWordInfo != null && mHotWordInfo.words != null && mHotWordInfo.words.size() > 0) {
                // Added after the subject item, so the header is always first and the subject
                // moves down by one.
                result.add(0, mHotWordInfo);
            }

        }

        return result;
    }

    /**
     * Changes the videos in place and returns the same list; null passes through.
     */
    protected List<VideoResInfo> setClickFrom(List<VideoResInfo> videos) {
        if (videos == null) {
            return videos;
        }

        for (VideoResInfo video : videos) {
            if (video == null) {
                continue;
            }
            video.detailUrl = UrlBuilder.appendOrReplaceParam(video.detailUrl, "clickfrom", "userlist");
        }
        return videos;
    }

    /**
     * 移除未看过的数据后追加新数据，返回追加前列表的数量
     */
    private int removeUnwatchedAndAppend(List<DataItem> result) {
        int startpos = dataList.size();
        if (dataList.size() > 0) {
            Iterator<DataItem> it = dataList.iterator();
            DataItem item;
            while (it.hasNext()) {
                Object obj = it.next();
                if (!(obj instanceof DataItem)) {
                    continue;
                }
                item = (DataItem) obj;
                if (item.watched) {
                    continue;
                }
                it.remove();
            }
            startpos = dataList.size();
        }

        insertAds(result, false);
        return startpos;
    }

    /**
     * 刷新失败
     */
    protected void onLoadFailed(boolean isFromCache, int errorCode) {
        // The list is reloaded first, whatever the failure.
        requestLoad(false);


        if (!isFromCache) {
            if (null != customContainer) {
                ((PullRefreshLayout) customContainer).setRefreshing(false);
            }
            // Errors are reported only while the network is connected and for codes other than
            // -500008.
            if (NetUtils.isNetworkConnected(true) && errorCode != -500008) {
                StatReporter.onEventValue(AppContextHolder.getContext(),
                        "scream_error", "timeline_error1", String.valueOf(errorCode));
                DebugLog.log("list", "onFailure e:" + errorCode);
            }

            showTip(AppContextHolder.getContext().getString(
                    R.string.vedio_update_tip_fail));

            // A failed network refresh puts the saved items back in place of the current list and
            // reloads it.
            if (dataList != null && mCachedList != null
                    && !mCachedList.isEmpty()) {
                dataList.clear();
                dataList.addAll(mCachedList);
                mCachedList.clear();
                requestLoad(true);
            }
        } else {
            if (NetUtils.isNetworkConnected(true) && errorCode != -500008) {
                StatReporter.onEventValue(AppContextHolder.getContext(),
                        "scream_error", "timeline_error2", String.valueOf(errorCode));
                DebugLog.log("list", "onFailure e:" + errorCode);
            }
        }

        reportAutoLoad();
    }

    @Override
    public void onDataLoaded() {
        // State 1 is set before merging, so refreshWithSource accepts a new refresh afterwards.
        setLoadStateValue(1);
        // The saved hot word is used for one request only; after any result, later requests use
        // mHotWordInfo instead.
        resetHotWord();
        onDataRefresh();

        final FeedLoader feedLoader = getDataState();
        if (feedLoader != null && mDataLoader.hasNewData()) {
            // Consumed so deliverPendingResult does not replay the same result.
            mDataLoader.consume();
        }
    }

    @Override
    public void onRefreshFailed(int statusCode) {
        // State 2 marks the failure; the result is not consumed here, and deliverPendingResult
        // replays only successful ones.
        setLoadStateValue(2);
        resetHotWord();

        final FeedLoader feedLoader = getDataState();
        if (feedLoader != null) {
            onLoadFailed(feedLoader.isFromCache(),
                    feedLoader.getErrorCode());
        }
    }

    /**
     * Clears both the field and its stored copy, so onCreate does not restore it either.
     */
    private void resetHotWord() {
        mHotWord = null;
        SharedPrefs.putString("request_hot_word_str" + mCategoryId, "");
    }

    /**
     * The anonymous loader reports empty from the fragment's own list, and its loadData marks
     * state 3 and requests with freshly built parameters.
     */
    protected void ensureDataLoader() {
        if (mDataLoader != null) {
            return;
        }

        mDataLoader = new VideoDataLoader(mCategoryId, mTabName, false) {
            @Override
            public boolean isEmpty() {
                return VideoListFragment.this.dataList == null || VideoListFragment.this.dataList.isEmpty();
            }

            @Override
            public void loadData() {
                if (null != mDataLoader) {
                    VideoListFragment.this.setLoadStateValue(3);
                    requestData(buildRequestParams());
                }
            }
        };

        mDataLoader.setListener(this);
    }

    @Override
    public void onCacheLoaded() {
        setLoadStateValue(1);

        final FeedLoader feedLoader = getDataState();
        if (feedLoader == null) {
            return;
        }

        List<VideoResInfo> cacheVideos = feedLoader.getLocalVideos();
        // Consumed before use so deliverPendingResult will not deliver this cache result again.
        if (mDataLoader.hasNewData()) {
            mDataLoader.consume();
        }
        if (null != cacheVideos && !cacheVideos.isEmpty()) {
            List<DataItem> cacheItems = toDataItems(cacheVideos);
            // DataItemList handles its own insertion; a plain list gets ads through
            // insertAds.
            if (dataList instanceof DataItemList) {
                ((DataItemList) dataList).addItems(cacheItems);
            } else {
                insertAds(cacheItems, false);
            }

            if (checkForceRefresh()) {
                // 强制数据刷新之前，判断一下，
                // 是否更新时间到了 两个小时之内
                loadIfNeeded();
            } else {
                ListStateHelper.resetFooterState(dataList, 4);
                requestLoad(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A new list, so ads and rows can be inserted without changing the loader's list.
     */
    private List<DataItem> toDataItems(List<VideoResInfo> videos) {
        List<DataItem> items = new ArrayList<DataItem>();
        items.addAll(videos);
        return items;
    }

    /**
     * loadMore (bottom reached, footer retry) sends "down", a pull refresh sends "up".
     */
    protected void requestFeed(boolean loadMore) {
        String dir = loadMore ? DIRECTION_DOWN
                : DIRECTION_UP;

        if (mDataLoader != null) {
            // Parameters are built at request time, so they reflect the current hot word and
            // selection.
            mDataLoader.load(loadMore, dir,
                    buildRequestParams(), 0);
        }
    }

    /**
     * Ids of videos that have already triggered a related-video fetch, so each video triggers at
     * most one per fragment; check and add happen under one lock.
     */
    private final Set<String> mPlayedVideoIds = new HashSet<>();

    @Override
    public void onProgress(VideoResInfo videoInfo, int duration, int playedTime, int position) {

        // A null video or one with no id is skipped.
        final boolean isStream = null == videoInfo || TextUtils.isEmpty(videoInfo.videoId);
        if (isStream) {
            return;
        }
        Logger2.debug(LOG_TAG2, "onVideoPlayProgress:" + videoInfo.title + ",total:" + duration + ",progress:" + playedTime + ",position:" + position + ",mPlayedPercent:" + mPlayedPercent);

        // Compares without division: duration 300 at 33%, played 99 gives 9900 < 9900, which is
        // false, so it goes on; played 98 gives 9800 and returns.
        if (!mAutoPlayEnabled || 100 * playedTime < mPlayedPercent * duration)
            return;

        synchronized (mPlayedVideoIds) {
            if (mPlayedVideoIds.contains(videoInfo.videoId))
                return;
            mPlayedVideoIds.add(videoInfo.videoId);
        }

        requestRelatedVideo(videoInfo, position);
    }

    /**
     * The reply is parsed on a background thread and the insert is posted to the main thread,
     * which checks again that the activity, adapter and list still exist. Only the first parsed
     * video is used, and it goes right after the played item.
     */
    private void requestRelatedVideo(final VideoResInfo videoInfo, final int position) {
        if (videoInfo == null)
            return;

        final String id = videoInfo.videoId;
        if (TextUtils.isEmpty(id)) {
            return;
        }

        HttpClient2.send(new JsonObjectRequest(
                UrlBuilder.buildTopicRelateUrl(id, videoInfo.playUrl,
                        VideoSelection.takeSecondaryIds()), hashCode(),
                new ResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject result) {
                        BackgroundExecutors.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                List<VideoResInfo> videos = VideoListParser
                                        .parseVideosWithSource(result, "&referer=relate");
                                if (videos != null && videos.size() > 0) {
                                    addRelatedVideo(videos.get(0));
                                }
                            }

                            private void addRelatedVideo(final VideoResInfo videoResInfo) {
                                MainThreadExecutor.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videoResInfo == null || getActivity() == null || getActivity().isFinishing())
                                            return;
                                        // The list may have changed since playback, e.g. position
                                        // 4 needs at least 5 items.
                                        if (mAdapter == null || dataList == null || position + 1 > dataList.size())
                                            return;

                                        dataList.add(position + 1, videoResInfo);
                                        mAdapter.setItems(dataList);
                                    }
                                });
                            }
                        });
                    }


                    @Override
                    public void onError(HttpError error) {
                    }
                }
        ));
    }

    @Override
    public void onVideoUpdated(VideoResInfo videoInfo) {
        // Only when the list was changed is it reloaded, with the video also removed from this
        // tab's cache.
        boolean result = ActivityResultParser.update(dataList,
                videoInfo, true);
        if (result) {
            requestLoad(true);
            VideoCacheManager.getInstance().removeItem(mTabName, videoInfo);
        }
    }

    @Override
    public void onHomeBack() {
        // Coming back to the home page refreshes the list, reported as home_back.
        refreshWithSource(true, "home_back");
    }

    /**
     * A click on the tab already shown refreshes its list; a click on another tab stops the video.
     */
    @Override
    public void setListVisible(boolean visible) {
        if (visible) {
            onChannelRefresh(true);
        } else {
            stopVideo();
        }
    }

    @Override
    public void refresh() {
        onChannelRefresh(true);
    }

}
