/*
 * Builds a horizontally scrolling row of topic tiles for the top of a channel list, one inflated
 * item per topic with its cover, title and a click that opens that topic by id. The view starts
 * hidden, and setData both rebuilds the row and decides its visibility, so it can be called again
 * with a new list.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.navigation.VideoNavigator;

import java.util.ArrayList;

/**
 * The header of a channel's list: a row of the channel's topics; a click opens the topic page.
 * Without topics it shows nothing.
 */
public class VideoListTopicHeader extends HorizontalScrollView {

    private final LinearLayout container;

    public VideoListTopicHeader(Context context, int categoryId) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        setVisibility(GONE);
    }

    public void setData(ArrayList<CategoryInfo.Topic> topics) {
        // Clearing first makes each call replace the previous row instead of adding to it.
        container.removeAllViews();
        if (topics != null) {
            for (final CategoryInfo.Topic topic : topics) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.video_list_topic_item, container, false);
                ImageLoader.load((SimpleDraweeView) item.findViewById(R.id.topic_item_cover), topic.cover);
                ((TextView) item.findViewById(R.id.topic_item_title)).setText(topic.title);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop variable is final and captured, so each tile opens its own
                        // topic id.
                        VideoNavigator.openTopic(getContext(), topic.topicId);
                    }
                });
                container.addView(item);
            }
        }
        // A null or empty list leaves no children and the header stays GONE; two topics give two
        // children and VISIBLE.
        setVisibility(container.getChildCount() > 0 ? VISIBLE : GONE);
    }
}
