package com.dalvavex.video.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.thirdpart.widget.ShareActionListener;
import com.dalvavex.video.thirdpart.widget.ShareItemContainer;
import com.dalvavex.video.thirdpart.widget.ShareItemGroup;
import com.dalvavex.video.thirdpart.widget.ShareMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the share sheets of videos, topics and posters and shows them at the bottom of the
 * screen. One sheet shows at a time.
 */
public class ShareLauncher {

    private static Dialog showingDialog;

    /**
     * The sheet's listener: an entry that has done its action closes the sheet that shows.
     */
    private static final View.OnClickListener CLOSE_SHEET = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissSheet();
        }
    };

    /**
     * The share row and, under it, the row of the caller's own items (poster, link...).
     */
    public static ShareItemGroup createShareGroup(Context context, VideoResInfo video, String page,
                                                  ShareHelper.ShareType shareType, String action,
                                                  List<View.OnClickListener> listeners) {
        return ShareItemGroup.createPlainGroup(context, video, video.shareUrl, shareType, page, listeners, CLOSE_SHEET);
    }

    /**
     * The portrait "more" sheet: the share row and the row of actions on the video (watch later,
     * not interested, feedback: listeners 3 to 5; a list row leaves out not interested).
     */
    public static ShareItemGroup createMoreGroup(Context context, VideoResInfo video, String page,
                                                 ShareHelper.ShareType shareType, String action,
                                                 List<View.OnClickListener> listeners, boolean isInTimeline) {
        ShareMenuItem item = new ShareMenuItem(context, video, shareType, "", video.shareUrl, page);
        item.setMoreListener(CLOSE_SHEET);
        for (View.OnClickListener listener : listeners) {
            if (listener instanceof ShareActionListener) {
                ((ShareActionListener) listener).setMoreListener(CLOSE_SHEET);
            }
        }
        List<ShareItemContainer> rows = new ArrayList<>();
        rows.add(ShareItemContainer.createShareWithDefaults(context, listeners, item));
        rows.add(isInTimeline ? ShareItemContainer.createMinimalMoreMenu(context, listeners)
                : ShareItemContainer.createReducedMoreMenu(context, listeners));
        return new ShareItemGroup(context, rows);
    }

    /**
     * The full-screen "more" sheet: everything in one row; a list row leaves out the dislike item.
     */
    public static ShareItemGroup createLandscapeMoreGroup(Context context, VideoResInfo video, String page,
                                                          ShareHelper.ShareType shareType, String action,
                                                          List<View.OnClickListener> listeners, boolean isInTimeline) {
        if (isInTimeline) {
            return ShareItemGroup.createMixedSectionsF(context, video, video.shareUrl, shareType, page, listeners, CLOSE_SHEET);
        }
        return ShareItemGroup.createMixedSectionsE(context, video, video.shareUrl, shareType, page, listeners, CLOSE_SHEET);
    }

    /**
     * Shares one item (a topic, a poster) with title as its text.
     */
    public static void share(Context context, VideoResInfo video, Runnable resumeRunnable, String page,
                             String action, String title, ShareHelper.ShareType shareType,
                             View.OnClickListener moreListener, Bitmap snapshot, ShareCallback callback) {
        ShareMenuItem item = new ShareMenuItem(context, video, shareType, title, video.shareUrl, page, snapshot, callback);
        item.setMoreListener(moreListener != null ? moreListener : CLOSE_SHEET);
        List<ShareItemContainer> rows = new ArrayList<>();
        rows.add(ShareItemContainer.createDefaultShare(context, item));
        showShareDialog(context, resumeRunnable, page, null, action, new ShareItemGroup(context, rows), callback);
    }

    /**
     * Shows the sheet. Its cancel button or a touch outside reports onShareCancel; when it closes,
     * onDismissListener runs and then resumeRunnable.
     */
    public static void showShareDialog(Context context, final Runnable resumeRunnable, String page,
                                       final DialogInterface.OnDismissListener onDismissListener, String action,
                                       ShareItemGroup group, final ShareCallback callback) {
        dismissSheet();
        final Dialog dialog = new Dialog(context, R.style.bottom_in_dialog_theme);
        dialog.setContentView(group.createView());
        group.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onShareCancel();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (showingDialog == dialog) {
                    showingDialog = null;
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(d);
                }
                if (resumeRunnable != null) {
                    resumeRunnable.run();
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.bottom_in_dialog_style);
        }
        showingDialog = dialog;
        dialog.show();
    }

    /**
     * Closes the sheet that shows, as when the screen turns.
     */
    public static void dismissSheet() {
        if (showingDialog != null) {
            showingDialog.dismiss();
            showingDialog = null;
        }
    }
}
