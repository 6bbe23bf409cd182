/*
 * Holds a followed media author's data together with a list of that author's videos, parsed from
 * JSON and carried across Parcels. parse fills the inherited author fields first and stops if they
 * fail, then fills the video list from the videoList array.
 */
package com.dalvavex.video.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自媒体关注信息.
 */
public class FocusMediaInfo extends MediaResInfo {
    
    public List<VideoResInfo> videos = new ArrayList<>();

    public FocusMediaInfo() {
        super();
    }

    @Override
    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        if (!super.parse(data)) {
            return false;
        }
        JSONArray videoList = data.optJSONArray("videoList");
        // The check counts raw array entries, not parsed ones. An array of two where one entry
        // fails to parse still returns true, with one video in the list.
        if (videoList == null || videoList.length() < 2) {
            return false;
        }
        
        for (int i = 0; i < videoList.length(); i++) {
            JSONObject item = videoList.optJSONObject(i);

            VideoResInfo info = new VideoResInfo();
            if (info.parse(item)) {
                videos.add(info);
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
        super.writeToParcel(dest, flags);
        // The list is written after the superclass fields, and the Parcel constructor must read it
        // back in this same order.
        dest.writeTypedList(this.videos);
    }

    protected FocusMediaInfo(Parcel in) {
        super(in);
        this.videos = in.createTypedArrayList(VideoResInfo.CREATOR);
    }

    public static final Parcelable.Creator<FocusMediaInfo> CREATOR = new Parcelable.Creator<FocusMediaInfo>() {
        @Override
        public FocusMediaInfo createFromParcel(Parcel source) {
            return new FocusMediaInfo(source);
        }

        @Override
        public FocusMediaInfo[] newArray(int size) {
            return new FocusMediaInfo[size];
        }
    };
}
