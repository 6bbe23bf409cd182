/*
 * Maps the display rotation to an ActivityInfo orientation constant for one activity, using the
 * current pixel size to tell which way the device naturally stands.
 */
package tv.danmaku.ijk.media.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * Reads the orientation the activity is shown in right now, as ActivityInfo constants.
 */
public class ScreenHelper {

    /**
     * Returns SCREEN_ORIENTATION_PORTRAIT (1), SCREEN_ORIENTATION_LANDSCAPE (0),
     * SCREEN_ORIENTATION_REVERSE_PORTRAIT (9) or SCREEN_ORIENTATION_REVERSE_LANDSCAPE (8). The
     * display rotation is read against the current size, so devices whose natural orientation is
     * landscape map the same way.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The device is natural portrait when an unrotated or upside-down display is taller than
        // wide, or a quarter-turned display is wider than tall. For example, 1280x800 at
        // ROTATION_0 is not natural portrait.
        boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);
        // A square display can't tell the two cases apart, so it is counted as natural portrait.
        if (width == height) {
            naturalPortrait = true;
        }
        // On natural-portrait devices, ROTATION_90 gives landscape and ROTATION_270 reverse
        // landscape, and ROTATION_0 falls to the default, portrait.
        if (naturalPortrait) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            // On natural-landscape devices each rotation maps one quarter turn further along. For
            // example, width 800 and height 1280 at ROTATION_90 leave naturalPortrait false, so
            // the result is SCREEN_ORIENTATION_PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }
}
