/*
 * Header view for an author's profile. Each constructor inflates its layout into this view and
 * caches the child views, and bind fills them from a MediaResInfo. The description, fans count
 * with divider, and verified icon are each shown or hidden explicitly on every call, so binding
 * the same view again leaves no stale visibility.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.image.ImageLoader;

public class MediaPublisherInfoView extends RelativeLayout {

    private SimpleDraweeView avatarView;    // 头像
    private TextView nameView;          // 用户名称
    private TextView descView;          // 简介
    private ImageView verifiedIcon;     // 认证信息图标
    private TextView fansCountView;     // 粉丝数
    private TextView videoCountView;    // 视频数

    public MediaPublisherInfoView(Context context) {
        super(context);
        // Both constructors inflate the layout, so the view works whether it is built in code or
        // from XML.
        initViews(context);
    }

    public MediaPublisherInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void bind(MediaResInfo authorInfo) {
        ImageLoader.load(avatarView, authorInfo.avatarUrl);
        nameView.setText(authorInfo.authorName);
        // An empty description hides its view. Otherwise it is made visible again, since an
        // earlier bind may have hidden it.
        if (TextUtils.isEmpty(authorInfo.description)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(authorInfo.description);
        }
        // The video total is formatted with the same two unit format strings the list rows use.
        videoCountView.setText(getContext().getString(R.string.media_publisher_video_count,
                FormatUtils.formatCountWithUnit(authorInfo.videoTotal, "%1$d\u4e07", "%1$s\u4ebf")));
        // A zero or negative fans count hides both the count and its divider. The divider is
        // looked up on each call and may be absent from the layout.
        if (authorInfo.fansCount <= 0) {
            fansCountView.setVisibility(View.GONE);
            View dividerView = findViewById(R.id.divider);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        } else {
            fansCountView.setVisibility(View.VISIBLE);
            View dividerView = findViewById(R.id.divider);
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            fansCountView.setText(getContext().getString(R.string.media_publisher_fans_count,
                    FormatUtils.formatCountWithUnit(authorInfo.fansCount, "%1$d\u4e07", "%1$s\u4ebf")));
        }
        // The icon shows only when verifyStatus is exactly 1. Any other value hides it.
        if (authorInfo.verifyStatus == 1) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }
    }

    protected void initViews(Context context) {
        // Inflating with this view as root attaches the layout's children directly to it.
        LayoutInflater.from(context).inflate(R.layout.view_media_publisher_info, this);
        avatarView = findViewById(R.id.avater_view);
        nameView = findViewById(R.id.personal_info_name);
        descView = findViewById(R.id.personal_info_desc);
        fansCountView = findViewById(R.id.personal_info_fans_num);
        videoCountView = findViewById(R.id.personal_info_video_num);
        verifiedIcon = findViewById(R.id.imageV);
    }

    /**
     * Implemented by MediaPublisherFragment, whose onFocusClick runs the same focus toggle as its
     * title bar.
     */
    public interface ActionListener {
        void onFocusClick();
        void onMoreClick();
    }
}
