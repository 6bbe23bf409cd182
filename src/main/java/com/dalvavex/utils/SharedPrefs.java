/*
 * Stores and reads app settings in one preferences file named by PREF_NAME, through EditorUtils,
 * using the context from AppContextHolder. Each typed put hands its value as an Object to
 * putValue. Each typed get hands a boxed default to getValue and casts the Object it receives back
 * to the requested type. The public constants are the key strings that callers pass in, and
 * changing any of their values leaves data saved under the old key out of reach of the new one.
 */
package com.dalvavex.utils;

import android.content.Context;

/**
 * SharedPreferences读写封装
 */
public class SharedPrefs {

	/**
	 * Changing this name points every method at a different file and leaves earlier saved settings
	 * behind.
	 */
	private static final String PREF_NAME = "hotrizon_sharepref";

	public static final String SETTING_PUSH_FILE = "setting_push_file";
	public static final String VIDEO_REFRESH = "video_refresh";
	/** 是否已播放闪屏引导视频 */
	public static final String HAS_PLAY_SPLASH_GUIDE_VIDEO = "has_play_splash_guide_video";
	/** 是否显示显示“稍后观看通知” */
	public static final String SHOW_WATCH_LATER_NOTIFICATION = "show_watch_later_notification";
	public static final String SHOW_AUTO_CACHE = "show_auto_cache";
	/** 是否显示引导页 1(true)显示，0(false)不显示 */
	public static final String SHOW_USER_GUIDE = "show_user_guide";
	/** 是否已显示过及时看引导气泡 */
	public static final String HAS_SHOW_WATCH_LATER_GUIDE = "has_show_watch_later_guide";
	/** 是否是第一次安装 */
	public static final String FIRST_INSTALL = "first_install";
	/** 视频详情里面是否自动播放相关视频 */
	public static final String VIDEO_DETAIL_AUTO_PLAY = "video_detail_auto_play";
	public static final String FOUR_G_ON = "4g_on";
	/** 用户设置进行统计的时间戳 */
	public static final String USER_SETTING_STAT_TIME = "user_setting_stat_time";
	// 是否上传pk成功
	public static final String HAS_UPLOAD_PK_SUCCESS = "has_upload_pk_success";
	// Key:关注tab按登录用户名保存关注
	public static final String FOCUS_TAB_LOGIN_USER_FOCUS = "focus_tab_login_user_focus";
	// 悬浮窗展示后未点击的次数
	public static final String FLOAT_SHOW_NO_CLICK_COUNT = "float_show_no_click_count";
	public static final String TOAST_SHOW_NO_CLICK_COUNT = "toast_show_no_click_count";

    /**
     * Its value is upper case, unlike the lower-case keys around it; lookups are exact string
     * matches, so this casing must be kept.
     */
    public static final String KEY_PULL_PUSH_SHOW_COUNT = "KEY_PULL_PUSH_SHOW_COUNT";

	/**
	 * Keys named as prefixes end with an underscore, so any text appended to them stays separated
	 * from the base and yields one stored entry per appended value.
	 */
	public static final String LAST_REFRESH_TAB_PREFIX = "last_refresh_tab_";
	public static final String HAS_SHOW_WATCH_LATER_TOAST = "has_show_watch_later_toast";

	public static final String FOCUS_TAB_MAX_OFFSET_PREFIX = "focus_tab_maxOffset_";
	public static final String FOCUS_TAB_MIN_OFFSET_PREFIX = "focus_tab_minOffset_";
	public static final String FOCUS_TAB_RECOMMEND_NO_CLICK_TIME_PREFIX = "focus_tab_recommend_video_no_click_show_time_"; // 有关注，但推荐栏目没有点击的时间
	public static final String FOCUS_TAB_HAS_SHOW_RECOMMEND_MEDIA_PREFIX = "focus_tab_has_show_recommend_media_"; // 有关注，但未点击推荐来源的项第一次出现的时间
	// 下拉刷新上拉加载时间
	public static final String HOME_FRESH_PULL_TIME = "home_fresh_pull_time";
	public static final String HOME_FRESH_SCROLL_TIME = "home_fresh_scroll_time";

	/** 同步本地关注 */
	public static final String SYNC_LOCAL_FOCUS = "sync_local_focus";
	/** 同步本地收藏 */
	public static final String SYNC_LOCAL_COLLECT = "sync_local_collect";
	public static final String SYNC_RED_PACKET_NOVICE = "sync_red_packet_novice";
	public static final String SYNC_RED_PACKET_APPRENTICE = "sync_red_packet_apprentice";
	/** 保存邀请码 */
	public static final String INVITATION_CODE = "invitation_code";
	/** 随机推荐账号是否已绑定过 */
	public static final String RECOMMEND_BIND = "recommend_bind";
	/** 是否弹出对话框 **/
	public static final String IS_SHOW_DIALOG = "is_show_dialog";
	// 活动页底部TAB/个人中心角标
	public static final String TAB_CORNER_MARK_PREFIX = "tab_corner_mark_";
	/** 首页-个人中心按钮是否显示红点 **/
	public static final String SHOW_PERSONAL_VIEW_RED_POINT = "show_personal_view_red_point";
	// 已加载的视频的页码id
	public static final String KEY_VIDEO_TAB_PAGE_NO = "key_video_tab_page_no";
	public static final String KEY_PREMIERE_TAB_PAGE_NO = "key_premiere_tab_page_no";
	public static final String REQUEST_HOME_LIST_FROM_BACK = "request_home_list_from_back";
	public static final String REQUEST_HOT_WORD_TIME_FROM_BACK = "request_hot_word_time_from_back";
	// 热词搜索词条
	public static final String REQUEST_HOT_WORD_STR = "request_hot_word_str";
	// 是否已经完成某一任务
	public static final String TASK_COMMON_FINISHED = "task_common_finished";
	public static final String TASK_BULLETSCREEN_FINISHED = "task_bulletscreen_finished";
	public static final String TASK_SHARE_FINISHED = "task_share_finished";
	// 请求任务的日期
	public static final String TASK_COMMON_REQUEST_DATE = "task_common_request_date";
	public static final String TASK_BULLETSCREEN_REQUEST_DATE = "task_bulletscreen_request_date";
	public static final String TASK_SHARE_REQUEST_DATE = "task_share_request_date";

	/**
	 * remove and removeSetting pass the same file and key but call different EditorUtils methods,
	 * with the context and file name in a different order.
	 */
	public static void remove(String key) {
		EditorUtils.remove(PREF_NAME, AppContextHolder.getContext(), key);
	}

	public static void removeSetting(String key) {
		EditorUtils.removeSetting(AppContextHolder.getContext(), PREF_NAME, key);
	}

	public static void putBoolean(String key, boolean value) {
		putValue(PREF_NAME, AppContextHolder.getContext(), key, value);
	}

	/**
	 * The cast unboxes whatever getValue returns; if that Object is null or not a Boolean, this
	 * throws NullPointerException or ClassCastException instead of returning a value.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		return (Boolean) getValue(PREF_NAME, AppContextHolder.getContext(),
				key, defaultValue);
	}

	public static void putString(String key, String value) {
		putValue(PREF_NAME, AppContextHolder.getContext(), key, value);
	}

	public static String getString(String key, String defaultValue) {
		return (String) getValue(PREF_NAME, AppContextHolder.getContext(), key,
				defaultValue);
	}

	public static void putInt(String key, int value) {
		putValue(PREF_NAME, AppContextHolder.getContext(), key, value);
	}

	public static int getInt(String key, int defaultValue) {
		// If getValue hands back the stored object, a key written by putLong or putString will
		// fail the cast to Integer here.
		return (Integer) getValue(PREF_NAME, AppContextHolder.getContext(), key,
				defaultValue);
	}

	/**
	 * Likewise, a key read here must have been written with putLong, because an Integer stored by
	 * putInt would not cast to Long.
	 */
	public static long getLong(String key, long defaultValue) {
		return (Long) getValue(PREF_NAME, AppContextHolder.getContext(), key,
				defaultValue);
	}

	public static void putLong(String key, long value) {
		putValue(PREF_NAME, AppContextHolder.getContext(), key, value);
	}

	/**
	 * putValue and getValue take the file name and context as parameters, although every caller in
	 * this class passes PREF_NAME and the AppContextHolder context.
	 */
	private static void putValue(String prefName, Context context, String key,
			Object value) {
		EditorUtils.putValue(prefName, context, key, value);
	}

	/**
	 *
	 *
	 * @param prefName
	 *            SharePrefrence文件名
	 * @param context
	 * @param key
	 *            SharePrefrence的Key
	 * @param defaultValue
	 *            如果取不到值，则返回默认值
	 * @return
	 */
	private static Object getValue(String prefName, Context context,
			String key, Object defaultValue) {
		return EditorUtils.getValue(prefName, context, key, defaultValue);
	}
}
