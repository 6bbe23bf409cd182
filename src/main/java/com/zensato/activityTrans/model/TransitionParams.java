package com.zensato.activityTrans.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * What ActivityTransition carries from the launching view to the started activity: the source
 * bounds and snapshot or tag, and the start values it works out for the enter animation.
 */
public class TransitionParams {
    public Rect sourceBounds = new Rect();
    public Rect targetBounds = new Rect();
    public int statusBarHeight;
    public int offsetX;
    public int offsetY;
    public int screenWidth;
    public int screenHeight;
    public int titleBarHeight;
    public int viewWidth;
    public int viewHeight;
    public int startTranslationX;
    public int startTranslationY;
    public float startScaleX;
    public float startScaleY;
    public float childStartScale;
    public Bitmap thumbnail;

    private int transitionId;
    private String tag;

    public void setTransitionId(int transitionId) {
        this.transitionId = transitionId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
