/*
 * Binds video search results to list rows and handles taps on them. Each bind highlights the
 * search keyword in the title, loads the cover and formats the play count. It also reports a show
 * event tagged with the keyword. The adapter also acts as the list's item click listener, opening
 * the tapped video and reporting a click event.
 */
package com.dalvavex.video.search.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.counter.LongMaxStore;
import com.dalvavex.video.navigation.VideoNavigator;
import com.zensato.ui.HighlightedTextView;

import java.util.List;

public class SearchResultAdapter extends BaseListAdapter<VideoResInfo> implements AdapterView.OnItemClickListener {

    /**
     * Read on every bind and click, so a new keyword applies to rows bound after it is set.
     */
    private String keyword;
    private int highlightColor;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchResultAdapter(Context context, List<VideoResInfo> items,
                               ItemTypeProvider<VideoResInfo> typeProvider) {
        super(context, items, typeProvider);
        // Resolved once here and reused for every title.
        highlightColor = ActivityStack.getColor(context.getResources(), R.color.themeColorRed);
    }

    @Override
    public void convert(ViewHolder holder, VideoResInfo info) {
        // A null item leaves the recycled row showing whatever it held before.
        if (info == null) {
            return;
        }
        HighlightedTextView tvTitle = (HighlightedTextView) holder.getView(R.id.devio_title);
        tvTitle.setHighlightIgnoreCase(info.title, keyword, highlightColor, true);
        // An empty cover URL is passed on as null.
        holder.loadImage(R.id.vedio_image,
                TextUtils.isEmpty(info.coverUrl) ? null : info.coverUrl);
        // The raw count goes through LongMaxStore.updateMax keyed by video id, then is formatted
        // with unit patterns and inserted into the localized template.
        String playCountStr = String.format(context.getString(R.string.video_list_item_play_count_format),
                FormatUtils.formatCountWithUnit(LongMaxStore.getInstance().updateMax(info.videoId,
                        info.playCount),
                        "%1$d万", "%1$s亿"));
        // 播放次数
        TextView tv = (TextView) holder.getView(R.id.video_media_later_tv);
        tv.setTextColor(ActivityStack.getColor(context.getResources(), R.color.common_list_desc_color));
        tv.setText(playCountStr);
        holder.setText(R.id.video_media_publisher, info.authorInfo.authorName);
        holder.setText(R.id.tv_video_duration, info.durationText);
        holder.setVisible(R.id.video_watch_later_icon, false);

        // 统计数据
        StatReporter.report(AppContextHolder.getContext(), "scream_show",
                "show_searchv", "search_result", keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The item is looked up through the list itself, so positions that include header rows
        // still map to the right entry, and a null item such as a header's is ignored.
        VideoResInfo videos = (VideoResInfo) adapterView.getItemAtPosition(position);
        if (videos == null) {
            return;
        }

        // 跳转到视频详情
        VideoNavigator.startVideo(context, videos, "searcher");

        // 统计数据
        StatReporter.report(AppContextHolder.getContext(), "scream_click",
                "click_searchv", "search_result", "", videos.videoId, keyword);
    }
}
