package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.thirdpart.widget.ShareItemContainer;
import com.dalvavex.video.thirdpart.widget.ShareMenuItem;

/**
 * The row of share targets under a video's title on the details page.
 */
public class ShareLayout extends LinearLayout {

    private String label;
    private String refer;

    public ShareLayout(Context context) {
        this(context, null);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    /**
     * Shows one entry per share target for this video; the share carries label and refer as its
     * extra.
     */
    public void setShareSource(ShareHelper.ShareType shareType, VideoResInfo video) {
        removeAllViews();
        ShareMenuItem item = new ShareMenuItem(getContext(), video, shareType, "", video.shareUrl, label + "_" + refer);
        addView(ShareItemContainer.createDefaultShare(getContext(), item).createView());
    }
}
