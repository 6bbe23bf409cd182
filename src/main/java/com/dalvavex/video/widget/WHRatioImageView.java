/*
 * Image view whose measured height is forced to its measured width times aspectRatio, after the
 * normal ImageView measure.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvavex.utils.Logger2;

public class WHRatioImageView extends ImageView {

    private static final String TAG = "WHRatioImageView";
    public float aspectRatio;

    public WHRatioImageView(Context context) {
        this(context, null);
    }

    public WHRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WHRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        aspectRatio = 9.0f/16.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // The default ratio 9/16 turns a 1080-pixel width into 607 after the int cast; the first
        // measured height is only logged, and a new aspectRatio applies at the next measure pass.
        int relHeight = (int)(measuredWidth * aspectRatio);
        Logger2.e(TAG, "width:" + measuredWidth + ",height:" + measuredHeight + ",relHeight:" + relHeight);

        setMeasuredDimension(measuredWidth, relHeight);
    }

}
