package com.dalvavex.video.thirdpart.widget;

import android.view.View;

/**
 * A sheet entry's handler that also runs the sheet's own listener (which closes it).
 */
public interface ShareActionListener {
    void setMoreListener(View.OnClickListener moreListener);
}
