/*
 * A RenderView built from an Activity, adding nothing of its own.
 */
package com.zensato.activityTrans.view;

import android.app.Activity;

public class TransitionView extends RenderView {

    public TransitionView(Activity activity) {
        super(activity);
    }
}
