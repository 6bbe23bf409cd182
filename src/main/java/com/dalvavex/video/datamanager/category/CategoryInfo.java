/*
 * Turns one category entry of the channel-list JSON into public fields, along with a list of Topic
 * items taken from its "topics" array. parse reads "type" first and rejects type 1 before anything
 * else is parsed, so CategoryListParser drops such entries. Each Topic parses its own JSON object
 * and can also travel in an Android Parcel, where its constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.dalvavex.video.datamanager.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryInfo extends CategoryInfoBase {

    public static int defaultType = 0;

    public String description;
    public String subtitle;
    /**
     * 分类的列数
     */
    public int columns;
    /**
     * 分类的类型
     */
    public int type;
    public int cornerMark;
    public ArrayList<Topic> topics;
    public String[] tags;
    public int showType;

    /**
     * 结束时间
     */
    public long endAt;

    /**
     * A topic returns false from parse only for null JSON; absent keys become empty strings or
     * zero rather than failures.
     */
    public static class Topic extends DataItem implements Parcelable {

        public static final String SHOW_WAY_1 = "1";
        public static final String SHOW_WAY_2 = "2";
        public static final String SHOW_WAY_3 = "3";
        public static final String SHOW_WAY_4 = "4";

        public String topicId;
        public String title;
        public String subtitle;
        public String avatar;
        public String cover;
        public String shareUrl;
        /**
         * Defaults to "1", and parse falls back to the same value when the JSON has no "showway"
         * key.
         */
        public String showWay = SHOW_WAY_1;
        public int videoTotal;
        public String foregroundColor;
        /**
         * Both colours are set only when the JSON has a "style" object; without it they stay null
         * on a fresh Topic.
         */
        public String backgroundColor;

        public Topic() {
            // 不用额外初始化了
        }

        /**
         * Must mirror writeToParcel field for field: six strings, showWay, the int videoTotal,
         * then foregroundColor and backgroundColor. Reordering either side shifts every later
         * value.
         */
        protected Topic(Parcel in) {
            topicId = in.readString();
            title = in.readString();
            subtitle = in.readString();
            avatar = in.readString();
            cover = in.readString();
            shareUrl = in.readString();
            showWay = in.readString();
            videoTotal = in.readInt();
            foregroundColor = in.readString();
            backgroundColor = in.readString();
        }

        public static final Creator<Topic> CREATOR = new Creator<Topic>() {
            @Override
            public Topic createFromParcel(Parcel in) {
                return new Topic(in);
            }

            @Override
            public Topic[] newArray(int size) {
                return new Topic[size];
            }
        };

        @Override
        public boolean parse(JSONObject json) {
            if (json == null) {
                return false;
            }

            topicId = json.optString("topicId");
            title = json.optString("title");
            subtitle = json.optString("subtitle");
            avatar = json.optString("avatar");
            cover = json.optString("cover");
            shareUrl = json.optString("shareUrl");
            // The key is the lowercase "showway", unlike the camel-case keys around it.
            showWay = json.optString("showway", SHOW_WAY_1);
            videoTotal = json.optInt("videoTotal");

            JSONObject style = json.optJSONObject("style");
            if (style != null) {
                // These hex defaults apply only when "style" exists but lacks the key.
                backgroundColor = style.optString("backgroundColor", "#4292ff");
                foregroundColor = style.optString("foregroundColor", "#e8f2ff");
            }

            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(topicId);
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeString(avatar);
            dest.writeString(cover);
            dest.writeString(shareUrl);
            dest.writeString(showWay);
            dest.writeInt(videoTotal);
            dest.writeString(foregroundColor);
            dest.writeString(backgroundColor);
        }
    }

    @Override
    public boolean parse(JSONObject json) {

        if (json == null) {
            return false;
        }

        // Read before super.parse so a type-1 entry returns false without any base parsing; the
        // field still holds 1 on the rejected object.
        type = json.optInt("type");
        // type为1的分类不解析
        if (type == 1) {
            return false;
        }

        super.parse(json);

        // Assigned after super.parse, so these values win over whatever the base parse set for id
        // and name.
        mId = json.optInt("id");
        name = json.optString("name");
        description = json.optString("description");
        columns = json.optInt("columns");
        type = json.optInt("type");
        cornerMark = json.optInt("cornermark");
        showType = json.optInt("showtype");

        endAt = json.optInt("end_at");

        // Without a "topics" array, topics keeps its previous value, which is null on a new
        // object. The list is sized to the array length, but entries that are not objects are
        // skipped, so it can end up shorter.
        JSONArray topicsArray = json.optJSONArray("topics");
        if (topicsArray != null) {
            int len = topicsArray.length();
            topics = new ArrayList<>(len);
            for (int i = 0; i < len; ++i) {
                JSONObject jsonObject = topicsArray.optJSONObject(i);
                if (jsonObject != null) {
                    Topic item = new Topic();
                    if (item.parse(jsonObject)) {
                        topics.add(item);
                    }
                }
            }
        }

        return true;
    }
}
