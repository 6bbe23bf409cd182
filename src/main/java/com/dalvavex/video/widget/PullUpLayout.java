/*
 * Slides this layout vertically between a closed Y (originY) and an open Y (minY) as the user
 * drags, then animates to one end on release. onInterceptTouchEvent decides when a vertical move
 * becomes a drag, onTouchEvent turns each move into an offset with a tension curve, and both the
 * drag and the open and close animations move the view through moveBy. moveBy clamps Y, shows or
 * hides bottomView, positions extraView and reports progress and open or closed state to the
 * PullListener. setup must be called first, because it adds the top and bottom children that
 * measuring and layout rely on.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;

public class PullUpLayout extends RelativeLayout {
    private static final String TAG = "PullUpLayout";

    /**
     * Ease-out strength shared by the open and close animations.
     */
    private static final float INTERPOLATOR_FACTOR = 2f;

    // Default offset in dips
    private static final int DEFAULT_OFFSET_DP = 64;

    /**
     * Used both as a multiplier and as the upper clamp for progress.
     */
    private static final float UNIT_SCALE = 1f;

    /**
     * Value of activePointerId while no pointer is tracked; set on up and cancel.
     */
    private static final int NO_POINTER = -1;

    private View contentView;
    private View topView;
    private View bottomView;
    private View extraView;

    private Interpolator interpolator = new DecelerateInterpolator(INTERPOLATOR_FACTOR);

    /**
     * Both start at config_mediumAnimTime and are read each time an animation starts, so a change
     * applies from the next open or close.
     */
    public int closeDuration;
    public int openDuration;

    private int touchSlop;

    /**
     * Both start at 64dp: dragRange turns move distance into progress, and finalOffset scales the
     * resulting offset.
     */
    private int finalOffset;
    private int dragRange;

    private int startY;      // Start pull point
    private int currentY;    // Current pull point
    /**
     * Open position, set to 100dp in the constructor; it is also subtracted from the screen height
     * to get the measured height.
     */
    private int minY;        // Final pull point
    /**
     * When still 0, moveBy captures the current Y here on its first call.
     */
    int originY = 0;         // Closed position

    private boolean isDragging;         // Drag state
    private float lastTouchY;           // Last Y position
    private float progress;             // [0 .. 1] factor

    private PullListener listener;

    /**
     * Sum of the per-move offsets in one drag, positive for upward moves; compared with plus or
     * minus minY on release, then reset to 0.
     */
    private int accumulatedDelta = 0;

    /**
     * Set when a drag starts at the open position while the listener blocks pulling; cleared when
     * a close starts or ends.
     */
    private boolean childTouchActive;       // Event being passed to child view

    private int activePointerId;


    public PullUpLayout(Context context) {
        this(context, null);
    }

    public PullUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        closeDuration = openDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // At density 2, 64dp gives 128px.
        finalOffset = dragRange = dpToPx(DEFAULT_OFFSET_DP);
        minY = dpToPx(100);
        setWillNotDraw(false);

        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
    }

    public int getFinalOffset() {
        return finalOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores the height spec and equals screen height minus minY: for a 1920px screen
        // with minY 200, 1720px.
        setMeasuredDimension(sizeForMode(widthMode, widthSize), DeviceInfo.getScreenHeight(getContext()) - minY);

        // Children exist only after setup, so nothing is measured until topView is set.
        findChildViews();
        if (topView == null) {
            return;
        }

        int topCollapseChildWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingRight() - getPaddingLeft(),
                MeasureSpec.EXACTLY);
        int topCollapseChildHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);
        topView.measure(topCollapseChildWidthSpec, topCollapseChildHeightSpec);

        contentView.measure(topCollapseChildWidthSpec, topCollapseChildHeightSpec);

        if (bottomView != null) {
            // bottomView is inset by paddingHorizontal on each side and is a fixed 32dp tall.
            int bottomCollapseChildWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingRight() - getPaddingLeft() - paddingHorizontal * 2,
                    MeasureSpec.EXACTLY);
            int bottomCollapseChildHeightSpec = MeasureSpec.makeMeasureSpec(DensityUtil.dipToPx(getContext(), 32.0F),
                    MeasureSpec.EXACTLY);
            bottomView.measure(bottomCollapseChildWidthSpec, bottomCollapseChildHeightSpec);
        }
    }

    /**
     * UNSPECIFIED and any unknown mode give 0; AT_MOST and EXACTLY give the spec size.
     */
    protected int sizeForMode(int specMode, int specSize) {
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                return 0;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return specSize;
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findChildViews();
        if (topView == null) {
            return;
        }

        Logger2.log(TAG, "onLayout = " + getY() + " isEnabled = "+isEnabled());

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        // Lays children out from the top padding; updateChildPosition reapplies the content
        // offset afterwards.
        topView.layout(left + paddingHorizontal, top, left - paddingHorizontal + width - right, top - bottom + height);
        if (bottomView != null) {
            bottomView.layout(left + paddingHorizontal, top, left - paddingHorizontal + width - right, DensityUtil.dipToPx(getContext(), 32.0F));
        }
        contentView.layout(left + paddingHorizontal, top, left - paddingHorizontal + width - right, top - bottom + height);

        // Runs after layout so the content's top offset is applied again after layout has reset
        // it.
        updateChildPosition();
    }

    /**
     * Inset on each side for the children; 0 until setPaddingHorizontal is called.
     */
    private int paddingHorizontal;

    /**
     * Only for Y within minY and screen height minus minY, the content top becomes (minY - Y) / 2,
     * which is zero or negative: with minY 200 and Y 600 the content moves up by 200, and at minY
     * it is 0.
     */
    private void updateChildPosition() {
        if (getY() >= minY && getY() <= DeviceInfo.getScreenHeight(getContext()) - minY) {
            int offset = (DeviceInfo.getScreenHeight(getContext()) - minY);
            contentView.setTop((int) (minY - getY()) / 2);
        }
    }

    /**
     * Returns early only when all three views are known; otherwise it rescans and keeps the last
     * child that is neither topView nor bottomView as the content view.
     */
    private void findChildViews() {
        if (contentView != null && topView != null && bottomView != null) {
            return;
        }

        // The remaining child is the content view
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != bottomView && child != topView) {
                contentView = child;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // While disabled, no touch is ever intercepted, so children receive every event.
        if (!isEnabled()) {
            return false;
        }

        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // moveBy(0) re-clamps Y, reports current progress and captures originY on the
                // first touch, except while events are being passed to topView.
                if (!childTouchActive) {
                    moveBy(0, true);
                }

                activePointerId = MotionEventCompat.getPointerId(event, 0);

                isDragging = false;

                // getPointerY returns -1 when the pointer is not in the event.
                float y = getPointerY(event, activePointerId);
                if (y == -1) {
                    return false;
                }

                lastTouchY = y;
                progress = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == NO_POINTER) {
                    return false;
                }

                y = getPointerY(event, activePointerId);
                if (y == -1) {
                    return false;
                }

                // A positive yDiff means the finger moved up. A drag starts past the slop only
                // while not fully open. At minY, a downward move starts a drag whose events go to
                // topView when the listener blocks the pull.
                float yDiff = lastTouchY - y;
                if (Math.abs(yDiff) > touchSlop && getY() > minY) {
                    isDragging = true;

                } else if (yDiff < 0 && getY() == minY) {
                    isDragging = true;
                    // When pulling is blocked, onTouchEvent passes the rest of the gesture to
                    // topView instead of moving the layout.
                    childTouchActive = listener != null && listener.isPullBlocked();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                activePointerId = NO_POINTER;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        // Returning true takes the gesture away from the children, so onTouchEvent receives the
        // following events.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging) {
            // Without a drag, the event gets normal RelativeLayout handling.
            return super.onTouchEvent(event);
        }

        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }

                final float y = MotionEventCompat.getY(event, pointerIndex);
                // lastTouchY is updated on every move, so yDiff is the distance from the previous
                // move.
                final float yDiff = lastTouchY - y;
                lastTouchY = y;

                // Pass event to child view?
                if (childTouchActive) {
                    // The event is passed on in this layout's coordinates.
                    topView.dispatchTouchEvent(event);
                    break;
                }

                // Calculate current progress of drag
                final float currentProgress = (yDiff * UNIT_SCALE) / dragRange;
                progress = Math.min(UNIT_SCALE, Math.abs(currentProgress));

                // Calculate offset
                float slingshotDistance = finalOffset;

                // How far beyond the drag handle to offset
                float overSlingshot = Math.abs(yDiff * UNIT_SCALE) - dragRange;
                // Clamped to 0 through 2. For yDiff 32, overSlingshot is -96, so the percent,
                // tension and extraOffset are all 0, and the offset is 128 * 0.25 = 32, a
                // one-to-one move. For yDiff 256, progress is 1, the percent is 1, the tension is
                // (0.25 - 0.0625) * 2 = 0.375, extraOffset is 96, and the offset is 224.
                float overSlingshotPercent = Math.max(0, Math.min(overSlingshot, slingshotDistance * 2) / slingshotDistance);
                float tensionSlingshotPercent = overSlingshotPercent / 4;
                float tensionPercent = (float) (tensionSlingshotPercent - Math.pow(tensionSlingshotPercent, 2)) * 2f;
                float extraOffset = slingshotDistance * tensionPercent * 2;

                // The cast truncates before the sign is applied.
                int offset = (int) ((slingshotDistance * progress + extraOffset)) * (currentProgress < 0 ? -1 : 1);
                accumulatedDelta += offset;

                // Apply offset to pull up
                moveBy(-offset, true);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Action cancelled?
                if (activePointerId == NO_POINTER) {
                    return false;
                }

                // Pass event to child view?
                if (childTouchActive) {
                    topView.dispatchTouchEvent(event);
                    return false;
                }

                // Drag done
                isDragging = false;

                // Open?
                if (accumulatedDelta > minY) {
                    animateOpen();
                }
                // Close?
                else if (accumulatedDelta < -minY) {
                    childTouchActive = false;
                    animateClose();
                }
                // Closest position?
                else if (isAboveMidpoint()) {
                    animateOpen();
                }
                // Closest position?
                else if (isBelowMidpoint()) {
                    childTouchActive = false;
                    animateClose();
                }
                accumulatedDelta = 0;
                activePointerId = NO_POINTER;
                return false;
            }
            // The new pointer takes over, and lastTouchY is reset so the next yDiff does not jump.
            case MotionEvent.ACTION_POINTER_DOWN:
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                lastTouchY = MotionEventCompat.getY(event, pointerIndex);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        return true;
    }

    private boolean isBelowMidpoint() {
        // With originY 1000 and minY 200 the midpoint is 600; Y equal to 600 counts as above and
        // opens.
        return getY() > (originY + minY) / 2;
    }

    private boolean isAboveMidpoint() {
        return getY() <= (originY + minY) / 2;
    }

    private void animateClose() {
        // Starts from the last Y moveBy recorded; clearAnimation stops any running open or close
        // first.
        startY = currentY;

        closeAnimation.reset();
        closeAnimation.setDuration(closeDuration);
        closeAnimation.setInterpolator(interpolator);
        closeAnimation.setAnimationListener(closeListener);

        clearAnimation();
        startAnimation(closeAnimation);
    }

    private void animateOpen() {
        startY = currentY;

        openAnimation.reset();
        openAnimation.setDuration(openDuration);
        openAnimation.setInterpolator(interpolator);
        openAnimation.setAnimationListener(openListener);

        clearAnimation();
        startAnimation(openAnimation);
    }

    /**
     * The Transformation is not used; each frame moves the view directly through moveBy.
     */
    private final Animation closeAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            applyCloseTransform(interpolatedTime);
        }

    };

    private final Animation openAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            applyOpenTransform(interpolatedTime);
        }

    };

    private void applyOpenTransform(float interpolatedTime) {
        // Interpolates from startY toward minY and moves by the difference from the current Y:
        // startY 800, minY 200 and time 0.5 give 500.
        if (minY > 0) {
            int delta = (int) ((minY - startY) * interpolatedTime);
            int offset = startY + delta;
            int moveDelta = (int) (offset - getY());
            moveBy(moveDelta, false);
        }
    }

    private void applyCloseTransform(float interpolatedTime) {
        // While originY is 0, the close animation does not move the view.
        if (originY > 0) {
            int delta = (int) ((originY - startY) * interpolatedTime);
            int offset = startY + delta;
            int moveDelta = (int) (offset - getY());
            moveBy(moveDelta, false);
        }
    }

    /**
     * moveBy keeps this view 24dp above this layout's top.
     */
    public void setExtraView(View view) {
        extraView = view;
    }

    /**
     * views needs at least two entries, and the second may be null. The first becomes topView and
     * fills the layout, after handing its own layout params, which must be RelativeLayout params,
     * to this layout.
     */
    public void setup(PullListener listener, View... views) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) views[0].getLayoutParams();
        if (lp != null) {
            setLayoutParams(lp);
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        views[0].setLayoutParams(rlp);
        addView(views[0]);
        topView = views[0];

        if (views[1] != null) {
            addView(views[1]);
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            views[1].setLayoutParams(rlp2);
            bottomView = views[1];
            // Stays hidden until moveBy reaches minY.
            bottomView.setVisibility(INVISIBLE);
        }

        this.listener = listener;
    }

    private Animation.AnimationListener openListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Records the final Y so the next animation starts from it.
            currentY = (int) getY();
            if (listener != null) {
                listener.onOpened();
            }
        }
    };

    private Animation.AnimationListener closeListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            currentY = (int) getY();
            // After a close, drags move the layout again instead of passing events to topView.
            childTouchActive = false;
            if (listener != null) {
                listener.onClosed();
            }
        }
    };

    /**
     * When the active pointer lifts, whichever of the first two pointers is still down becomes
     * active.
     */
    private void onPointerUp(MotionEvent event) {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            lastTouchY = MotionEventCompat.getY(event, newPointerIndex);
        }
    }

    private float getPointerY(MotionEvent event, int pointerId) {
        int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
        if (pointerIndex < 0) {
            return -1;
        }

        return MotionEventCompat.getY(event, pointerIndex);
    }

    public void setPaddingHorizontal(int paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public int getOriginY() {
        return originY;
    }

    /**
     * Clamps the new Y between minY and originY: reaching minY pins Y there and shows bottomView;
     * anything above minY hides bottomView and caps Y at originY.
     */
    private void moveBy(int delta, boolean updateProgress) {
        if (originY == 0) {
            originY = (int) getY();
        }
        int y = (int) (getY() + delta);
        if (y <= minY) {
            y = minY;
            if (bottomView != null) {
                bottomView.setVisibility(VISIBLE);
            }
        } else {
            if (bottomView != null) {
                bottomView.setVisibility(INVISIBLE);
            }

            if (y > originY) {
                y = originY;
            }
        }
        setY(y);
        updateChildPosition();
        currentY = (int) getY();

        if (listener != null) {
            // With originY 1000, minY 200 and Y 900: 100 / 200 = 0.5, clamped to at most 1.
            float pullProgress = (float)Math.max(0, originY - currentY) / minY;
            listener.onPullProgress(Math.min(1, pullProgress));
            // Fires on every call that lands on an end, including moveBy(0) on touch down, not
            // just once per transition.
            if (y == originY) {
                listener.onClosed();
            } else if (y == minY) {
                listener.onOpened();
            }
        }

        if (extraView != null) {
            extraView.setY(y - dpToPx(24));
        }
    }

    private boolean canInterceptTouch() {
        return listener != null && !listener.isPullBlocked();
    }

    /**
     * The pixel value is truncated toward zero.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    public void close() {
        // Both open and close do nothing while the layout is disabled.
        if (isEnabled()) {
            animateClose();
        }
    }

    public void open() {
        if (isEnabled()) {
            animateOpen();
        }
    }

    /**
     * isPullBlocked is checked when a downward drag begins at the open position; onPullProgress
     * receives values from 0 to 1.
     */
    public interface PullListener {

        void onPullProgress(float progress);

        void onOpened();

        void onClosed();

        boolean isPullBlocked();
    }

}
