/*
 * Title bar built from an inflated layout. Clicks on the back, title, right text and right icon
 * views all land in onClick. Back finishes the hosting activity and never reaches the caller's
 * listener. The other three are handed to the listener from setTitleBarListener, which can tell
 * them apart by view id. The setters for the right text and icon also make those views visible.
 */
package com.dalvavex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * Title bar: back (finishes the activity), title, and a right text and icon. Clicks on the
 * title and the right views go to the title bar listener.
 */
public class CommonTitleBar extends FrameLayout implements View.OnClickListener {

    private final View layout;
    private final TextView titleView;
    private final TextView rightText;
    private final ImageView rightIcon;
    private View.OnClickListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_titlebar_content, this, true);
        // The first child that the inflate added; setBackgroundAlpha fades its background.
        layout = getChildAt(0);
        titleView = findViewById(R.id.title_bar_title);
        rightText = findViewById(R.id.title_bar_right_text);
        rightIcon = findViewById(R.id.title_bar_right_icon);
        findViewById(R.id.title_bar_left_back).setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightTxt(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightTxtVisible(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setTitleTxtVisible(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setTitleBarListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 0 is a transparent bar over the page, 1 an opaque one.
     */
    public void setBackgroundAlpha(float alpha) {
        if (layout.getBackground() != null) {
            // mutate gives this view its own drawable state, so the fade leaves other users of the
            // same resource untouched. Example: 0.5 becomes (int) 127.5 = 127. Without a
            // background, nothing happens.
            layout.getBackground().mutate().setAlpha((int) (alpha * 255));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back) {
            // In a context that is not an activity, the back click does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (listener != null) {
            listener.onClick(v);
        }
    }
}
