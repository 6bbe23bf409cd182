/*
 * Lets a rightward drag slide an activity's whole content sideways and close the activity when the
 * drag is released far enough. attachToActivity must run first: it moves the decor view's first
 * child into this layout and puts this layout into the decor. Until then content is null and no
 * touch is intercepted. onInterceptTouchEvent records where the gesture started and claims it once
 * the move qualifies. onTouchEvent then moves the content and decides at release. The two methods
 * share downX, downY and dragging.
 */
package com.dalvavex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe back: placed between an activity's window and its content, it lets a drag to the right
 * move the page and close the activity once it passed a third of the width. Touches that start on
 * an excluded view (a player) are left to it.
 */
public class ScrollbackLayout extends FrameLayout {

    private Activity activity;
    private View content;
    private boolean enabled = true;
    private final List<View> excludeViews = new ArrayList<>();
    /**
     * Density-scaled distance a finger may move before the move counts as a drag.
     */
    private final int touchSlop;
    /**
     * Raw screen coordinates, so they can be compared with the rectangles from
     * getGlobalVisibleRect in isOnExcludeView.
     */
    private float downX;
    private float downY;
    /**
     * Set by onInterceptTouchEvent and read by onTouchEvent; cleared on each down and at release
     * or cancel.
     */
    private boolean dragging;

    public ScrollbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the activity's content into this layout and this layout into the window.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the decor's first child to be the page content.
        content = decor.getChildAt(0);
        // The content must leave its old parent before addView, because Android throws when a view
        // that still has a parent is added elsewhere.
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setScrollbackEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void addExcludeView(View view) {
        if (!excludeViews.contains(view)) {
            excludeViews.add(view);
        }
    }

    public void removeExcludeView(View view) {
        excludeViews.remove(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // Example with touchSlop 24: a down at (100,500) and a move to (140,520) give dx
                // 40, which is above 24 and above the vertical 20, so the drag starts unless
                // (100,500) lies on an excluded view; a leftward move has a negative dx and never
                // qualifies.
                if (dx > touchSlop && dx > Math.abs(ev.getRawY() - downY) && !isOnExcludeView(downX, downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true makes the framework send CANCEL to the children and deliver the rest of
        // the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Clamped so that moving back past the start pins the content at 0 instead of shifting it
        // left.
        float dx = Math.max(0, ev.getRawX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: with a width of 1080 the threshold is 360, so a release at dx 400
                // finishes the activity and one at 300 slides the content back; without an
                // activity it always slides back.
                if (dx > getWidth() / 3f && activity != null) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isOnExcludeView(float x, float y) {
        // One Rect is reused for every excluded view.
        Rect rect = new Rect();
        for (View view : excludeViews) {
            // Views that are hidden or have no visible area on screen never block the swipe.
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }
}
