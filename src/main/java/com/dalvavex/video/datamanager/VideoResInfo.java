/*
 * Holds one video item parsed from a JSON object. parse fills the top-level fields, hands nested
 * objects to MediaResInfo, Resource, Cnts and DislikeReasonArray, and builds the detail and play
 * URLs from the id, rank and postfix. Playback data lives in two Resource objects, one for Wi-Fi
 * and one for mobile data. The getters pick one by asking NetUtils whether mobile data is
 * connected, and the URL getters return "" once that resource's expiry window has passed.
 * Instances are Parcelable, so the Parcel constructor and writeToParcel must keep one field order.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.net.NetUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.StringUtils;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.dataloader.DataItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoResInfo extends DataItem implements Parcelable, Cloneable {

    private static final String TAG = "VideoResInfo";

    public static final int LEVEL_HIGH = 3;

    /**
     * 2 * 100000 = 200000 ms, which is 200 seconds.
     */
    public static final int TIMEOUT_MS = 2 * 100000;

    public String videoId;

    public int type;

    public int resultType = 0;

    public int resultSubType = 0;

    public String title;

    public String subtitle;

    public boolean enabled;

    public boolean visible;

    /**
     * media url built from the video id and postfix.
     */
    public String mediaUrl;

    public String shareUrl;

    public String detailUrl;

    public String coverUrl;

    public String backupCoverUrl;

    public String durationText;

    public String playUrl;

    public long playCount;

    public int commentCount;

    /**
     * parse sets this from coverInfoExt, while getWidthHeightRatio() reads the chosen Resource
     * instead, so the two values can differ.
     */
    public double widthHeightRatio;

    public String wapUrl;

    public long favoriteTime;

    public boolean isFavored = false;

    /**
     * information of author.
     */
    public MediaResInfo authorInfo = new MediaResInfo();

    /**
     * Filled only when parse sees a "resources" object with a "4g" entry. Otherwise its fields
     * stay at their defaults, yet the getters still read it while mobile data is connected.
     */
    public Resource mobileResource = new Resource();

    public Resource wifiResource = new Resource();

    public long publishTime;

    public String tagLabel;

    public boolean isDeleted;

    public String rank;

    /**
     * 列表类型码, 用于统计的 timeline_ 参数; -1 表示无.
     */
    public int timelinePos = -1;

    public String refer;

    public String themeId;

    public int sortIndex = -1;

    public int priority = -1;

    public String postfix;

    public long showTime;

    public long videoTime;

    public String tagType;

    public boolean isPinned = false;

    public boolean locked;

    public int status = -1;

    public String auditRemark = "";

    public int rpPlayTs;

    public boolean isAdded = false;

    public String sourceName;

    public String sourceTag;

    /**
     * the description of this video.
     */
    public String description;

    public String videoFrom;

    /**
     * the statistics counter info
     */
    public Cnts counters = new Cnts();

    public boolean isSponsored;

    public int priorityValue = -1;

    public DislikeReasonArray dislikeReasons = new DislikeReasonArray();

    /**
     * As a ConcurrentHashMap, it rejects null keys and null values.
     */
    public final Map<String, Object> extras = new ConcurrentHashMap<String, Object>();

    /**
     * Maps each URL to its locally computed hash and gains one entry per distinct URL. Access is
     * guarded by synchronizing on the map itself.
     */
    private final HashMap<String, String> urlHashCache = new HashMap<>();

    public VideoResInfo() {
        super();
    }

    public String getUrl() {
        // Returns "" once the currently chosen resource has expired.
        return getValidCdnUrl();
    }

    /**
     * value derived from the current url, cached per url
     */
    public String getCachedUrlHash() {
        String url = getUrl();
        // An expired or missing URL returns "" without touching the cache.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        synchronized (urlHashCache) {
            String value = urlHashCache.get(url);
            // A missing entry is computed once and stored. An empty stored value counts as missing
            // and is computed again.
            if (TextUtils.isEmpty(value)) {
                value = StringUtils.hash(url);
                urlHashCache.put(url, value);
            }

            return value;
        }
    }

    public long getSize() {
        // Picks the mobile resource only while NetUtils reports mobile data connected, and the
        // Wi-Fi one otherwise. The dimension getters below make the same choice.
        if (NetUtils.isMobileDataConnected()) {
            return mobileResource.size;
        } else {
            return wifiResource.size;
        }
    }

    public double getWidthHeightRatio() {
        if (NetUtils.isMobileDataConnected()) {
            return mobileResource.widthHeightRatio;
        } else {
            return wifiResource.widthHeightRatio;
        }
    }

    public String getWidth() {
        if (NetUtils.isMobileDataConnected()) {
            return mobileResource.width;
        } else {
            return wifiResource.width;
        }
    }

    public String getHeight() {
        if (NetUtils.isMobileDataConnected()) {
            return mobileResource.height;
        } else {
            return wifiResource.height;
        }
    }

    /**
     * the cdn url is only valid for expireTime seconds after the resource's timestamp
     */
    public String getValidCdnUrl() {
        if (NetUtils.isMobileDataConnected()) {
            // The URL is valid while the gap between now and the resource's timestamp is under
            // expireTime seconds. Example: expireTime 600 allows 600000 ms, so a Resource stamped
            // at t gives its URL until t+600000 and "" after that. The timestamp is set when the
            // Resource is built, not when it is parsed, and Math.abs also accepts a timestamp in
            // the future. An expireTime of 0, which parse stores when "expire" is missing, always
            // gives "".
            if (Math.abs(System.currentTimeMillis() -mobileResource.timestamp) < mobileResource.expireTime * 1000L) {
                return mobileResource.cdnUrl;
            } else {
                return "";
            }
        } else {
            if (Math.abs(System.currentTimeMillis() -wifiResource.timestamp) < wifiResource.expireTime * 1000L) {
                return wifiResource.cdnUrl;
            } else {
                return "";
            }
        }
    }

    public String getUrlHash() {
        // Prefers the hash sent in the data. The fallback hashes the same URL, so both are "" when
        // the resource has expired.
        String valueHash = getCdnUrlHash();
        if (TextUtils.isEmpty(valueHash)) {
            // no url hash available, derive one from the url
            valueHash = getCachedUrlHash();
        }
        return valueHash;
    }

    public String getCdnUrlHash() {
        if (NetUtils.isMobileDataConnected()) {
            // Uses the same window test as getValidCdnUrl, applied to the hash.
            if (Math.abs(System.currentTimeMillis() -mobileResource.timestamp) < mobileResource.expireTime * 1000L) {
                return mobileResource.cdnUrlHash;
            } else {
                return "";
            }
        } else {
            if (Math.abs(System.currentTimeMillis() -wifiResource.timestamp) < wifiResource.expireTime * 1000L) {
                return wifiResource.cdnUrlHash;
            } else {
                return "";
            }
        }
    }

    public String getWifiUrlHash() {
        // The getWifi methods skip the network check and always read wifiResource, with the same
        // expiry window.
        if (Math.abs(System.currentTimeMillis() -wifiResource.timestamp) < wifiResource.expireTime * 1000L) {
            return wifiResource.cdnUrlHash;
        } else {
            return "";
        }
    }

    public String getWifiUrl() {
        if (Math.abs(System.currentTimeMillis() -wifiResource.timestamp) < wifiResource.expireTime * 1000L) {
            return wifiResource.cdnUrl;
        } else {
            return "";
        }
    }

    public String getWifiExtension() {
        if (Math.abs(System.currentTimeMillis() -wifiResource.timestamp) < wifiResource.expireTime * 1000L) {
            return wifiResource.extension;
        } else {
            return "";
        }
    }

    public long getWifiExpireTime() {
        return wifiResource.expireTime;
    }

    public long getWifiTimestamp() {
        return wifiResource.timestamp;
    }

    /**
     * Nested objects are cloned so that edits to the copy's resources, author or counters leave
     * this object alone. extras and urlHashCache stay shared. dislikeReasons is copied shallowly, so
     * its list is shared. An exception after super.clone() is logged, and the partly copied clone
     * is still returned.
     */
    @Override
    public Object clone() {
        VideoResInfo clone = null;
        try {
            clone = (VideoResInfo) super.clone();
            // Each nested clone() returns null on its own failure, and that null is then stored in
            // the copy.
            clone.authorInfo = (MediaResInfo) authorInfo.clone();
            clone.wifiResource = (Resource) wifiResource.clone();
            clone.mobileResource = (Resource) mobileResource.clone();
            clone.counters = (Cnts) counters.clone();
            clone.dislikeReasons = (DislikeReasonArray) dislikeReasons.clone();
        } catch (Exception e) {
            Logger2.e(TAG, "VideoResInfo clone error", e);
        }
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof VideoResInfo)) {
            return false;
        }
        if (videoId == null) {
            return false;
        }
        // Same identity rule as MediaResInfo: ids are compared ignoring case, and a null id equals
        // only the same object.
        return videoId.equalsIgnoreCase(((VideoResInfo) obj).videoId);
    }

    @Override
    public int hashCode() {
        // Uses MediaResInfo.caseInsensitiveHash so the hash agrees with the case-ignoring equals.
        return videoId == null ? 0 : MediaResInfo.caseInsensitiveHash(videoId);
    }

    public static final Parcelable.Creator<VideoResInfo> CREATOR = new Parcelable.Creator<VideoResInfo>() {

        public VideoResInfo fromParcel(Parcel source) {
            return new VideoResInfo(source);
        }

        public VideoResInfo[] createArray(int size) {
            return new VideoResInfo[size];
        }

        @Override
        public VideoResInfo[] newArray(int size) {
            return createArray(size);
        }

        @Override
        public VideoResInfo createFromParcel(Parcel source) {
            return fromParcel(source);
        }

    };

    protected VideoResInfo(Parcel in) {
        // Field initializers run before this body, so fields not read here keep their declared
        // values: counters is a new empty Cnts, timelinePos is -1 and extras is empty. The reads
        // must follow the writeToParcel order exactly.
        videoId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        backupCoverUrl = in.readString();
        commentCount = in.readInt();
        resultType = in.readInt();
        resultSubType = in.readInt();
        // enabled and visible travel as ints, while the later booleans travel as bytes. Each must
        // be read the way it was written.
        enabled = in.readInt() == 1;
        visible = in.readInt() == 1;
        mediaUrl = in.readString();
        shareUrl = in.readString();
        detailUrl = in.readString();
        durationText = in.readString();
        playUrl = in.readString();
        playCount = in.readLong();
        widthHeightRatio = in.readDouble();
        wapUrl = in.readString();
        favoriteTime = in.readLong();
        // readParcelable returns null when null was written. parse later replaces a null
        // authorInfo with a new one.
        authorInfo = in.readParcelable(MediaResInfo.class.getClassLoader());
        mobileResource = in.readParcelable(Resource.class.getClassLoader());
        wifiResource = in.readParcelable(Resource.class.getClassLoader());
        publishTime = in.readLong();
        rank = in.readString();
        sortIndex = in.readInt();
        priority = in.readInt();
        postfix = in.readString();
        showTime = in.readLong();
        videoTime = in.readLong();
        tagType = in.readString();
        locked = in.readByte() != 0;
        status = in.readInt();
        auditRemark = in.readString();
        rpPlayTs = in.readInt();
        sourceTag = in.readString();
        videoFrom = in.readString();
        isFavored = in.readByte() != 0;
        priorityValue = in.readInt();
        dislikeReasons = in.readParcelable(DislikeReasonArray.class.getClassLoader());
        // Read last because writeToParcel writes it last.
        isLocal = in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order must match VideoResInfo(Parcel). Nested objects are written by their own
        // writeToParcel with the same flags.
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeString(backupCoverUrl);
        dest.writeInt(commentCount);
        dest.writeInt(resultType);
        dest.writeInt(resultSubType);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(visible ? 1 : 0);
        dest.writeString(mediaUrl);
        dest.writeString(shareUrl);
        dest.writeString(detailUrl);
        dest.writeString(durationText);
        dest.writeString(playUrl);
        dest.writeLong(playCount);
        dest.writeDouble(widthHeightRatio);
        dest.writeString(wapUrl);
        dest.writeLong(favoriteTime);
        dest.writeParcelable(authorInfo, flags);
        dest.writeParcelable(mobileResource, flags);
        dest.writeParcelable(wifiResource, flags);
        dest.writeLong(publishTime);
        dest.writeString(rank);
        dest.writeInt(sortIndex);
        dest.writeInt(priority);
        dest.writeString(postfix);
        dest.writeLong(showTime);
        dest.writeLong(videoTime);
        dest.writeString(tagType);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(auditRemark);
        dest.writeInt(rpPlayTs);
        dest.writeString(sourceTag);
        dest.writeString(videoFrom);
        dest.writeByte((byte) (isFavored ? 1 : 0));
        dest.writeInt(priorityValue);
        dest.writeParcelable(dislikeReasons, flags);
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }

    /**
     * Carried through the Parcel but never set by parse.
     */
    public boolean isLocal;

    public int describeContents() {
        return 0;
    }

    /**
     * Counters for one video, parsed from the "cnts" object. commentCount is filled by parse but
     * not written to the Parcel, so VideoResInfo copies it into its own parceled field. parse sets
     * none of the three is* flags.
     */
    public static class Cnts extends DataItem implements Parcelable, Cloneable {

        public int zanCount;

        public int caiCount;

        public int shareCount;

        public int fansCount;

        public int favorCount;

        public int commentCount;

        public boolean authorsWatched;

        public int favored;

        public boolean isTrending;

        public boolean isPromoted;

        public boolean isHidden;

        public Cnts() {
            super();
        }

        protected Cnts(Parcel in) {
            // Reads the seven values writeToParcel writes, in the same order. All other fields
            // keep their defaults.
            zanCount = in.readInt();
            caiCount = in.readInt();
            shareCount = in.readInt();
            fansCount = in.readInt();
            favorCount = in.readInt();
            authorsWatched = in.readByte() != 0;
            favored = in.readInt();
        }

        @Override
        public boolean parse(JSONObject data) {
            if (data != null) {
                // zan and cai come only from the nested zcData object, and without it they keep
                // their previous values.
                JSONObject zcData = data.optJSONObject("zcData");
                if (zcData != null) {
                    zanCount = zcData.optInt("zan");
                    caiCount = zcData.optInt("cai");
                }
                shareCount = data.optInt("shareCnt");
                fansCount = data.optInt("fansCnt");
                favorCount = data.optInt("favorCnt");
                commentCount = data.optInt("commentCnt");
                authorsWatched = data.optBoolean("authorsIsWatched");
                favored = data.optInt("isFavored");
                return true;
            }
            return false;
        }

        /**
         * Imp-ed {@link android.os.Parcelable}
         */

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(zanCount);
            dest.writeInt(caiCount);
            dest.writeInt(shareCount);
            dest.writeInt(fansCount);
            dest.writeInt(favorCount);
            dest.writeByte((byte) (authorsWatched ? 1 : 0));
            dest.writeInt(favored);
        }

        public static final Parcelable.Creator<Cnts> CREATOR = new Parcelable.Creator<Cnts>() {

            public Cnts fromParcel(Parcel source) {
                return new Cnts(source);
            }

            public Cnts[] createArray(int size) {
                return new Cnts[size];
            }

            @Override
            public Cnts[] newArray(int size) {
                return createArray(size);
            }

            @Override
            public Cnts createFromParcel(Parcel source) {
                return fromParcel(source);
            }
        };

        @Override
        public Object clone() {
            Cnts clone = null;
            try {
                // All fields are primitives, so the shallow copy is fully independent. On an
                // exception the error is logged and null is returned.
                clone = (Cnts) super.clone();
            } catch (Exception e) {
                Logger2.log(TAG, "cnts clone error", e);
            }
            return clone;
        }
    }

    /**
     * One playable rendition: file details plus a CDN URL and its hash, valid for expireTime
     * seconds counted from timestamp.
     */
    public static class Resource extends DataItem implements Parcelable, Cloneable {

        public String extension;

        public long size;

        public String width;

        public String height;

        public double widthHeightRatio;

        public long expireTime;

        public String cdnUrl;

        public String cdnUrlHash;
        /***
         * 设置本地赋值时间戳
         */
        public long timestamp ;
        public Resource() {
            super();
            // Starts the validity window at construction. parse does not reset it, so a Resource
            // parsed again later keeps its old start time.
            timestamp = System.currentTimeMillis();
        }

        protected Resource(Parcel in) {
            extension = in.readString();
            size = in.readLong();
            width = in.readString();
            height = in.readString();
            widthHeightRatio = in.readDouble();
            expireTime = in.readLong();
            cdnUrl = in.readString();
            // The timestamp travels in the Parcel, so an unparceled copy keeps the original window
            // instead of starting a new one.
            timestamp = in.readLong();
            cdnUrlHash = in.readString();
        }

        @Override
        public boolean parse(JSONObject data) {
            if (data != null) {
                extension = data.optString("extension");
                width = data.optString("width");
                height = data.optString("height");
                size = data.optLong("size");
                // optDouble gives NaN when the key is missing, unlike the explicit 0 default used
                // for coverInfoExt.
                widthHeightRatio = data.optDouble("widthHeightRatio");
                // A missing "expire" gives 0, which makes every URL getter return "".
                expireTime = data.optLong("expire");
                cdnUrl = data.optString("cdn_url");
                cdnUrlHash = data.optString("cdn_url_hash");
                return true;
            }
            return false;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(extension);
            dest.writeLong(size);
            dest.writeString(width);
            dest.writeString(height);
            dest.writeDouble(widthHeightRatio);
            dest.writeLong(expireTime);
            dest.writeString(cdnUrl);
            dest.writeLong(timestamp);
            dest.writeString(cdnUrlHash);
        }

        public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {

            public Resource fromParcel(Parcel source) {
                return new Resource(source);
            }

            public Resource[] createArray(int size) {
                return new Resource[size];
            }

            @Override
            public Resource[] newArray(int size) {
                return createArray(size);
            }

            @Override
            public Resource createFromParcel(Parcel source) {
                return fromParcel(source);
            }
        };

        @Override
        public Object clone() {
            Resource clone = null;
            try {
                // The copy keeps timestamp too, so the clone expires at the same moment as the
                // original.
                clone = (Resource) super.clone();
            } catch (Exception e) {
                Logger2.e(TAG, "Resource clone error", e);
            }
            return clone;
        }

    }

    @Override
    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        videoId = data.optString("id");
        title = data.optString("title");
        coverUrl = data.optString("cover");
        backupCoverUrl = data.optString("cover_bak");
        durationText = data.optString("durationStr");
        shareUrl = data.optString("shareUrl");
        rank = data.optString("ext");
        // rank and postfix are read before the two URLs below, which are built from them and
        // videoId.
        postfix = data.optString("postfix");
        mediaUrl = UrlBuilder.getVideoDetailUrl(videoId, postfix, null);
        playUrl = UrlBuilder.getPlayUrl(videoId, rank, postfix, "1", null);
        playCount = data.optLong("playCnt");
        description = data.optString("descriptionStr");
        JSONObject coverInfo = data.optJSONObject("coverInfoExt");
        if (coverInfo != null) {
            // A missing ratio gives 0. Without coverInfoExt the previous value is kept.
            widthHeightRatio = coverInfo.optDouble("widthHeightRatio", 0);
        }
        wapUrl = data.optString("wapurl");
        if (TextUtils.isEmpty(wapUrl)) {
            // This fallback is used when "wapurl" is missing or empty.
            wapUrl = buildDetailUrl(videoId);
        }
        JSONObject authorInfoObj = data.optJSONObject("authorInfo");
        // authorInfo can be null after unparceling, so it is recreated before parsing.
        // authorInfo.parse(null) leaves the author fields as they were.
        if (authorInfo == null) {
            authorInfo = new MediaResInfo();
        }
        authorInfo.parse(authorInfoObj);
        JSONObject DefinitionObj = data.optJSONObject("resources");
        // A single "resource" object fills only the Wi-Fi slot. With "resources", the "wifi" and
        // "4g" entries fill the two slots, and a missing entry leaves its slot unchanged because
        // Resource.parse(null) does nothing.
        if (DefinitionObj == null) {
            wifiResource.parse(data.optJSONObject("resource"));
        } else {
            wifiResource.parse(DefinitionObj.optJSONObject("wifi"));
            mobileResource.parse(DefinitionObj.optJSONObject("4g"));
        }
        counters.parse(data.optJSONObject("cnts"));
        // Copied after counters.parse. When "cnts" is absent the counters keep their old values,
        // and this copy takes the old count.
        commentCount = counters.commentCount;
        favoriteTime = data.optLong("favTime");
        publishTime = data.optLong("publicTime");
        showTime = data.optLong("showtime", 0);
        videoTime = data.optLong("vtime", 0);
        tagType = data.optString("tagType");
        status = data.optInt("status");
        auditRemark = data.optString("auditRemark");
        rpPlayTs = data.optInt("ts_rp_play");
        videoFrom = data.optString("videoFrom");
        JSONArray dislikeReasonsObj = data.optJSONArray("dislike_reasons");
        if (dislikeReasonsObj != null) {
            // An empty array leaves the previous reasons, since DislikeReasonArray.parse returns
            // early on length 0.
            dislikeReasons.parse(dislikeReasonsObj);
        }
        // Any non-null object returns true, whatever keys it has.
        return true;
    }

    public static String buildDetailUrl(String videoId) {
        // Plain concatenation, so a null id puts the text "null" at the end.
        return "http://video-api.example/video/detail/" + videoId;
    }

}
