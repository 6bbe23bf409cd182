/*
 * Header view for the topic page that shows a title, a subtitle, an avatar and a background cover,
 * with back and share buttons. Child views are bound only in onFinishInflate, so the header must
 * be inflated from XML before setData is called. The back button finishes the host activity, and
 * the share button forwards the current topic to the registered listener.
 */
package com.dalvavex.video.topic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.image.ImageLoader;

public class TopicHeader extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView backgroundView;
    private TopicHeaderListener clickListener;
    /**
     * Last topic given to setData; a later null call hides the view but keeps this value.
     */
    private CategoryInfo.Topic topic;

    public void setTopicHeaderClickListener(TopicHeaderListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface TopicHeaderListener {

        void onShare(CategoryInfo.Topic topic);
    }

    public TopicHeader(Context context) {
        this(context, null);
    }

    public TopicHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(CategoryInfo.Topic topic) {

        // A null topic hides the whole header instead of showing empty fields.
        if (topic == null) {
            setVisibility(GONE);
            return;
        }
        this.topic = topic;
        setVisibility(VISIBLE);
        titleView.setText(topic.title);
        // Falls back to a default subtitle string when the topic has none.
        descView.setText(TextUtils.isEmpty(topic.subtitle)
            ? getContext().getString(R.string.topic_subtitle_default)
            : topic.subtitle);
        ImageLoader.load(avatarView, topic.avatar);
        // The background falls back to the avatar image when no cover is given.
        String cover = topic.cover;
        if (TextUtils.isEmpty(cover)) {
            cover = topic.avatar;
        }
        ImageLoader.load(backgroundView, cover);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        titleView = findViewById(R.id.topic_header_name);
        descView = findViewById(R.id.topic_header_desc);
        avatarView = findViewById(R.id.topic_header_avatar);
        backgroundView = findViewById(R.id.topic_header_bg);
        ActivityStack.applyAlpha(backgroundView, 0.4f);
        findViewById(R.id.topic_header_back).setOnClickListener(this);
        findViewById(R.id.topic_header_share).setOnClickListener(this);
        findViewById(R.id.topic_header_share).setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.topic_header_back) {
            finishActivity(getContext());
        } else if (id == R.id.topic_header_share) {
            if (clickListener != null) {
                clickListener.onShare(topic);
            }
        }
    }

    private void finishActivity(Context context) {
        // Finishes only when the context is itself an Activity that is not already finishing;
        // otherwise the click does nothing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity)context).finish();
        }
    }
}
