package com.dalvavex.video.device;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture by scaling it down by the radius and back up with filtering.
 */
public class BlurUtil {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || radius <= 1) {
            return source;
        }
        int width = Math.max(1, source.getWidth() / radius);
        int height = Math.max(1, source.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
