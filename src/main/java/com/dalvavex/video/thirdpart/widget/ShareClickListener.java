package com.dalvavex.video.thirdpart.widget;

import android.view.View;

/**
 * Handler of a sheet entry; subclasses do their action and then call super.onClick, which hands
 * the click to the sheet's listener.
 */
public class ShareClickListener implements View.OnClickListener, ShareActionListener {
    protected View.OnClickListener moreListener;

    @Override
    public void setMoreListener(View.OnClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public void onClick(View v) {
        if (moreListener != null) {
            moreListener.onClick(v);
        }
    }
}
