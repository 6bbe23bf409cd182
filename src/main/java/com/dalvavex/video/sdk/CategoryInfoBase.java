/*
 * Holds a channel's numeric id and name, filled either from a JSON object by parse or from a
 * Parcel by CREATOR, so one record can be loaded from data and passed between Android components.
 */
package com.dalvavex.video.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

/**
 * 频道分类信息
 */
public class CategoryInfoBase extends DataItem implements Parcelable {

    /**
     * 频道Id
     */
    public int mId;
    /**
     * 频道名称
     */
    public String name;

    @Override
    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }

        // Missing keys do not fail: optInt gives 0 and optString gives an empty string, so only a
        // null object makes parse return false.
        mId = json.optInt("id");
        name = json.optString("name");
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then name, must match the read order in createFromParcel below.
        dest.writeInt(mId);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<CategoryInfoBase> CREATOR
            = new Parcelable.Creator<CategoryInfoBase>(){

        @Override
        public CategoryInfoBase createFromParcel(Parcel source) {
            CategoryInfoBase categoryBase = new CategoryInfoBase();
            categoryBase.mId = source.readInt();
            categoryBase.name = source.readString();
            return categoryBase;
        }

        @Override
        public CategoryInfoBase[] newArray(int size) {
            return new CategoryInfoBase[size];
        }
    };
}
