/*
 * Stand-in for the ad SDK's native ad loader (com.ak.android ad SDK, not available here). Each
 * loadAds reads up to adNum plain ads per ad space from the app's server stand-in,
 * GET <server>/ads?space=<id>&num=<n>, which answers {"ads":[ad, ...]} (the ad's shape is in
 * NativeAd), and answers the listener once per space on a worker thread.
 */
package com.ak.android.engine.navbase;

import android.content.Context;
import android.net.Uri;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.shell.AKAD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class NativeAdLoader {
    public static final int ERROR_NO_AD = 1;
    public static final int ERROR_NETWORK = 2;

    private volatile NativeAdLoaderListener listener;
    private final AdSpace[] spaces;

    public NativeAdLoader(Context context, NativeAdLoaderListener listener, AdSpace[] spaces) {
        this.listener = listener;
        this.spaces = spaces;
    }

    public void loadAds() {
        for (final AdSpace space : spaces) {
            AKAD.execute(new Runnable() {
                @Override
                public void run() {
                    load(space);
                }
            });
        }
    }

    private void load(AdSpace space) {
        ArrayList<NativeAd> ads = new ArrayList<>();
        try {
            String body = AKAD.get("/ads?space=" + Uri.encode(space.spaceId) + "&num=" + space.adNum);
            JSONArray items = new JSONObject(body).optJSONArray("ads");
            for (int i = 0; items != null && i < items.length() && ads.size() < space.adNum; i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null && item.optJSONObject("content") != null) {
                    ads.add(new NativeAd(space.spaceId, item));
                }
            }
        } catch (Exception e) {
            AKAD.log("load " + space.spaceId, e);
            NativeAdLoaderListener l = listener;
            if (l != null) {
                l.onAdLoadFailed(ERROR_NETWORK, String.valueOf(e.getMessage()));
            }
            return;
        }
        NativeAdLoaderListener l = listener;
        if (l == null) {
            return;
        }
        if (ads.isEmpty()) {
            l.onAdLoadFailed(ERROR_NO_AD, "no ad for " + space.spaceId);
        } else {
            l.onAdLoadSuccess(ads);
        }
    }

    /** No callback follows a destroy. */
    public void destroy() {
        listener = null;
    }
}
