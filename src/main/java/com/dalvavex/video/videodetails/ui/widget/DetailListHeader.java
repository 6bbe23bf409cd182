/*
 * Shows a titled, horizontally scrolling strip of videos that grows page by page. The caller feeds
 * pages through addVideos, which puts each page in front of or after the current rows by comparing
 * priorities. When a scroll settles at either end, the scroll listener asks the DetailListener for
 * the neighbouring page number, and the caller answers with another addVideos. Row taps go to the
 * theme video listener and title taps go to the DetailListener.
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.base.BaseListAdapter;
import com.dalvavex.video.adapter.base.CommonViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.videodetails.beans.DetailHeaderTypeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic strip on the details page: the topic's title and a row of its videos, paged by
 * topic page (each video's priority). Scrolling to either end asks for the page beyond it.
 */
public class DetailListHeader extends LinearLayout implements View.OnClickListener {

    /**
     * Backing rows, ordered by priority from front to back. The adapter is handed this list at
     * construction, and the only change to it, in addVideos, is followed by notifyDataSetChanged.
     */
    private final List<VideoResInfo> videos = new ArrayList<VideoResInfo>();
    private final VideoListAdapter adapter;
    private final RecyclerView listView;
    private final LinearLayoutManager layoutManager;
    private final TextView titleView;
    private final View contentView;
    private VideoListAdapter.ItemClickListener themeVideoListener;
    private DetailListener listener;

    public DetailListHeader(Context context) {
        this(context, null);
    }

    public DetailListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToRoot true, so the layout's views become children of this layout
        // and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.detail_list_header, this, true);
        contentView = findViewById(R.id.detail_header_content);
        titleView = findViewById(R.id.detail_header_title);
        titleView.setOnClickListener(this);
        listView = findViewById(R.id.detail_header_list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(context, videos);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a settled scroll counts, so a fling asks for a page once, when it stops,
                // not on every frame. An empty strip has no end priority to step from.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || listener == null || videos.isEmpty()) {
                    return;
                }
                // The end check runs first, so when every row fits on screen and both ends are
                // visible, only the next page is asked for. Example: rows at priorities 2 and 3
                // with the last row in view give onItemSelected(4).
                if (layoutManager.findLastVisibleItemPosition() == videos.size() - 1) {
                    listener.onItemSelected(videos.get(videos.size() - 1).priority + 1);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0 && videos.get(0).priority > 0) {
                    // With the first row in view and the first row at priority 2, this asks for
                    // page 1. At priority 0 there is no earlier page, so nothing is asked.
                    listener.onItemSelected(videos.get(0).priority - 1);
                }
            }
        });
        // Only the content view is hidden; this layout keeps its own visibility until
        // setHeaderVisible(true) shows the content.
        setHeaderVisible(false);
    }

    public void setThemeVideoListener(VideoListAdapter.ItemClickListener l) {
        themeVideoListener = l;
    }

    public void setListener(DetailListener l) {
        listener = l;
    }

    public boolean isEmpty() {
        return videos.isEmpty();
    }

    public VideoResInfo getItem(int position) {
        return videos.get(position);
    }

    public int getDataSize() {
        return videos.size();
    }

    public void setHeaderVisible(boolean visible) {
        contentView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * A page from before the first shown one goes in front, any other after. A selected position
     * of 0 or more is scrolled to.
     */
    public void addVideos(List<VideoResInfo> list, int selected) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // A page whose first priority is lower than the current first row's is an earlier page and
        // goes in front. An empty strip, or an equal or higher priority, appends. Example: with
        // rows at priority 3, a page at priority 2 is prepended, and the old rows shift right by
        // the page's size.
        if (!videos.isEmpty() && list.get(0).priority < videos.get(0).priority) {
            videos.addAll(0, list);
        } else {
            videos.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // selected indexes the merged list, so after a prepend the caller must count the new front
        // rows. A negative or out-of-range value skips the scroll.
        if (selected >= 0 && selected < videos.size()) {
            listView.scrollToPosition(selected);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onTitleClicked();
        }
    }

    public class VideoListAdapter extends BaseListAdapter<VideoResInfo> {

        VideoListAdapter(Context context, List<VideoResInfo> list) {
            super(context, list, new DetailHeaderTypeProvider());
        }

        @Override
        public void bindItem(CommonViewHolder holder, final VideoResInfo item, int position) {
            holder.setImageUrl(R.id.detail_header_item_cover, item.coverUrl);
            holder.setText(R.id.detail_header_item_title, item.title);
            // The listener field is read at click time, so a listener set after binding still
            // receives taps on rows already bound.
            holder.setClickCallback(new CommonViewHolder.ItemClickCallback() {
                @Override
                public void onItemClicked() {
                    if (themeVideoListener != null) {
                        themeVideoListener.onVideoItemClick(item);
                    }
                }
            });
        }

        public interface ItemClickListener {
            void onVideoItemClick(VideoResInfo item);
        }
    }

    public interface DetailListener {
        void onAutoPlayChanged(boolean isChecked);

        void onItemSelected(int pos);

        void onTitleClicked();
    }
}
