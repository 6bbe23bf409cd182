/*
 * Holds a list of caption/postfix pairs parsed from a JSON array whose elements are objects or
 * JSON strings. toString writes the list back as an array of JSON strings, and parse accepts that
 * output again. The list travels through a Parcel as a typed list. The nested DislikeReason type
 * does the per-item parsing, parceling and JSON writing.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.base.dataloader.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DislikeReasonArray implements Parcelable,Cloneable {

    /**
     * Null or empty input returns false and leaves the current list as it was. Otherwise the list
     * is replaced, and true is returned even when every element was skipped.
     */
    public boolean parse(JSONArray jArr) {
        if (jArr == null || jArr.length() <= 0) {
            return false;

        }
        final int cnt = jArr.length();
        // Sized to the input length, but skipped elements leave the list shorter than the array.
        reasons = new ArrayList<DislikeReason>(cnt);
        // reset each iteration: an element of another type is skipped
        JSONObject itemObj = null;
        for (int i = 0; i < cnt; ++i) {
            itemObj = null;
            try {
                Object obj = jArr.get(i);
                if (obj instanceof JSONObject) {
                    itemObj = (JSONObject) obj;
                } else if (obj instanceof String) {
                    // A string element is parsed as JSON text, the form toString produces. A
                    // malformed one throws JSONException, and only that element is lost.
                    itemObj = new JSONObject((String) obj);
                }
                // Stays null for elements that are neither an object nor a string, so those are
                // skipped.
                if (itemObj != null) {
                    DislikeReason reason = new DislikeReason();
                    reason.parse(itemObj);
                    reasons.add(reason);


                }
            } catch (JSONException e) {

                // After a failure the loop goes on with the next element.
                e.printStackTrace();

            }
        }

        return true;
    }

    /**
     * Stays null until parse gets a non-empty array or unparceling sets it. count, getReason and
     * toString treat null as empty.
     */
    public List<DislikeReason> reasons;

    public DislikeReasonArray(){}

    protected DislikeReasonArray(Parcel in) {
        // Reads back what writeToParcel wrote. A null list was written as a null typed list and
        // comes back as null.
        reasons = in.createTypedArrayList(DislikeReason.CREATOR);
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(reasons);
    }

    public int describeContents() {
        return 0;
    }

    public DislikeReason getReason(int position) {
        // Returns null for any index outside 0..count()-1. That covers a null list, since count()
        // is then 0.
        if (position >= 0 && position < count()) {
            return reasons.get(position);
        }
        return null;
    }

    @Override
    public String toString() {
        // Each reason goes in as its JSON text, so the result is an array of strings that parse
        // accepts back. A null list gives "[]".
        JSONArray jarr = new JSONArray();
        if (reasons == null) {
            return jarr.toString();
        }
        final int cnt = reasons.size();
        DislikeReason reason = null;
        for (int i = 0; i < cnt; ++i) {
            reason = reasons.get(i);
            jarr.put(reason.toString());
        }
        return jarr.toString();
    }

    public int count() {
        if (reasons == null) {
            return 0;
        }
        return reasons.size();
    }

    public static final Parcelable.Creator<DislikeReasonArray> CREATOR = new Parcelable.Creator<DislikeReasonArray>() {

        // The two overridden creator methods below delegate to these helpers.
        public DislikeReasonArray fromParcel(Parcel source) {
            return new DislikeReasonArray(source);
        }


        public DislikeReasonArray[] createArray(int size) {
            return new DislikeReasonArray[size];
        }

        @Override
        public DislikeReasonArray[] newArray(int size) {
            return createArray(size);
        }

        @Override
        public DislikeReasonArray createFromParcel(Parcel source) {
            return fromParcel(source);
        }

    };


    @Override
    public Object clone() {
        DislikeReasonArray clone = null;
        try {
            // The clone refers to the same reasons list, so adding to one list adds to the other.
            // Any exception leaves clone null, and null is returned.
            clone = (DislikeReasonArray) super.clone();

        } catch (Exception e) {

        }
        return clone;
    }

    /**
     * One entry with a caption and a postfix, parsed from a JSON object and written back as one by
     * toString.
     */
    public static class DislikeReason extends DataItem implements Parcelable,Cloneable{

        public String caption;

        public String postfix;

        public DislikeReason(){

        }
        /**
         * Reads the two strings in the order writeToParcel writes them, so changing one side means
         * changing the other.
         */
        protected DislikeReason(Parcel in) {
            caption = in.readString();
            postfix = in.readString();
        }


        public static final Creator<DislikeReason> CREATOR = new Creator<DislikeReason>() {

            public DislikeReason fromParcel(Parcel source) {
                return new DislikeReason(source);
            }


            public DislikeReason[] createArray(int size) {
                return new DislikeReason[size];
            }

            @Override
            public DislikeReason[] newArray(int size) {
                return createArray(size);
            }

            @Override
            public DislikeReason createFromParcel(Parcel source) {
                return fromParcel(source);
            }

        };

        public int describeContents() {
            return 0;
        }


        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(caption);
            dest.writeString(postfix);
        }

        @Override
        public boolean parse(JSONObject data) {
            if (data == null) {
                return false;
            }
            // optString stores "" for a missing key, so after parse neither field is null.
            caption = data.optString("caption");

            postfix = data.optString("postfix");

            return false;
        }

        @Override
        public Object clone() {
            DislikeReason clone = null;
            try {
                clone = (DislikeReason) super.clone();

            } catch (Exception e) {

            }
            return clone;
        }


        @Override
        public String toString() {
            JSONObject jobj = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a reason that was never parsed
                // gives {} here.
                jobj.put("caption", caption);
                jobj.put("postfix", postfix);

            } catch (JSONException e) {

                // A JSONException only prints its stack trace, and any keys put before it stay in
                // the output.
                e.printStackTrace();

            }
            return jobj.toString();
        }

    }


}
