/*
 * Wraps a ListView of related videos, optionally inside a PullRefreshLayout and with a load-more
 * footer, and forwards refresh, load-more and row-tap events to a single VideoSuggestListener. The
 * two XML flags must be read before initView runs, because initView checks them to build the view
 * tree. The loadingMore flag is set when a load-more request goes out and cleared by setData, so
 * the scroll listener asks for no further page until data arrives.
 */
package com.dalvavex.video.ui.suggestlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSuggestList extends RelativeLayout implements VideoItemClickListener {

    private ListView listView;
    protected PullRefreshLayout refreshLayout;
    private RelateVideoAdapter adapter;

    protected boolean pullRefreshEnabled = false;
    protected boolean loadMoreEnabled = false;
    protected View footerView;

    /**
     * Set on each onScroll when the last visible row reaches the end of the adapter, footer
     * included, and read by shouldLoadMore.
     */
    private boolean scrolledToBottom = false;
    protected AtomicBoolean loadingMore = new AtomicBoolean(false);

    private VideoSuggestListener listener;

    public void setListener(VideoSuggestListener listener) {
        this.listener = listener;
    }

    public VideoSuggestList(Context context) {
        super(context);
        initView(context);
    }

    public VideoSuggestList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before initView. With the one-argument constructor both flags keep their false
        // defaults, so the list gets neither the refresh wrapper nor the footer.
        readAttributes(context, attrs);
        initView(context);
    }

    public void setData(List<VideoResInfo> relateList) {
        // The flag is cleared even for a null or empty list, so a load-more that returns nothing
        // lets the next scroll to the bottom ask again. In that case the adapter items and the
        // refresh indicator are left unchanged.
        loadingMore.set(false);
        if (relateList == null || relateList.size() == 0) {
            return;
        }
        adapter.setItems(relateList);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false, true);
        }
    }

    /** Reads the pull-refresh and load-more flags from the XML attributes. */
    protected void readAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoSuggestList, 0, 0);
        // A failed read is swallowed and the flags keep their previous values; the finally block
        // recycles the TypedArray in every case.
        try {
            pullRefreshEnabled = a.getBoolean(R.styleable.VideoSuggestList_TopPullRefresh, false);
            loadMoreEnabled = a.getBoolean(R.styleable.VideoSuggestList_BottomLoadMore, false);
        } catch (Exception ignored) {
        } finally {
            a.recycle();
        }
    }

    protected void initView(Context context) {
        // Inflated without a parent because it is added exactly once, either directly or inside
        // the refresh layout.
        listView = (ListView) LayoutInflater.from(context).inflate(R.layout.common_list_view, null, false);
        if (pullRefreshEnabled) {
            refreshLayout = new PullRefreshLayout(getContext());
            refreshLayout.wrap(listView);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            });
            addView(refreshLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(listView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        adapter = new RelateVideoAdapter(getContext(), R.layout.video_relate_list_item);
        // Row taps come back through onItemClick below, which forwards them to the listener.
        adapter.setClickListener(this);
        listView.setAdapter(adapter);

        if (loadMoreEnabled) {
            footerView = LayoutInflater.from(context).inflate(R.layout.common_list_foot, null);
            // The footer is added before any data arrives, so it counts in totalItemCount and the
            // bottom test fires once the footer comes into view.
            listView.addFooterView(footerView);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (shouldLoadMore(view, scrollState)) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: with rows 5 to 8 shown (firstVisibleItem 5, visibleItemCount 4) out
                    // of 9 items, 5 + 4 >= 9, so the list counts as at the bottom.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        scrolledToBottom = true;
                    } else {
                        scrolledToBottom = false;
                    }
                }
            });
        }
    }

    protected boolean shouldLoadMore(AbsListView view, int scrollState) {
        // Loading is triggered only when a scroll comes to rest; touch scrolling and flinging are
        // ignored even at the bottom.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return false;
        }
        return scrolledToBottom && !loadingMore.get();
    }

    protected void loadMore() {
        if (listener != null) {
            listener.onLoadMore();
            // The flag is set only when a listener took the request, so with no listener the next
            // idle scroll at the bottom tries again.
            loadingMore.set(true);
        }
    }

    @Override
    public void onItemClick(VideoResInfo info, int position) {
        if (listener != null) {
            listener.onVideoClick(info);
        }
    }

}
