package com.dalvavex.video.income.view.videolist;

/**
 * The list's side of an ad row: the view calls onAdRemoved once the user dismissed the ad, and
 * the list takes the row away in onDismiss.
 */
public abstract class AdViewListener2 {

    public abstract void onDismiss();

    public void onAdRemoved() {
        onDismiss();
    }
}
