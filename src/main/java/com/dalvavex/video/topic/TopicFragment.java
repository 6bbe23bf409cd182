/*
 * Shows one topic as a list of videos under a header, loading topic details and videos through a
 * paged, cached network loader. Each parsed response replaces the topic when one parses, then
 * appends videos to dataItems, toggles a standalone title bar and calls requestLoad with true on
 * success or false on error. In onLoadStart the topic and the list reach the title bar, header and
 * adapter. Scrolling drives both next-page loading and the title bar's opacity. Sharing pauses the
 * player and resumes it afterwards only if it had been playing.
 */
package com.dalvavex.video.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.dataloader.RequestOptions;
import com.dalvavex.video.base.url.UrlBuilder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.parser.VideoListParser;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.ShareLauncher;
import com.dalvavex.video.video.VideoFragmentCallback;
import com.dalvavex.video.video.adapter.ItemViewTypeResolver;
import com.dalvavex.video.video.adapter.VideoListAdapter;
import com.dalvavex.video.videodetails.request.TopicRequest;
import com.dalvavex.video.widget.CommonTitleBar;

import tv.danmaku.ijk.media.PlayerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 专辑页 Fragment
 */

public class TopicFragment extends BaseVideoListFragment implements TopicHeader.TopicHeaderListener,
    VideoFragmentCallback {

    public static final String ARG_TOPIC_ID = "topic_id";

    /**
     * Shared between the loader, which appends each parsed page, and the adapter, which is given
     * this list in onLoadStart; the loader's isEmpty also reads it.
     */
    protected List<DataItem> dataItems = new ArrayList<DataItem>();
    private VideoListAdapter adapter;

    /**
     * 100 dp converted to pixels once, when the class loads; it is the scroll distance at which
     * the title bar turns opaque.
     */
    private static final int HEADER_HEIGHT = DensityUtil.dip2px(100.0F);
    private CommonTitleBar titleBar;
    private CommonTitleBar stickyTitleBar;
    private TopicHeader header;
    private String topicId;
    private CategoryInfo.Topic topic;
    /**
     * Header scroll offset in pixels, taken in onScroll as the negated top of the header view.
     */
    private int scrollY = 0;
    private int headerHeight = 0;
    /**
     * Set by onShare from pauseOperation's result, so that resumeRunnable resumes playback only if
     * the share interrupted it.
     */
    private boolean wasPlaying = false;
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            // wasPlaying is cleared before resuming, so running this twice resumes at most once.
            if (playerView != null && wasPlaying) {
                wasPlaying = false;
                playerView.resume();
            }
        }
    };

    private static final String DIRECTION_DOWN = "down";
    private static final String DIRECTION_UP = "up";

    /**
     * Callers must put a topic id under ARG_TOPIC_ID, because onCreate reads the arguments without
     * a null check.
     */
    public static TopicFragment newInstance(Bundle args) {
        TopicFragment f = new TopicFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId = getArguments().getString(ARG_TOPIC_ID);
    }

    @Override
    protected AbsListView createListView() {
        // Stored in rootContainer so createCustomContainer can return the same view; the title bar
        // starts fully transparent over the header.
        rootContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic, null, false);
        titleBar = rootContainer.findViewById(R.id.common_titlebar_layout);
        titleBar.setBackgroundAlpha(0.0F);
        titleBar.setRightIcon(R.drawable.icon_share);
        titleBar.setTitleBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.title_bar_right_icon == id) {
                    // topic is still null before the first successful parse, and onShare then
                    // returns without doing anything.
                    onShare(topic);
                }
            }
        });
        return rootContainer.findViewById(R.id.common_list_view);
    }

    @Override
    protected ViewGroup createCustomContainer() {
        return rootContainer;
    }

    @Override
    protected void onListViewCreated(AbsListView listView) {
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        addHeader(listView);
        adapter = new VideoListAdapter(getActivity(), new ItemViewTypeResolver(), playerView, this, PlayerView.UI_STYLE_TOPIC, "topic");
        presenter = adapter;
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    protected boolean isFooterEndEnabled() {
        return true;
    }

    @Override
    protected void onLoadStart() {
        // Pushes the latest parsed topic to the title bar and the header; a null topic makes the
        // header hide itself.
        if (titleBar != null && topic != null) {
            titleBar.setTitle(topic.title);
        }
        if (header != null) {
            header.setData(topic);
        }
        if (adapter != null) {
            // Passes dataItems, the same list the loader appends its pages to.
            adapter.setItems(dataItems);
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        adapter = null;
        dataItems.clear();
        customContainer = null;
    }

    @Override
    protected DataLoader createDataLoader() {
        NetDataLoader loader = new NetDataLoader(buildRequest(DIRECTION_UP), RequestOptions.create()) {
            @Override
            protected void onDataParsed(JSONObject data, int flag) {
                // A response that parses to no topic leaves the previously loaded topic in place.
                CategoryInfo.Topic topicInfo = TopicParser.parse(data);
                if (topicInfo != null) {
                    topic = topicInfo;
                }

                // Each page is appended after the earlier ones, and an empty or null page adds
                // nothing.
                List<VideoResInfo> items = VideoListParser.parseVideosByTag(data, topicId);
                if (items != null && !items.isEmpty() && dataItems != null) {
                    dataItems.addAll(items);
                }

                // Called on both success and error, so the standalone title bar appears while
                // nothing is loaded and goes away once a topic and videos exist.
                pausePlayer();
                requestLoad(true);
            }

            @Override
            public boolean isEmpty() {
                return dataItems.isEmpty();
            }

            @Override
            protected void onError(int errorCode) {
                pausePlayer();
                requestLoad(false);
            }
        };
        loader.setCacheEnabled(true);
        loader.setPaged(true);
        return loader;
    }

    private com.dalvavex.video.base.dataloader.UrlBuilder buildRequest(String direction) {
        return new TopicRequest(UrlBuilder.buildTopicDetailUrl(topicId));
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Logger2.debug(LOG_TAG, "onScroll firstVisibleItem:" + firstVisibleItem + ",visibleItemCount:" + visibleItemCount
        + ",totalItemCount:" + totalItemCount);
        super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        // The list must be a ListView here; any other AbsListView would fail this cast.
        int headerCount = ((ListView) listView).getHeaderViewsCount();
        int footerCount = ((ListView) listView).getFooterViewsCount();
        Logger2.debug(LOG_TAG, "onScroll headCount:" + headerCount + ",footerCount:" + footerCount);
        // Stops when only header and footer rows exist. For example, one header and one footer
        // give totalItemCount 2, so an empty list neither loads a page nor changes the title
        // opacity.
        if (totalItemCount <= headerCount + footerCount) {
            Logger2.debug(LOG_TAG, "onScroll return");
            return;
        }

        // Loads the next page when the last row is visible, for example first 5 plus 4 visible
        // equals total 9, and only while the loader reports state 1.
        if (dataLoader != null && dataLoader.getLoadState() == 1 &&
            (firstVisibleItem + visibleItemCount == totalItemCount)) {
            loadData();
            StatReporter.onEventWithParams(AppContextHolder.getContext(), "scream_theme", "slide", "", "", topicId);
        }
        // With the header at the top, its negated top is the scroll distance: a header whose top
        // sits at -150 px gives scrollY 150.
        if (firstVisibleItem == 0) {
            View firstView = listView.getChildAt(0);
            Logger2.debug(LOG_TAG, "onScroll: firstView:" + firstView);
            if (firstView != null && firstView instanceof TopicHeader) {
                scrollY = -firstView.getTop();
                headerHeight = firstView.getHeight();
                Logger2.debug(LOG_TAG, "onScroll: firstView:" + firstView + ",firstView top:" + firstView.getTop() + ",mScrollY:" + scrollY + ",mHeaderHeight:" + headerHeight);
                updateTitleAlpha(scrollY);
            }
        } else if (firstVisibleItem > 0) {
            Logger2.debug(LOG_TAG, "onScroll: firstView > 1");
            // Once the header has scrolled out of view, HEADER_HEIGHT is passed so the ratio is
            // exactly 1 and the bar is opaque.
            updateTitleAlpha(HEADER_HEIGHT);
        }
        if (adapter != null) {
            stopIfOffscreen(listView, totalItemCount, adapter.getCount());
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_topic";
    }

    private void addHeader(AbsListView listView) {
        if (listView instanceof ListView) {
            header = (TopicHeader) LayoutInflater.from(AppContextHolder.getContext())
                .inflate(R.layout.topic_header_layout, null);
            header.setTopicHeaderClickListener(this);
            ((ListView) listView).addHeaderView(header);
        }
    }

    // The title bar is either fully transparent or fully opaque, depending on how far the header has scrolled.
    private void updateTitleAlpha(int scrollY) {
        Logger2.debug(LOG_TAG, "setBackgroundAlpha: scrollY:" + scrollY);
        // At 3x density HEADER_HEIGHT is 300 px. A scrollY of 150 gives 0.5, so the bar stays
        // transparent, while 300 or more gives 1.0 and turns it opaque.
        float alpha = scrollY * 1.0f / HEADER_HEIGHT;
        Logger2.debug(LOG_TAG, "setBackgroundAlpha: scale:" + alpha);
        if (alpha >= 1.0f) {
            titleBar.setBackgroundAlpha(1.0F);
            return;
        }
        titleBar.setBackgroundAlpha(0.0F);
    }

    @Override
    public void onShare(CategoryInfo.Topic topic) {
        if (topic == null) {
            return;
        }

        if (playerView != null) {
            // Records whether the player was playing when it paused, so resumeRunnable can restore
            // playback after the share flow.
            wasPlaying = playerView.pauseOperation();
        }

        VideoResInfo videoInfo = new VideoResInfo();
        videoInfo.title = topic.title;
        String desc = topic.subtitle;
        if (TextUtils.isEmpty(desc)) {
            // The subtitle, or a default string when it is empty, goes out as the share
            // description through the detailUrl field, and the avatar serves as the cover image.
            desc = AppContextHolder.getContext().getResources().getString(R.string.share_topic_default_desc);
        }
        videoInfo.detailUrl = desc;
        videoInfo.coverUrl = topic.avatar;
        videoInfo.shareUrl = topic.shareUrl;

        // resumeRunnable is handed to the launcher for resuming playback. The clicktheme event is
        // reported right after this call whatever the outcome, while a cancel is reported
        // separately from the callback.
        ShareLauncher.share(getContext(), videoInfo, resumeRunnable, "theme", "clickshare",
            AppContextHolder.getContext().getResources().getString(R.string.text_share_subject),
            ShareHelper.ShareType.SHARE_TOPIC, null, null, new ShareCallback() {

                @Override
                public void onShareCancel() {
                    StatReporter.onEvent(AppContextHolder.getContext(), "scream_share2", "clicktheme_cancel");
                }

                @Override
                public void onShareSuccess() {

                }

                @Override
                public void onShareFailure() {

                }
            });
        StatReporter.onEvent(AppContextHolder.getContext(), "scream_share2", "clicktheme");
    }

    // Shows a standalone title bar while there is no topic data to display, and removes it once data arrives.
    private void pausePlayer() {
        // Does nothing once the activity is gone or finishing, so no view is added to a hierarchy
        // that is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        } else if (topic == null || dataItems == null || dataItems.isEmpty()) {
            // Prevents a second bar from being added on repeated empty or failed loads.
            if (stickyTitleBar != null) {
                return;
            }
            stickyTitleBar = (CommonTitleBar) LayoutInflater.from(getActivity()).inflate(R.layout.common_titlebar_layout, null);
            View rootView = getRootView();
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).addView(stickyTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else if (stickyTitleBar == null) {
            return;
        } else {
            View rootView = getRootView();
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).removeView(stickyTitleBar);
            }
            // Cleared so that a later empty state can add a fresh bar.
            stickyTitleBar = null;
        }
    }

    @Override
    public void onVideoUpdated(VideoResInfo removedInfo) {
        // Ignores null input, an empty list or a missing id.
        if (removedInfo == null || dataItems.size() <= 0 || TextUtils.isEmpty(removedInfo.videoId)) {
            return;
        }
        String targetId = removedInfo.videoId;
        // Removes through the iterator, which avoids ConcurrentModificationException, and stops at
        // the first entry whose videoId matches, so any later duplicates stay; non-video items are
        // skipped.
        Iterator<DataItem> it = dataItems.iterator();
        while (it.hasNext()) {
            DataItem item = it.next();
            if (item != null && item instanceof VideoResInfo) {
                String videoId = ((VideoResInfo) item).videoId;
                if (targetId.equals(videoId)) {
                    it.remove();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }
}
