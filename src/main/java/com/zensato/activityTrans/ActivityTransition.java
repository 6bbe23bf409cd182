/*
 * Runs a shared-element style transition between two activities, using a static registry of
 * TransitionParams keyed by the target activity's class name. Each public start method ends in one
 * of three launchers. A launcher waits for the source view's layout, records its on-screen
 * rectangle and the status bar height, then either snapshots the view or stores an animation id or
 * tag, and starts the target with system animations off. The started activity then calls
 * startEnterAnimation on the singleton, which measures its content area, overlays a TransitionView
 * with a white mask and runs the static animator. onActivityDestroy drops the entry and the
 * animator.
 */
package com.zensato.activityTrans;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.DeviceInfo;
import com.zensato.activityTrans.animation.ColorRotateAnimation;
import com.zensato.activityTrans.animation.TransitionAnimation;
import com.zensato.activityTrans.model.TransitionParams;
import com.zensato.activityTrans.view.RenderView;
import com.zensato.activityTrans.view.TransitionView;

import java.util.HashMap;

public class ActivityTransition {

    /**
     * Written by the launchers and read by startEnterAnimation and onActivityDestroy; a second
     * launch of the same target class replaces the earlier params.
     */
    private static HashMap<String, TransitionParams> activityInfos = new HashMap<>();
    /**
     * Shared by all callers; startEnterAnimation creates a ColorRotateAnimation when it is null,
     * and getInstance and onActivityDestroy both reset it.
     */
    private static TransitionAnimation animator;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ActivityTransition instance;

    private ActivityTransition() {
    }

    public static ActivityTransition getInstance() {
        // Each call clears any animator chosen earlier, so setTransitionAnimator has to be chained
        // after getInstance, not before it.
        animator = null;
        if (null == instance) {
            synchronized (ActivityTransition.class) {
                if (null == instance) {
                    instance = new ActivityTransition();
                }
            }
        }
        return instance;
    }

    /**
     * Method - StartActivity
     *
     * @param activity The current Activity
     * @param intent    The intent parameter for {@link android.app.Activity#startActivity}
     * @param view           target animated View
     */
    public static void startActivity(Activity activity, Intent intent, final View view) {
        launchActivity(activity, null, intent, view, 0);
    }


    /**
     * Method - StartActivity
     *
     * @param activity The current Activity
     * @param intent    The intent parameter for {@link android.app.Activity#startActivity}
     * @param view           target animated View
     * @param type           transition animation id, 0 captures a snapshot of the view
     */
    public static void startActivityWithType(Activity activity, Intent intent, View view, Integer type) {
        launchActivity(activity, null, intent, view, type);

    }

    /**
     * Method - StartActivity
     *
     * @param activity The current Activity
     * @param intent    The intent parameter for {@link android.app.Activity#startActivity}
     * @param view           target animated View
     * @param tag            transition animation tag, empty captures a snapshot of the view
     */
    public static void startActivityWithName(Activity activity, Intent intent, View view, String tag) {
        launchActivityWithName(activity, null, intent, view, tag);
    }

    /**
     * Method - startActivityForResultWithName
     *
     * @param activity The current Activity
     * @param intent    The intent parameter for {@link Activity#startActivityForResult(Intent, int)}
     * @param view           target animated View
     * @param tag            transition animation tag, empty captures a snapshot of the view
     * @param requestCode    The requestCode parameter for {@link Activity#startActivityForResult(Intent, int)}
     */
    public static void startActivityForResultWithName(Activity activity, Intent intent, View view, String tag, int requestCode) {
        launchActivityForResult(activity, null, intent, view, tag, requestCode);
    }

    /**
     * Method - StartActivity
     *
     * @param activity   current activity
     * @param targetClass jump target Activity
     * @param view             target animated View
     */
    public static void startActivityByClass(Activity activity, Class<?> targetClass, final View view) {
        launchActivity(activity, targetClass, null, view, 0);
    }


    /**
     * Method - StartActivity
     *
     * @param activity   current activity
     * @param targetClass jump target Activity
     * @param view             target animated View
     * @param type             transition animation id, 0 captures a snapshot of the view
     */
    public static void startActivityByClassWithType(Activity activity, Class<?> targetClass, final View view, Integer type) {
        launchActivity(activity, targetClass, null, view, type);
    }


    /**
     * Method - StartActivity
     *
     * @param activity   current activity
     * @param targetClass jump target Activity
     * @param view             target animated View
     * @param tag              transition animation tag, empty captures a snapshot of the view
     */
    public static void startActivityByClassWithName(Activity activity, Class<?> targetClass, final View view, String tag) {
        launchActivityWithName(activity, targetClass, null, view, tag);
    }

    /**
     * Builds an intent from targetClass when none is given; the work is posted to the view's queue
     * so its bounds are read after any pending layout.
     */
    private static void launchActivity(final Activity activity, Class<?> targetClass, Intent intent, final View view, final Integer transitionId) {
        if (null == intent) {
            intent = new Intent(activity, targetClass);
        }

        final TransitionParams params = new TransitionParams();
        final Intent finalIntent = intent;
        view.post(new Runnable() {
            @Override
            public void run() {
                // The display frame fills sourceBounds only so its top can serve as the status bar
                // height; the next call overwrites it with the view's own visible rectangle.
                view.getWindowVisibleDisplayFrame(params.sourceBounds);
                params.statusBarHeight = params.sourceBounds.top;
                view.getGlobalVisibleRect(params.sourceBounds);
                // Width and height of the visible rectangle, e.g. left 100 and right 300 give
                // offsetX 200.
                params.offsetX = params.sourceBounds.right - params.sourceBounds.left;
                params.offsetY = params.sourceBounds.bottom - params.sourceBounds.top;

                // An id of 0 means no predefined animation, so a bitmap of the view is captured at
                // exactly its visible size instead.
                if (transitionId == 0) {
                    params.thumbnail = captureViewBitmap(view, params.offsetX, params.offsetY);
                } else {
                    params.setTransitionId(transitionId);
                }
                // This flag and overridePendingTransition(0, 0) suppress the window animation, so
                // only the enter animation drawn by the target is seen.
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Keyed by the component class name so startEnterAnimation can find it through
                // activity.getClass().getName().
                activityInfos.put(finalIntent.getComponent().getClassName(), params);
                activity.startActivity(finalIntent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }



    /**
     * Same steps as launchActivity, except that a null or empty tag selects the snapshot path and
     * any other tag is stored in place of an id.
     */
    private static void launchActivityWithName(final Activity activity, Class<?> targetClass, Intent intent, final View view, final String tag) {
        if (null == intent) {
            intent = new Intent(activity, targetClass);
        }

        final TransitionParams params = new TransitionParams();
        final Intent finalIntent = intent;
        view.post(new Runnable() {
            @Override
            public void run() {
                view.getWindowVisibleDisplayFrame(params.sourceBounds);
                params.statusBarHeight = params.sourceBounds.top;
                view.getGlobalVisibleRect(params.sourceBounds);
                params.offsetX = params.sourceBounds.right - params.sourceBounds.left;
                params.offsetY = params.sourceBounds.bottom - params.sourceBounds.top;

                if (TextUtils.isEmpty(tag)) {
                    params.thumbnail = captureViewBitmap(view, params.offsetX, params.offsetY);
                } else {
                    params.setTag(tag);
                }
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activityInfos.put(finalIntent.getComponent().getClassName(), params);
                activity.startActivity(finalIntent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }


    /**
     * Tag-based launcher that uses startActivityForResult, so the result returns to the source
     * activity under requestCode.
     */
    private static void launchActivityForResult(final Activity activity, Class<?> targetClass, Intent intent, final View view, final String tag, final int requestCode) {
        if (null == intent) {
            intent = new Intent(activity, targetClass);
        }

        final TransitionParams params = new TransitionParams();
        final Intent finalIntent = intent;
        view.post(new Runnable() {
            @Override
            public void run() {
                view.getWindowVisibleDisplayFrame(params.sourceBounds);
                params.statusBarHeight = params.sourceBounds.top;
                view.getGlobalVisibleRect(params.sourceBounds);
                params.offsetX = params.sourceBounds.right - params.sourceBounds.left;
                params.offsetY = params.sourceBounds.bottom - params.sourceBounds.top;

                if (TextUtils.isEmpty(tag)) {
                    params.thumbnail = captureViewBitmap(view, params.offsetX, params.offsetY);
                } else {
                    params.setTag(tag);
                }
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activityInfos.put(finalIntent.getComponent().getClassName(), params);
                activity.startActivityForResult(finalIntent,requestCode);
                activity.overridePendingTransition(0, 0);
            }
        });
    }



    /**
     * Plays the enter animation in an Activity that was started through this class
     *
     * @param activity   target activity
     * @param targetView View for enter animation
     */
    public void startEnterAnimation(final Activity activity, final View targetView) {
        // Only activities started through the launchers have an entry; any other activity returns
        // here without adding views.
        final TransitionParams params = activityInfos.get(activity.getClass().getName());
        if (null == params) {
            return;
        }

        if (null == animator) {
            animator = new ColorRotateAnimation();
        }

        final ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
        // no status bar offset when the status bar is transparent or translucent
        if (Build.VERSION.SDK_INT >= 21) {
            if (activity.getWindow().getStatusBarColor() == Color.TRANSPARENT || (activity.getWindow().getAttributes().flags &
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
                params.statusBarHeight = 0;
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            if ((activity.getWindow().getAttributes().flags &
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
                params.statusBarHeight = 0;
            }
        }
        // Posted so the content view's laid-out width, height and top exist before they are copied
        // into params.
        contentView.post(new Runnable() {

            @Override
            public void run() {
                params.screenWidth = contentView.getWidth();
                params.screenHeight = contentView.getHeight();
                params.titleBarHeight = contentView.getTop();

                // Full-size overlay above the content; it and the mask are hidden, not removed,
                // when the animation ends.
                final RenderView renderView = new TransitionView(activity);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                contentView.addView(renderView, lp);
                if (null != targetView) {
                    targetView.getGlobalVisibleRect(params.targetBounds);
                    params.viewWidth = params.targetBounds.right - params.targetBounds.left;
                    params.viewHeight = params.targetBounds.bottom - params.targetBounds.top;
                    // Moves the target's center onto the source's center: source left 100, width
                    // 200, target left 0, width 1080 gives 100 + 100 - 0 - 540 = -340, and start
                    // scale x is 200 / 1080, about 0.185; halves use integer division.
                    params.startTranslationX = params.sourceBounds.left + params.offsetX / 2 - params.targetBounds.left - params.viewWidth / 2;
                    params.startTranslationY = params.sourceBounds.top + params.offsetY / 2 - params.targetBounds.top - params.viewHeight / 2;
                    params.startScaleX = (float) params.offsetX / params.viewWidth;
                    params.startScaleY = (float) params.offsetY / params.viewHeight;
                } else {
                    // Without a target view the animation stays on the source rectangle with no
                    // translation and a scale of 1.
                    params.targetBounds.left = params.sourceBounds.left;
                    params.targetBounds.top = params.sourceBounds.top;
                    params.targetBounds.right = params.sourceBounds.right;
                    params.targetBounds.bottom = params.sourceBounds.bottom;
                    params.viewWidth = params.offsetX;
                    params.viewHeight = params.offsetY;

                    params.startTranslationX = 0;
                    params.startTranslationY = 0;
                    params.startScaleX = 1.0f;
                    params.startScaleY = 1.0f;
                }

                final View maskView = new View(activity);
                maskView.setBackgroundColor(Color.WHITE);
                RelativeLayout.LayoutParams maskViewParams = new RelativeLayout.LayoutParams(-1, -1);
                maskView.setBackgroundColor(Color.WHITE);
                maskView.setLayoutParams(maskViewParams);
                // The white mask starts at the target rectangle's bottom edge and covers what lies
                // below it.
                maskView.setY(params.targetBounds.bottom);
                int screenHeight = DeviceInfo.getScreenHeight(AppContextHolder.getContext());
                // The gap between the source and target bottoms, divided by that gap plus the room
                // left below the source after a further 38dp; a negative result, as when the
                // target sits lower than the source, is clamped to 0 before being used as pivot Y.
                float scale = (float) (params.sourceBounds.bottom - params.targetBounds.bottom) / (params.sourceBounds.bottom - params.targetBounds.bottom + screenHeight - (params.sourceBounds.bottom + DensityUtil.dip2px(activity, 38f)));
                if (scale < 0) {
                    scale = 0;
                }
                maskView.setPivotY(scale);
                // 38dp over the distance from the target bottom to the screen bottom; if 38dp
                // converts to 114px, a 1920 screen and a bottom of 1000 give 114 / 920, about
                // 0.124. The check skips a division by zero when the target reaches the screen
                // bottom.
                if (screenHeight - params.targetBounds.bottom != 0)
                    params.childStartScale = ((float) DensityUtil.dip2px(activity, 38f) / (screenHeight - params.targetBounds.bottom));

                renderView.addView(maskView, maskViewParams);

                // playImage and playRender set up animatorSet before the end listener is attached
                // to it.
                if (null != animator) {
                    animator.playImage(params, null);
                    animator.playRender(params, renderView, targetView);
                    animator.animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            maskView.setVisibility(View.GONE);
                            renderView.setVisibility(View.GONE);
                            // Reads the static field again because setTransitionAnimator or
                            // onActivityDestroy may have replaced or cleared it while the
                            // animation ran.
                            if (null != ActivityTransition.animator) {
                                ActivityTransition.animator.playView(params, targetView);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Writes the shared static field, so the choice holds for later startEnterAnimation calls
     * until getInstance or onActivityDestroy resets it.
     */
    public ActivityTransition setTransitionAnimator(TransitionAnimation animation) {
        animator = animation;
        return this;
    }

    // clears bitmap cache
    public static void onActivityDestroy(Activity activity) {
        // Touches only this activity class's entry; dropping the thumbnail reference lets the
        // bitmap be reclaimed, and the shared animator is cleared with it.
        if (null != activityInfos.get(activity.getClass().getName())) {
            TransitionParams params = activityInfos.get(activity.getClass().getName());
            if (null != params.thumbnail) {
                params.thumbnail = null;
            }

            if (null != animator) {
                animator = null;
            }
            activityInfos.remove(activity.getClass().getName());
        }
    }

    /**
     * Measures exactly to the visible size before building the cache. The returned bitmap is a
     * copy of the view's drawing cache, and caching stays enabled.
     */
    private static Bitmap captureViewBitmap(View view, int width, int height) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        // When no cache could be built the thumbnail stays null.
        return null == cache ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
    }
}
