/*
 * Handles a click on a share sheet entry. The clicked view's tag picks the target, and the text
 * and URL fall back to the video's own. ShareTarget.share does the share, the callback hears
 * success or failure, and the inherited onClick then hands the click to the sheet's listener.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.sharetarget.ShareTarget;

/**
 * Shares a video (or a snapshot of it) to the target named by the clicked entry, then tells the
 * callback and the sheet.
 */
public class ShareMenuItem extends ShareClickListener {
    private final Context context;
    private final VideoResInfo video;
    private final ShareHelper.ShareType shareType;
    private final String title;
    private final String shareUrl;
    /**
     * Passed to ShareTarget.share as its last argument; ShareLauncher passes the page name here.
     */
    private final String ext;
    private final Bitmap snapshot;
    private final ShareCallback callback;

    public ShareMenuItem(Context context, VideoResInfo video, ShareHelper.ShareType shareType, String title,
                         String shareUrl, String ext) {
        // No snapshot and no callback, so a click made through this item reports no outcome.
        this(context, video, shareType, title, shareUrl, ext, null, null);
    }

    public ShareMenuItem(Context context, VideoResInfo video, ShareHelper.ShareType shareType, String title,
                         String shareUrl, String ext, Bitmap snapshot, ShareCallback callback) {
        this.context = context;
        this.video = video;
        this.shareType = shareType;
        this.title = title;
        this.shareUrl = shareUrl;
        this.ext = ext;
        this.snapshot = snapshot;
        this.callback = callback;
    }

    /**
     * Copies every field and the sheet listener, so the copy closes the same sheet.
     */
    public ShareMenuItem(ShareMenuItem data) {
        this(data.context, data.video, data.shareType, data.title, data.shareUrl, data.ext, data.snapshot, data.callback);
        setMoreListener(data.moreListener);
    }

    @Override
    public void onClick(View v) {
        // ShareItemView tags each entry with its title. A view without a String tag shares to an
        // empty target name.
        String target = v.getTag() instanceof String ? (String) v.getTag() : "";
        // A non-empty title wins. Example: title "" with a video titled "Cats" gives "Cats"; with
        // a null video it gives "". The URL below follows the same rule.
        String text = !TextUtils.isEmpty(title) ? title : video == null ? "" : video.title;
        String url = !TextUtils.isEmpty(shareUrl) ? shareUrl : video == null ? "" : video.shareUrl;
        // shareType goes in as its enum name, for example "SHARE_VIDEO".
        boolean shared = ShareTarget.share(context, target, String.valueOf(shareType), text, url, snapshot, ext);
        if (callback != null) {
            if (shared) {
                callback.onShareSuccess();
            } else {
                callback.onShareFailure();
            }
        }
        // Runs for both outcomes and only after the callback, so the sheet's listener never runs
        // before the result is reported.
        super.onClick(v);
    }
}
