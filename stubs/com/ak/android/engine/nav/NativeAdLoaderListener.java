/*
 * Stand-in for the ad SDK's loader callback (com.ak.android ad SDK, not available here).
 * Called on the loader's worker thread.
 */
package com.ak.android.engine.nav;

import java.util.ArrayList;

public interface NativeAdLoaderListener {
    void onAdLoadSuccess(ArrayList<NativeAd> ads);

    void onAdLoadFailed(int code, String message);
}
