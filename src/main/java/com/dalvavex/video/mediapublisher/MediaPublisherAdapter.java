/*
 * Binds each VideoResInfo row of a publisher's video list into a ViewHolder and reports a show
 * statistic on each bind. Offline items get an error image and tip text in place of the cover and
 * title. Other items get their title, or a fallback built from the author name, plus the cover
 * image. Play count, relative time and duration are set in both cases.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;

public class MediaPublisherAdapter extends BaseListAdapter<VideoResInfo> {

    private static final String TAG = "MediaPublisherAdapter";
    private Context context2;

    protected MediaPublisherAdapter(Context context, ItemTypeProvider<VideoResInfo> itemTypeProvider) {
        super(context, itemTypeProvider);
        this.context2 = context;
    }

    @Override
    public void convert(ViewHolder holder, VideoResInfo item) {
        bindItem(item, holder);
        // The show event is sent on every call to convert, not once per item.
        StatReporter.onShowEvent(context2, "scream_show", item.videoId, "show", "profile");
    }

    private void bindItem(VideoResInfo item, ViewHolder holder) {
        // 200000: the video is offline
        if (item.type == 200000) {
            holder.setVisible(R.id.vedio_image_errorimg, true);
            holder.setBackgroundRes(R.id.vedio_image_errorimg, R.drawable.video_offline_error);
            holder.setVisible(R.id.vedio_image, false);
            holder.setText(R.id.devio_title, AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
        } else {
            String title = item.title;
            // An empty title falls back to a formatted string holding the author's name, which
            // reads item.authorInfo.
            if (TextUtils.isEmpty(title)) {
                title = context2.getString(R.string.video_list_item_title,
                        item.authorInfo.authorName);
            }
            holder.setText(R.id.devio_title, title);
            holder.setVisible(R.id.vedio_image_errorimg, false);
            holder.setVisible(R.id.vedio_image, true);
            // An empty cover URL is passed as null rather than as an empty string.
            holder.loadImage(R.id.vedio_image, TextUtils.isEmpty(item.coverUrl) ? null : item.coverUrl);
        }

        // FormatUtils turns the raw play count into text using the two unit format strings, and
        // that text is inserted into the play-count format resource.
        String videoCount = String.format(context2.getString(R.string.video_list_item_play_count_format),
                FormatUtils.formatCountWithUnit(item.playCount, "%1$d\u4e07", "%1$s\u4ebf"));
        // videoTime is scaled by 1000 before formatting. The 1000L literal makes the product a
        // long, since a value such as 1600000000 times 1000 would overflow an int.
        holder.setText(R.id.video_time, FormatUtils.formatRelativeTime(item.videoTime * 1000L));
        holder.setText(R.id.video_media_publisher, videoCount);
        holder.setText(R.id.tv_video_duration, item.durationText);
    }


}
