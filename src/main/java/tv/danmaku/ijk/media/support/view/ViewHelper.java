/*
 * Fills annotated view fields and switches view visibility, with or without a fade. inject reads
 * each ViewInject field declared on the root's class, resolves its named view through ViewFinder,
 * and assigns any match. The anim methods run 500 ms linear alpha fades and set the final
 * visibility only when a fade ends, optionally running a callback then. The remaining helpers are
 * null-tolerant setters for visibility, image, click listener and text.
 */
package tv.danmaku.ijk.media.support.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.utils.Logger2;

import java.lang.reflect.Field;

public class ViewHelper {
    private static final String TAG = "ViewHelper";

    /**
     * root receives the field values, while view is the tree that is searched, so the two may be
     * different views.
     */
    public static void inject(View root, View view) {
        injectObject(root, new ViewFinder(view));
    }

    private static void injectObject(Object root, ViewFinder finder) {
        // getDeclaredFields covers only fields declared on the runtime class itself, so annotated
        // fields inherited from a superclass are not filled.
        Field[] flds = root.getClass().getDeclaredFields();
        if (flds != null && flds.length > 0) {
            for (Field fld : flds) {
                ViewInject inject = fld.getAnnotation(ViewInject.class);
                if (inject != null) {
                    try {
                        View obj = finder.findViewByName(inject.value(), inject.parent());
                        // A view that is not found leaves the field at its previous value instead
                        // of clearing it. Any lookup or reflection error is logged, and the loop
                        // moves on to the next field.
                        if (obj != null) {
                            fld.setAccessible(true);
                            fld.set(root, obj);
                        }
                    } catch (Throwable err) {
                        Logger2.error(TAG, "injectObject = " + err.getMessage());
                    }
                }
            }
        }
    }

    public static void animCancel(View v) {
        if (v != null) {
            v.clearAnimation();
        }
    }

    /**
     * With a null view the callback still runs at once, so the follow-up step happens even when
     * there is nothing to fade.
     */
    public static void animIn(final View v, final Runnable runnable) {
        if (v == null) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        v.clearAnimation();
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The view becomes VISIBLE only here, so its visibility stays unchanged for the whole
            // fade-in.
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        // setAnimation attaches the fade and startNow sets its start time to the current time, so
        // it plays on the view's next draw.
        v.setAnimation(anim);
        anim.startNow();
    }

    public static void animIn(View... views) {
        if (views == null) {
            return;
        }

        AnimationSet animationSet = new AnimationSet(true);
        for (final View view : views) {
            // Views that are already VISIBLE are skipped, so a repeated call does not restart
            // their fade. Each remaining view gets its own animation and listener.
            if (view.getVisibility() != View.VISIBLE) {
                view.clearAnimation();
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(0);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                });
                view.setAnimation(anim);
                animationSet.addAnimation(anim);
            }
        }
        animationSet.startNow();
    }

    public static void animOut(View... views) {
        if (views == null) {
            return;
        }

        AnimationSet animationSet = new AnimationSet(true);
        for (final View view : views) {
            // Only views that are currently VISIBLE fade out, while GONE or INVISIBLE ones are
            // left untouched. Each ends INVISIBLE and so keeps its layout space.
            if (view.getVisibility() == View.VISIBLE) {
                view.clearAnimation();

                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                view.setAnimation(animation);
                animationSet.addAnimation(animation);
            }
        }

        animationSet.startNow();
    }

    /**
     * visibility is applied when the fade ends, for example View.GONE to also release layout
     * space. A null view skips the fade but still runs runnable.
     */
    public static void animOut(final View v, final int visibility, final Runnable runnable) {

        if (v == null) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        v.clearAnimation();

        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                v.setVisibility(visibility);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        v.setAnimation(anim);
        anim.startNow();
    }

    public static void visible(View v) {
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    public static void gone(View v) {
        if (v != null) v.setVisibility(View.GONE);
    }

    public static void invisible(View v) {
        if (v != null) v.setVisibility(View.INVISIBLE);
    }

    /**
     * instanceof is false for null, so null views and views that are not ImageViews are ignored.
     */
    public static void image(View v, int resId) {
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(resId);
        }
    }

    /**
     * The listener is set even when it is null, replacing any earlier listener on the view.
     */
    public static void clicked(View v, View.OnClickListener l) {
        if (v != null) v.setOnClickListener(l);
    }

    /**
     * Null views and views that are not TextViews are ignored. TextView subclasses such as Button
     * also receive the text.
     */
    public static void text(View v, CharSequence text) {
        if (v != null) {
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
            }
        }
    }
}
