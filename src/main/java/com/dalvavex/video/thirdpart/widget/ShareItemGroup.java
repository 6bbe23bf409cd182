/*
 * Builds a share panel view from a list of ShareItemContainer sections and lets the caller attach
 * a listener to its cancel view. Each static factory creates a ShareMenuItem for the video and
 * gives it the more listener, and all but createSingleItem also give the more listener to every
 * supplied listener that is a ShareActionListener; the factories differ in which containers they
 * put into the list and in what order. createView inflates the group layout and appends one view
 * per container in list order. setClickListener reaches the cancel view found there, so createView
 * must run first.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;

import java.util.ArrayList;
import java.util.List;

public class ShareItemGroup implements ShareItem{

    /**
     * Sections in display order; the list passed to the constructor is held by reference.
     */
    private List<ShareItemContainer> data;
    /**
     * Assigned only in createView and null before it.
     */
    private View cancelView;
    private Context context;

    /**
     * Stores the context used for inflation and the section list; nothing is built until
     * createView.
     */
    public ShareItemGroup(Context context, List<ShareItemContainer> data){
        this.data = data;
        this.context = context;
    }

    @Override
    public View createView(){

        // Each call inflates a fresh layout and replaces cancelView, so setClickListener acts on
        // the cancel view from the latest call.
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_view_group, null);

        this.cancelView = contentView.findViewById(R.id.share_group_cancel);

        LinearLayout layoutContainer = contentView.findViewById(R.id.share_group_container);

        // The data list must be non-null; each container contributes one child view, in list
        // order.
        for (ShareItemContainer container : this.data){
            layoutContainer.addView(container.createView());
        }
        return contentView;
    }

    /**
     * The only factory that passes a snapshot bitmap and a ShareCallback into the ShareMenuItem;
     * it takes no listener list, so nothing else is wired.
     */
    public static ShareItemGroup createSingleItem(Context context, VideoResInfo videoResInfo, String shareUrl,
                                                  ShareHelper.ShareType shareType, String ext, View.OnClickListener moreListener,
                                                  Bitmap snapshot, ShareCallback callback){

        List<ShareItemContainer> data = new ArrayList<ShareItemContainer>();
        ShareMenuItem shareMenuItem = new ShareMenuItem(context, videoResInfo, shareType, "", shareUrl, ext, snapshot,callback);
        shareMenuItem.setMoreListener(moreListener);
        // The single section is the default share row built from this menu item.
        data.add(ShareItemContainer.createDefaultShare(context,shareMenuItem));
        ShareItemGroup shareItemGroup = new ShareItemGroup(context,data);

        return shareItemGroup;
    }

    /**
     * One section from createShareWithDefaults that combines the menu item with the supplied
     * listeners.
     */
    public static ShareItemGroup createWithItems(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){
        List<ShareItemContainer> data = buildSingleRow(context, videoResInfo, shareUrl, shareType, ext, items, moreListener);
        return new ShareItemGroup(context,data);
    }

    /**
     * Two sections: the default share row, then a copy-share row built from the listeners.
     */
    public static ShareItemGroup createPlainGroup(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){
        List<ShareItemContainer> data = buildPlainGroup(context, videoResInfo, shareUrl, shareType, ext, items, moreListener);
        return new ShareItemGroup(context,data);
    }

    /**
     * Two sections: default share with the listeners, then a more menu that reads the author's
     * watched flag.
     */
    public static ShareItemGroup createWithExtra(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){
        List<ShareItemContainer> data = buildWithExtra(context, videoResInfo, shareUrl, shareType, ext, items, moreListener);
        return new ShareItemGroup(context,data);
    }

    /**
     * Produces the same single section as createWithItems, through buildSingleRowWithItems.
     */
    public static ShareItemGroup createSingleRow(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){
        List<ShareItemContainer> data = buildSingleRowWithItems(context, videoResInfo, shareUrl, shareType, ext, items, moreListener);
        return new ShareItemGroup(context,data);
    }

    /**
     * One section whose items run default shares, then copy items, then the reduced more items.
     */
    public static ShareItemGroup createMixedSectionsE(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){
        List<ShareItemContainer> data = buildMixedSectionsE(context, videoResInfo, shareUrl, shareType, ext, items, moreListener);
        return new ShareItemGroup(context,data);
    }

    /**
     * Same as createMixedSectionsE except that the section ends with the minimal more items.
     */
    public static ShareItemGroup createMixedSectionsF(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){
        List<ShareItemContainer> data = buildMixedSectionsF(context, videoResInfo, shareUrl, shareType, ext, items, moreListener);
        return new ShareItemGroup(context,data);
    }

    private static List<ShareItemContainer> buildSingleRow(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){

        List<ShareItemContainer> data = new ArrayList<ShareItemContainer>();
        // The fourth argument is an empty string in every builder here.
        ShareMenuItem shareMenuItem = new ShareMenuItem(context, videoResInfo, shareType, "", shareUrl, ext);
        shareMenuItem.setMoreListener(moreListener);
        // The menu item and the listener list go into one section; the more listener is wired into
        // the listeners afterwards.
        data.add(ShareItemContainer.createShareWithDefaults(context, items, shareMenuItem));

        // Only listeners that are ShareActionListener receive the more listener; other listeners
        // and a null list are left alone.
        if (items != null) {
            for (View.OnClickListener view : items) {
                if (view instanceof ShareActionListener) {
                    ((ShareActionListener) view).setMoreListener(moreListener);
                }
            }
        }
        return data;
    }

    private static List<ShareItemContainer> buildSingleRowWithItems(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){

        // Same steps and result as buildSingleRow.
        List<ShareItemContainer> data = new ArrayList<ShareItemContainer>();
        ShareMenuItem shareMenuItem = new ShareMenuItem(context, videoResInfo, shareType, "", shareUrl, ext);
        shareMenuItem.setMoreListener(moreListener);
        data.add(ShareItemContainer.createShareWithDefaults(context, items, shareMenuItem));

        if (items != null) {
            for (View.OnClickListener view : items) {
                if (view instanceof ShareActionListener) {
                    ((ShareActionListener) view).setMoreListener(moreListener);
                }
            }
        }
        return data;
    }

    private static List<ShareItemContainer> buildMixedSectionsE(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){

        List<ShareItemContainer> data = new ArrayList<ShareItemContainer>();

        ShareMenuItem shareMenuItem = new ShareMenuItem(context, videoResInfo, shareType, "", shareUrl, ext);
        shareMenuItem.setMoreListener(moreListener);
        // Items are gathered into one list in the order default, copy, more, and that list is
        // handed to a single container.
        List<ShareItemView> containerItems = new ArrayList<ShareItemView>();
        containerItems.addAll(ShareItemContainer.defaultShareItems(context, shareMenuItem));

        if (items != null) {
            for (View.OnClickListener view : items) {
                if (view instanceof ShareActionListener) {
                    ((ShareActionListener) view).setMoreListener(moreListener);
                }
            }
        }
        // The listeners are wired before copyShareItems and reducedMoreItems receive them.
        containerItems.addAll(ShareItemContainer.copyShareItems(context, items));
        containerItems.addAll(ShareItemContainer.reducedMoreItems(context, items));
        data.add(new ShareItemContainer(context,containerItems));
        return data;
    }

    private static List<ShareItemContainer> buildMixedSectionsF(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){

        List<ShareItemContainer> data = new ArrayList<ShareItemContainer>();

        ShareMenuItem shareMenuItem = new ShareMenuItem(context, videoResInfo, shareType, "", shareUrl, ext);
        shareMenuItem.setMoreListener(moreListener);
        List<ShareItemView> containerItems = new ArrayList<ShareItemView>();
        containerItems.addAll(ShareItemContainer.defaultShareItems(context, shareMenuItem));

        if (items != null) {
            for (View.OnClickListener view : items) {
                if (view instanceof ShareActionListener) {
                    ((ShareActionListener) view).setMoreListener(moreListener);
                }
            }
        }
        containerItems.addAll(ShareItemContainer.copyShareItems(context, items));
        // The only difference from buildMixedSectionsE is minimalMoreItems for the tail.
        containerItems.addAll(ShareItemContainer.minimalMoreItems(context, items));
        data.add(new ShareItemContainer(context,containerItems));
        return data;
    }

    private static List<ShareItemContainer> buildPlainGroup(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){

        List<ShareItemContainer> data = new ArrayList<ShareItemContainer>();
        ShareMenuItem shareMenuItem = new ShareMenuItem(context, videoResInfo, shareType, "", shareUrl, ext);
        shareMenuItem.setMoreListener(moreListener);
        // The default share section comes first and holds only the menu item's items.
        data.add(ShareItemContainer.createDefaultShare(context, shareMenuItem));

        if (items != null) {
            for (View.OnClickListener view : items) {
                if (view instanceof ShareActionListener) {
                    ((ShareActionListener) view).setMoreListener(moreListener);
                }
            }
        }
        // The copy-share section follows the default one, giving a two-section panel.
        data.add( ShareItemContainer.createCopyShare(context, items));
        return data;
    }

    private static List<ShareItemContainer> buildWithExtra(Context context, VideoResInfo videoResInfo, String shareUrl, ShareHelper.ShareType shareType, String ext, List<View.OnClickListener> items, View.OnClickListener moreListener){

        List<ShareItemContainer> data = new ArrayList<ShareItemContainer>();
        ShareMenuItem shareMenuItem = new ShareMenuItem(context, videoResInfo, shareType, "", shareUrl, ext);
        shareMenuItem.setMoreListener(moreListener);
        data.add(ShareItemContainer.createShareWithDefaults(context, items, shareMenuItem));

        if (items != null) {
            for (View.OnClickListener view : items) {
                if (view instanceof ShareActionListener) {
                    ((ShareActionListener) view).setMoreListener(moreListener);
                }
            }
        }
        // videoResInfo and its authorInfo must be non-null, since the watched flag is read
        // directly.
        data.add(ShareItemContainer.createMoreMenu(context,items, videoResInfo.authorInfo.watched));
        return data;
    }

    /**
     * Requires createView to have run, since cancelView is null until then.
     */
    public void setClickListener(View.OnClickListener clickListener){
        this.cancelView.setOnClickListener(clickListener);
    }
}
