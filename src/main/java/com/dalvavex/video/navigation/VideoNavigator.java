/*
 * Builds the intents that open the app's screens (video details, publisher, search, subject,
 * topic, web page and the share pages) and starts them. The video-detail entry points share one
 * debounce, allowClick, and one rule that a videoInfo type of 200000 shows the offline toast
 * instead of navigating. The startVideo and startVideoForResult overloads fill in defaults and end
 * in the two seven-argument versions. A non-Activity context gets FLAG_ACTIVITY_NEW_TASK, and an
 * Activity context lets the details page return a result under REQUEST_CODE_DETAILS.
 */
package com.dalvavex.video.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.launch.VideoLaunchParams;
import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.share.activity.PlayerViewShareActivity;
import com.dalvavex.video.share.activity.PosterShareActivity;
import com.dalvavex.video.subject.SubjectActivity;
import com.dalvavex.video.topic.TopicActivity;
import com.dalvavex.video.video.ActivityResultParser;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.webview.WebViewActivity;
import com.zensato.activityTrans.ActivityTransition;

/**
 * 页面跳转集中处理类
 */
public class VideoNavigator {
    /**
     * Key under which the details page receives whether to scroll to comments; each details-page
     * start in this class writes it.
     */
    private final static String PARAM_IS_SCROLL_TO_COMMENT_CLICKED = "param_is_scrol_to_comment_clicked";

    public static void startVideoFromParams(Context context, VideoLaunchParams launchParams) {
        // allowClick is checked last, so null params or a null videoInfo leave the debounce window
        // untouched; a passing call opens a new one-second window even if the type check below
        // then stops the start.
        if (launchParams == null || launchParams.videoInfo == null || !allowClick()) {
            return;
        }
        if (launchParams.videoInfo.type == 200000) {
            ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
            return;
        }
        Bundle bundle = new Bundle();
        // The class loader lets the VideoResInfo parcelable be read back out of this bundle.
        bundle.setClassLoader(VideoResInfo.class.getClassLoader());
        bundle.putParcelable("param_video_info", launchParams.videoInfo);
        bundle.putInt("param_video_pos", launchParams.position);
        bundle.putBoolean("param_is_jump_from_home_page",launchParams.isJumpFromHomePage);
        bundle.putBoolean(PARAM_IS_SCROLL_TO_COMMENT_CLICKED,launchParams.isScrollToCommentClicked);
        bundle.putString("param_click_from", launchParams.clickFrom);
        // The video's width-to-height ratio travels with the intent as a double.
        bundle.putDouble("param_ui_aspectratio", launchParams.videoInfo.getWidthHeightRatio());
        // param_from_pkg is written only for a non-empty package, so otherwise the key is absent
        // rather than empty.
        if (!TextUtils.isEmpty(launchParams.fromPkg)) {
            bundle.putString("param_from_pkg", launchParams.fromPkg);
        }
        bundle.putString("param_app_id", launchParams.appId);
        bundle.putBoolean("param_from_on_new_intent",launchParams.fromOnNewIntent);
        bundle.putBoolean("param_is_auto_play",launchParams.isAutoPlay);

        Intent intent = new Intent();
        intent.setClass(context, VideoDetailsActivity.class);
        intent.putExtras(bundle);
        // SINGLE_TOP makes an instance of VideoDetailsActivity already on top of the task receive
        // onNewIntent instead of a new copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context instanceof Activity) {
            // do startActivityForResult
            if (launchParams.transitionView == null) {
                // Without a transition view this is a plain start for a result; with one,
                // ActivityTransition receives the view and the cover URL, and both branches
                // request REQUEST_CODE_DETAILS.
                launchActivityForResult(context, intent, ActivityResultParser.REQUEST_CODE_DETAILS);
            } else {
                ActivityTransition.startActivityForResultWithName((Activity) context, intent, launchParams.transitionView, launchParams.videoInfo.coverUrl, ActivityResultParser.REQUEST_CODE_DETAILS);
            }
        } else {
            // do startActivity
            // For this non-Activity context, launchActivity sets FLAG_ACTIVITY_NEW_TASK with
            // setFlags, which replaces the SINGLE_TOP flag added above. A transition needs an
            // Activity, so transitionView is not used here.
            launchActivity(context, intent);
        }
    }

    /**
     * 播放器转场动效页面跳转方法
     *
     * @param context      ：current activity/fragment location
     * @param fromView     ：used for activity transition(引用视图组件，主要用于activity转场动画支持)
     * @param toView       : used for activity transition(引用视图组件，主要用于activity转场动画支持)
     * @param videoInfo    ：视频信息
     * @param position     : 该视频在视频列表中的位置
     * @param clickFrom: 点击的位置（tab + channel + position)
     */
    public static void startVideoWithTransition(Context context, View fromView, View toView, VideoResInfo videoInfo, int position, String clickFrom,boolean scrollClicked) {
        // Needs a non-null video and a passed debounce, otherwise nothing happens. The context is
        // cast to Activity below, so callers must pass an Activity.
        if (videoInfo != null && allowClick()) {
            if (videoInfo.type == 200000) {
                ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
                return;
            }
            final Bundle bundle = new Bundle();
            // Unlike the other detail starts, this one always marks the jump as coming from the
            // home page.
            bundle.putBoolean("param_is_jump_from_home_page", true);
            bundle.putBoolean(PARAM_IS_SCROLL_TO_COMMENT_CLICKED,false);
            bundle.putInt("param_video_pos", position);
            bundle.putParcelable("param_video_info", videoInfo);
            bundle.putDouble("param_ui_aspectratio", videoInfo.getWidthHeightRatio());
            bundle.putString("param_click_from", clickFrom);
            // This second write replaces the false written above, so the page receives
            // scrollClicked.
            bundle.putBoolean(PARAM_IS_SCROLL_TO_COMMENT_CLICKED,scrollClicked);

            Intent intent = new Intent();
            // The target class is resolved against fromView's context, while the start itself goes
            // through the context argument; toView is the view handed to the transition.
            intent.setClass(fromView.getContext(), VideoDetailsActivity.class);
            intent.putExtras(bundle);
            ActivityTransition.startActivityForResultWithName((Activity) context, intent, toView, videoInfo.coverUrl, ActivityResultParser.REQUEST_CODE_DETAILS);
        }
    }
    public static void startVideoWithTransition(Context context, View fromView, View toView,VideoResInfo videoInfo, int position, String clickFrom){
        // Defaults scrollClicked to false.
        startVideoWithTransition(context,fromView,toView,videoInfo,position,clickFrom,false);
    }
    public static void startVideoWithTransition(Context context, View fromView, View toView,VideoResInfo videoInfo, String clickFrom){
        // Defaults position to 0.
        startVideoWithTransition(context,fromView,toView,videoInfo,0,clickFrom);
    }

    public static void startVideo(Context context, VideoResInfo videoInfo, boolean scrollToComment, int position, String clickFrom) {
        // Despite its name, this goes down the for-result path with request code 0 and no source
        // package.
        startVideoForResult(context, videoInfo, 0, scrollToComment, position, clickFrom);
    }

    private static void startVideo(Context context, VideoResInfo videoResInfo, int requestCode, boolean scrollToComment, int position, String clickFrom) {
        // An empty fromPkg means param_from_pkg is left out of the bundle.
        startVideo(context, videoResInfo, requestCode, scrollToComment, position, clickFrom, "");
    }

    private static void startVideoForResult(Context context, VideoResInfo videoInfo, int requestCode, boolean scrollToComment, int position, String clickFrom) {
        startVideoForResult(context, videoInfo, requestCode, scrollToComment, position, clickFrom, "");
    }

    public static void startVideo(Context context, VideoResInfo videoResInfo, String clickFrom) {
        // Fills in request code 0; the next overload then adds scrollToComment false and position
        // 0 before reaching the seven-argument version.
        startVideo(context, videoResInfo, 0, clickFrom);
    }

    public static void startVideoForResult(Context context, VideoResInfo videoResInfo, String clickFrom) {
        startVideoForResult(context, videoResInfo, 0, clickFrom);
    }

    public static void startVideo(Context context, VideoResInfo videoResInfo, int requestCode, String clickFrom) {
        // Defaults scrollToComment to false and position to 0.
        startVideo(context, videoResInfo, requestCode, false, 0, clickFrom);
    }

    public static void startVideoForResult(Context context, VideoResInfo videoInfo, int requestCode, String clickFrom) {
        startVideoForResult(context, videoInfo, requestCode, false, 0, clickFrom);
    }

    /**
     * Starts the details page with a plain startActivity. scrollToComment is stored under the
     * scroll-to-comments key, and the home-page key is always false.
     */
    public static void startVideo(Context context, VideoResInfo videoResInfo, int requestCode, boolean scrollToComment, int position, String clickFrom, String fromPkg) {
        // The same debounce and offline check as the other detail starts; both must pass before a
        // bundle is built.
        if (videoResInfo != null && allowClick()) {
            if (videoResInfo.type == 200000) {
                ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.setClassLoader(VideoResInfo.class.getClassLoader());
            bundle.putParcelable("param_video_info", videoResInfo);
            bundle.putInt("param_video_pos", position);
            bundle.putBoolean("param_is_jump_from_home_page", false);
            bundle.putBoolean(PARAM_IS_SCROLL_TO_COMMENT_CLICKED,scrollToComment);
            bundle.putString("param_click_from", clickFrom);
            bundle.putDouble("param_ui_aspectratio", videoResInfo.getWidthHeightRatio());
            if (!TextUtils.isEmpty(fromPkg)) {
                bundle.putString("param_from_pkg", fromPkg);
            }
            Intent intent = new Intent();
            intent.setClass(context, VideoDetailsActivity.class);
            intent.putExtras(bundle);
            // Unlike startVideoForResult, this never asks for a result, even when the context is
            // an Activity.
            launchActivity(context, intent);
        }
    }

    /**
     * @param context        如果调用者是Activity的话，则走startActivityForResult分支，否则走startActivity分支
     * @param videoResInfo   视频信息
     * @param clickFrom      视频点击来源
     * @param scrollToComment 标识是否滚动至评论
     */
    public static void startVideoForResult(Context context, VideoResInfo videoResInfo, int requestCode, boolean scrollToComment, int position, String clickFrom, String fromPkg) {
        // The debounce and the offline check must both pass, exactly as in startVideo, before the
        // bundle is built.
        if (videoResInfo != null && allowClick()) {
            if (videoResInfo.type == 200000) {
                ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.setClassLoader(VideoResInfo.class.getClassLoader());
            bundle.putParcelable("param_video_info", videoResInfo);
            bundle.putInt("param_video_pos", position);
            bundle.putBoolean("param_is_jump_from_home_page", false);
            bundle.putBoolean(PARAM_IS_SCROLL_TO_COMMENT_CLICKED, scrollToComment);
            bundle.putString("param_click_from", clickFrom);
            bundle.putDouble("param_ui_aspectratio", videoResInfo.getWidthHeightRatio());
            if (!TextUtils.isEmpty(fromPkg)) {
                bundle.putString("param_from_pkg", fromPkg);
            }
            Intent intent = new Intent();
            intent.setClass(context, VideoDetailsActivity.class);
            intent.putExtras(bundle);
            // From an Activity the page starts for a result under REQUEST_CODE_DETAILS; otherwise
            // launchActivity starts it in a new task with no result.
            if (context instanceof Activity) {
                // do startActivityForResult.
                ((Activity) context).startActivityForResult(intent, ActivityResultParser.REQUEST_CODE_DETAILS);
            } else {
                // do startActivity
                launchActivity(context, intent);
            }
        }
    }

    /**
     * 打开发布者页面
     *
     * @param qid     发布者id
     */
    public static void openMediaPublisher(Context context, String qid) {
        // A null context returns early; a non-Activity context needs NEW_TASK, the same rule
        // launchActivity applies.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MediaPublisherActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("qid", qid);
        context.startActivity(intent);
    }

    /**
     * 打开搜索
     */
    public static void openSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        launchActivity(context, intent);
    }

    /**
     * 打开专辑
     *
     * @param qid 专辑id
     */
    public static void openSubject(Context context, String qid) {
        Intent intent = new Intent(context, SubjectActivity.class);

        // The album id travels under the same qid key that openMediaPublisher uses.
        intent.putExtra("qid", qid);
        launchActivity(context, intent);
    }

    /**
     * Time of the last accepted detail start, shared by all detail entry points; 0 until the first
     * one.
     */
    private static long lastClickTime;

    private static boolean allowClick() {
        long current = System.currentTimeMillis();
        // Math.abs also refuses a call when the clock has moved back by up to a second. Example:
        // accepted at 10,000 ms, a call at 10,800 is refused and leaves lastClickTime at 10,000,
        // so a call at 11,001 is accepted.
        if (Math.abs(current - lastClickTime) <= 1000) {
            return false;
        }
        // Only accepted calls move the window; refused calls do not extend it.
        lastClickTime = current;
        return true;
    }

    public static void placeholderOpen(Context context, String qid) {
    }

    /**
     * 打开视频海报分享页面
     *
     * @param videoResInfo 视频信息
     * @param refer        来源
     * @param label        标签
     */
    public static void sharePoster(Context context, VideoResInfo videoResInfo, String refer, String label) {
        try {
            // A null context or video returns quietly, and any exception while starting is caught
            // and dropped, so callers never see a failure.
            if (null == context || null == videoResInfo) {
                return;
            }
            Intent intent = new Intent(context, PosterShareActivity.class);
            intent.putExtra("videoResInfo", videoResInfo);
            intent.putExtra("refer", refer);
            intent.putExtra("label", label);
            launchActivity(context, intent);
            // Passing 0 and 0 turns off the enter and exit animations for this start, which is
            // only possible with an Activity.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打开视频（手机、横屏）分享页面
     *
     * @param videoResInfo 视频信息
     * @param refer        来源
     * @param ext          额外信息
     * @param isVideo      是否为视频
     * @param filepath     文件路径
     */
    public static void sharePlayerView(Context context, VideoResInfo videoResInfo, String refer, String ext, boolean isVideo, String filepath, boolean isShareFileLandscape) {
        try {
            // A missing file path stops the share as well, along with a null context or video.
            if (null == context || null == videoResInfo || TextUtils.isEmpty(filepath)) {
                return;
            }
            Intent intent = new Intent(context, PlayerViewShareActivity.class);
            intent.putExtra("videoResInfo", videoResInfo);
            intent.putExtra("refer", refer);
            intent.putExtra("ext", ext);
            intent.putExtra("filepath", filepath);
            intent.putExtra("isVideo", isVideo);
            intent.putExtra("isShareFileLandscape", isShareFileLandscape);
            launchActivity(context, intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {

        }
    }

    public static void openTopic(Context context, String id) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TopicActivity.class);
        Bundle bundle = new Bundle();
        // The topic id is put in a bundle under topic_id before the bundle is attached.
        bundle.putString("topic_id", id);
        intent.putExtras(bundle);
        launchActivity(context, intent);
    }

    /**
     * 打开网页
     */
    public static void openPage(Context context, String url) {
        // A null context or an empty URL opens nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_URL, url);
        launchActivity(context, intent);
    }

    private static void launchActivity(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the intent's flags as they are.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Only an Activity can receive a result. Any other context gets a plain new-task start, and
     * requestCode is dropped.
     */
    private static void launchActivityForResult(Context context, Intent intent, int requestCode) {
        // A null intent starts nothing, in the same way as launchActivity.
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }

    }
}
