package com.dalvavex.video.thirdpart.widget;

import android.view.View;

/**
 * Icon, title and click handler of one sheet entry.
 */
public class ShareItemData {
    public int iconRes;
    public String title;
    public View.OnClickListener listener;
}
