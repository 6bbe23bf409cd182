package com.dalvavex.video.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.net.NetUtils;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.adapter.base.CommonViewHolder;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.store.ItemStore;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.hotword.HotWordInfo;
import com.dalvavex.video.device.VideoSelection;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.view.videolist.AdViewListener2;
import com.dalvavex.video.income.view.videolist.CategoryNativeIncomeView;
import com.dalvavex.video.launch.VideoLaunchParams;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.prefetch.AutoPlaySettings;
import com.dalvavex.video.prefetch.RelatedVideoCache;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.thirdpart.widget.ShareMenuItem;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.VideoFragmentCallback;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.video.bean.FocusMediaInfo;
import com.dalvavex.video.video.bean.RecommendAuthorsInfo;
import com.dalvavex.video.video.bean.RecommendVideosInfo;
import com.dalvavex.video.video.bean.RefreshTitleInfo;
import com.dalvavex.video.widget.HotWordWallLayout;
import com.dalvavex.video.widget.video.EmptyControllerListener;
import com.dalvavex.video.widget.video.VideoController;
import com.dalvavex.video.widget.video.VideoStatHelper;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.PlayerView;

public class VideoListAdapter extends BaseListAdapter<DataItem> implements AdapterView.OnItemClickListener, VideoItemHost {

    private static final String TAG                = "VideoListAdapter";
    /**
     * Collapse length in milliseconds; the delayed fallback in dismissHotWordWithAnimation waits
     * this plus 200, so 500 ms.
     */
    private static final int    ANIM_DURATION      = 300;

    /**
     * Receives player control callbacks and stopVideo calls; when it is a VideoListFragment it
     * also supplies the ad category id, and when it is a VideoFragmentCallback it hears about
     * changed video info.
     */
    private final BaseVideoListFragment fragment;

    /**
     * One player shared by every video row; each bound VideoController is handed this same
     * instance.
     */
    private PlayerView player;
    /**
     * Controller of the row that last reported onPlayInfo; pause() and getVideoController() act on
     * it, and it stays null until some video has started.
     */
    private VideoController controller;
    private Animation inAnimation;

    /**
     * Row whose video is currently playing inline, or -1; set in onPlayInfo and cleared by
     * onPlayIndex and refresh().
     */
    private int currentPosition = -1;
    /**
     * Row passed to onPlayIndex, kept while currentPosition is -1; getPosition() returns the
     * larger of the two.
     */
    private int playingPosition = -1;
    /**
     * Copy of currentPosition taken in onPlayInfo and onPlayIndex; onPlayEnd reads it to pick the
     * row that stays active after playback ends.
     */
    private int lastPosition = -1;
    /**
     * Row whose controller should resumePlay on its next bind after a related video was swapped
     * in; bindVideo resets it to -1 once used.
     */
    private int refreshPosition = -1;
    /**
     * Video cover height in pixels, 9/16 of the screen width; a 1080-pixel-wide screen gives 1080
     * * 9 / 16 = 607.
     */
    private int coverHeight = 0;

    private VideoResInfo currentVideo;
    private OnMoreClickListener moreListener;

    /**
     * Runs the delayed fallback removal of a dismissed card; hideItem and cancelPendingCallbacks
     * clear every message on it.
     */
    private Handler handler = new Handler();

    private OnHotWordConfirmListener hotWordCallback;

    /**
     * Created once and reused for every hot-word RecyclerView, so bindHotWords can remove it
     * before adding it and a recycled view never ends up holding it twice.
     */
    private RecyclerView.ItemDecoration spacingDecoration;

    private OnProgressListener progressListener;

    /**
     * When false, related-video continuation is off: onPlayMode and requestInfo return at once and
     * isFreePlay is false.
     */
    private boolean autoPlay;

    /**
     * PlayerView UI style given to each controller; it also picks the stat label in bindVideo.
     */
    private int style;

    /**
     * Row that stays active after playback ends or after the hot-word confirm: bindVideo treats it
     * like the playing row and refreshes its control layer.
     */
    private int pendingPosition = -1;

    private AbsListView listView;

    /**
     * Source tag passed with every detail-screen launch from a video row.
     */
    private String listSource = "list";

    /**
     * Set to true on each onPlayInfo and switched to false once progress passes 80 percent of the
     * duration.
     */
    private boolean progressReported = true;

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setHotWordCallback(OnHotWordConfirmListener hotWordCallback) {
        this.hotWordCallback = hotWordCallback;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public VideoListAdapter(Context context, ItemTypeProvider<DataItem> itemTypeProvider, PlayerView player, BaseVideoListFragment fragment, int style, String listSource) {
        super(context, itemTypeProvider);
        this.player = player;
        this.fragment = fragment;
        // Width times 9 then divided by 16 in integer math, so the result is truncated, not
        // rounded.
        this.coverHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.home_hot_word_item_space);
        this.spacingDecoration = new SpacingItemDecoration(spacing);
        this.style = style;

        // Loaded once and reused for the share-button slide-in on every active video row.
        this.inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
        this.listSource = listSource;
    }

    @Override
    public void convert(ViewHolder holder, DataItem item) {
        // The view type decides the cast, so the item type provider must give each item class the
        // matching number from 1 to 9. Any other type leaves the row unbound.
        switch (getItemViewType(holder.getPosition())) {
            case ItemViewTypeResolver.TYPE_VIDEO:
                bindVideo(holder, (VideoResInfo) item);
                break;

            case ItemViewTypeResolver.TYPE_SUBJECT:
                bindSubject(holder, (SubjectVideoResInfo)item);
                break;

            case ItemViewTypeResolver.TYPE_FOCUS:
                bindFocusMedia(holder, (FocusMediaInfo)item);
                break;

            case ItemViewTypeResolver.TYPE_LAST_REFRESH:
                bindRefreshTitle(holder, (RefreshTitleInfo)item);
                break;

            case ItemViewTypeResolver.TYPE_FOCUS_RECOMMEND_VIDEO:
                bindVideoRecommend(holder, (RecommendVideosInfo)item);
                break;

            case ItemViewTypeResolver.TYPE_FOCUS_RECOMMEND_MEDIA:
                bindRecommendAuthors(holder, (RecommendAuthorsInfo)item);
                break;

            case ItemViewTypeResolver.TYPE_HOT_WORD:
                bindHotWords(holder, (HotWordInfo)item);
                break;

            case ItemViewTypeResolver.TYPE_NATIVE_INCOME:
            case ItemViewTypeResolver.TYPE_NATIVE_INCOME_PLAYING:
                bindIncomeAd(holder, (NativeAdInfo) item);
                break;

            default:
                return;
        }
    }

    /**
     * Returns a new list holding only the non-null words with selected set, in their original
     * order. A null info, a null list or an empty list gives an empty list, never null.
     */
    private List<HotWordInfo.HotWord> filterSelectedHotWords(HotWordInfo info) {
        List<HotWordInfo.HotWord> words = new ArrayList<>();
        if (info == null || info.words == null || info.words.size() == 0) {
            return words;
        }
        for (HotWordInfo.HotWord word : info.words) {
            if (word == null) {
                continue;
            }
            if (!word.selected) {
                continue;
            }
            words.add(word);
        }
        return words;
    }

    /**
     * A null ad leaves the row as it was. Otherwise the row view itself is the ad view, the
     * category id is 0 unless the fragment is a VideoListFragment, and a dismiss from the ad
     * collapses and removes this row with no confirm callback and no toast.
     */
    private void bindIncomeAd(ViewHolder holder, final NativeAdInfo ad) {
        if (ad == null) {
            return;
        }

        final CategoryNativeIncomeView adView = (CategoryNativeIncomeView)holder.getConvertView();
        int categoryId = 0;
        if (fragment instanceof VideoListFragment) {
            categoryId = ((VideoListFragment) fragment).getCategoryId();
        }
        adView.setAdData(ad, categoryId);
        adView.setAdViewListener(new AdViewListener2() {
            @Override
            public void onDismiss() {
                dismissHotWordWithAnimation(adView, ad, null, null);
            }
        });
    }

    /**
     * Page of the hot-word wall being shown, cycling 0, 1, 2; it is shared by every hot-word row
     * and reset to 0 on each bind.
     */
    private int hotWordIndex = 0;

    /**
     * Builds the interest card from two views over the same data. The wall shows all of
     * info.words, and the horizontal chip strip shows the selected subset held in the hotWords
     * list that every click handler below shares. Tapping a wall word selects it and puts it first
     * in the strip. Tapping a chip drops it from the strip and clears the selected flag of the
     * first word with the same text. The confirm button collapses and removes the card and hands
     * it to hotWordCallback; the confirm bar shows only while at least one word is selected.
     */
    private void bindHotWords(final ViewHolder viewHolder, final HotWordInfo info) {
        if (info == null) {
            return;
        }
        // Marks the card as shown as soon as it is bound.
        info.watched = true;
        hotWordIndex = 0;
        final List<HotWordInfo.HotWord> hotWords = filterSelectedHotWords(info);
        final RelativeLayout confirmLayout = (RelativeLayout) viewHolder.getView(R.id.hot_word_confirm_layout);
        final RecyclerView recyclerView = (RecyclerView) viewHolder.getView(R.id.hot_word_recycler);
        final HotWordAdapter adapter = new HotWordAdapter(context, R.layout.video_list_hot_word_selected_item);

        // One row laid out horizontally, so the strip scrolls sideways and SpacingItemDecoration
        // puts a gap to the right of each chip.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        // Removing before adding keeps exactly one copy of the shared decoration on a recycled
        // RecyclerView, so chip gaps do not grow with every rebind.
        recyclerView.removeItemDecoration(spacingDecoration);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);

        if (hotWords != null && hotWords.size() > 0) {
            confirmLayout.setVisibility(View.VISIBLE);
            adapter.setData(hotWords);
        } else {
            confirmLayout.setVisibility(View.GONE);
        }

        final HotWordWallLayout wallLayout = (HotWordWallLayout) viewHolder.getView(R.id.hot_word_show_layout);
        wallLayout.bindHotWords(info.words, hotWordIndex);
        wallLayout.setItemClickListener(new HotWordWallLayout.OnItemClickListener() {
            @Override
            public void onItemClick(TextView view, HotWordInfo.HotWord hotWord) {
                if (hotWord == null) {
                    return;
                }
                // The flag is set on the shared HotWord object, so a later filterSelectedHotWords
                // call on the same info also counts this word.
                hotWord.selected = true;

                // The contains check stops a second tap on the same word from adding a duplicate
                // chip; a new word goes to index 0, so the most recent pick shows first.
                if (hotWords != null && !hotWords.contains(hotWord)) {
                    hotWords.add(0, hotWord);
                    adapter.setData(hotWords);
                }
                if (hotWords != null && hotWords.size() > 0) {
                    confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    confirmLayout.setVisibility(View.GONE);
                }
            }
        });

        adapter.setData(hotWords);
        adapter.setOnHotWordClickListener(new HotWordAdapter.OnHotWordClickListener() {
            @Override
            public void onHotWordSelected(HotWordInfo.HotWord deleteItem) {
                // A chip with no text is ignored, because the selected flag below is matched by
                // word text.
                if (deleteItem == null || TextUtils.isEmpty(deleteItem.word)) {
                    return;
                }
                if (hotWords != null && hotWords.contains(deleteItem)) {
                    hotWords.remove(deleteItem);
                    adapter.setData(hotWords);
                }

                if (hotWords != null && hotWords.size() > 0) {
                    confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    confirmLayout.setVisibility(View.GONE);
                }

                // Matching is by text, not identity, and only the first match is cleared; the wall
                // is then redrawn on the current page so the word shows as unselected.
                for (HotWordInfo.HotWord hotWord : info.words) {
                    if (hotWord != null && deleteItem.word.equals(hotWord.word)) {
                        hotWord.selected = false;
                        break;
                    }
                }

                wallLayout.bindHotWords(info.words, hotWordIndex);
            }
        });

        viewHolder.setChildClickListener(R.id.hot_word_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the pending row before the card goes, since removing the card shifts
                    // later rows and the old index would point at another item.
                    pendingPosition = -1;
                    // Passes the confirm callback and the localized toast text; both are used only
                    // once the collapse finishes or the fallback fires.
                    dismissHotWordWithAnimation(viewHolder.getConvertView(), info, hotWordCallback, AppContextHolder.getContext().getResources().getString(R.string.hot_word_select));
                    fragment.stopVideo();
                    StatReporter.onEvent(AppContextHolder.getContext(), "scream_interestcard", "click_interestcard_conform");
                }
            }
        );

        viewHolder.setChildClickListener(R.id.hot_word_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next of three pages and wraps: 0 to 1, 1 to 2, 2 back to 0.
                hotWordIndex = ++hotWordIndex % 3;
                wallLayout.bindHotWords(info.words, hotWordIndex);
                StatReporter.onEvent(AppContextHolder.getContext(), "scream_interestcard", "click_refreshinterest");
            }
        });
    }

    /**
     * Needs at least three authors with the first three non-null; anything else hides the whole
     * card. Only the first three are shown, each with name, description, avatar, a badge shown
     * only when verifyStatus is 1, and a focus button.
     */
    private void bindRecommendAuthors(ViewHolder viewHolder, RecommendAuthorsInfo item) {
        if (item == null || item.authors == null || item.authors.size() < 3) {
            viewHolder.setVisibility(R.id.recommend_media_root, View.GONE);
            return;
        }
        item.watched = true;
        final MediaResInfo left = item.authors.get(0);
        final MediaResInfo middle = item.authors.get(1);
        final MediaResInfo right = item.authors.get(2);

        if (left == null || middle == null || right == null) {
            viewHolder.setVisibility(R.id.recommend_media_root, View.GONE);
            return;
        }

        viewHolder.setVisibility(R.id.recommend_media_root, View.VISIBLE);
        // One listener serves all three author blocks and chooses the author by the id of the view
        // that was tapped.
        RecommendMediaClickListener clickListener = new RecommendMediaClickListener(item);

        viewHolder.setText(R.id.media_left_user_name, left.authorName);
        viewHolder.setText(R.id.media_left_user_des, left.description);
        viewHolder.loadImage(R.id.media_left_user_avatar, left.avatarUrl);
        viewHolder.setChildClickListener(R.id.media_left_layout, clickListener);

        if (left.verifyStatus == 1) {
            viewHolder.setVisibility(R.id.imageV_left, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.imageV_left, View.GONE);
        }

        viewHolder.setText(R.id.media_middle_user_name, middle.authorName);
        viewHolder.setText(R.id.media_middle_user_des, middle.description);
        viewHolder.loadImage(R.id.media_middle_user_avatar, middle.avatarUrl);
        viewHolder.setChildClickListener(R.id.media_middle_layout, clickListener);

        if (middle.verifyStatus == 1) {
            viewHolder.setVisibility(R.id.imageV_middle, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.imageV_middle, View.GONE);
        }

        viewHolder.setText(R.id.media_right_user_name, right.authorName);
        viewHolder.setText(R.id.media_right_user_des, right.description);
        viewHolder.loadImage(R.id.media_right_user_avatar, right.avatarUrl);
        viewHolder.setChildClickListener(R.id.media_right_layout, clickListener);

        if (right.verifyStatus == 1) {
            viewHolder.setVisibility(R.id.imageV_right, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.imageV_right, View.GONE);
        }

        // Each focus layout holds its own text_focus button, so each lookup starts from its layout
        // to get the right one.
        final Button leftFocus = (Button)viewHolder.getView(R.id.media_left_focus_layout).findViewById(R.id.text_focus);
        final Button middleFocus = (Button)viewHolder.getView(R.id.media_middle_focus_layout).findViewById(R.id.text_focus);
        final Button rightFocus = (Button)viewHolder.getView(R.id.media_right_focus_layout).findViewById(R.id.text_focus);

        viewHolder.setChildClickListener(R.id.media_left_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFocus(leftFocus, left, "authorcard");
            }
        });

        viewHolder.setChildClickListener(R.id.media_middle_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFocus(middleFocus, middle, "authorcard");
            }
        });

        viewHolder.setChildClickListener(R.id.media_right_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFocus(rightFocus, right, "authorcard");
            }
        });

    }

    /**
     * Needs at least two videos with the first two non-null, otherwise the card is hidden. A video
     * whose type marks it offline shows the error image and an offline title in place of its cover
     * and title; the author avatar, name and badge are bound either way, and one show event is
     * reported per video.
     */
    private void bindVideoRecommend(ViewHolder viewHolder, RecommendVideosInfo item) {
        if (item == null || item.videos == null || item.videos.size() < 2) {
            viewHolder.setVisibility(R.id.recommend_video_root, View.GONE);
            return;
        }
        item.watched = true;

        VideoResInfo left = item.videos.get(0);
        VideoResInfo right = item.videos.get(1);
        if (left == null || right == null) {
            viewHolder.setVisibility(R.id.recommend_video_root, View.GONE);
            return;
        }

        viewHolder.setVisibility(R.id.recommend_video_root, View.VISIBLE);

        // Shared by title, cover and author views on both sides; it chooses the side by the tapped
        // view's id.
        RecommendVideoClickListener clickListener = new RecommendVideoClickListener(item, context);
        // 200000 marks an offline video
        if (left.type == 200000) {
            viewHolder.setBackgroundRes(R.id.video_left_errorimg, R.drawable.video_offline_error);
            viewHolder.setVisible(R.id.video_left_errorimg, true);
            viewHolder.setVisible(R.id.video_left_cover, false);
            viewHolder.setText(R.id.video_left_title,
                AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
        } else {
            viewHolder.loadImage(R.id.video_left_cover, left.coverUrl);
            viewHolder.setText(R.id.video_left_title, left.title);
            viewHolder.setVisible(R.id.video_left_errorimg, false);
            viewHolder.setVisible(R.id.video_left_cover, true);
        }
        // Author details are filled even for an offline video, so the author block still opens the
        // publisher page.
        viewHolder.loadImage(R.id.video_left_user_avatar, left.authorInfo.avatarUrl);
        viewHolder.setText(R.id.video_left_user_name, left.authorInfo.authorName);
        viewHolder.setChildClickListener(R.id.video_left_title, clickListener);
        viewHolder.setChildClickListener(R.id.video_left_cover, clickListener);
        viewHolder.setChildClickListener(R.id.video_left_user_layout, clickListener);

        if (left.authorInfo.verifyStatus == 1) {
            viewHolder.setVisibility(R.id.imageV_left, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.imageV_left, View.GONE);
        }

        if (right.type == 200000) {
            viewHolder.setBackgroundRes(R.id.video_right_errorimg, R.drawable.video_offline_error);
            viewHolder.setVisible(R.id.video_right_errorimg, true);
            viewHolder.setVisible(R.id.video_right_cover, false);
            viewHolder.setText(R.id.video_right_title,
                AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
        } else {
            viewHolder.loadImage(R.id.video_right_cover, right.coverUrl);
            viewHolder.setText(R.id.video_right_title, right.title);
            viewHolder.setVisible(R.id.video_right_errorimg, false);
            viewHolder.setVisible(R.id.video_right_cover, true);
        }
        viewHolder.loadImage(R.id.video_right_user_avatar, right.authorInfo.avatarUrl);
        viewHolder.setText(R.id.video_right_user_name, right.authorInfo.authorName);
        viewHolder.setChildClickListener(R.id.video_right_title, clickListener);
        viewHolder.setChildClickListener(R.id.video_right_cover, clickListener);
        viewHolder.setChildClickListener(R.id.video_right_user_layout, clickListener);

        if (right.authorInfo.verifyStatus == 1) {
            viewHolder.setVisibility(R.id.imageV_right, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.imageV_right, View.GONE);
        }

        StatReporter.onEvent(context, "scream_show", left.videoId, "show_card", "timeline_47");
        StatReporter.onEvent(context, "scream_show", right.videoId, "show_card", "timeline_47");
    }

    /**
     * Fills the marker with the item's timestamp shown as relative time inside the localized
     * last-refresh text.
     */
    private void bindRefreshTitle(ViewHolder viewHolder, RefreshTitleInfo item) {
        item.watched = true;
        String mTitle = context.getString(R.string.video_list_last_refresh, FormatUtils.formatRelativeTime(item.timestamp));
        viewHolder.setText(R.id.video_list_last_refresh_title, mTitle);
    }

    /**
     * Binds the author header, its publisher link and focus button first, and only then the two
     * video covers, so a card with fewer than two videos still shows the header. Each cover shows
     * either its image or, for an offline type, the error image, and it opens its video through
     * FollowVideoClickListener.
     */
    private void bindFocusMedia(ViewHolder viewHolder, final FocusMediaInfo info) {
        info.watched = true;
        viewHolder.loadImage(R.id.user_avatar, info.avatarUrl);

        if (info.verifyStatus == 1) {
            viewHolder.setVisibility(R.id.imageV, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.imageV, View.GONE);
        }
        viewHolder.setText(R.id.user_name, info.authorName);
        viewHolder.setText(R.id.user_desc, info.description);

        viewHolder.setChildClickListener(R.id.user_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoNavigator.openMediaPublisher(context, info.authorId);
                StatReporter.onFollowEvent(context, "scream_follow", "click_author", "guidpage", "", "", info.authorId);
            }
        });

        final Button focusButton = (Button)viewHolder.getView(R.id.text_focus);
        viewHolder.setChildClickListener(R.id.text_focus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFocus(focusButton, info, "");
            }
        });

        // Returning here leaves the two cover views in whatever state an earlier binding of this
        // row left them.
        if (info.videos == null || info.videos.size() < 2) {
            return;
        }
        final SimpleDraweeView left = (SimpleDraweeView)viewHolder.getView(R.id.video_left);
        final SimpleDraweeView right = (SimpleDraweeView)viewHolder.getView(R.id.video_right);
        if (info.videos.get(0).type == 200000) {
            viewHolder.setVisible(R.id.video_left_errorimg, true);
            viewHolder.setBackgroundRes(R.id.video_left_errorimg, R.drawable.video_offline_error);
            left.setVisibility(View.GONE);
        } else {
            viewHolder.setVisible(R.id.video_left_errorimg, false);
            left.setVisibility(View.VISIBLE);
            ImageLoader.load(left, info.videos.get(0).coverUrl);
        }
        if (info.videos.get(1).type == 200000) {
            viewHolder.setVisible(R.id.video_right_errorimg, true);
            viewHolder.setBackgroundRes(R.id.video_right_errorimg, R.drawable.video_offline_error);
            right.setVisibility(View.GONE);
        } else {
            viewHolder.setVisible(R.id.video_right_errorimg, false);
            right.setVisibility(View.VISIBLE);
            ImageLoader.load(right, info.videos.get(1).coverUrl);
        }

        // No ad listener is passed, so a cover tap opens the video and reports the click only.
        left.setOnClickListener(new FollowVideoClickListener(context, info.videos.get(0), null));
        right.setOnClickListener(new FollowVideoClickListener(context, info.videos.get(1), null));

        StatReporter.onFollowEvent(context, "scream_follow", "show_video", "guidpage", "", info.videos.get(0).videoId, info.authorId);
        StatReporter.onFollowEvent(context, "scream_follow", "show_video", "guidpage", "", info.videos.get(1).videoId, info.authorId);
    }

    /**
     * The watched flag picks the focused look (gray stroke) or the unfocused look (red stroke) for
     * the button.
     */
    private void updateFocusButton(Button btn, MediaResInfo info) {
        if (info.watched) {
            btn.setText(context.getResources().getString(R.string.focused));
            btn.setBackgroundResource(R.drawable.shape_gray_stroke_bg);
            btn.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            btn.setText(context.getResources().getString(R.string.focus));
            btn.setBackgroundResource(R.drawable.shape_red_stroke_bg);
            btn.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void toggleFocus(final Button btn, final MediaResInfo info, final String extra) {
        // On success the listener flips watched and moves fansCount the same way, then repaints
        // the button: watched false with 10 fans becomes watched true with 11. On failure it only
        // shows the operation-failed toast.
        ItemStore.ListResultListener<MediaResInfo> listener = new ItemStore.ListResultListener<MediaResInfo>() {

            @Override
            public void onListResult(boolean success, List<MediaResInfo> resultItems) {
                if (success) {
                    info.watched = !info.watched;

                    if (info.watched) {
                        info.fansCount++;
                    } else {
                        info.fansCount--;
                    }
                    updateFocusButton(btn, info);
                } else {
                    ToastUtil.showShort(context, context.getResources().getString(R.string.operate_fail));
                }
            }
        };
    }

    /**
     * A null item leaves the row unbound. Otherwise the subject is marked shown, its title,
     * description and cover are set, and a show event is reported.
     */
    private void bindSubject(ViewHolder viewHolder, SubjectVideoResInfo item) {
        if (item == null) {
            return;
        }

        item.watched = true;
        viewHolder.setText(R.id.subject_title, item.title);
        viewHolder.setText(R.id.subject_desc, item.description);
        viewHolder.loadImage(R.id.subject_cover, item.coverUrl);
        // Labels are built from the item: rank 3, sortIndex 5 and subject id s1 give timeline_3,
        // position_5 and subject_s1.
        StatReporter.onDetailEvent(context, "scream_show", "show",
                "timeline_" + item.rank, "position_" + item.sortIndex, "subject_" + item.subjectId);
    }

    /**
     * Reached from onItemClick for a subject row; it opens the subject URL and reports a click
     * with the same three labels as the show event.
     */
    private void onSubjectClick(SubjectVideoResInfo item) {
        if (item == null) {
            return;
        }
        VideoNavigator.openSubject(context, item.subjectUrl);
        StatReporter.onDetailEvent(context, "scream_click", "click_video",
                "timeline_" + item.rank, "position_" + item.sortIndex, "subject_" + item.subjectId);
    }

    /**
     * Binds one video row against the shared position markers. A row counts as active when it is
     * the current or the pending row: the author block is hidden and the share buttons slide in,
     * while inactive rows show the author and hide the shares. The row's controller gets the
     * shared player and a listener whose callbacks update the markers, swap in related videos when
     * autoPlay is set, and forward progress and info changes. The author line, comment count and
     * click routing are then set up, a show event goes out, and a row marked by refreshPosition
     * resumes playback.
     */
    private void bindVideo(final ViewHolder holder, final VideoResInfo item) {
        final FrameLayout userAvatarLayout = (FrameLayout) holder.getView(R.id.user_avatar_layout);
        if (currentPosition == holder.getPosition() || pendingPosition == holder.getPosition()) {
            //playing
            userAvatarLayout.setVisibility(View.GONE);

            // Share buttons appear only when the app setting enables them, and the animation
            // starts only if a button is not yet visible, so rebinding an already active row does
            // not replay the slide-in.
            if (Boolean.TRUE.equals(VideoHelper.get().getSetting().UseShareLayout)) {
                final Animation in = inAnimation;
                View v = holder.getView(R.id.share_weixin_home);
                if (v.getVisibility() != View.VISIBLE) {
                    v.startAnimation(in);
                    holder.setVisible(R.id.share_weixin_home, true);
                }

                v = holder.getView(R.id.share_pengyouquan);
                if (v.getVisibility() != View.VISIBLE) {
                    v.startAnimation(in);
                    holder.setVisible(R.id.share_pengyouquan, true);
                }
            }

        } else {
            //not play
            userAvatarLayout.setVisibility(View.VISIBLE);
            // Inactive rows hide the share buttons without any animation.
            holder.setVisible(R.id.share_weixin_home, false);
            holder.setVisible(R.id.share_pengyouquan, false);
        }
        final VideoController videoController = (VideoController) holder.getView(R.id.video_controller_layout);
        View rootView = holder.getView(R.id.adapter_video_root);

        // The root view gets new layout params on every bind so each cover is exactly coverHeight
        // tall, whatever size the recycled view had before.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, coverHeight);
        rootView.setLayoutParams(params);

        videoController.setUiStyle(style);
        videoController.setPlayer(player);
        videoController.setPendingPreview(true);
        videoController.setWatchLaterEnabled(false);
        // The callbacks below capture this holder and item, so they read the holder's position
        // when they fire; after a rebind the controller gets a new listener.
        videoController.bindVideo(holder.getPosition(), item, player, new EmptyControllerListener() {

            @Override
            public void onPlayInfo(VideoResInfo info, int position) {
                // A row that starts playing becomes the current row and is copied to lastPosition;
                // its controller becomes the one exposed to the host, and the fragment receives
                // the player's extra controls.
                playingPosition = -1;
                currentPosition = position;
                lastPosition = currentPosition;
                currentVideo = info;

                controller = videoController;
                player.setOnExtraCtrlListener(fragment);

                userAvatarLayout.setVisibility(View.GONE);
                // Rebinds every row so the row that played before drops its active look and this
                // one takes it on.
                notifyDataSetChanged();
                if (autoPlay) {
                    RelatedVideoCache.getInstance().prefetchIfEmpty(info.videoId, info.postfix);
                }

                // Re-arms the 80 percent mark in onProgressChange for the new video.
                progressReported = true;
            }

            @Override
            public void onPlayIndex(int position) {
                // Header views shift adapter positions inside a ListView, so they are added to the
                // scroll target: row 4 under 1 header scrolls to list position 5.
                if (listView != null) {
                    int listPosition = holder.getPosition();
                    int headerCount = 0;
                    if (listView instanceof ListView) {
                        ListView listView2 = (ListView) listView;
                        headerCount = listView2.getHeaderViewsCount();
                    }
                    Logger2.debug(TAG, "onDataPrepared ,position:" + listPosition + ",header:" + headerCount);
                    listView.smoothScrollToPosition(listPosition + headerCount);
                }

                // Moving to an indexed play clears the current and pending rows, so lastPosition
                // ends up -1 as well.
                pendingPosition = -1;
                playingPosition = position;
                currentPosition = -1;
                lastPosition = currentPosition;
                player.resetController(0, true);
            }

            @Override
            public void onPlayEnd() {
                // finish, prepare next
                int lastPosition1 = lastPosition;
                // refresh() clears every marker except lastPosition, so the saved row is written
                // into pendingPosition only after it runs; the next bind then keeps that row
                // active and refreshes its control layer.
                refresh();
                pendingPosition = lastPosition1;
            }

            @Override
            public void onPlayMode(int mode) {
                // Mode changes are ignored when auto play is off; only mode 1 acts.
                if (!autoPlay) {
                    return;
                }

                if (mode == 1) {
                    VideoResInfo newVideo = RelatedVideoCache.getInstance().takeVideo(item.videoId);
                    if (newVideo != null) {
                        final int position = holder.getPosition();
                        // Swaps the related video into this row's slot in items, then rebinds;
                        // refreshPosition takes the pending row so that row's next bind calls
                        // resumePlay.
                        items.remove(position);
                        items.add(position, newVideo);
                        notifyDataSetChanged();
                        refreshPosition = pendingPosition;
                    } else {
                        // With no cached related video the controller goes back to its normal
                        // controls.
                        videoController.restoreControls();
                    }
                }
            }

            @Override
            public VideoResInfo requestInfo(VideoController.InfoCallback callback) {
                // Returns the next related video without removing it from the cache, or null when
                // auto play is off; with no cached video the controls are also restored.
                if (!autoPlay) {
                    return null;
                }

                VideoResInfo newVideo = RelatedVideoCache.getInstance().peekVideo(item.videoId);
                if (newVideo == null) {
                    videoController.restoreControls();
                }
                return newVideo;
            }

            @Override
            public void onWatchLaterClick() {
                // not handle
            }

            @Override
            public boolean isFreePlay() {
                // Free play needs both this adapter's autoPlay and the global auto-play setting.
                return autoPlay && AutoPlaySettings.isEnabled();
            }

            @Override
            public void onProgressChange(int duration, int currentPosition) {
                if (progressListener != null) {
                    progressListener.onProgress(item, duration, currentPosition, holder.getPosition());
                }

                // Fires at more than 80 percent of duration: with a duration of 100000 the mark is
                // passed at 80001. The flag then stays false until the next onPlayInfo.
                if (progressReported && (currentPosition > duration * 0.8)) {
                    progressReported = false;
                }
            }

            @Override
            public void onInfoChanged(VideoResInfo info) {
                // Changed video info is passed to the fragment when it implements the callback,
                // and a lost-video error event is reported in every case.
                if (fragment instanceof VideoFragmentCallback) {
                    VideoFragmentCallback callback = (VideoFragmentCallback)fragment;
                    callback.onVideoUpdated(info);
                }

                StatReporter.onEvent(AppContextHolder.getContext(), "scream_error", info.videoId, "getlost", "player");
            }

            @Override
            public void onFinish() {
                // Passes the controller view itself, whose id is video_controller_layout, so
                // onItemInnerClick opens the detail screen.
                onItemInnerClick(videoController, holder, item);
            }
        });
        // Only the pending row refreshes its control layer; the current row is left as it is, and
        // every inactive row goes back to its idle state.
        if(currentPosition == holder.getPosition() || pendingPosition == holder.getPosition()) {
            if (pendingPosition == holder.getPosition()) {
                videoController.refreshControlLayer();
            }
        }else {
            videoController.hideIdle();
        }


        // Every row except the current one shows its controller; the current row instead gets
        // onPlayerStop.
        if (currentPosition != holder.getPosition()) {
            videoController.setVisible(true);
        } else {
            videoController.onPlayerStop();
        }

        VideoSelection.selectPrimary(item);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemInnerClick(v, holder, item);
            }
        };

        // Rebinding marks the item as shown and clears its deleted flag.
        item.watched = true;
        item.isDeleted = false;
        holder.loadImage(R.id.user_avatar, item.authorInfo.avatarUrl);
        if (item.authorInfo.verifyStatus == 1) {
            holder.setVisibility(R.id.imageV, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV, View.GONE);
        }
        holder.setText(R.id.user_name, item.authorInfo.authorName);
        holder.setChildClickListener(R.id.user_avatar, listener);
        holder.setChildClickListener(R.id.user_name, listener);
        holder.setChildClickListener(R.id.share_weixin_home, listener);
        holder.setChildClickListener(R.id.share_pengyouquan, listener);
        holder.setChildClickListener(R.id.comment_root, listener);
        holder.setVisibility(R.id.comment_root, View.GONE);
        holder.setChildClickListener(R.id.detail_block, listener);
        // The comment count goes through the play-count formatter; zero or a negative count shows
        // empty text.
        setPlayCount((TextView)holder.getView(R.id.comment_count), item.commentCount);

        // class data
        final String CLASS_THEME = "theme";
        final String CLASS_TIMELINE = "timeline";
        String classType = "";

        // The topic style labels the show event as theme and the list style as timeline plus the
        // item rank. Other styles send an empty label.
        switch (style) {
            case PlayerView.UI_STYLE_TOPIC:
                classType = CLASS_THEME;
                break;
            case PlayerView.UI_STYLE_LIST:
                classType = CLASS_TIMELINE + "_" + item.rank;
                break;
            default:
                break;
        }

        // The show event is sent only when buildRefer returns exactly two values, used as refer
        // and ext.
        String[] extras = VideoStatHelper.buildRefer(item, style, false);
        if (extras != null && extras.length == 2) {
            Logger2.debug(TAG, "show_video:" + item.videoId + ",label:" + classType + ",refer:" + extras[0] + ",ext:" + extras[1]);
            StatReporter.onDetailEvent(context, "scream_show",
                    item.videoId, "show_video", classType, extras[0], extras[1]);
        }

        // Runs after the new controller listener is in place, so playback resumes through this
        // bind; the marker is cleared so later binds of this row do not resume again.
        if (refreshPosition == holder.getPosition()) {
            videoController.resumePlay();
            refreshPosition = -1;
        }
    }

    /**
     * Counts above zero use the unit formatter with the two unit patterns; zero or a negative
     * count gives an empty string.
     */
    private void setPlayCount(TextView textView, int count) {
        String playCount = "";
        if (count > 0) {
            playCount = FormatUtils.formatCountWithUnit(count, "%1$d万", "%1$s亿");
        }
        textView.setText(playCount);
    }

    /**
     * The video from the latest onPlayInfo, or null before any video has played.
     */
    @Override
    public VideoResInfo getVideoInfo() {
        return currentVideo;
    }

    @Override
    public VideoController getVideoController() {
        return controller;
    }

    /**
     * Does nothing until some row has started playing and set controller.
     */
    @Override
    public void pause() {
        if (controller != null) {
            controller.pauseAll();
        }
    }

    /**
     * Clears every row marker except lastPosition, which onPlayEnd reads after calling this.
     */
    @Override
    public void refresh() {
        currentPosition = -1;
        playingPosition = -1;
        refreshPosition = -1;
        pendingPosition = -1;
    }

    /**
     * Whichever of the playing and current rows is set: playing -1 and current 4 gives 4, and both
     * unset gives -1.
     */
    @Override
    public int getPosition() {
        return Math.max(playingPosition, currentPosition);
    }

    /**
     * Returns the larger of the current and pending rows, or -1 when neither is set.
     */
    @Override
    public int getTotalCount() {
        return Math.max(currentPosition, pendingPosition);
    }

    /**
     * Routes a child-view tap by view id. Author avatar or name opens the publisher page; the
     * controller or the detail block opens the detail screen; the comment block opens the detail
     * screen through the comment path; a share button starts the share action. Each route except
     * sharing reports its own stat event.
     */
    private void onItemInnerClick(View v, ViewHolder holder, VideoResInfo item) {
        int id = v.getId();
        if (id == R.id.user_avatar || id == R.id.user_name) {
            VideoNavigator.openMediaPublisher(context, item.authorInfo.authorId);
            final String CLASS_THEME = "theme";
            final String CLASS_TIMELINE = "timeline";
            // A video with a theme id is labelled theme with the author id as extra; otherwise the
            // label is timeline plus rank, so rank 2 gives timeline_2.
            String classType = CLASS_TIMELINE + "_" + item.rank;
            String extra = "";
            if (!TextUtils.isEmpty(item.themeId)) {
                classType = CLASS_THEME;
                extra = item.authorInfo.authorId;
            }

            StatReporter.onEvent(AppContextHolder.getContext(), "scream_timeline", item.videoId, "click_author", classType, "" ,extra);
        } else if (id == R.id.video_controller_layout || id == R.id.detail_block) {
            // The cover image is the shared-element container for the transition into the detail
            // screen.
            onCoverClick(v, holder.getView(R.id.adapter_video_iv_cover), item, holder);

            StatReporter.onEvent(context, "scream_timeline", item.videoId, "click_blank", "timeline_" + item.rank, String.valueOf(holder.getPosition()));
        } else if (id == R.id.comment_root) {
            onCommentClick(v, holder.getView(R.id.adapter_video_iv_cover), item, holder);

            // Unlike the author branch, the timeline label carries no rank here, and the theme
            // case sends the theme id as extra.
            final String CLASS_THEME = "theme";
            final String CLASS_TIMELINE = "timeline";
            String classType = CLASS_TIMELINE;
            String extra = "";
            if (!TextUtils.isEmpty(item.themeId)) {
                classType = CLASS_THEME;
                extra = item.themeId;
            }
            StatReporter.onEvent(AppContextHolder.getContext(), "scream_commment", item.videoId, "listshow", classType, "", extra);
        } else if (id == R.id.share_weixin_home || id == R.id.share_pengyouquan) {
            // the button's tag names its share target, as a share sheet entry's does
            new ShareMenuItem(context, item, ShareHelper.ShareType.SHARE_VIDEO, "", item.shareUrl, "timeline").onClick(v);
        }
    }

    /**
     * Starts the collapse of a card row and removes its item when done. Two paths can reach
     * hideItem: the animation's end, or a runnable posted 500 ms later in case the end never
     * arrives. Resetting animating lets the first of the two run; the second then sees the flag
     * and returns. The confirm callback runs only from the animation-end path and only for a
     * HotWordInfo item.
     */
    private void dismissHotWordWithAnimation(final View view, final DataItem item, final OnHotWordConfirmListener listener, final String toastInfo) {
        animating = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideItem(view, item, toastInfo);
            }
        }, ANIM_DURATION + 200);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideItem(view, item, toastInfo);
                // Runs after hideItem has taken the item out of items, so the listener sees the
                // list without the card.
                if (listener != null && item instanceof HotWordInfo) {
                    listener.onHotWordConfirm((HotWordInfo) item, true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        collapseView(view, animationListener, item);
    }

    /**
     * True once hideItem has done its work for the current dismissal; dismissHotWordWithAnimation
     * clears it to allow the next one.
     */
    private boolean animating;

    /**
     * Does its work only on the first call after a dismissal starts. It puts the row view back to
     * visible with full height, since collapseView left it gone or short and the view will be
     * reused for another item. It then removes the item, rebinds and shows the optional toast,
     * unless the activity is finishing. An item already missing from items is left alone, with no
     * rebind and no toast.
     */
    private void hideItem(View view, DataItem item, String toastInfo) {
        if (animating) {
            return;
        }
        animating = true;
        view.setVisibility(View.VISIBLE);
        view.getLayoutParams().height = AbsListView.LayoutParams.MATCH_PARENT;
        view.requestLayout();

        // A finishing activity returns before the handler is cleared, so the delayed runnable
        // still runs later and returns at the animating check.
        if (ActivityStack.isFinishing(context)) {
            return;
        }
        if (items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
            if (!TextUtils.isEmpty(toastInfo)) {
                ToastUtil.showShort(AppContextHolder.getContext(), toastInfo);
            }
        }
        // Drops the pending fallback or any other message on this handler, so nothing fires after
        // the item is gone.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Shrinks the view's height linearly from its measured height to zero over ANIM_DURATION and
     * sets it to GONE at the last frame. Halfway through, a 300-pixel view is 300 - 150 = 150
     * pixels tall.
     */
    private void collapseView(final View view, Animation.AnimationListener listener, DataItem item) {
        // Read once before the animation starts, so every frame scales from the starting height; a
        // view not yet laid out reads 0 and just goes GONE at the end.
        final int initialHeight = view.getHeight();

        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (ActivityStack.isFinishing(context))
                {
                    return;
                }
                // Frames stop changing the view once the activity is finishing; the final frame
                // hides the view instead of setting the height to zero.
                if (interpolatedTime >= 1)
                {
                    view.setVisibility(View.GONE);
                }
                else
                {
                    view.getLayoutParams().height =initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if(listener != null)
        {
            anim.setAnimationListener(listener);
        }
        // No fill after the animation, so the view keeps the layout changes made in
        // applyTransformation and no leftover transformation.
        anim.setFillAfter(false);
        anim.setFillEnabled(true);
        anim.setDuration(ANIM_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Drops the delayed hide posted by dismissHotWordWithAnimation along with anything else queued
     * on the handler.
     */
    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Whole-row taps need a network connection and show a toast without one. Subject rows open
     * their subject, and refresh-marker rows ask moreListener for more items; video and
     * followed-author rows take no action here, as their child views carry their own listeners.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetUtils.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }

        // The item comes from the parent, so header views are already counted in the position.
        DataItem item = (DataItem) parent.getItemAtPosition(position);
        if (item instanceof SubjectVideoResInfo) {
            onSubjectClick((SubjectVideoResInfo)item);
        } else if (item instanceof VideoResInfo) {

        } else if (item instanceof FocusMediaInfo) {

        } else if (item instanceof RefreshTitleInfo) {
            if (moreListener != null) {
                moreListener.onMoreClick();
            }
        }
    }

    /**
     * Opens the detail screen with the comment flag set, starting from the player's saved position
     * for this video, or 0 when there is none. It then resets the inline controller, turns off
     * player orientation handling and returns this row's controller to idle, so the list row does
     * not keep playing behind the detail screen.
     */
    private void onCommentClick(View source, View container, VideoResInfo info, ViewHolder holder) {
        if (!NetUtils.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }

        // A negative saved position is clamped to 0, so detail playback starts from the beginning.
        int position = PlayerView.getPosition(info.videoId);
        if (position < 0) {
            position = 0;
        }
        VideoNavigator.startVideoWithTransition(context, source, container, info, position, listSource, true);

        StatReporter.onEvent(AppContextHolder.getContext(), "scream_click", info.videoId, "click_video", "timeline_" + info.rank, "position_" + info.sortIndex);

        player.resetController(0, true);
        releasePlayerOrientation();
        VideoController videoController = (VideoController) holder.getView(R.id.video_controller_layout);
        if (videoController != null) {
            videoController.hideIdle();
        }
    }

    /**
     * Same flow as onCommentClick, but without the comment flag and without a stat event here; the
     * caller reports the blank-area click.
     */
    private void onCoverClick(View source, View container, VideoResInfo info, ViewHolder holder) {
        if (!NetUtils.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }

        int position = PlayerView.getPosition(info.videoId);
        if (position < 0) {
            position = 0;
        }
        VideoNavigator.startVideoWithTransition(context, source, container, info, position, listSource);

        player.resetController(0, true);
        releasePlayerOrientation();
        VideoController videoController = (VideoController) holder.getView(R.id.video_controller_layout);
        if (videoController != null) {
            videoController.hideIdle();
        }
    }

    /**
     * A null player is skipped; otherwise it stops reacting to device rotation while the detail
     * screen is open.
     */
    private void releasePlayerOrientation() {
        if (player != null) {
            player.disableOrientation();
        }
    }


    /**
     * Opens the publisher page of the left, middle or right author, chosen by the tapped layout's
     * id, and reports an author click. It does nothing when fewer than three authors are held.
     */
    private static class RecommendMediaClickListener implements View.OnClickListener {
        RecommendAuthorsInfo recommendMedia;

        RecommendMediaClickListener(RecommendAuthorsInfo item) {
            this.recommendMedia = item;
        }

        @Override
        public void onClick(View v) {
            if (recommendMedia == null || recommendMedia.authors.size() < 3) {
                return;
            }
            int id = v.getId();
            if (id == R.id.media_left_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), recommendMedia.authors.get(0).authorId);
                //统计
                StatReporter.onDetailEvent(AppContextHolder.getContext(),
                        "scream_follow", "click_author","authorcard", "", recommendMedia.authors.get(0).authorId);
            } else if (id == R.id.media_middle_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), recommendMedia.authors.get(1).authorId);
                //统计
                StatReporter.onDetailEvent(AppContextHolder.getContext(),
                        "scream_follow", "click_author","authorcard", "", recommendMedia.authors.get(1).authorId);
            } else if (id == R.id.media_right_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), recommendMedia.authors.get(2).authorId);
                //统计
                StatReporter.onDetailEvent(AppContextHolder.getContext(),
                        "scream_follow", "click_author","authorcard", "", recommendMedia.authors.get(2).authorId);
            }
        }
    }

    /**
     * Left or right cover or title opens that video with the focus_recommend source and reports a
     * card click; an author block opens that video's publisher page. It does nothing when fewer
     * than two videos are held.
     */
    private static class RecommendVideoClickListener implements View.OnClickListener {
        RecommendVideosInfo recommendVideos;
        Context context;

        RecommendVideoClickListener(RecommendVideosInfo item, Context context) {
            this.recommendVideos = item;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (recommendVideos == null || recommendVideos.videos.size() < 2) {
                return;
            }
            int id = v.getId();
            if (id == R.id.video_left_cover || id == R.id.video_left_title) {
                VideoLaunchParams params = new VideoLaunchParams.ShareParamsBuilder()
                        .setVideo(recommendVideos.videos.get(0))
                        .setFrom("focus_recommend")
                        .build();
                VideoNavigator.startVideoFromParams(context, params);
                StatReporter.onEvent(AppContextHolder.getContext(), "scream_click",
                        recommendVideos.videos.get(0).videoId, "click_card", "timeline_47");
            } else if (id == R.id.video_left_user_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), recommendVideos.videos.get(0).authorInfo.authorId);
            } else if (id == R.id.video_right_cover || id == R.id.video_right_title) {
                VideoLaunchParams params1 = new VideoLaunchParams.ShareParamsBuilder()
                        .setVideo(recommendVideos.videos.get(1))
                        .setFrom("focus_recommend")
                        .build();
                VideoNavigator.startVideoFromParams(context, params1);
                StatReporter.onEvent(AppContextHolder.getContext(), "scream_click",
                        recommendVideos.videos.get(1).videoId, "click_card", "timeline_47");
            } else if (id == R.id.video_right_user_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), recommendVideos.videos.get(1).authorInfo.authorId);
            }
        }
    }

    /**
     * Adapter for the selected-word chips in the hot-word strip; tapping a chip hands its word to
     * the listener set by bindHotWords, which removes it.
     */
    private static class HotWordAdapter extends com.dalvavex.video.adapter.base.BaseListAdapter<HotWordInfo.HotWord> {
        private Context  context3;
        private OnHotWordClickListener listener;

        public void setOnHotWordClickListener(OnHotWordClickListener listener) {
            this.listener = listener;
        }

        protected HotWordAdapter(Context context, int listItemLayoutId) {
            super(context, listItemLayoutId);
            this.context3 = context;
        }

        @Override
        public void bindItem(CommonViewHolder commonViewHolder, HotWordInfo.HotWord item, int type) {
            TextView textView = (TextView) commonViewHolder.getView(R.id.hot_word_recycler_item_name);
            textView.setText(item.word);
            textView.setBackgroundResource(R.drawable.detail_share_button_bg);
            textView.setTextColor(ActivityStack.getColor(context3.getResources(), R.color.common_list_title_color));
            final HotWordInfo.HotWord deleteItem = item;
            // The callback captures this bind's word, so a recycled holder reports the word it now
            // shows.
            commonViewHolder.setClickCallback(new CommonViewHolder.ItemClickCallback() {
                @Override
                public void onItemClicked() {
                    if (listener != null) {
                        listener.onHotWordSelected(deleteItem);
                    }
                }
            });
        }

        /**
         * Called with the chip's word when the chip is tapped.
         */
        public interface OnHotWordClickListener {
            void onHotWordSelected(HotWordInfo.HotWord deleteItem);
        }
    }

    // only apply for recyclerview item
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixel gap added to the right of each item.
         */
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }
        /**
         * Only the right edge gets an offset, which suits the single horizontal row used for
         * hot-word chips.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * Receives a confirmed hot-word card after its collapse ends; this adapter always passes true
     * for toast.
     */
    public interface OnHotWordConfirmListener {
        void onHotWordConfirm(HotWordInfo item, boolean toast);
    }

    /**
     * Gets progress for the row's item, with the duration, the played time and the row's adapter
     * position.
     */
    public interface OnProgressListener {
        void onProgress(VideoResInfo item, int duration, int playedTime, int position);
    }

    public interface OnAdClickListener {
        void onAdClick();
    }

    /**
     * Opens the bound video for result when its view id is video_left or video_right, calls the
     * optional ad listener, and reports a follow-video click with the video and author ids. A view
     * with any other id does nothing.
     */
    public static class FollowVideoClickListener implements View.OnClickListener {
        private Context         context;
        private VideoResInfo    video;
        private OnAdClickListener    adClickListener;

        public FollowVideoClickListener(Context context, VideoResInfo video, OnAdClickListener listener) {
            this.context = context;
            this.video = video;
            this.adClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.video_left) {
                VideoNavigator.startVideoForResult(context, video, "");
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
                StatReporter.onFollowEvent(context, "scream_follow",
                        "click_video", "guidpage", "", video.videoId, video.authorInfo.authorId);
            } else if (id == R.id.video_right) {
                VideoNavigator.startVideoForResult(context, video, "");
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
                StatReporter.onFollowEvent(context, "scream_follow",
                        "click_video", "guidpage", "", video.videoId, video.authorInfo.authorId);
            }
        }
    }
}
