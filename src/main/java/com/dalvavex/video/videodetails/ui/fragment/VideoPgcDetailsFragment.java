/*
 * Shows the detail page for one video: an embedded player on top and, below it, a list with a
 * title and author header, a topic strip, an optional ad, an auto-play row, related videos and
 * comments. Arguments build the video's detail and play URLs. The detail loader fetches the
 * video's info, then loadDetailContent starts three more loaders for the topic strip, related
 * videos and comments. Each of those parses on an executor and writes back through ThreadExecutor
 * into shared fields, which buildItemList turns into adapter items. A page entered from the home
 * page waits for pageReady, set by the enter animation or a delayed runnable, before loading
 * content. Picking another video replaces this fragment with a new instance, and releaseResources
 * cancels the loaders and sets them to null, which late callbacks check before touching state.
 */
package com.dalvavex.video.videodetails.ui.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.log.DebugLog;
import com.dalvavex.net.NetUtils;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SharedPrefs;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.utils.thread.ThreadExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.BaseFragmentActivity;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.VideoPlayerActivity;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.dataloader.RequestOptions;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;
import com.dalvavex.video.counter.LongMaxStore;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.parser.VideoListParser;
import com.dalvavex.video.device.VideoSelection;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.AdSpaceManager;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.loader.AdLoader;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.prefetch.AutoPlaySettings;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.share.ShareMediaHelper;
import com.dalvavex.video.thirdpart.widget.ShareMenuItem;
import com.dalvavex.video.topic.TopicParser;
import com.dalvavex.video.video.ShareLauncher;
import com.dalvavex.video.video.bean.PlayerOptions;
import com.dalvavex.video.videodetails.beans.CommentInputBean;
import com.dalvavex.video.videodetails.beans.CommentPlaceholderBean;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.LoadMoreBean;
import com.dalvavex.video.videodetails.beans.TopicBean;
import com.dalvavex.video.videodetails.request.CommentRequest;
import com.dalvavex.video.videodetails.request.RelatedVideoRequest;
import com.dalvavex.video.videodetails.request.TopicRequest;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.adapter.DetailItemTypeProvider;
import com.dalvavex.video.videodetails.ui.adapter.DetailsAdapter;
import com.dalvavex.video.videodetails.ui.comment.CommentListener;
import com.dalvavex.video.videodetails.ui.comment.CommentSubListFragment;
import com.dalvavex.video.videodetails.ui.widget.DetailListHeader;
import com.dalvavex.video.videodetails.ui.widget.ShareLayout;
import com.dalvavex.video.widget.video.VideoController;
import com.zensato.activityTrans.ActivityTransition;
import com.zensato.activityTrans.animation.SlideAnimation;
import com.zensato.activityTrans.model.TransitionParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public class VideoPgcDetailsFragment extends BaseListFragment implements
        DialogInterface.OnShowListener, VideoPlayerActivity.BackPressHandler,
        DetailsAdapter.DetailsListener,
        VideoDetailsActivity.TouchListener,
        CommentListener, DetailListHeader.VideoListAdapter.ItemClickListener,
        DetailListHeader.DetailListener, VideoController.PlayCallBack, PlayerView.OnExtraCtrlListener {

    private static final String TAG = "VideoPgcDetailsFragment";
    /**
     * setResult 时携带视频信息的 extra key
     */
    public static final String OFFLINE_VIDEO_RES_INFO_KEY = "offline_video_res_info";

    /**
     * Minimum time, counted from onViewCreated, before onInfoChanged finishes the activity;
     * onInfoChanged waits only for the part that has not yet passed.
     */
    private static final int MIN_SHOW_DELAY_MS = 1500;
    private boolean jumpFromHomePage = false;//是否来自首页，首页需要沉浸式动画
    /**
     * Player UI style handed to the controller in bindPlayer; reset to the detail style before
     * every jump to another video.
     */
    private int uiStyle = PlayerView.UI_STYLE_PGC_DETAIL;
    /**
     * Video taken from the arguments; parseArguments fills in its URLs, and updateOriginalVideo
     * overwrites its fields from detailInfo once the detail loads. When it is null, onCreate
     * finishes the activity.
     */
    private VideoResInfo videoInfo;
    /**
     * Set in onViewCreated and read by onInfoChanged to work out how much of MIN_SHOW_DELAY_MS
     * remains.
     */
    private long startTimeMillis;
    /**
     * Playback position handed to playAtPosition when autoPlay is on.
     */
    private int videoPos;

    private ViewGroup rootView;
    private ViewGroup headerLayout;
    private TextView titleView;
    private TextView descView;
    private ImageView foldView;
    private LinearLayout descLayout;
    private TextView releaseTimeView;
    private ShareLayout shareLayout;
    private SimpleDraweeView avatarView;
    private ImageView verifiedView;
    private TextView userNameView;
    private TextView userDescView;
    private Button followButton;
    private DetailListHeader listHeader;
    private VideoController videoController;
    private PlayerView playerView;

    /**
     * Defaults to true when the argument is absent; false leaves the player idle in bindPlayer.
     */
    private boolean autoPlay;

    /**
     * Filled by the detail loader. A non-empty videoId marks the page as loaded, both in that
     * loader's isEmpty and in onLoadStart.
     */
    private VideoResInfo detailInfo = new VideoResInfo();
    private NetDataLoader relatedLoader;
    private NetDataLoader commentLoader;
    /**
     * Related videos shown in the list, at most 10 from the first page; the rest wait in
     * relatedOverflowList and move over one page later. releaseResources sets it to null, so its
     * readers check for null.
     */
    private List<VideoResInfo> relatedList = new ArrayList<>();
    private List<VideoResInfo> relatedOverflowList = new ArrayList<>();
    /**
     * 评论
     */
    private CommentsDecodeBean commentsBean = new CommentsDecodeBean();

    private DetailsAdapter listAdapter;

    /**
     * Adapter items, rebuilt from scratch by buildItemList on every onLoadStart.
     */
    private List<DataItem> listItems = new ArrayList<>();

    /**
     * ListView position of the comment input row, -1 until buildItemList places one; onScroll
     * compares it with the visible range.
     */
    private int commentInputPos = -1;
    private boolean commentScrolled = false;

    /**
     * mainHandler carries the delayed show runnable, the finishing action of onInfoChanged and the
     * share pause; releaseResources clears every callback on both handlers.
     */
    private final Handler mainHandler = new Handler();
    private final Handler delayHandler = new Handler();
    /**
     * Only an order of 1 makes updateOriginalVideo push the video onto VideoResHistory.
     */
    private int videoOrder = 1;
    private boolean scrollTop;
    /**
     * Modes seen by the related loader's onDataParsed: the first page is split at 10 items, a next
     * page goes through appendPage, and overflow goes straight to relatedOverflowList.
     */
    private static final int MODE_FIRST_PAGE = 1;
    private static final int MODE_NEXT_PAGE = 2;
    private static final int MODE_OVERFLOW = 3;
    /**
     * True once the view is shown and the player bound; until then a finished detail load from the
     * home page only sets pendingShowAfterLoad.
     */
    private boolean pageReady;
    private boolean pendingShowAfterLoad;
    /**
     * Callback from requestInfo, kept when no next video was known; the related loader answers it
     * once and then clears it.
     */
    private VideoController.InfoCallback pendingCallback;
    private Context appContext = AppContextHolder.getContext();
    private static final int SCROLL_DURATION_MS = 250;
    /**
     * Kept current by onScroll; while true, isFreePlay returns false.
     */
    private boolean inCommentArea;
    private boolean scrollToCommentClicked = false;
    private String clickFrom;
    private boolean fromNewIntent;


    /**
     * Asks the detail-list ad slot to load one ad before the fragment exists, so buildItemList can
     * poll it later. Every in-page jump to another video also goes through here.
     */
    public static VideoPgcDetailsFragment newInstance(Bundle args) {
        //预加载广告
        AdLoader adLoader = AdSpaceManager.getDetailListSlot();
        if (adLoader != null) {
            adLoader.loadAds(1);
        }

        VideoPgcDetailsFragment fragment = new VideoPgcDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: parseArguments builds the URLs that appendClickFrom rewrites, and it sets
        // clickFrom and fromNewIntent before initPlayer reads them for the mute rule.
        parseArguments();
        appendClickFrom();
        initPlayer();
        ((VideoDetailsActivity) getActivity()).setBackPressHandler(this);
        // Without a video there is nothing to show, so the activity is closed; the back-press
        // handler is already registered by this point.
        if (videoInfo == null) {
            getActivity().finish();
        }
    }

    private void parseArguments() {
        Bundle args = getArguments();
        jumpFromHomePage = args.getBoolean("param_is_jump_from_home_page");
        uiStyle = args.getInt("param_ui_style", PlayerView.UI_STYLE_PGC_DETAIL);
        scrollToCommentClicked = args.getBoolean("param_is_scrol_to_comment_clicked", false);
        videoInfo = args.getParcelable("param_video_info");
        videoPos = args.getInt("param_video_pos");
        videoOrder = args.getInt("param_video_order", 1);
        clickFrom = args.getString("param_click_from", "");
        fromNewIntent = args.getBoolean("param_from_on_new_intent", false);
        appId = args.getString("param_app_id", "");
        autoPlay = args.getBoolean("param_is_auto_play", true);
        topicInfo = args.getString("param_video_topic_info");
        topicBean = new TopicBean();
        topicBean.pageNum = args.getInt("param_video_topic_page_num", 0);
        // Missing detail and play URLs are built from the video id, postfix and app id, and only
        // when an id exists; URLs passed in are kept as they are.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId)) {
            if (TextUtils.isEmpty(videoInfo.mediaUrl)) {
                videoInfo.mediaUrl = UrlBuilder.getVideoDetailUrl(
                        videoInfo.videoId, videoInfo.postfix, appId);
            }
            if (TextUtils.isEmpty(videoInfo.playUrl)) {
                videoInfo.playUrl = UrlBuilder.getPlayUrl(videoInfo.videoId, null,
                        videoInfo.postfix, "1", appId);
            }
        }
    }

    private void appendClickFrom() {
        // Adds or replaces the clickfrom query parameter on both URLs. An empty clickFrom leaves
        // them unchanged, and each URL is rewritten only if it is non-empty.
        if (!TextUtils.isEmpty(clickFrom) && videoInfo != null) {
            String detailUrl = videoInfo.mediaUrl;
            String videoRequestUrl = videoInfo.playUrl;
            Logger2.debug(TAG, "detailUrl:" + detailUrl + ",videoRequestUrl:" + videoRequestUrl);
            if (!TextUtils.isEmpty(detailUrl)) {
                detailUrl = com.dalvavex.video.base.url.UrlBuilder.
                        appendOrReplaceParam(detailUrl, "clickfrom", clickFrom);
            }
            if (!TextUtils.isEmpty(videoRequestUrl)) {
                videoRequestUrl = com.dalvavex.video.base.url.UrlBuilder.
                        appendOrReplaceParam(videoRequestUrl, "clickfrom", clickFrom);
            }
            Logger2.debug(TAG, "newdetailUrl:" + detailUrl + ",newvideoRequestUrl:" + videoRequestUrl);
            videoInfo.mediaUrl = detailUrl;
            videoInfo.playUrl = videoRequestUrl;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken here, so onInfoChanged measures its delay from view creation.
        startTimeMillis = System.currentTimeMillis();
        if (jumpFromHomePage) {//首页过来的需要进行沉浸式动画
            playEnterTransition();
        } else {
            // Without the animation the page shows at once. pageReady is set before bindPlayer, so
            // a detail answer that arrives later loads content directly.
            showViews();
            pageReady = true;
            bindPlayer();
        }
    }

    private void playEnterTransition() {
        // The slide callbacks split the work. playImage loads the cover into the player view and
        // binds the player, and playView shows the views. Both the end and the cancel of the slide
        // finish entry, so deferred content loads either way.
        ActivityTransition.getInstance().setTransitionAnimator(new SlideAnimation() {
            @Override
            public void playImage(TransitionParams pTransitionParams,
                                  ImageView imageView) {
                ImageLoader.load((SimpleDraweeView) rootView.findViewById(R.id.adapter_video_iv_cover), pTransitionParams.getTag());
                pageReady = true;
                bindPlayer();
            }

            @Override
            public void playView(TransitionParams p_transition_params,
                                 View view) {
                showViews();

            }

            @Override
            protected void onSlideCancel(Animator pAnimator) {
                showViews();
                onEnterFinished();
            }

            @Override
            protected void onSlideEnd(Animator pAnimator) {
                showViews();
                onEnterFinished();
            }
        }).startEnterAnimation(getActivity(), rootView.findViewById(R.id.adapter_video_layout));
    }

    private void showViews() {
        // Only sets visibility, so repeated calls from the slide callbacks and showPlayerRunnable
        // have no further effect.
        if (videoController != null) {
            videoController.setVisibility(View.VISIBLE);
        }
        if (rootView != null) {
            View container = rootView.findViewById(R.id.list_container);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onEnterFinished() {
        if (pageReady) {

        }
        // Marks the page ready. If the detail answer came first, it left pendingShowAfterLoad set;
        // the flag is cleared before the deferred topic, related and comment loads start, so they
        // start once per answer.
        pageReady = true;
        if (pendingShowAfterLoad) {
            pendingShowAfterLoad = false;
            loadDetailContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoController != null) {
            videoController.resumeAfterPause();
        }
        //加载作者详情，更新粉丝数
        loadAuthorInfo();
        // Every resume schedules showPlayerRunnable after 2000 ms; onPause removes it, so it fires
        // only if the page stays resumed that long.
        mainHandler.postDelayed(showPlayerRunnable, 2000);
    }

    /**
     * Shows the views and finishes entry even when the slide animation reported nothing; set to
     * null in releaseResources.
     */
    private Runnable showPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            showViews();
            onEnterFinished();
        }
    };
    private String commentVideoId;
    private CommentSubListFragment commentSubFragment;

    @Override
    protected AbsListView createListView() {
        // Builds the page around the base list. The list is placed inside list_container of the
        // inflated layout, and the controller found in that layout receives the player created in
        // onCreate.
        listView = super.createListView();
        rootView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_video_pgc_details, null, false);
        initCommentContainer();
        praiseView = rootView.findViewById(R.id.praise_animator);
        customContainer = rootView.findViewById(R.id.list_container);
        customContainer.addView(listView);
        videoController = rootView.findViewById(R.id.adapter_video_layout);
        videoController.setPlayer(playerView);
        //播放器不参与滑动返回
        addScrollBackExcludeView(playerView);
        // The fragment watches scrolling for comment paging and the inCommentArea flag, and
        // watches the activity's touches to cancel the toast.
        listView.setOnScrollListener(this);
        ((VideoDetailsActivity) getActivity()).addTouchListener(this);
        return listView;
    }

    private void initCommentContainer() {
        commentContainer = rootView.findViewById(R.id.comment_container);
    }

    @Override
    public void onVideoItemClick(VideoResInfo item) {
        // The topic loader sets isSponsored on the video this page is already playing, so tapping
        // that video only shows a toast; the click stat is reported either way.
        if (item.isSponsored) {
            ToastUtil.showShort(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.detail_list_header_playing_desc));
        } else {
            playVideo(item);
        }
        StatReporter.reportEvent(AppContextHolder.getContext(),"scream_click",
                "click","detail_topic",
                "click",item.videoId,item.sourceTag);
    }

    private void playVideo(VideoResInfo item) {
        if (item == null) {
            return;
        }
        // Stops and resets the shared player, then replaces this fragment with a fresh one for the
        // item. An order of 1 makes the new page push the item onto history once its detail loads.
        // The item's sourceTag and priority become the topic info and page number.
        uiStyle = PlayerView.UI_STYLE_PGC_DETAIL;
        playerView.stopPlayVideo();
        playerView.restorePlayerCtrlLayout();
        playerView.resetController(0, false);
        Bundle args = new Bundle();
        args.putBoolean("param_is_jump_from_home_page", false);
        args.putParcelable("param_video_info", item);
        args.putInt("param_ui_style", uiStyle);
        args.putDouble("param_ui_aspectratio", item.getWidthHeightRatio());
        args.putInt("param_video_order", 1);
        args.putString("param_click_from", "related");
        args.putString("param_video_topic_info", item.sourceTag);
        args.putInt("param_video_topic_page_num", item.priority);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.common_content_layout,
                VideoPgcDetailsFragment.newInstance(args)).commitAllowingStateLoss();
    }

    @Override
    public void onAutoPlayChanged(boolean isChecked) {
        if (isChecked) {
            StatReporter.reportEvent(AppContextHolder.getContext(), "scream_detail", "autoplayon", "detail_topic", "", videoInfo.videoId, topic.topicId);
        } else {
            StatReporter.reportEvent(AppContextHolder.getContext(), "scream_detail", "autoplayoff", "detail_topic", "", videoInfo.videoId, topic.topicId);
        }
        videoController.setPlaying(isChecked);
    }

    @Override
    public void onItemSelected(int pos) {
        // Switches the topic query to the topic id parsed from the last answer, or an empty id if
        // none, and loads the chosen page; the answer returns through the same onDataParsed.
        topicLoader.resetQuery(new TopicRequest(com.dalvavex.video.base.url.UrlBuilder.
                buildTopicDetailUrlByIds(videoInfo.videoId, topic == null ? "" : topic.topicId, appId)));
        topicLoader.setCurrentPage(pos);
        topicLoader.setLoadState(1);
        topicLoader.loadData();
    }

    @Override
    public void onTitleClicked() {
        if (null != topic && !TextUtils.isEmpty(topic.topicId)) {
            VideoNavigator.openTopic(getActivity(), topic.topicId);
            StatReporter.reportEvent(AppContextHolder.getContext(), "scream_theme", "entrance_click", "detail", "", videoInfo.videoId, topic.topicId);
        }
    }

    private void initTopicLoader() {
        // The first query uses topicInfo, the source tag passed in the arguments; later queries
        // from onItemSelected use the parsed topic id.
        topicLoader = new NetDataLoader(new TopicRequest(com.dalvavex.video.base.url.UrlBuilder
                .buildTopicDetailUrlByIds(videoInfo.videoId, topicInfo, appId))) {
            @Override
            protected void onDataParsed(final JSONObject json, final int mode) {
                // Parsing runs on TaskExecutor; a loader that releaseResources has set to null
                // ends the task early.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final NetDataLoader loader = topicLoader;
                        if (loader == null) {
                            return;
                        }
                        TopicBean topicBean = TopicBean.parse(json);
                        if (null == topicBean) {
                            return;
                        }
                        VideoPgcDetailsFragment.this.topicBean = topicBean;
                        // The loader's current page follows the page number returned in the
                        // answer.
                        loader.setCurrentPage(VideoPgcDetailsFragment.this.topicBean.pageNum);
                        CategoryInfo.Topic topic = TopicParser.parse(json);
                        if (null != topic) {
                            VideoPgcDetailsFragment.this.topic = topic;

                            final List<VideoResInfo> list = VideoListParser.
                                    parseVideosWithSourceIndex(json, VideoPgcDetailsFragment.this.topic
                                    .topicId, VideoPgcDetailsFragment.this.topicBean.pageNum);
                            if (null != list && list.size() > 0) {
                                // The entry matching the playing video is flagged isSponsored, and
                                // its index is saved as topicIndex; with no match, topicIndex
                                // keeps its previous value.
                                for (int i = 0; i < list.size(); i++) {
                                    VideoResInfo info = list.get(i);
                                    if (info.videoId.equals(videoInfo.videoId)) {
                                        info.isSponsored = true;
                                        topicIndex = i;
                                    }
                                }
                                ThreadExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (topicLoader == null) {
                                            return;
                                        }
                                        // The first page sets currentIndex to the playing video.
                                        // Later, a page whose first priority is below the header's
                                        // first item shifts currentIndex by the page size: index 2
                                        // with a 10-item page becomes 12, which still names the
                                        // same video if that page is placed ahead of the shown
                                        // items.
                                        if (listHeader.isEmpty()) {
                                            currentIndex = topicIndex;
                                        } else if (list.get(0).priority < listHeader.getItem(0).priority) {
                                            currentIndex += list.size();
                                        }
                                        showTopicList(list);
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            protected void onError(int e) {

            }

            // The loader counts as empty while the header holds no videos.
            @Override
            public boolean isEmpty() {
                return listHeader.isEmpty();
            }
        };
        topicLoader.setCacheEnabled(true);
        topicLoader.setPaged(true);
        // A negative page number from the arguments falls back to 0.
        topicLoader.setCurrentPage(topicBean.pageNum >= 0 ? topicBean.pageNum : 0);
        topicLoader.loadPage(1, 10, 1);
    }

    private void showTopicList(List<VideoResInfo> list) {
        // A non-empty list shows the header and the topic strip and hides the auto-play checkbox;
        // an empty list hides the strip and shows the checkbox instead.
        if (null != list && list.size() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            listHeader.setHeaderVisible(true);
            autoPlayCheckBox.setVisibility(View.INVISIBLE);
            listHeader.setTitle(topic.title);
            // Only the first batch passes currentIndex to mark the playing video; later batches
            // pass -1.
            if (firstTopicLoad) {
                listHeader.addVideos(list, currentIndex);
                firstTopicLoad = false;
            } else {
                listHeader.addVideos(list, -1);
            }
            StatReporter.reportEvent(AppContextHolder.getContext(), "scream_theme", "entrance_show", "detail", "", videoInfo.videoId, topic.topicId);
        } else {
            listHeader.setHeaderVisible(false);
            autoPlayCheckBox.setVisibility(View.VISIBLE);
        }
    }

    private void initAutoPlayHeader() {
        autoPlayHeaderView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_video_details_list_header3, null);
        titleLayout = autoPlayHeaderView.findViewById(R.id.relative_video_tittle_layout);
        autoPlayCheckBox = autoPlayHeaderView.findViewById(R.id.auto_play_checkbox);
        // The checkbox starts from the stored auto-play setting. Each change reports a stat and
        // passes the new state to the controller.
        autoPlayCheckBox.setChecked(AutoPlaySettings.isEnabled());
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    StatReporter.report(AppContextHolder.getContext(),"scream_detail",videoInfo.videoId,"autoplayon","detail");
                } else {
                    StatReporter.report(AppContextHolder.getContext(),"scream_detail",videoInfo.videoId,"autoplayoff","detail");
                }
                videoController.setPlaying(isChecked);
            }
        });
        // 默认不显示
        autoPlayHeaderView.setVisibility(View.GONE);
    }

    private void initListHeader() {
        // Topic strip header. Its second row is hidden, and like the player it is excluded from
        // the activity's swipe-back.
        listHeader = new DetailListHeader(getActivity());
        listHeader.setThemeVideoListener(this);
        listHeader.setListener(this);
        listHeader.findViewById(R.id.ll_header2).setVisibility(View.GONE);
        addScrollBackExcludeView(listHeader);
    }

    private void initVideoHeader() {
        headerLayout = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_video_details_list_header, null);
        // The header stays hidden until onLoadStart sees a detail with a video id.
        headerLayout.setVisibility(View.GONE);
        initAuthorViews(headerLayout);
        titleView = (TextView) headerLayout
                .findViewById(R.id.tv_video_title);
        // The title and the fold icon both reach toggleTitleFold through onClick, and the
        // description block starts collapsed.
        titleView.setOnClickListener(this);
        descView = (TextView) headerLayout
                .findViewById(R.id.tv_video_desc);
        shareLayout = (ShareLayout) headerLayout
                .findViewById(R.id.detail_share_layout);
        shareLayout.setLabel("detail");
        shareLayout.setRefer("layout");
        foldView = headerLayout.findViewById(R.id.iv_video_fold);
        foldView.setOnClickListener(this);
        descLayout = (LinearLayout) headerLayout
                .findViewById(R.id.tv_video_desc_layout);
        descLayout.setVisibility(View.GONE);
        releaseTimeView = (TextView) headerLayout
                .findViewById(R.id.tv_video_release_time);
    }


    private void initAuthorViews(View root) {
        root.findViewById(R.id.user_layout).setOnClickListener(this);
        avatarView = (SimpleDraweeView) root
                .findViewById(R.id.user_avatar);
        verifiedView = root.findViewById(R.id.imageV);
        userNameView = root.findViewById(R.id.user_name);
        userDescView = root.findViewById(R.id.user_desc);
        followButton = root.findViewById(R.id.text_focus);
        // The follow button is hidden and onClick ignores its clicks; the user row opens the
        // author's page.
        followButton.setVisibility(View.GONE);
    }

    private void initPlayer() {
        // The player comes from PlayerHolder and is attached to the controller later, in
        // createListView.
        playerView = PlayerHolder.getInstance().createPlayerView(getContext(),
                PlayerOptions.create());
        playerView.setOnExtraCtrlListener(this);
        // A launch from a push mutes playback globally, except when the page came from a new
        // intent.
        if ("push".equals(clickFrom) && !fromNewIntent) {
            PlayerView.setGlobalMute(true);
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_detail";
    }

    @Override
    protected void onListViewCreated(AbsListView view) {
        // Header views are added in this order: video header, topic strip, optional ad view,
        // auto-play row. All of them are added before the adapter is set.
        initVideoHeader();
        initListHeader();
        initAutoPlayHeader();
        listAdapter = new DetailsAdapter(this, new DetailItemTypeProvider());
        listAdapter.setListener(this);
        listAdapter.onCommentBound(this);
        listAdapter.onVideoInfoBound(videoInfo);
        ((ListView) listView).addHeaderView(headerLayout);
        ((ListView) listView).addHeaderView(listHeader);
        AdViewListener adImgListener = VideoHelper.get().getmDetailimgAd();
        if (adImgListener!=null) {
            // The ad view is added only when the listener returns one.
            View vv = adImgListener.GetView(getContext(), "", new String[]{""});
            if (vv != null)
                ((ListView) listView).addHeaderView(vv);
        }
        //head 3 初始化
        ((ListView) listView).addHeaderView(autoPlayHeaderView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);
    }

    @Override
    protected DataLoader createDataLoader() {
        // Detail loader for videoInfo.mediaUrl, with caching on. It is returned to the base list
        // fragment, and its result decides whether the rest of the page loads.
        final NetDataLoader dataLoader = new NetDataLoader(new TopicRequest(videoInfo.mediaUrl),
                RequestOptions.fetchAll()) {
            @Override
            public boolean isEmpty() {
                // Counts as empty until parsing gives detailInfo a video id.
                return detailInfo == null || TextUtils.isEmpty(detailInfo.videoId);
            }

            @Override
            protected void onDataParsed(final JSONObject json, int mode) {
                if (json == null) {
                    return;
                }
                if (detailInfo == null) {
                    detailInfo = new VideoResInfo();
                }
                // detailInfo is parsed on a background executor. The outcome then goes to
                // ThreadExecutor, where a fragment whose dataLoader has been released ignores it.
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // When "data" is missing, the response is reported as a failed parse.
                        JSONObject jsonData = json.optJSONObject("data");
                        final boolean success = jsonData != null
                                && detailInfo.parse(jsonData.optJSONObject("videoInfo"));
                        ThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // releaseResources sets dataLoader to null: a page that is gone
                                // starts no loaders.
                                if (VideoPgcDetailsFragment.this.dataLoader == null) {
                                    return;
                                }
                                onInfoParsed(success);
                            }
                        });
                    }
                });
            }

            protected void onInfoParsed(boolean success) {
                if (success) {
                    // The request URL is copied onto the detail so that both objects carry it.
                    detailInfo.mediaUrl = videoInfo.mediaUrl;
                    refreshHeaderInfo();
                    // From the home page, content waits for the enter animation. If pageReady is
                    // still false, the load is deferred through pendingShowAfterLoad and started
                    // by onEnterFinished.
                    if (jumpFromHomePage) {
                        if (pageReady) {
                            loadDetailContent();
                        } else {
                            pendingShowAfterLoad = true;
                        }
                    } else {
                        loadDetailContent();
                    }
                    VideoPgcDetailsFragment.this.requestLoad(true);
                } else {
                    // On failure only the list state and the navigation buttons change;
                    // updateOriginalVideo(false) leaves videoInfo untouched.
                    updateOriginalVideo(false);
                    VideoPgcDetailsFragment.this.requestLoad(false);
                    updateNavButtons();
                }
            }

            @Override
            protected void onError(int e) {
                updateOriginalVideo(false);
                VideoPgcDetailsFragment.this.requestLoad(false);
                updateNavButtons();
                // Errors are reported only with a connected network and a code other than -500008;
                // the list and the buttons update in every case.
                if (NetUtils.isNetworkConnected(true)
                        && e != -500008) {
                    StatReporter.reportEvent(appContext, "scream_error", "detail_error1", String.valueOf(e));
                    DebugLog.log("videodetail", "onFailure vid:"
                            + (videoInfo == null ? "" : videoInfo.videoId)
                            + "  e:" + e);
                }
            }
        };
        dataLoader.setCacheEnabled(true);
        return dataLoader;
    }

    /**
     * Runs after a successful detail parse. updateOriginalVideo first copies the detail into
     * videoInfo, so the buttons, the topic query and the history use the parsed id. The related
     * and comment loaders then start from detailInfo.
     */
    private void loadDetailContent() {
        updateOriginalVideo(true);
        updateNavButtons();
        initTopicLoader();
        initRelatedLoader();
        loadComments();
    }


    @Override
    public void onPause() {
        if (videoController != null) {
            videoController.hide();
        }
        // Dropping the pending runnable keeps entry from finishing while paused; onResume posts it
        // again.
        mainHandler.removeCallbacks(showPlayerRunnable);
        super.onPause();
    }

    @Override
    protected void onLoadStart() {
        // The header and the auto-play row appear once a detail with a video id exists.
        if (detailInfo != null && !TextUtils.isEmpty(detailInfo.videoId)) {
            headerLayout.setVisibility(View.VISIBLE);
            autoPlayHeaderView.setVisibility(View.VISIBLE);
        }
        // buildItemList returns false until related videos exist, so the title row and the adapter
        // items wait for them even when comments arrived first.
        if (buildItemList()) {
            titleLayout.setVisibility(View.VISIBLE);
            if (listAdapter != null) {
                // The adapter and the controller receive wapUrl, the detail's id and its title
                // each time the list is rebuilt.
                listAdapter.setVideoId(detailInfo.wapUrl);
                videoController.setWapUrl(detailInfo.wapUrl);
                videoController.setVideoId(detailInfo.videoId);
                videoController.setTitle(detailInfo.title);
                listAdapter.setItems(listItems);
            }
            if (listView != null && scrollTop) {
                scrollTop = false;
                // The scroll is posted, so it runs after the list has taken the new items.
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.smoothScrollToPositionFromTop(0,
                                    0, SCROLL_DURATION_MS);
                        }
                    }
                });
            }

            // Once a list with a comment input is built, both scroll-to-comment flags are cleared.
            if (listView != null && commentInputPos > 0
                    && (commentScrolled || scrollToCommentClicked)) {
                scrollToCommentClicked = false;
                commentScrolled = false;
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ad item polled once and reused on every rebuild, so the list keeps the same ad.
     */
    private NativeAdInfo adInfo;

    private boolean buildItemList() {
        if (relatedList == null || relatedList.isEmpty()) {
            return false;
        }

        // pollAd runs only while no ad is held. It may return null, and then no ad row is added.
        AdLoader adLoader = AdSpaceManager.getDetailListSlot();
        if (adLoader != null && adInfo == null) {
            adInfo = adLoader.pollAd(false);
        }
        listItems.clear();

        if (adInfo != null) {
            listItems.add(adInfo);
        }
        listItems.addAll(relatedList);

        // A load-more row follows the related videos unless the related loader's state is 4.
        if (relatedLoader != null && relatedLoader.getLoadState() != 4) {
            listItems.add(new LoadMoreBean());
        }

        // With comments turned off in the settings, the list ends after the related videos.
        if (!VideoHelper.get().getSetting().isShowComment()) {
            return true;
        }


        // Position of the comment input in ListView terms, compared with firstVisibleItem in
        // onScroll. Example: an ad, 10 related videos and a load-more row make 12 items, so with a
        // non-empty topic strip the input sits at 12 + 4 = 16, and with an empty strip at 15.
        commentInputPos = listItems.size() + (listHeader.isEmpty() ? 3 : 4);
        Logger2.debug(TAG, "mCommentInputPos:" + commentInputPos);
        listItems.add(new CommentInputBean());

        // An empty comment list still gets one placeholder row after the input.
        if (commentsBean.comments.isEmpty()) {
            listItems.add(new CommentPlaceholderBean());
        } else {
            listItems.addAll(commentsBean.comments);
        }
        return true;
    }

    @Override
    protected void releaseResources() {
        // All pending runnables are removed first, so no delayed entry, result or share pause runs
        // after release.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        Drawable drawable = praiseView.getDrawable();
        if (null != drawable && (drawable instanceof AnimationDrawable) && ((AnimationDrawable) drawable).isRunning()){
                ((AnimationDrawable)drawable).stop();

        }
        // Each loader is cancelled and set to null; the async callbacks test these fields and drop
        // late answers.
        if (null != dataLoader) {
            dataLoader.cancel();
            dataLoader = null;
        }
        if (null != relatedLoader) {
            relatedLoader.cancel();
            relatedLoader = null;
        }
        if (topicLoader != null) {
            topicLoader.cancel();
            topicLoader = null;
        }
        if (commentLoader != null) {
            commentLoader.cancel();
            commentLoader = null;
        }
        // Cancels requests tagged with hashCode(), the tag loadAuthorInfo uses.
        HttpClient2.cancelByTag(hashCode());
        if (listAdapter != null) {
            listAdapter.setListener(null);
        }
        listAdapter = null;
        relatedList = null;
        customContainer = null;
        // This page's controller and the static VideoController.currentController are both hidden,
        // and the static field is then set to null.
        if (videoController != null) {
            videoController.hide();
            videoController.setCallBack(null);
            videoController.clearSharedState();
        }
        if (VideoController.currentController != null) {
            VideoController.currentController.hide();
            VideoController.currentController = null;
        }
        // The player loses its listeners and orientation handling and leaves the swipe-back
        // exclusions before its reference is dropped; a later bindPlayer creates a new one.
        if (playerView != null) {
            playerView.setOnPlayListener(null);
            playerView.setOnExtraCtrlListener(null);
            playerView.disableOrientation();
            playerView.restorePlayerCtrlLayout();
            removeScrollBackExcludeView(playerView);
            playerView = null;
        }
        if (listHeader != null) {
            listHeader.setListener(null);
            listHeader.setThemeVideoListener(null);
            removeScrollBackExcludeView(listHeader);
            listHeader = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(showPlayerRunnable);
        }
        if (showPlayerRunnable != null) {
            showPlayerRunnable = null;
        }
        if (autoPlayCheckBox != null) {
            autoPlayCheckBox.setOnCheckedChangeListener(null);
            autoPlayCheckBox = null;
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
        cancelToastTask();
        // Unregisters from the activity only when it is a VideoDetailsActivity, whereas onCreate
        // registered the back-press handler without that check.
        final FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity instanceof VideoDetailsActivity) {
            VideoDetailsActivity videoDetailsActivity = (VideoDetailsActivity) fragmentActivity;
            videoDetailsActivity.removeTouchListener(this);
            videoDetailsActivity.setBackPressHandler(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests tagged with the fragment object itself are cancelled here, after the base
        // class's destroy steps.
        HttpClient2.cancelByTag(this);
        ActivityTransition.onActivityDestroy(getActivity());
    }

    @Override
    protected ViewGroup createCustomContainer() {
        return rootView;
    }

    @Override
    protected View getRootView() {
        return customContainer;
    }

    @Override
    protected View getScrollableView() {
        return listView;
    }

    private void refreshHeaderInfo() {
        // An empty title falls back to a text built from the author's name.
        if (!TextUtils.isEmpty(detailInfo.title)) {
            titleView.setText(detailInfo.title);
        } else {
            titleView.setText(detailInfo.authorInfo.authorName + "的精彩视频");
        }
        // The play count passes through LongMaxStore.updateMax for this video id and is then
        // formatted with ten-thousand and hundred-million unit patterns.
        descView.setText(String.format(appContext.getResources().
                getString(R.string.video_list_item_play_count_format),
                FormatUtils.formatCountWithUnit(LongMaxStore.getInstance().updateMax(detailInfo.videoId,detailInfo.playCount),
                        "%1$d万", "%1$s亿")));
        // videoTime is multiplied by 1000L, so the product is a long timestamp, in milliseconds
        // when videoTime holds seconds.
        releaseTimeView.setText(FormatUtils.formatTimestamp(detailInfo.videoTime * 1000L) + "  发布");
        shareLayout.setShareSource(ShareHelper.ShareType.SHARE_VIDEO, detailInfo);
        refreshAuthorInfo();
    }

    private void refreshAuthorInfo() {
        // The author views exist only after initVideoHeader; before that the refresh does nothing.
        if (avatarView == null) {
            return;
        }
        ImageLoader.load(avatarView, detailInfo.authorInfo.avatarUrl);
        // Only a verifyStatus of 1 shows the badge.
        if (detailInfo.authorInfo.verifyStatus == 1) {
            verifiedView.setVisibility(View.VISIBLE);
        } else {
            verifiedView.setVisibility(View.GONE);
        }
        userNameView.setText(detailInfo.authorInfo.authorName);
        userDescView.setText(detailInfo.authorInfo.description);
        onAuthorInfoReady();
    }

    private void onAuthorInfoReady() {
    }

    private void initRelatedLoader() {

        // The related query is built from detailInfo's id and postfix, the secondary ids held by
        // VideoSelection and the app id.
        relatedLoader = new NetDataLoader(new RelatedVideoRequest(UrlBuilder.
                getRelatedVideosUrl(detailInfo.videoId, "0",
                detailInfo.postfix, VideoSelection.takeSecondaryIds(), appId))) {
            @Override
            public boolean isEmpty() {
                return relatedList == null || relatedList.isEmpty();
            }

            @Override
            protected void onDataParsed(final JSONObject json, final int mode) {
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing adds a relate referer suffix to every item, and the result is
                        // merged on ThreadExecutor.
                        final List<VideoResInfo> list = VideoListParser.
                                parseVideosWithSource(json, "&referer=relate");
                        ThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // releaseResources sets relatedLoader to null, so an answer
                                // arriving later is dropped.
                                if (relatedLoader == null) {
                                    return;
                                }
                                if (list != null && list.size() > 0) {
                                    // A non-empty page also becomes VideoSelection's secondary
                                    // list.
                                    VideoSelection.setSecondaryList(list);
                                    onListParsed(list);
                                    if (relatedList == null) {
                                        relatedList = new ArrayList<>();
                                    }
                                    // First page: with 15 items, the first 10 go to relatedList
                                    // and 5 to relatedOverflowList; with 10 or fewer, all go to
                                    // relatedList.
                                    if (mode == MODE_FIRST_PAGE) {
                                        if (list.size() > 10) {
                                            relatedList.addAll(list.subList(0, 10));
                                            relatedOverflowList.addAll(list.subList(10, list.size()));
                                        } else {
                                            relatedList.addAll(list);
                                        }
                                    } else if (mode == MODE_NEXT_PAGE) {
                                        appendPage(list);
                                    } else if (mode == MODE_OVERFLOW) {
                                        relatedOverflowList.addAll(list);
                                    }
                                    // A next-video request that earlier found nothing is answered
                                    // now with getNextVideo and then cleared, so it fires only
                                    // once.
                                    if (pendingCallback != null) {
                                        pendingCallback.onInfoLoaded(getNextVideo());
                                        pendingCallback = null;
                                    }
                                } else if (list != null && list.size() == 0) {
                                    if (mode == MODE_NEXT_PAGE) {
                                        appendPage(list);
                                    }
                                }

                                // The list state and the buttons update after every answer,
                                // including empty ones.
                                VideoPgcDetailsFragment.this.updateViewState(true, relatedLoader);
                                updateNavButtons();
                            }
                        });
                    }
                });
            }

            private void onListParsed(List<VideoResInfo> list) {
            }

            // Next page: held overflow items join the list, and the new page waits in their place.
            // Example: 5 in overflow and 20 new adds 5 now and holds 20; with no overflow, the
            // page is added directly.
            private void appendPage(List<VideoResInfo> list) {
                if (relatedOverflowList.size() > 0) {
                    relatedList.addAll(relatedOverflowList);
                    relatedOverflowList.clear();
                    relatedOverflowList.addAll(list);
                } else {
                    relatedList.addAll(list);
                }
            }

            @Override
            protected void onError(int e) {
                VideoPgcDetailsFragment.this.updateViewState(true, relatedLoader);
                updateNavButtons();
                if (NetUtils.isNetworkConnected(true)
                        && e != -500008) {
                    StatReporter.reportEvent(appContext, "scream_error", "detail_error2", String.valueOf(e));
                    DebugLog.log("videorelated", "onFailure vid:"
                            + (videoInfo == null ? "" : videoInfo.videoId)
                            + "  e:" + e);
                }
            }

        };
        relatedLoader.setCacheEnabled(true);
        relatedLoader.setPaged(true);
        relatedLoader.loadPage(2, 20, 1);
    }

    /**
     * Fetches comments for detailInfo.wapUrl. The query carries the last held comment's postDate
     * as version, or "0" when none is held, and onScroll uses the same rule for later pages.
     */
    private void loadComments() {
        if (!VideoHelper.get().getSetting().isShowComment()) {
            return;
        }
        commentVideoId = detailInfo.wapUrl;
        String version = "0";
        if (commentsBean.comments.size() > 0) {
            version = commentsBean.comments.get(commentsBean.comments.size() - 1).postDate;
        }
        commentsBean.setCachePrefix(detailInfo.wapUrl);
        commentLoader = new NetDataLoader(new CommentRequest(detailInfo.wapUrl,
                1, version, "")) {
            @Override
            public boolean isEmpty() {
                return commentsBean.comments.isEmpty();
            }

            @Override
            protected void onDataParsed(final JSONObject json, int mode) {
                // State 3 is set while a page is parsed; onScroll requests the next page only
                // while the state is 1.
                setLoadState(3);
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final CommentsDecodeBean bean = new CommentsDecodeBean();
                        bean.setCachePrefix(commentVideoId);
                        bean.parseComments(json);
                        ThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (commentLoader == null) {
                                    return;
                                }
                                if (bean != null && bean.comments != null) {
                                    // Total, next and pages come from the newest answer while
                                    // comments accumulate. A next of 0 sets state 4, which stops
                                    // paging in onScroll; any other value sets state 1.
                                    commentsBean.total = bean.total;
                                    commentsBean.next = bean.next;
                                    commentsBean.pages = bean.pages;
                                    commentsBean.comments.addAll(bean.comments);
                                    if (commentsBean.next == 0) {
                                        setLoadState(4);
                                    } else {
                                        setLoadState(1);
                                    }

                                    if (bean.comments.isEmpty()) {
                                        StatReporter.report(appContext, "scream_commment", "listempty");
                                    }
                                }
                                // The list is rebuilt after every answer, even when the parse
                                // produced no comments.
                                VideoPgcDetailsFragment.this.onLoadStart();
                            }
                        });
                    }
                });
            }

            @Override
            protected void onError(int e) {
                StatReporter.reportEvent(appContext, "scream_error", "detail_error3", String.valueOf(e));
            }
        };
        commentLoader.loadData();
    }

    @Override
    public void onRelatedVideoClick(VideoResInfo item, int pos) {
        if (item == null) {
            return;
        }
        uiStyle = PlayerView.UI_STYLE_PGC_DETAIL;
        playerView.stopPlayVideo();
        playerView.restorePlayerCtrlLayout();
        playerView.resetController(0, false);
        Bundle args = new Bundle();
        args.putBoolean("param_is_jump_from_home_page", false);
        args.putParcelable("param_video_info", item);
        args.putInt("param_ui_style", uiStyle);
        args.putDouble("param_ui_aspectratio", item.getWidthHeightRatio());
        // The list position becomes the new page's order, so only position 1, or a next move from
        // onPlayMode, pushes the video to history when its detail loads.
        args.putInt("param_video_order", pos);
        args.putString("param_click_from", "related");
        args.putString("param_video_topic_info", item.sourceTag);
        args.putInt("param_video_topic_page_num", item.priority);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.common_content_layout,
                VideoPgcDetailsFragment.newInstance(args)).commitAllowingStateLoss();
        StatReporter.report(appContext, "scream_click", item.videoId, "click", "detail");

    }

    @Override
    public void onPgcClick() {
        // Asks the related loader for more, starting at page 2.
        relatedLoader.loadFromPage(2);
        StatReporter.report(appContext, "scream_load", "load_4");
    }

    @Override
    public void onReplyClick(String style, CommentsDecodeBean.Comment commentChild, boolean focus) {
        // A non-empty style swaps the list for a reply sub-list in the comment container; an empty
        // style hides the container and shows the list again.
        if (!TextUtils.isEmpty(style)) {
            listView.setVisibility(View.INVISIBLE);
            commentSubFragment = CommentSubListFragment.newInstance(style, commentChild, focus, videoInfo);
            commentSubFragment.setListener(this);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.comment_list_container, commentSubFragment).commit();
            commentContainer.setVisibility(View.VISIBLE);
            StatReporter.report(appContext, "scream_commment", "commentdetail");
        } else {
            commentContainer.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onMoreClick() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //评论输入框是否在可视区域内
        Logger2.debug(TAG, "firstVisibleItem:" + firstVisibleItem + ",visibleItemCount:"
                + visibleItemCount + ",totalItemCount:" + totalItemCount + ",mCommentInputPos:" + commentInputPos);
        // The input counts as visible when its position lies between firstVisibleItem and
        // firstVisibleItem + visibleItemCount, both ends included; for example, first 10 with 8
        // visible covers 10 to 18.
        if (commentInputPos >= firstVisibleItem && commentInputPos <= firstVisibleItem + visibleItemCount) {
            inCommentArea = true;
        } else {
            inCommentArea = false;
        }
        // The next comment page is requested when the last row is visible and the loader state is
        // 1, with the query rebuilt around the last comment's postDate.
        if (commentLoader != null && commentLoader.getLoadState() == 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (commentLoader.getLoadState() != 3) {
                String version = "0";
                if (commentsBean.comments.size() > 0) {
                    version = commentsBean.comments.get(commentsBean.comments.size() - 1).postDate;
                }
                commentLoader.resetQuery(new CommentRequest(commentVideoId,
                        1, version, ""));
                commentLoader.loadFromPage(2);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (listAdapter != null) {
            listAdapter.onPositionChanged(scrollState);
        }
        if (videoController != null) {
            videoController.onPlayStateChange(scrollState);
        }
        // Any change of scroll state cancels a pending watch-later toast.
        cancelToastTask();
    }

    private void updateOriginalVideo(boolean success) {
        // Only a success copies the detail onto videoInfo; the false calls in the failure paths
        // change nothing.
        if (success) {
            videoInfo.playUrl = detailInfo.playUrl;
            videoInfo.videoId = detailInfo.videoId;
            videoInfo.coverUrl = detailInfo.coverUrl;
            videoInfo.title = detailInfo.title;
            videoInfo.durationText = detailInfo.durationText;
            videoInfo.authorInfo.authorName = detailInfo.authorInfo.authorName;
            if (videoOrder == 1) {
                VideoResHistory.push(videoInfo);
            }
        }
    }

    private void bindPlayer() {
        // releaseResources sets playerView to null, so a bind after that point creates a new
        // player first.
        if (playerView == null) {
            initPlayer();
        }
        videoController.setUiStyle(uiStyle);
        videoController.bindVideo(-1, videoInfo,
                playerView, this);
        // With autoPlay the controller plays from videoPos; otherwise it stays idle.
        if (autoPlay) {
            videoController.playAtPosition(videoPos);
        } else {
            videoController.hideIdle();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_layout) {
            VideoNavigator.openMediaPublisher(getActivity(), detailInfo.authorInfo.authorId);
            StatReporter.report(appContext, "scream_detail", detailInfo.videoId, "clickauthor", "detail");
        } else if (id != R.id.text_focus) {
            if (id != R.id.iv_video_fold && id != R.id.tv_video_title) {
                super.onClick(v);
            } else {
                toggleTitleFold();
            }
        }
    }

    private void toggleTitleFold() {
        // Folded: description hidden and title limited to 3 lines. Unfolded: description shown and
        // up to 99 lines.
        if (descLayout.getVisibility() == View.VISIBLE) {
            descLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            foldView.setImageResource(R.drawable.video_title_fold);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            titleView.setMaxLines(99);
            foldView.setImageResource(R.drawable.video_title_unfold);
        }
    }


    @Override
    protected void onRetryClicked() {
        // Retry reloads only the related videos.
        if (relatedLoader != null) {
            relatedLoader.loadData();
        }
    }

    @Override
    public void onWatchLaterClick() {

    }

    @Override
    public void onPlayInfo(VideoResInfo item, int order) {
        progressReady = true;
    }

    @Override
    public void onPlayIndex(int pos) {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayMode(int mode) {
        // Mode -1 returns to the video popped from VideoResHistory and passes -1 as the order, so
        // that video is not pushed again. Mode 1 moves to getNextVideo with order 1, which pushes
        // it. Each case shows a toast when there is no video.
        if (mode == -1) {
            VideoResInfo video = VideoResHistory.pop();
            if (video != null) {
                onRelatedVideoClick(video, mode);
            } else {
                ToastUtil.showShort(appContext, appContext.getResources().getString(R.string.detail_no_pre));
            }
        }else if (mode == 1) {
            VideoResInfo next = getNextVideo();
            if (next != null) {
                onRelatedVideoClick(next, mode);
                // Only a next video that has a sourceTag reports the automatic topic click.
                if (!TextUtils.isEmpty(next.sourceTag)) {
                    StatReporter.reportEvent(AppContextHolder.getContext(),"scream_click",
                            "click","detail_topic",
                            "auto",next.videoId,next.sourceTag);
                }
            } else {
                ToastUtil.showShort(appContext, appContext.getResources().getString(R.string.detail_no_next));
            }
        }
    }

    @Override
    public void onNextClick() {

    }


    @Override
    public VideoResInfo requestInfo(VideoController.InfoCallback callback) {
        // Returns the next video at once if one is known. Otherwise it stores the callback, and
        // the related loader calls it once a non-empty page arrives.
        VideoResInfo item = getNextVideo();
        if (item != null) {
            return item;
        }
        pendingCallback = callback;
        return null;
    }

    @Override
    public boolean isFreePlay() {
        // Free play is off while the comment input is visible; otherwise the stored auto-play
        // setting decides.
        if (inCommentArea) {
            return false;
        }
        return AutoPlaySettings.isEnabled();
    }

    @Override
    public void onError2(int what, final int extra) {
    }

    @Override
    public void onInfoChanged(final VideoResInfo info) {
        if (info == null) {
            return;
        }
        // Schedules finishing the activity with the info as its result. Example: 400 ms after
        // onViewCreated the delay is 1100 ms; after 2000 ms it is -500, and the action is posted
        // at once.
        long duration = System.currentTimeMillis() - startTimeMillis;
        long delay = MIN_SHOW_DELAY_MS - duration;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                Intent data = new Intent();
                data.putExtra(OFFLINE_VIDEO_RES_INFO_KEY, info);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        };
        if (delay <= 0) {
            mainHandler.post(action);
        } else {
            mainHandler.postDelayed(action, delay);
        }
        StatReporter.report(getActivity(),"scream_error",info.videoId,"getlost","detail");
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onResume2() {

    }

    @Override
    public void onPause2() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * The previous button follows the history and the next button follows getNextVideo; this runs
     * after every detail or related answer.
     */
    private void updateNavButtons() {
        boolean prev = VideoResHistory.hasPrevious();
        boolean next = getNextVideo() != null;
        videoController.setPrePlayEnabled(prev);
        videoController.setNextPlayEnabled(next);

    }

    /**
     * Index of the playing video in the last topic page that contained it.
     */
    private int topicIndex;
    /**
     * Index of the playing video in the topic strip; -1 until the first topic page arrives.
     */
    private int currentIndex = -1;
    private boolean firstTopicLoad = true;

    /**
     * Next video: the strip item after currentIndex while one exists, then the first related
     * video, then null. Example: 5 strip items with currentIndex 4 fall back to
     * relatedList.get(0), while currentIndex -1 gives strip item 0.
     */
    private VideoResInfo getNextVideo() {
        if (listHeader == null) {
            return null;
        }
        if (!listHeader.isEmpty() && currentIndex < listHeader.getDataSize() - 1) {
            return listHeader.getItem(currentIndex + 1);
        }

        return relatedList == null || relatedList.size() == 0 ? null : relatedList.get(0);
    }

    /**
     * Views are excluded from swipe-back only in a BaseFragmentActivity; null views and other
     * activities are ignored.
     */
    protected void addScrollBackExcludeView(View view) {
        if (view == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
            if (baseActivity != null) {
                baseActivity.addScrollBackExcludeView(view);
            }
        }
    }

    protected void removeScrollBackExcludeView(View view) {
        if (view == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
            if (baseActivity != null) {
                baseActivity.removeScrollBackExcludeView(view);
            }
        }
    }


    /**
     * Set at start and again by onPlayInfo; cleared once onProgressChange passes its threshold.
     */
    private boolean progressReady = true;

    private void onPlayThresholdReached() {
    }

    @Override
    public boolean canHideExtra() {
        return false;
    }


    @Override
    public void onVideoPlayerShareClick(int shareType) {
        // Handles only the five player share button ids, driving the share item with the button
        // view found in the player.
        if (shareType == R.id.video_player_share_weixin || shareType == R.id.video_player_share_weixin_circle
                || shareType == R.id.video_player_share_qq || shareType == R.id.video_player_share_qzone
                || shareType == R.id.video_player_share_sina) {
            new ShareMenuItem(getContext(), videoInfo, ShareHelper.ShareType.SHARE_VIDEO, "", videoInfo.shareUrl, "full")
                    .onClick(playerView.findViewById(shareType));
        }
    }

    @Override
    public void onVideoPlayerShareClickExt(boolean isCapture, boolean needPlayAnim, String source, String label) {

        // Capture events report record while an animation is still to play and record_finish
        // otherwise; an empty label uses the shorter report form.
        if (isCapture) {
            String eventName = needPlayAnim ? "record" : "record_finish";
            if (TextUtils.isEmpty(label)) {
                StatReporter.report(getContext(), "scream_record", videoInfo.videoId, eventName, "full", source);
            } else {
                StatReporter.reportEvent(getContext(), "scream_record", eventName, "full", source, videoInfo.videoId, label);
            }
        } else {
            StatReporter.report(getContext(), "scream_shot", videoInfo.videoId, "shot", "full", source);

        }
    }

    @Override
    public void onVideoPlayerShareFileCreated(int type, boolean isSuccess,
                                              String capture, String filePath , boolean isLandscape) {

        // The pause is posted to mainHandler, so it runs after this callback returns.
        if (null!=videoController){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoController.pauseForShare();
                }
            });
        }

        // Shots are saved with the video info and a landscape flag. Recordings also carry the
        // capture text, which goes into their stat as well.
        switch (type) {
            case PlayerView.SHARE_TYPE_SHOT:
                if (isSuccess) {
                    ShareMediaHelper.saveVideoFile(getActivity(),videoInfo,filePath,"","", isLandscape);
                    StatReporter.report(getActivity(), "scream_shot", videoInfo.videoId, "shot_suc", "full");
                } else {
                    StatReporter.report(getActivity(), "scream_shot", videoInfo.videoId, "shot_fail", "full");
                }
                break;
            case PlayerView.SHARE_TYPE_RECORD:
                if (isSuccess) {
                    ShareMediaHelper.saveVideoFileUntitled(getActivity(),videoInfo,filePath,capture, isLandscape);
                    StatReporter.reportEvent(getActivity(), "scream_record", "record_suc", "full", "", videoInfo.videoId, capture);
                } else {
                    StatReporter.reportEvent(getActivity(), "scream_record", "record_fail", "full", "", videoInfo.videoId, capture);
                }
                break;
            default:
                break;
        }
    }

    private ImageView praiseView;

    @Override
    protected void addFooterViewToList(AbsListView listView, View v) {
        //禁止添加Footer
    }

    @Override
    public void onShow(DialogInterface dialog) {
        //ignore
    }


    /**
     * The player is rebound after the network returns only while its controls are showing, and
     * only once the page has bound it: registering the observer reports the network at once.
     */
    @Override
    public void onNetworkStatusChanged(boolean b) {
        super.onNetworkStatusChanged(b);
        if (b && pageReady && videoController!= null && videoController.isControlShowing()) {
            bindPlayer();
        }
    }

    public void cancelToastTask() {
        // Removes the pending watch-later toast runnable, if one is held, and drops the reference.
        if (hasToastTask && toastTask != null) {
            toastHandler.removeCallbacks(toastTask);
            toastTask = null;
        }
    }

    private void showWatchLaterToast() {
        // Needs more than two list rows; the toast is anchored to the watch-later area of child 1.
        if (listView != null && listView.getCount() > 2) {
            View firstItem = listView.getChildAt(1);
            if (firstItem != null) {
                Toast toast = new Toast(getActivity());
                ImageView iv = new ImageView(getActivity());
                iv.setImageResource(R.drawable.video_later_toast);
                toast.setView(iv);

                View laterBtn = firstItem.findViewById(R.id.video_media_later_click_area);
                if (laterBtn == null) {
                    return;
                }

                int[] location = new int[2];
                laterBtn.getLocationOnScreen(location);
                int gravity = Gravity.TOP | Gravity.RIGHT;
                int xOffset = 0;
                // Top-right gravity, with a y offset at the button's bottom edge moved up by 15
                // dp. For example, a button top at 600 px, a height of 90 px and 15 dp equal to 45
                // px give 645.
                int yOffset = location[1] + laterBtn.getHeight() - DensityUtil.dipToPx(getContext(), 15.0F);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                // The preference records that the toast has been shown.
                SharedPrefs.putBoolean("has_show_watch_later_toast", true);
            }
        }
    }

    @Override
    public boolean onUserTouch(MotionEvent motionEvent) {
        // A finger down cancels a pending toast; returning false leaves the touch to other
        // handlers.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            cancelToastTask();
        }
        return false;
    }

    class WatchLaterToastTask implements Runnable {
        @Override
        public void run() {
            showWatchLaterToast();
        }
    }


    /**
     * onPlayInfo re-arms progressReady. The threshold step then runs once, when currentPosition
     * exceeds 80% of duration. Example: duration 100 and currentPosition 81.
     */
    @Override
    public void onProgressChange(int duration, int currentPosition) {
        if (progressReady && currentPosition > duration*0.8) {
            progressReady = false;
            onPlayThresholdReached();
        }
        // When rpPlayTs is set and currentPosition / 1000 passes it, lastVideoId records the video
        // once. Example: rpPlayTs 10 and currentPosition 12000 give 12 > 10.
        if (videoInfo.rpPlayTs > 0 && currentPosition / 1000 > videoInfo.rpPlayTs) {
            if (TextUtils.equals(lastVideoId,videoInfo.videoId)) {
                return;
            }
            lastVideoId = videoInfo.videoId;
        }
    }

    private boolean hasToastTask = false;
    private Handler toastHandler = new Handler();
    private WatchLaterToastTask toastTask;
    private LinearLayout commentContainer;
    private String lastVideoId;

    private ViewGroup autoPlayHeaderView;
    private CheckBox autoPlayCheckBox;
    private NetDataLoader topicLoader;
    private CategoryInfo.Topic topic;
    private String topicInfo;
    private String appId;
    private TopicBean topicBean;
    private RelativeLayout titleLayout;

    /**
     * Keeps a second author request from starting while one is in flight.
     */
    private boolean authorLoading = false;

    private void loadAuthorInfo() {
        // Skipped while a request is running or when isIncomplete reports true for the current
        // author.
        if (authorLoading || detailInfo.authorInfo.isIncomplete()) {
            return;
        }
        // Tagged with hashCode(), matching the cancel in releaseResources.
        JsonObjectRequest request2 = new JsonObjectRequest(UrlBuilder
                .getAuthorPortalUrl(detailInfo.authorInfo.authorId, appId),
                hashCode(),
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        // The flag is cleared on any answer before the checks, so a missing data
                        // or authorInfo block still allows a later request.
                        authorLoading = false;
                        if (json == null) {
                            return;
                        }
                        if (json.optJSONObject("data") == null) {
                            return;
                        }
                        JSONObject jsonInfo = json.optJSONObject("data").optJSONObject("authorInfo");
                        if (jsonInfo == null) {
                            return;
                        }
                        MediaResInfo info = new MediaResInfo();
                        boolean success = info.parse(jsonInfo);
                        // A parsed author replaces authorInfo, and its fan count goes into the
                        // counters before the views refresh.
                        if (success) {
                            detailInfo.counters.fansCount = info.fansCount;
                            detailInfo.authorInfo = info;
                            refreshAuthorInfo();
                        }
                    }

                    @Override
                    public void onError(HttpError e) {
                        authorLoading = false;
                    }
                });
        // The flag is raised before sending, so a callback that returns during send still leaves
        // it cleared.
        authorLoading = true;
        HttpClient2.send(request2);
    }

    @Override
    public void setScrollState(int scrollState) {
        if (videoController != null) {
            videoController.onPlayStateChange(scrollState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Going landscape calls ShareLauncher.dismissSheet.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            ShareLauncher.dismissSheet();
        }

    }

    @Override
    public boolean interceptBackPress() {
        return false;
    }
}
