package com.zensato.activityTrans.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zensato.activityTrans.model.TransitionParams;
import com.zensato.activityTrans.view.RenderView;

/**
 * An enter animation. playRender builds and starts animatorSet, which ActivityTransition listens
 * to; playView runs once it has ended.
 */
public abstract class TransitionAnimation {

    protected static final long DURATION = 300;

    public AnimatorSet animatorSet;

    /** Shows the snapshot, if one was taken, in the given view. */
    public void playImage(TransitionParams params, ImageView imageView) {
        Bitmap thumbnail = params.thumbnail;
        if (imageView != null && thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        }
    }

    public abstract void playRender(TransitionParams params, RenderView renderView, View target);

    public void playView(TransitionParams params, View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves and scales the target from where the source view was to its own place.
     */
    protected static Animator moveFromSource(TransitionParams params, View target) {
        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, params.startTranslationX, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, params.startTranslationY, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, params.startScaleX, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, params.startScaleY, 1f));
    }
}
