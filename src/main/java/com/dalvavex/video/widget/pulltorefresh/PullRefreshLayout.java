/*
 * Pull-to-refresh container that stacks a list under a tip bar. The tip TextView is added in the
 * constructor, and wrap inserts the list at index 0 behind it. Interception claims a downward drag
 * only when the list is already at its top; onTouchEvent then moves the list by half the finger's
 * travel and, on release, either starts a refresh or snaps the list back. While refreshing, the
 * list sits pushed down by the tip's height. Ending a refresh or showing a result schedules
 * hideTipTask, which hides the tip and puts the list back. Each path that schedules the task
 * removes any pending one first, so at most one is queued.
 */
package com.dalvavex.video.widget.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * Pull to refresh around a list: dragging the list down from its top by more than the tip's
 * height starts a refresh. A tip bar at the top says that a refresh runs, then shows its result
 * for a moment.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * How long, in milliseconds, the tip stays after a refresh ends or a result is shown.
     */
    private static final long TIP_SHOW_TIME_MS = 1500;

    private final TextView tipView;
    private final int touchSlop;
    /**
     * Read from the tip-height dimension; it is the tip bar's height, the pull needed to trigger a
     * refresh, and the list's offset while refreshing.
     */
    private final int refreshDistance;
    private View target;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    /**
     * Posted on this view's handler with postDelayed and removed again whenever the tip's showing
     * time restarts.
     */
    private final Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            tipView.setVisibility(GONE);
            setToCorrectPosition(0);
        }
    };

    public PullRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = getResources().getDimensionPixelSize(R.dimen.pull_refresh_tip_height);
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setVisibility(GONE);
        // The tip is the first child here, and wrap later inserts the list below it, so the tip
        // draws over the list.
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance));
    }

    /**
     * Puts the list under the tip bar.
     */
    public void wrap(View view) {
        target = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTipColor(int backgroundColor, int textColor) {
        tipView.setBackgroundColor(backgroundColor);
        tipView.setTextColor(textColor);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * @param notify also tell the listener, as a pull does
     */
    public void setRefreshing(boolean refreshing, boolean notify) {
        this.refreshing = refreshing;
        // Drops a pending hide so that an earlier schedule cannot hide the tip in the middle of a
        // new refresh.
        removeCallbacks(hideTipTask);
        if (refreshing) {
            tipView.setText(R.string.pull_refresh_refreshing);
            tipView.setVisibility(VISIBLE);
            // Pushes the list down by the tip's height so the tip does not cover its first rows.
            setToCorrectPosition(refreshDistance);
            if (notify && listener != null) {
                listener.onRefresh();
            }
        } else if (tipView.getVisibility() == VISIBLE) {
            postDelayed(hideTipTask, TIP_SHOW_TIME_MS);
        }
    }

    /**
     * Shows a result in the tip bar; it goes away after a moment unless stay is set.
     */
    public void setTipResult(String tip, boolean stay) {
        tipView.setText(tip);
        tipView.setVisibility(VISIBLE);
        removeCallbacks(hideTipTask);
        // With stay set, nothing is scheduled and the tip remains until a later call schedules the
        // hide.
        if (!stay) {
            postDelayed(hideTipTask, TIP_SHOW_TIME_MS);
        }
    }

    /**
     * Moves the list down by offset pixels from its place.
     */
    public void setToCorrectPosition(int offset) {
        if (target != null) {
            target.setTranslationY(offset);
        }
    }

    /**
     * Starts the tip's showing time again.
     */
    public void resetCorrectPositionTime() {
        // Restarts the timer only when a hide could already be due: not refreshing and the tip
        // visible.
        if (!refreshing && tipView.getVisibility() == VISIBLE) {
            removeCallbacks(hideTipTask);
            postDelayed(hideTipTask, TIP_SHOW_TIME_MS);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, every gesture goes straight to the list.
        if (refreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollVertically(-1) being false means the list cannot scroll further up, so
                // it is at its top.
                if (ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Halving means the finger must travel twice the tip height; with a 48 px tip, 120 px of
        // travel gives an offset of 60 and a refresh, while 80 px gives 40 and a snap back; upward
        // travel clamps to 0.
        float offset = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setToCorrectPosition((int) offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= refreshDistance) {
                    // Passes notify so the listener hears of the pull, which the one-argument
                    // setRefreshing does not do.
                    setRefreshing(true, true);
                } else {
                    setToCorrectPosition(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
