/*
 * Plays a slide enter animation. The cover layer slides down by the distance from the target's top
 * to the screen bottom, while the target, if given, moves in from the source; both run for
 * DURATION. End and cancel are passed to two empty hooks that subclasses may override.
 */
package com.zensato.activityTrans.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.zensato.activityTrans.model.TransitionParams;
import com.zensato.activityTrans.view.RenderView;

/**
 * The target moves from the source into place while the cover below it slides down and away.
 */
public class SlideAnimation extends TransitionAnimation {

    @Override
    public void playRender(TransitionParams params, RenderView renderView, View target) {
        animatorSet = new AnimatorSet();
        // The slide distance is screenHeight minus targetBounds.top: for example, 1920 and 400
        // give a drop of 1520 px.
        Animator slide = ObjectAnimator.ofFloat(renderView, View.TRANSLATION_Y, 0f,
                params.screenHeight - params.targetBounds.top);
        if (target != null) {
            animatorSet.playTogether(moveFromSource(params, target), slide);
        } else {
            animatorSet.play(slide);
        }
        animatorSet.setDuration(DURATION);
        // Android calls onAnimationEnd after onAnimationCancel as well, so a cancelled run reaches
        // both hooks, cancel first.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                onSlideCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onSlideEnd(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * Empty by default; subclasses override these two to act when the slide stops.
     */
    protected void onSlideCancel(Animator animator) {
    }

    protected void onSlideEnd(Animator animator) {
    }
}
