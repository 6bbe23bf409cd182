/*
 * Text view that starts at four lines with an end ellipsis and toggles between that and its full
 * height. The decision is made on each touch down, where clickTail is recomputed. The toggle
 * happens only when the touch lands on or below the last shown line and there is hidden text to
 * show or extra lines to fold.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text folded to a few lines; a touch on its last shown line (the tail) unfolds or folds it and
 * is remembered as a tail click.
 */
public class FolderTextView extends TextView {
    private static final int FOLDED_LINES = 4;
    private boolean folded = true;
    private boolean clickTail;

    public FolderTextView(Context context) {
        this(context, null);
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean getClickTail() {
        return clickTail;
    }

    public void setClickTail(boolean clickTail) {
        this.clickTail = clickTail;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Layout layout = getLayout();
            int shown = folded ? Math.min(getLineCount(), FOLDED_LINES) : getLineCount();
            // Example: with six lines of text, the folded view shows 4, and a touch on line index
            // 3, where the ellipsis sits, unfolds it. Unfolded, a touch on line index 5 folds it
            // again. A touch above the tail resets clickTail to false.
            clickTail = layout != null
                    && (folded ? layout.getEllipsisCount(shown - 1) > 0 : getLineCount() > FOLDED_LINES)
                    && layout.getLineForVertical((int) event.getY() - getTotalPaddingTop()) >= shown - 1;
            if (clickTail) {
                folded = !folded;
                setMaxLines(folded ? FOLDED_LINES : Integer.MAX_VALUE);
            }
        }
        // The touch still goes through normal handling, so click listeners also fire.
        return super.onTouchEvent(event);
    }
}
