/*
 * Converts lists of the three ad SDK ad types into lists of NativeAdInfo, one static method per
 * type, each handing the per-item work to the matching NativeAdInfo factory. A null or empty input
 * gives null. A non-empty input whose items all fail to convert gives an empty list, so callers
 * must check for both.
 */
package com.dalvavex.video.income.convert;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.navsplash.NativeSplashAd;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.dalvavex.video.income.NativeAdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdConverter {

    /**
     * Skips null entries and any ad for which NativeAdInfo.fromNativeAd returns null, keeping
     * input order; three inputs with one null yield at most two results.
     */
    public static List<NativeAdInfo> fromNativeAds(List<NativeAd> data) {
        if (data == null || data.size() <= 0) {
            return null;
        }

        int size = data.size();

        NativeAd nad = null;
        NativeAdInfo adInfo = null;
        // Sized to the input count, the most entries the result can hold.
        List<NativeAdInfo> adInfoList = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            nad = data.get(i);
            if (nad == null) {
                continue;
            }

            adInfo = NativeAdInfo.fromNativeAd(nad);

            if (adInfo != null) {
                adInfoList.add(adInfo);
            }
        }

        return adInfoList;
    }

    /**
     * Same rules as fromNativeAds, using NativeAdInfo.fromSplashAd for each splash ad.
     */
    public static List<NativeAdInfo> fromSplashAds(List<NativeSplashAd> data) {
        if (data == null || data.size() <= 0) {
            return null;
        }

        int size = data.size();

        NativeSplashAd nad = null;
        NativeAdInfo adInfo = null;
        List<NativeAdInfo> adInfoList = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            nad = data.get(i);
            if (nad == null) {
                continue;
            }

            adInfo = NativeAdInfo.fromSplashAd(nad);

            if (adInfo != null) {
                adInfoList.add(adInfo);
            }
        }

        return adInfoList;
    }

    /**
     * Same rules as fromNativeAds, using NativeAdInfo.fromNativeVideoAd for each video ad.
     */
    public static List<NativeAdInfo> fromVideoAds(List<NativeVideoAd> data) {
        if (data == null || data.size() <= 0) {
            return null;
        }

        int size = data.size();

        NativeVideoAd nad = null;
        NativeAdInfo adInfo = null;
        List<NativeAdInfo> adInfoList = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            nad = data.get(i);
            if (nad == null) {
                continue;
            }

            adInfo = NativeAdInfo.fromNativeVideoAd(nad);

            if (adInfo != null) {
                adInfoList.add(adInfo);
            }
        }

        return adInfoList;
    }
}
