/*
 * Stand-in for the ad SDK's splash ad (com.ak.android ad SDK, not available here): a NativeAd
 * like the others.
 */
package com.ak.android.engine.navsplash;

import com.ak.android.engine.nav.NativeAd;

import org.json.JSONObject;

public class NativeSplashAd extends NativeAd {

    public NativeSplashAd(String spaceId, JSONObject ad) {
        super(spaceId, ad);
    }
}
