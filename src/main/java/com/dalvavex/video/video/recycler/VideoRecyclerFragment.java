/*
 * Shows one channel's videos in a grid with a footer, backed by an anonymous VideoDataLoader whose
 * callbacks come back to this fragment. The videos list is shared by the loader's isEmpty, the
 * adapter and the callbacks: onCacheLoaded fills it from the feed's local videos, and onDataLoaded
 * appends a page or replaces the list, writing each result back to VideoCacheManager under the tab
 * name. Every callback sets a load state on the loader and then calls refresh. releaseResources
 * frees the tab's cache entry and removes the category's feed from FeedManager.
 */
package com.dalvavex.video.video.recycler;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.base.BaseListAdapter;
import com.dalvavex.video.adapter.base.CommonViewHolder;
import com.dalvavex.video.adapter.wrapper.HeaderFooterAdapter;
import com.dalvavex.video.base.BaseRecyclerFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.datamanager.parser.FeedManager;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.video.CacheLoadCallback;
import com.dalvavex.video.video.LoadCallback;
import com.dalvavex.video.video.VideoDataLoader;
import com.dalvavex.video.video.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel shown as a grid of covers (a channel with two columns). It loads like the list: the
 * cache first, then the server; the end of the grid brings the next page.
 */
public class VideoRecyclerFragment extends BaseRecyclerFragment implements LoadCallback, CacheLoadCallback {

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String KEY_CATEGORY_ID = "tab_bundle_category_id";
    private static final String KEY_CATEGORY = "tab_bundle_category";
    private static final String KEY_COLUMNS = "tab_bundle_columns";

    private int categoryId;
    private String tabName;
    private int columns;
    private final List<VideoResInfo> videos = new ArrayList<>();
    private VideoGridAdapter adapter;

    public static VideoRecyclerFragment newInstance(int categoryId, String category, int columns) {
        VideoRecyclerFragment fragment = new VideoRecyclerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CATEGORY_ID, categoryId);
        args.putString(KEY_CATEGORY, category);
        args.putInt(KEY_COLUMNS, columns);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id gives -1, which also shapes the fallback tab name, e.g. "TAB_-1".
        categoryId = getArguments().getInt(KEY_CATEGORY_ID, -1);
        tabName = getArguments().getString(KEY_CATEGORY);
        if (TextUtils.isEmpty(tabName)) {
            tabName = "TAB_" + categoryId;
        }
        // A missing count gives 2, and zero or negative counts are raised to 1, so
        // GridLayoutManager always gets a span count of at least 1.
        columns = Math.max(1, getArguments().getInt(KEY_COLUMNS, 2));
    }

    @Override
    protected DataLoader createDataLoader() {
        // The grid overrides isEmpty and loadData. An empty grid goes through requestData, whose
        // first call reads the cache and whose later calls ask the server. A grid that already
        // shows videos asks for the next page.
        VideoDataLoader loader = new VideoDataLoader(categoryId, tabName, false) {
            @Override
            public boolean isEmpty() {
                return videos.isEmpty();
            }

            @Override
            public void loadData() {
                setLoadState(3);
                if (videos.isEmpty()) {
                    requestData("");
                } else {
                    // With videos shown, this is a next-page request: action becomes 1, so
                    // onDataLoaded appends the result.
                    load(true, VideoListFragment.DIRECTION_DOWN, "", 0);
                }
            }
        };
        loader.setListener(this);
        return loader;
    }

    @Override
    protected void configureRecyclerView(RecyclerView listView) {
        listView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
    }

    @Override
    protected void onListViewCreated(RecyclerView recyclerView, View footerView) {
        adapter = new VideoGridAdapter(getActivity());
        adapter.setData(videos);
        HeaderFooterAdapter<VideoResInfo> wrapper = new HeaderFooterAdapter<>(adapter);
        // The footer from the base class goes through the wrapper, and the wrapper becomes the
        // RecyclerView's adapter, so refreshData notifies the wrapper.
        wrapper.addFooterView(footerView);
        recyclerView.setAdapter(wrapper);
    }

    @Override
    protected void refreshData() {
        // Guards callbacks that arrive before onListViewCreated has set the adapter.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void releaseResources() {
        adapter = null;
        VideoCacheManager.getInstance().release(tabName);
        FeedManager.getInstance().removeFeed(categoryId);
    }

    @Override
    public void onCacheLoaded() {
        dataLoader.setLoadState(1);
        videos.clear();
        // Cached videos replace whatever is shown; they are not appended.
        videos.addAll(((VideoDataLoader) dataLoader).getFeedLoader().getLocalVideos());
        refresh(true);
    }

    /**
     * A next page goes after the shown videos; any other result replaces them and the cache.
     */
    @Override
    public void onDataLoaded() {
        VideoDataLoader loader = (VideoDataLoader) dataLoader;
        List<VideoResInfo> result = loader.getFeedLoader().getVideos();
        // consume clears the loader's new-data flag now that the result is taken into the list.
        loader.consume();
        // Example: with 20 shown and a page of 10, the list grows to 30 and the cache is rewritten
        // from a copy of all 30, with 20 passed as the last argument. An empty page leaves the
        // list unchanged.
        if (loader.getAction() == 1) {
            videos.addAll(result);
            VideoCacheManager.getInstance().replaceList(tabName, new ArrayList<>(videos), 20);
        } else if (!result.isEmpty()) {
            videos.clear();
            videos.addAll(result);
            VideoCacheManager.getInstance().replaceList(tabName, result, 20);
        }
        // The state is 4 for an empty result and 1 otherwise, for appends and replacements alike.
        dataLoader.setLoadState(result.isEmpty() ? 4 : 1);
        refresh(true);
    }

    @Override
    public void onRefreshFailed(int statusCode) {
        // A failure keeps the shown videos; only the state changes, and refresh is called with
        // false.
        dataLoader.setLoadState(2);
        refresh(false);
    }

    @Override
    public void onSkipLoad() {
    }

    @Override
    protected boolean isViewPagerChild() {
        return true;
    }

    @Override
    protected String getPageId() {
        return "DC_rec_" + categoryId;
    }

    private static class VideoGridAdapter extends BaseListAdapter<VideoResInfo> {

        VideoGridAdapter(Context context) {
            super(context, R.layout.video_grid_item);
        }

        @Override
        public void bindItem(CommonViewHolder holder, final VideoResInfo item, int position) {
            holder.setImageUrl(R.id.video_grid_cover, item.coverUrl);
            holder.setText(R.id.video_grid_title, item.title);
            holder.setClickCallback(new CommonViewHolder.ItemClickCallback() {
                @Override
                public void onItemClicked() {
                    // item is final, so each cover opens the video it shows, with "grid" passed to
                    // startVideo.
                    VideoNavigator.startVideo(context, item, "grid");
                }
            });
        }
    }
}
