package com.dalvavex.video;

import android.view.KeyEvent;

/**
 * The home page's part in its activity's key handling.
 */
public interface VideoListCallback {
    /**
     * Returns true when the page consumed the key.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
