/*
 * Callback pair for a list of loaded ads and for their destruction.
 */
package com.dalvavex.video.income.loader.state;

import com.dalvavex.video.income.NativeAdInfo;

import java.util.List;

public interface AdListListener {
    void onAdsLoaded(List<NativeAdInfo> adInfoList);
    void onAdsDestroyed();
}
