/*
 * Stand-in for the ad SDK's video ad (com.ak.android ad SDK, not available here): a NativeAd
 * whose content may carry a "video" url.
 */
package com.ak.android.engine.navvideo;

import android.text.TextUtils;

import com.ak.android.engine.nav.NativeAd;

import org.json.JSONObject;

public class NativeVideoAd extends NativeAd {

    public NativeVideoAd(String spaceId, JSONObject ad) {
        super(spaceId, ad);
    }

    public boolean hasVideo() {
        return getContent() != null && !TextUtils.isEmpty(getContent().optString("video"));
    }
}
