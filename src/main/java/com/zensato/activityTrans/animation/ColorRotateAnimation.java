package com.zensato.activityTrans.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.zensato.activityTrans.model.TransitionParams;
import com.zensato.activityTrans.view.RenderView;

/**
 * The default enter animation: the target moves from the source into place while the cover fades
 * out.
 */
public class ColorRotateAnimation extends TransitionAnimation {

    @Override
    public void playRender(TransitionParams params, RenderView renderView, View target) {
        animatorSet = new AnimatorSet();
        ObjectAnimator fade = ObjectAnimator.ofFloat(renderView, View.ALPHA, 1f, 0f);
        if (target != null) {
            animatorSet.playTogether(moveFromSource(params, target), fade);
        } else {
            animatorSet.play(fade);
        }
        animatorSet.setDuration(DURATION);
        animatorSet.start();
    }
}
