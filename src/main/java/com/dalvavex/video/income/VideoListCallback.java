package com.dalvavex.video.income;

import com.ak.android.engine.nav.NativeAdLoaderListener;

/**
 * The ad loader's callback: what an AdLoader hands the SDK for its slot.
 */
public abstract class VideoListCallback implements NativeAdLoaderListener {
}
