package com.zensato.activityTrans.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layer laid over the started activity's content while the enter animation plays.
 */
public class RenderView extends RelativeLayout {

    public RenderView(Context context) {
        super(context);
    }
}
