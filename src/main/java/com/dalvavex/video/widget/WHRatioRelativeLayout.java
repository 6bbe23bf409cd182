/*
 * Relative layout whose height is fixed to its measured width times aspectRatio, read from the
 * WHRatio ratio attribute with 0.5 as fallback. A first measure pass finds the width, then the
 * layout is measured again with that derived height as an exact spec.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;

public class WHRatioRelativeLayout extends RelativeLayout {

    private static final String TAG = "WHRatioRelativeLayout";

    public float aspectRatio = 0.5f;

    public WHRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public WHRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WHRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, as when built from code alone, the default 0.5 stays.
        if (context == null || attrs == null) {
            return;
        }
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WHRatio, 0, 0);
        try {
            aspectRatio = typedArray.getFloat(R.styleable.WHRatio_ratio, 0.5f);
        } catch (Exception e) {
            return;
        } finally {
            // Recycling in finally releases the typed array even if reading the value throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int relHeight = (int)(measuredWidth * aspectRatio);
        Logger2.e(TAG, "width:" + measuredWidth + ",height:" + measuredHeight + ",relHeight:" + relHeight);

        // Measure again with the height fixed to the ratio
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(relHeight, View.MeasureSpec.EXACTLY));
    }

}
