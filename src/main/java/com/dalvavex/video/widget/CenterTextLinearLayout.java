/*
 * Holds a single TextView that it creates itself. The text is centered both inside the layout and
 * on its own lines, and setText replaces it.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A line of text centered in its row.
 */
public class CenterTextLinearLayout extends LinearLayout {
    private final TextView textView;

    public CenterTextLinearLayout(Context context) {
        this(context, null);
    }

    public CenterTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The text view wraps its content so that the layout's center gravity can position it in
        // the middle.
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
