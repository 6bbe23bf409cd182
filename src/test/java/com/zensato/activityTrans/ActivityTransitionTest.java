/*
 * Checks the shared-element transition from start to finish under Robolectric. A list screen
 * starts a detail screen through ActivityTransition, passing its cover view and a tag string. The
 * detail screen then runs the enter animation with a SlideAnimation whose callbacks only record
 * their order. Both screens share one layout with a fixed-size cover. The test expects three
 * things: the start turns off the system animation, the recorded steps come in a set order, and
 * the added overlay view ends hidden with the cover back at rest.
 */
package com.zensato.activityTrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvavex.utils.AppContextHolder;
import com.zensato.activityTrans.animation.SlideAnimation;
import com.zensato.activityTrans.model.TransitionParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTransitionTest {

    /**
     * DetailActivity inherits this onCreate, so both screens have the cover field set once the
     * activity has been created.
     */
    public static class ListActivity extends Activity {
        View cover;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            cover = new View(this);
            // A fixed 400×225 size gives the cover explicit, nonzero bounds for the transition to
            // read.
            root.addView(cover, new FrameLayout.LayoutParams(400, 225));
            setContentView(root);
        }
    }

    public static class DetailActivity extends ListActivity {
    }

    @Test
    public void enterAnimationRunsInTheStartedActivity() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().visible().get();
        ActivityTransition.startActivityWithName(list, new Intent(list, DetailActivity.class),
                list.cover, "http://cover/1.jpg");
        // Runs any work posted to the main looper before the started intent is read back from the
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // The start must carry FLAG_ACTIVITY_NO_ANIMATION, which leaves the visible transition to
        // the enter animation.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);

        // The detail screen is built from the intent that was actually started, so whatever the
        // transition put on it reaches startEnterAnimation.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().visible().get();
        final List<String> steps = new ArrayList<>();
        // These overrides record steps instead of animating. The image step records the params
        // tag, which must equal the string given at start.
        ActivityTransition.getInstance().setTransitionAnimator(new SlideAnimation() {
            @Override
            public void playImage(TransitionParams params, ImageView imageView) {
                steps.add("image " + params.getTag());
            }

            @Override
            public void playView(TransitionParams params, View view) {
                steps.add("view");
            }

            @Override
            protected void onSlideEnd(Animator animator) {
                steps.add("end");
            }
        }).startEnterAnimation(detail, detail.cover);
        // One second of main-looper time lets the slide run to its end callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup content = detail.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        // Expected order: the image is played first, then the slide ends, and only after that is
        // the view played.
        assertEquals("[image http://cover/1.jpg, end, view]", steps.toString());
        // The second child of the content frame is the overlay the transition added. After the
        // slide it is hidden, and the cover has translation 0 and scale 1 again.
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        assertEquals(0f, detail.cover.getTranslationX(), 0f);
        assertEquals(1f, detail.cover.getScaleX(), 0f);

        // Clears what the ActivityTransition singleton holds for this activity, since the
        // singleton outlives the test.
        ActivityTransition.onActivityDestroy(detail);
    }
}
