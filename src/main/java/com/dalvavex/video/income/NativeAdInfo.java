/*
 * Models one ad for display, built either from a server JSON item through parse() or from an SDK
 * ad object through the fromNativeAd, fromSplashAd and fromNativeVideoAd factories. The factories
 * copy title, image, description and app details out of the ad's content JSON and keep the SDK
 * object in sourceAd. The type, link and status fields set there drive the query methods, such as
 * isVideo, isAppAd, getActionText and getFormattedDuration. The clicked and showReported flags are
 * plain public state for callers to track.
 */
package com.dalvavex.video.income;

import android.text.TextUtils;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.navsplash.NativeSplashAd;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdInfo extends DataItem {

    public static final int STATUS_DOWNLOAD_NOW = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_INSTALL = 3;
    public static final int STATUS_DOWNLOAD_FAILED = 4;
    public static final int STATUS_CANCELLED = 5;
    public static final int STATUS_OPEN_APP = 6;
    public static final int STATUS_UNKNOWN = 7;

    /**
     * Indexed by appStatus, so its order must follow STATUS_DOWNLOAD_NOW (0) through
     * STATUS_OPEN_APP (6); STATUS_UNKNOWN (7) has no entry.
     */
    private int[] actionTextIds = new int[] {
        R.string.ad_downloadimedately,
        R.string.ad_downloading,
        R.string.ad_pause,
        R.string.ad_install,
        R.string.ad_downloadfail,
        R.string.ad_cancel,
        R.string.ad_openapp
    };

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    /**
     * Banner ads share the image code 2, so isVideo() is false for them and getAdTypeCode()
     * reports them as 1.
     */
    public static final int TYPE_BANNER = TYPE_IMAGE;
    public static final int TYPE_GIF = 3;

    public static final int LINK_TYPE_PAGE = 1;
    public static final int LINK_TYPE_APP = 2;

    public String adId;
    public String imageUrl;
    public String title;
    public String logoUrl;
    public String description;
    public int videoDuration;
    public String videoUrl;
    public String appPackage;
    public String appName;
    public String actionLabel; 
    public String jumpItem;
    public int showCount;
    public int adType;
    public int linkType;
    public int appStatus;
    /**
     * Wall-clock milliseconds at construction.
     */
    public long createTime;

    public NativeAd sourceAd;
    public boolean clicked = false;
    public boolean showReported = false;

    public NativeAdInfo() {
        createTime = System.currentTimeMillis();
    }

    /**
     * Maps internal types to a second numbering: TYPE_IMAGE (2) gives 1, TYPE_VIDEO (1) gives 2,
     * and TYPE_GIF or an unset type gives 0.
     */
    public int getAdTypeCode() {
        if (adType == TYPE_IMAGE) {
            return 1;
        } else if (adType == TYPE_VIDEO){
            return 2;
        }
        return 0;
    }
    
    @Override
    public boolean parse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return false;
        }
        adId = jsonObj.optString("id");
        imageUrl = jsonObj.optString("image");
        // Server ad_type codes differ from the internal ones: 1 becomes TYPE_IMAGE (2), 2 becomes
        // TYPE_GIF (3) and 3 becomes TYPE_VIDEO (1). Any other value leaves adType as it was,
        // which is 0 for a new object.
        int type = jsonObj.optInt("ad_type");
        if (type == 1) {
            adType = TYPE_IMAGE;
        } else if (type == 2) {
            adType = TYPE_GIF;
        } else if (type == 3) {
            adType = TYPE_VIDEO;
        }

        // Only jump_type 1 is mapped. Otherwise linkType keeps its previous value, so on a fresh
        // object neither isAppAd() nor isLinkAd() holds.
        if (jsonObj.optInt("jump_type") == 1) {
            linkType = LINK_TYPE_PAGE;
        }
        jumpItem = jsonObj.optString("jump_item");
        return true;
    }

    /**
     * Returns null when the ad or its content is null. The type is always banner. Action type 1
     * marks an app ad and copies package, name and install status, while any other action type
     * makes it a page link.
     */
    public static NativeAdInfo fromNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }
        JSONObject json = nativeAd.getContent();
        if (json == null) {
            return null;
        }
        NativeAdInfo nativeAdInfo = new NativeAdInfo();
        nativeAdInfo.title = json.optString("title");
        nativeAdInfo.logoUrl = json.optString("logo");
        // Unlike the video factory, this falls back to the imgs array when contentimg is empty.
        nativeAdInfo.imageUrl = getImageUrl(json);
        nativeAdInfo.description = json.optString("desc");
        nativeAdInfo.sourceAd = nativeAd;
        nativeAdInfo.adType = TYPE_BANNER;
        if (nativeAd.getActionType() == 1) {
            nativeAdInfo.linkType = LINK_TYPE_APP;
            JSONObject appInfo = nativeAd.getAPPInfo();
            if (appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_pkg"))) {
                nativeAdInfo.appPackage = appInfo.optString("app_pkg");
            }
            if (appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_pkg"))) {
                nativeAdInfo.appPackage = appInfo.optString("app_pkg");
            }
            if (appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_name"))) {
                nativeAdInfo.appName = appInfo.optString("app_name");
            }
            nativeAdInfo.appStatus = nativeAd.getAPPStatus();
        } else {
            nativeAdInfo.linkType = LINK_TYPE_PAGE;
        }

        return nativeAdInfo;
    }

    /**
     * Splash ads go through the same conversion as plain native ads.
     */
    public static NativeAdInfo fromSplashAd(NativeSplashAd splashAd) {
        return fromNativeAd(splashAd);
    }

    public static NativeAdInfo fromNativeVideoAd(NativeVideoAd nativeVideoAd) {
        if (nativeVideoAd == null) {
            return null;
        }
        JSONObject json = nativeVideoAd.getContent();
        if (json == null) {
            return null;
        }

        NativeAdInfo nativeAdInfo = new NativeAdInfo();
        nativeAdInfo.title = json.optString("title");
        nativeAdInfo.logoUrl = json.optString("logo");
        nativeAdInfo.imageUrl = json.optString("contentimg");
        nativeAdInfo.description = json.optString("desc");
        nativeAdInfo.sourceAd = nativeVideoAd;

        // Only ads with video get a duration and video URL. Others are treated as banners showing
        // the contentimg image.
        if (nativeVideoAd.hasVideo()) {
            nativeAdInfo.adType = TYPE_VIDEO;
            nativeAdInfo.videoDuration = json.optInt("duration");
            nativeAdInfo.videoUrl =  json.optString("video");
        } else {
            nativeAdInfo.adType = TYPE_BANNER;
        }

        if (nativeVideoAd.getActionType() == 1) {
            nativeAdInfo.linkType = LINK_TYPE_APP;
            nativeAdInfo.appStatus = nativeVideoAd.getAPPStatus();
            JSONObject appInfo = nativeVideoAd.getAPPInfo();
            // For app ads the app name, when present, replaces the content title.
            if (appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_name"))) {
                nativeAdInfo.title = appInfo.optString("app_name");
            }
            if (appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_pkg"))) {
                nativeAdInfo.appPackage = appInfo.optString("app_pkg");
            }
            if (appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_name"))) {
                nativeAdInfo.appName = appInfo.optString("app_name");
            }
        } else {
            nativeAdInfo.linkType = LINK_TYPE_PAGE;
        }

        return nativeAdInfo;
    }

    /**
     * Returns contentimg if it is non-empty, otherwise the url of the first imgs entry that has a
     * non-empty one, otherwise null. For example, imgs holding an entry with an empty url and then
     * one with "a.jpg" yields "a.jpg".
     */
    private static String getImageUrl(JSONObject content) {
        if (content == null) {
            return null;
        }
        if (!TextUtils.isEmpty(content.optString("contentimg"))) {
            return content.optString("contentimg");
        }

        JSONArray imgs = content.optJSONArray("imgs");
        if (imgs != null && imgs.length() > 0) {
            int N = imgs.length();

            JSONObject img = null;
            for (int i = 0; i < N; i++) {
                img = (JSONObject) imgs.opt(i);
                if (img != null) {
                    if (!TextUtils.isEmpty(img.optString("url"))) {
                        return img.optString("url");
                    }
                }
            }
        }

        return null;
    }

    public int getActionType() {
        return sourceAd.getActionType();
    }

    public String getAdId() {
        return adId;
    }

    /**
     * True for statuses 0, 2, 4 and 5 (download now, paused, failed, cancelled). Statuses 1, 3, 6
     * and 7 give false.
     */
    public boolean isDownloadable() {
        return appStatus == STATUS_DOWNLOAD_NOW || appStatus == STATUS_PAUSED
                || appStatus == STATUS_DOWNLOAD_FAILED || appStatus == STATUS_CANCELLED;
    }

    public boolean isVideo() {
        return adType == TYPE_VIDEO;
    }

    public boolean isAppAd() {
        return linkType == LINK_TYPE_APP;
    }

    public boolean isLinkAd() {
        return linkType == LINK_TYPE_PAGE;
    }

    public String getActionText() {
        if (isAppAd()) {
            // For example, appStatus 3 picks ad_install. A status outside 0 to 6, including
            // STATUS_UNKNOWN, gets the same view-detail text as page ads.
            if (appStatus >= 0 && appStatus < 7) {
                return AppContextHolder.getContext().getString(actionTextIds[appStatus]);
            } else {
                return AppContextHolder.getContext().getString(R.string.ad_viewdetail);
            }
        } else {
            return AppContextHolder.getContext().getString(R.string.ad_viewdetail);
        }
    }

    public String getFormattedDuration() {
        // Null for non-video ads or for a duration of zero or less.
        if (videoDuration <= 0 || !isVideo()) {
            return null;
        }

        return FormatUtils.formatDuration(videoDuration);
    }

    /**
     * Compares app names without regard to case. It returns false when there is no SDK ad or when
     * either name is empty.
     */
    public boolean matchesAppName(String appName) {
        if (sourceAd == null) {
            return false;
        }

        if (TextUtils.isEmpty(appName)) {
            return false;
        }

        if (TextUtils.isEmpty(this.appName)) {
            return false;
        }

        return this.appName.compareToIgnoreCase(appName) == 0;
    }
}
