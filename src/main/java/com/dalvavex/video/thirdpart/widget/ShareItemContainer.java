/*
 * Builds horizontally scrolling rows of share and menu entries. The static factories turn icon,
 * title and click-listener triples into ShareItemView objects, and createView inflates a scroll
 * container and appends each item's own view in list order. The copy-row and menu factories read
 * listeners by fixed position from one list that the caller supplies. The copy row uses positions
 * 0 to 2 and the menu variants start at position 3. Any position past the end of the list leaves
 * that entry with a null listener. The default share row instead gives each entry its own
 * ShareMenuItem, built from the given data and passed as that entry's click listener.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalvavex.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享/更多菜单容器
 */

public class ShareItemContainer implements ShareItem {

    /**
     * Entries that createView shows, in order; a null list gives an empty row.
     */
    private List<ShareItemView> items;
    private Context context;

    public ShareItemContainer(Context context, List<ShareItemView> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public View createView() {
        // The layout is inflated with a null parent, so the root's layout_ attributes are ignored
        // and the caller decides how the returned view is attached; each call builds a fresh
        // hierarchy with new child views.
        HorizontalScrollView itemContainer = (HorizontalScrollView) LayoutInflater.from(context)
            .inflate(R.layout.share_item_container, null);
        LinearLayout container = itemContainer.findViewById(R.id.share_item_container);
        if (items != null) {
            for (ShareItemView item : items) {
                // Children are added in list order.
                container.addView(item.createView());
            }
        }
        return itemContainer;
    }

    /**
     * No views exist until createView is called on the returned container.
     */
    public static ShareItemContainer createDefaultShare(Context context, ShareMenuItem data) {
        return new ShareItemContainer(context, defaultShareItems(context, data));
    }

    /**
     * Returns five entries in a fixed order, one per share-target icon and title. A new
     * ShareMenuItem is constructed from data for each entry and handed to createItem in the
     * listener slot, so the entries never share one listener object.
     */
    public static List<ShareItemView> defaultShareItems(Context context, ShareMenuItem data) {
        Resources resources = context.getResources();
        List<ShareItemView> shareItems = new ArrayList<ShareItemView>();
        ShareMenuItem item1 = new ShareMenuItem(data);
        ShareItemView shareWeixinCircle = createItem(context, R.drawable.video_player_fenxiang_pyquan,
            resources.getString(R.string.share_weixin_circle), item1);
        shareItems.add(shareWeixinCircle);

        ShareMenuItem item2 = new ShareMenuItem(data);
        ShareItemView shareWeixin = createItem(context, R.drawable.video_player_fenxiang_weixin,
            resources.getString(R.string.share_weixin), item2);
        shareItems.add(shareWeixin);

        ShareMenuItem item3 = new ShareMenuItem(data);
        ShareItemView shareqq = createItem(context, R.drawable.video_player_fenxiang_qq,
            resources.getString(R.string.share_qq), item3);
        shareItems.add(shareqq);

        ShareMenuItem item4 = new ShareMenuItem(data);
        ShareItemView shareQzone = createItem(context, R.drawable.video_player_fenxiang_qqkj,
            resources.getString(R.string.share_qzone), item4);
        shareItems.add(shareQzone);

        ShareMenuItem item5 = new ShareMenuItem(data);
        ShareItemView weibo = createItem(context, R.drawable.video_player_fenxiang_weibo,
            resources.getString(R.string.share_sina), item5);
        shareItems.add(weibo);
        return shareItems;
    }

    public static ShareItemContainer createCopyShare(Context context, List<View.OnClickListener> listener) {
        return new ShareItemContainer(context, copyShareItems(context, listener));
    }

    /**
     * listener must be non-null, because size() is called on it. Only positions 0, 1 and 2 are
     * read, for the first, second and third entry. For example, a list of two listeners leaves the
     * third entry with null, and an empty list gives three entries with no click handling.
     */
    public static List<ShareItemView> copyShareItems(Context context, List<View.OnClickListener> listener) {
        Resources resources = context.getResources();
        List<ShareItemView> shareItems = new ArrayList<ShareItemView>();
        ShareItemView haibao = createItem(context, R.drawable.fenxiang_haibao,
            resources.getString(R.string.share_item_haibao), listener.size() > 0 ? listener.get(0) : null);
        shareItems.add(haibao);
        ShareItemView copy = createItem(context, R.drawable.fenxiang_lianjie,
            resources.getString(R.string.share_item_copy), listener.size() > 1 ? listener.get(1) : null);
        shareItems.add(copy);
        ShareItemView moreMenu = createItem(context, R.drawable.fenxiang_gengduo,
            resources.getString(R.string.share_item_gengduo), listener.size() > 2 ? listener.get(2) : null);
        shareItems.add(moreMenu);
        return shareItems;
    }

    /**
     * Produces the same five entries that defaultShareItems builds for the given data.
     */
    public static ShareItemContainer createShareWithDefaults(Context context, List<View.OnClickListener> listeners, ShareMenuItem data) {
        List<ShareItemView> shareItems = new ArrayList<ShareItemView>();
        shareItems.addAll(defaultShareItems(context, data));

        return new ShareItemContainer(context, shareItems);
    }

    public static ShareItemContainer createMoreMenu(Context context,
            List<View.OnClickListener> listener,
            boolean hasFollowed) {
        return new ShareItemContainer(context, moreMenuItems(context, listener, hasFollowed));
    }

    /**
     * Reads listener positions 3 to 6, so one list can serve both this menu and copyShareItems,
     * which uses positions 0 to 2; listener must be non-null.
     */
    public static List<ShareItemView> moreMenuItems(Context context,
            List<View.OnClickListener> listener,
            boolean hasFollowed) {
        Resources resources = context.getResources();
        List<ShareItemView> moreItems = new ArrayList<ShareItemView>();

        ShareItemView watchLater = createItem(context, R.drawable.more_item_watch_later,
            resources.getString(R.string.more_item_watch_later), listener.size() > 3 ? listener.get(3) : null);
        moreItems.add(watchLater);

        // hasFollowed selects both icon and title together: true shows the unfollow variant, false
        // the follow variant.
        ShareItemView focusAuthor = createItem(context,
            hasFollowed ? R.drawable.more_item_unfocus_author : R.drawable.more_item_focus_author,
            hasFollowed ? resources.getString(R.string.more_item_unfocus_author): resources.getString(R.string.more_item_focus_author)
            , listener.size() > 4 ? listener.get(4) : null);
        moreItems.add(focusAuthor);

        ShareItemView noInterest = createItem(context, R.drawable.more_item_no_interest,
            resources.getString(R.string.more_item_no_interest), listener.size() > 5 ? listener.get(5) : null);
        moreItems.add(noInterest);

        ShareItemView feedback = createItem(context, R.drawable.more_item_feedback
            , resources.getString(R.string.more_item_feedback), listener.size() > 6 ? listener.get(6) : null);
        moreItems.add(feedback);

        return moreItems;
    }

    public static ShareItemContainer createReducedMoreMenu(Context context, List<View.OnClickListener> listeners) {
        return new ShareItemContainer(context, reducedMoreItems(context, listeners));
    }

    public static ShareItemContainer createMinimalMoreMenu(Context context, List<View.OnClickListener> listeners) {
        return new ShareItemContainer(context, minimalMoreItems(context, listeners));
    }

    /**
     * This is the full menu without the follow entry, so the positions shift: no-interest reads
     * position 4 and feedback reads 5, where moreMenuItems reads 5 and 6. Callers must order their
     * list for the variant they build.
     */
    public static List<ShareItemView> reducedMoreItems(Context context, List<View.OnClickListener> listener) {
        Resources resources = context.getResources();
        List<ShareItemView> moreItems = new ArrayList<ShareItemView>();

        ShareItemView watchLater = createItem(context, R.drawable.more_item_watch_later,
                resources.getString(R.string.more_item_watch_later), listener.size() > 3 ? listener.get(3) : null);
        moreItems.add(watchLater);

        ShareItemView noInterest = createItem(context, R.drawable.more_item_no_interest,
                resources.getString(R.string.more_item_no_interest), listener.size() > 4 ? listener.get(4) : null);
        moreItems.add(noInterest);

        ShareItemView feedback = createItem(context, R.drawable.more_item_feedback
                , resources.getString(R.string.more_item_feedback), listener.size() > 5 ? listener.get(5) : null);
        moreItems.add(feedback);

        return moreItems;
    }

    /**
     * Only the watch-later entry (position 3) and the feedback entry (position 4).
     */
    public static List<ShareItemView> minimalMoreItems(Context context, List<View.OnClickListener> listener) {
        Resources resources = context.getResources();
        List<ShareItemView> moreItems = new ArrayList<ShareItemView>();

        ShareItemView watchLater = createItem(context, R.drawable.more_item_watch_later,
                resources.getString(R.string.more_item_watch_later), listener.size() > 3 ? listener.get(3) : null);
        moreItems.add(watchLater);

        ShareItemView feedback = createItem(context, R.drawable.more_item_feedback
                , resources.getString(R.string.more_item_feedback), listener.size() > 4 ? listener.get(4) : null);
        moreItems.add(feedback);

        return moreItems;
    }

    /**
     * Wraps the three values in a new ShareItemData; a null listener is stored as it is.
     */
    private static ShareItemView createItem(Context context, int icon, String title, View.OnClickListener listener) {
        ShareItemData data = new ShareItemData();
        data.iconRes = icon;
        data.title = title;
        data.listener = listener;
        return new ShareItemView(context, data);
    }
}
