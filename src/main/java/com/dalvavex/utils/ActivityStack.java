/*
 * Reads the list of live activities that ActivityTracker fills, always under the list's own lock,
 * and can finish all of them on request. It also names objects for logs through an optional,
 * swappable resolver, walks context wrappers to the activity behind them, and wraps a few resource
 * and view calls.
 */
package com.dalvavex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive (kept by ActivityTracker), how runnables are named in logs, and
 * small view/resource helpers.
 */
public class ActivityStack {

    /**
     * Turns an object (a task, a runnable) into the name shown for it.
     */
    public interface NameResolver {
        Object resolveName(Object originalValue);
    }

    /**
     * Package-visible so ActivityTracker can add and remove entries; every access locks this list.
     */
    static final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Volatile, so a resolver set on one thread is seen by others without locking.
     */
    private static volatile NameResolver nameResolver;

    public static boolean isEmpty() {
        synchronized (activities) {
            return activities.isEmpty();
        }
    }

    public static void finishAll() {
        List<Activity> copy;
        // Copies under the lock and finishes outside it, so the list can change while activities
        // finish and no finish call runs with the lock held. Activities that are already finishing
        // are skipped.
        synchronized (activities) {
            copy = new ArrayList<Activity>(activities);
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void setNameResolver(NameResolver resolver) {
        nameResolver = resolver;
    }

    /**
     * The resolver's name for the object, or its class name when there is none.
     */
    public static Object getRunnableName(Object runnable) {
        // Read once, so a concurrent setNameResolver can't swap the resolver between the null
        // check and the call. A null or empty name falls back to the class name.
        NameResolver resolver = nameResolver;
        Object name = resolver == null ? null : resolver.resolveName(runnable);
        if (name == null || "".equals(name)) {
            return getClassInfo(runnable);
        }
        return name;
    }

    public static Object getClassInfo(Object object) {
        return object == null ? "" : object.getClass().getName();
    }

    /**
     * True when the context is (or wraps) an activity that is finishing.
     */
    public static boolean isFinishing(Context context) {
        // Unwraps until it reaches an Activity or a context that is not a wrapper; a context that
        // is not an activity gives false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    public static long parseLong(String value) {
        // Trims first, so " 42 " parses as 42; text that is not a number throws
        // NumberFormatException.
        return Long.parseLong(value.trim());
    }

    public static int getColor(Resources resources, int resId) {
        return resources.getColor(resId, null);
    }

    public static Drawable getDrawable(Resources resources, int resId) {
        return resources.getDrawable(resId, null);
    }

    public static Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public static void setImage(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public static void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }
}
