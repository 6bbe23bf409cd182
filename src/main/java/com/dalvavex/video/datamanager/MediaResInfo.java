/*
 * Describes one author record parsed from a JSON object: ids, names, URLs, counts and watch state.
 * parse maps short JSON keys onto the fields. The Parcel constructor and writeToParcel carry the
 * same fields in one fixed order. equals and hashCode identify a record by authorId without regard
 * to case, and VideoResInfo reuses caseInsensitiveHash for its own ids.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

public class MediaResInfo extends DataItem implements Parcelable, Cloneable {

    private static final String TAG = "MediaResInfo";

    public static final int WATCH_FLAG_ON = 1;

    public static final int WATCH_FLAG_OFF = 0;

    public static final int DEFAULT_FLAG = 1;

    /**
     * the unique id of this media.
     */
    public String authorId;

    /**
     * the name of this media.
     */
    public String authorName;

    /**
     * avatar image url of this media
     */
    public String avatarUrl;

    /**
     * the title of this media.
     */
    public String pageTitle;

    /**
     * publish date of this media.
     */
    public String publishDate;

    /**
     * the media update date.
     */
    public String updateDate;

    /**
     * the url of this media.
     */
    public String profileUrl;

    /**
     * whether focus this media yes or no.
     */
    @Deprecated
    public int focus;

    /**
     * whether this media has been watched yes or no.
     */
    public boolean watched;

    /**
     * description the media
     */
    public String description;

    /**
     * total number of videos of this media.
     */
    public int videoTotal;

    public int fansCount;

    public int watchedAuthorCount;

    public int daysFromCreated;

    public int daysFromLastPost;

    public int daysFromWatch;
    /**
     * has new or not
     */
    public boolean hasNew;

    public int watchFromCode;

    public String watchFromText;

    /**
     * parse replaces this with 0 when "ol_status" is absent, so DEFAULT_FLAG only lasts on objects
     * that were never parsed.
     */
    public int onlineStatus = DEFAULT_FLAG;
    public int verifyStatus ;

    public MediaResInfo() {
        super();
    }

    public MediaResInfo(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them, because Parcel reads
        // are positional. Booleans come back from single bytes, where nonzero means true. A new
        // field must be added at the same position on both sides.
        super();
        authorId = in.readString();
        authorName = in.readString();
        avatarUrl = in.readString();
        pageTitle = in.readString();
        publishDate = in.readString();
        updateDate = in.readString();
        profileUrl = in.readString();
        focus = in.readInt();
        watched = in.readByte() != 0;
        description = in.readString();
        videoTotal = in.readInt();
        fansCount = in.readInt();
        watchedAuthorCount = in.readInt();
        daysFromCreated = in.readInt();
        daysFromLastPost = in.readInt();
        daysFromWatch = in.readInt();
        watchFromCode = in.readInt();
        watchFromText = in.readString();
        hasNew = in.readByte() != 0;
        onlineStatus = in.readInt();
        verifyStatus = in.readInt();
    }

    @Override
    public Object clone() {
        MediaResInfo clone = null;
        try {
            // Every field is a primitive or an immutable String, so this shallow copy shares
            // nothing that can be changed in place. On an exception the error is logged and null
            // is returned.
            clone = (MediaResInfo) super.clone();
        } catch (Exception e) {
            Logger2.log(TAG, "MediaResInfo error", e);
        }
        return clone;
    }

    /**
     * authorIds are compared ignoring case. When authorId is null, equals returns true only for
     * the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof MediaResInfo)) {
            return false;
        }
        if (authorId == null) {
            return false;
        }
        return authorId.equalsIgnoreCase(((MediaResInfo) obj).authorId);
    }

    @Override
    public int hashCode() {
        // A null authorId hashes to 0.
        return authorId == null ? 0 : caseInsensitiveHash(authorId);
    }

    /**
     * Folds each char through upper case and then lower case, the same comparison equalsIgnoreCase
     * makes, so ids equal apart from case get equal hashes. Example: "Ab" and "aB" both give
     * 31*97+98 = 3105.
     */
    static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public static final Parcelable.Creator<MediaResInfo> CREATOR = new Parcelable.Creator<MediaResInfo>() {

        public MediaResInfo fromParcel(Parcel source) {
            return new MediaResInfo(source);
        }

        public MediaResInfo[] createArray(int size) {
            return new MediaResInfo[size];
        }

        @Override
        public MediaResInfo[] newArray(int size) {
            return createArray(size);
        }

        @Override
        public MediaResInfo createFromParcel(Parcel source) {
            return fromParcel(source);
        }
    };

    @Override
    public boolean parse(JSONObject data) {
        // Any non-null object returns true, even one without these keys. Missing string keys
        // become "" and missing numbers become 0.
        if (data != null) {
            authorId = data.optString("qid");
            authorName = data.optString("name");
            avatarUrl = data.optString("avatar");
            pageTitle = data.optString("ptitle");
            publishDate = data.optString("pdate");
            updateDate = data.optString("update");
            profileUrl = data.optString("url");
            focus = data.optInt("focus");
            description = data.optString("description");
            videoTotal = data.optInt("videoTotal");
            fansCount = data.optInt("fansCnt");
            watchedAuthorCount = data.optInt("authorsCntWatched");
            // Only the value 1 counts as watched. A missing key or any other number gives false.
            watched = (data.optInt("isWatched", 0) == 1);
            daysFromCreated = data.optInt("daysFromCreated");
            daysFromLastPost = data.optInt("daysFromLastPost");
            daysFromWatch = data.optInt("daysFromWatch");
            hasNew = data.optBoolean("hasNew");
            JSONObject watchFrom = data.optJSONObject("watchFrom");
            // Without a watchFrom object, the code and text keep their previous values.
            if (watchFrom != null) {
                watchFromCode = watchFrom.optInt("code");
                watchFromText = watchFrom.optString("text");
            }
            onlineStatus = data.optInt("ol_status");
            verifyStatus = data.optInt("is_verify");
            return true;
        }
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match MediaResInfo(Parcel) field for field.
        dest.writeString(authorId);
        dest.writeString(authorName);
        dest.writeString(avatarUrl);
        dest.writeString(pageTitle);
        dest.writeString(publishDate);
        dest.writeString(updateDate);
        dest.writeString(profileUrl);
        dest.writeInt(focus);
        dest.writeByte((byte) (watched ? 1 : 0));
        dest.writeString(description);
        dest.writeInt(videoTotal);
        dest.writeInt(fansCount);
        dest.writeInt(watchedAuthorCount);
        dest.writeInt(daysFromCreated);
        dest.writeInt(daysFromLastPost);
        dest.writeInt(daysFromWatch);
        dest.writeInt(watchFromCode);
        dest.writeString(watchFromText);
        dest.writeByte((byte) (hasNew ? 1 : 0));
        dest.writeInt(onlineStatus);
        dest.writeInt(verifyStatus);
    }

    public boolean isIncomplete() {
        // True when either value is null or "". That includes right after parsing an object that
        // lacks "qid" or "name".
        return TextUtils.isEmpty(authorId) || TextUtils.isEmpty(authorName);
    }

}
