/*
 * Decodes a paged comments response into Comment objects, each holding an author, a reply target,
 * a reply count and nested replies, and makes Comment parcelable. parseComments reads the "data"
 * object, fills the paging fields and appends each comment that parses. When a cache prefix is
 * set, it merges each comment's likes with CommentApi's local vote counters. Static helpers build
 * MD5-based signatures into shared static fields; both generate methods first call computeHash,
 * which refreshes lastHash.
 */
package com.dalvavex.video.videodetails.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.file.FileUtils2;
import com.dalvavex.utils.TimeUtils;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.videodetails.CommentApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDecodeBean {
    private static final String TAG = "CommentsDecodeBean";
    /**
     * Paging values come from optInt, so a missing key leaves 0.
     */
    public int next = 0;
    public List<Comment> comments = new ArrayList<Comment>();
    /**
     * These three are static: every instance shares them, and each generate or computeHash call
     * overwrites them.
     */
    public static String lastHash = "";
    public static String dailyHash = "";
    public static String sign = "";
    public int total, pages;
    /**
     * Prepended to commentId to form the CommentApi counter key; when null or empty, likes are
     * kept as the server sent them.
     */
    private String cachePrefix;

    public void setCachePrefix(String type) {
        cachePrefix = type;
    }

    /**
     * Returns the raw comments array, or null when json, "data" or "comments" is missing. Comments
     * are appended to the existing list, so calling this once per page accumulates them. Entries
     * that fail Comment.parse are skipped and are logged only when debug logging is on.
     */
    public JSONArray parseComments(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject cmts = json.optJSONObject("data");
        if (null != cmts) {
            this.next = cmts.optInt("next");
            this.pages = cmts.optInt("pages");
            this.total = cmts.optInt("total");
            JSONArray array = cmts.optJSONArray("comments");
            if (null == array) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.optJSONObject(i);
                Comment comment = new Comment();
                if (comment.parse(c)) {
                    if (!TextUtils.isEmpty(cachePrefix)) {
                        // Example: prefix "up" and commentId "42" look up counter "up42".
                        comment.likes = CommentApi.mergeCounter(cachePrefix + comment.commentId, comment.likes);
                    }
                    comments.add(comment);
                } else if (Logger2.isDebugEnabled()) {
                    Logger2.debug(TAG, c.toString());
                }
            }
            return array;
        }
        return null;
    }

    /**
     * The parcel carries commentId through user only; replyTo and subComments are not written, so
     * an unparcelled comment has a null replyTo and an empty subComments list.
     */
    public static class Comment extends DataItem implements Parcelable {
        public String commentId;
        public String userId;
        public String message;
        public String likes;
        public String postDate;
        public boolean pinned;
        public UserInfo user, replyTo;
        public int subCount;
        public List<Comment> subComments = new ArrayList<Comment>();

        /**
         * Holds the names and avatar read from user_name, nick_name and img_url; missing keys
         * become empty strings.
         */
        public static class UserInfo implements Parcelable {

            public String userName;
            public String nickName;
            public String avatarUrl;

            public UserInfo() {
            }

            /**
             * The read order must match writeToParcel exactly.
             */
            protected UserInfo(Parcel in) {
                userName = in.readString();
                nickName = in.readString();
                avatarUrl = in.readString();
            }

            public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel in) {
                    return new UserInfo(in);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };

            public boolean parse(JSONObject p) {
                if (p == null) {
                    return false;
                }
                this.userName = p.optString("user_name");
                this.nickName = p.optString("nick_name");
                this.avatarUrl = p.optString("img_url");
                return true;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.userName);
                dest.writeString(this.nickName);
                dest.writeString(this.avatarUrl);
            }
        }
        public Comment()
        {

        }

        /**
         * This order mirrors writeToParcel field for field; pinned travels as a byte, where
         * non-zero means true.
         */
        protected Comment(Parcel in) {
            commentId = in.readString();
            userId = in.readString();
            message = in.readString();
            likes = in.readString();
            postDate = in.readString();
            pinned = in.readByte() != 0;
            subCount = in.readInt();
            this.user = in.readParcelable(UserInfo.class.getClassLoader());
        }

        public static final Creator<Comment> CREATOR = new Creator<Comment>() {
            @Override
            public Comment createFromParcel(Parcel in) {
                return new Comment(in);
            }

            @Override
            public Comment[] newArray(int size) {
                return new Comment[size];
            }
        };

        @Override
        public boolean parse(JSONObject p) {
            if (p == null) {
                return false;
            }
            this.commentId = p.optString("id");
            this.userId = p.optString("uid");
            this.message = p.optString("message");
            this.likes = p.optString("likes");
            this.postDate = p.optString("pdate");
            // user and replyTo are always assigned, so after a parse they are never null, even
            // when the keys are absent.
            this.user = new UserInfo();
            String str = p.optString("user_info");
            if(!TextUtils.isEmpty(str)){
                try {
                    if(!user.parse(new JSONObject(str))){
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            this.replyTo = new UserInfo();
            str = p.optString("reply_to");
            // The literal "[]" is treated the same as having no reply target.
            if(!TextUtils.isEmpty(str) && !str.equals("[]")) {
                try {
                    if(!replyTo.parse(new JSONObject(str))){
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String ext = p.optString("ext");
            if(!TextUtils.isEmpty(ext)) {
                try {
                    JSONObject eo = new JSONObject(ext);
                    // subCount stays 0 when ext or sub_num is missing.
                    subCount = eo.optInt("sub_num");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each nested reply is parsed recursively by the same rules, and replies that fail are
            // dropped.
            JSONArray arr = p.optJSONArray("sub_comment");
            if(null != arr){
                for(int i = 0; i < arr.length(); ++i){
                    JSONObject o = arr.optJSONObject(i);
                    Comment cc = new Comment();
                    if(cc.parse(o)) {
                        subComments.add(cc);
                    }
                }
            }
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(commentId);
            dest.writeString(userId);
            dest.writeString(message);
            dest.writeString(likes);
            dest.writeString(postDate);
            dest.writeByte((byte) (pinned ? 1 : 0));
            dest.writeInt(subCount);
            dest.writeParcelable(user, flags);
        }
    }

    /**
     * Refreshes lastHash, although the phone number does not enter this digest. dailyHash is the
     * lowercased MD5 of channel, version, videoId, the current local date as yyyy-MM-dd and a
     * fixed salt, joined by underscores. It therefore changes when the local date changes.
     */
    public static void generateDailySign(String phoneNumber, String channel, String version, String videoId){
        computeHash(phoneNumber);
        String fixed = "YOUR_DAILY_SIGN_SALT";
        String timestamp = System.currentTimeMillis() + "";
        String today = TimeUtils.formatMillis(timestamp, "yyyy-MM-dd");
        dailyHash = FileUtils2.md5String(channel + "_" + version + "_" + videoId + "_" + today + "_" + fixed).toLowerCase();
    }

    /**
     * The digest covers the phone number, its hash in lastHash, channel, version, videoId and a
     * fixed salt, joined by underscores and lowercased.
     */
    public static void generateSign(String phoneNumber, String channel, String version, String videoId){
        computeHash(phoneNumber);
        String fixed = "YOUR_SIGN_SALT";
        String s = FileUtils2.md5String("" + phoneNumber + "_" + lastHash + "_" + channel + "_" + version + "_" + videoId + "_" + fixed).toLowerCase();
        // For a 32-character digest the kept part is characters 8 to 23, 16 in all.
        int length = s.length();
        // keeps the hash without its first and last 8 characters
        sign = s.substring(8, length - 8);
    }

    /**
     * Stores and returns the lowercased MD5 of phoneNumber, or an empty string when md5String
     * returns null.
     */
    public static String computeHash(String phoneNumber){
        String hash = FileUtils2.md5String(phoneNumber);
        if(hash == null){
            lastHash = "";
        }else{
            lastHash = hash.toLowerCase();
        }
        return lastHash;
    }
}
