package com.dalvavex.video.thirdpart.widget;

import android.view.View;

/**
 * A part of a share or more sheet that makes its own view.
 */
public interface ShareItem {
    View createView();
}
