/*
 * Binds each related video's cover, title and duration text into its row and sends row clicks to a
 * listener that can be set later. With no listener set, a click does nothing.
 */
package com.dalvavex.video.ui.suggestlist;

import android.content.Context;
import android.view.View;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * Rows of related videos: cover, title and duration; a click goes to the listener.
 */
public class RelateVideoAdapter extends BaseListAdapter<VideoResInfo> {

    private VideoItemClickListener clickListener;

    public RelateVideoAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setClickListener(VideoItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void convert(final ViewHolder holder, final VideoResInfo item) {
        holder.loadImage(R.id.relate_video_cover, item.coverUrl);
        holder.setText(R.id.relate_video_title, item.title);
        holder.setText(R.id.relate_video_duration, item.durationText);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, not at bind time.
                if (clickListener != null) {
                    // The position is asked of the holder when the row is clicked, not captured
                    // when the row was bound.
                    clickListener.onItemClick(item, holder.getPosition());
                }
            }
        });
    }
}
