package com.dalvavex.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Util class for modifying the color
 */
public class ColorUtils {

    /**
     * Creates a new {@link Color} with the alpha applied to the original
     * color.
     *
     * @param color the original color to add the alpha to
     * @param alpha should be a value between 0.0 and 1.0f
     * @return Updated {@link Color}
     */
    public static int withAlpha(int color, float alpha) {

        // A fully transparent colour has at most 6 hex digits and so yields channels {0, 0, 0}. It
        // then comes back as black with the new alpha.
        int[] rgb = rgbChannels(color);
        String originHexColor = hexFromChannels(rgb);
        if (!TextUtils.isEmpty(originHexColor)) {
            // alpha must be in 0..1, and the scaling truncates, e.g. 0.5 gives 127, "7f". Values
            // outside that range produce hex text that parseColor rejects with an exception.
            String alphaHex = channelHex((int) (alpha * 255));
            originHexColor = alphaHex + originHexColor;
            return Color.parseColor("#" + originHexColor);
        }
        return color;
    }

    /**
     * Blend two colors based on a ratio.
     *
     * @param start the color you want to transition from
     * @param end   the color you want to end up on
     * @param ratio value between 0.0 and 1.0f
     * @return blended Color
     */
    public static int blendColors(int start, int end, float ratio) {
        // A ratio of 1 or more returns end, and a ratio below 0.01, including negative ones,
        // returns start.
        if (ratio >= 1f) return end;
        if (ratio < 0.01f) return start;

        try {
            int[] initialColor = argbChannels(start);
            int[] targetColor = argbChannels(end);

            // Each channel is interpolated linearly and truncated. For example, 0xFF000000 to
            // 0xFFFFFFFF at 0.5 gives #ff7f7f7f.
            int r = (int) (initialColor[1] + (targetColor[1] - initialColor[1]) * ratio);
            int g = (int) (initialColor[2] + (targetColor[2] - initialColor[2]) * ratio);
            int b = (int) (initialColor[3] + (targetColor[3] - initialColor[3]) * ratio);
            int a = (int) (initialColor[0] + (targetColor[0] - initialColor[0]) * ratio);

            return Color.parseColor("#" + channelHex(a) + channelHex(r) + channelHex(g) + channelHex(b));
        } catch (Exception ex) {
            // Any failure while building or parsing the colour text returns start.
            return start;
        }
    }


    private static String hexFromChannels(int[] channels) {
        String result = "";
        for (int i = 0; i < channels.length; i++) {
            int hex = channels[i];
            String tmp = channelHex(hex);

            result += tmp;
        }
        return result;
    }

    private static String channelHex(int channel) {
        // Pads to two hex digits, e.g. 5 gives "05" and 171 gives "ab". Values above 255 give
        // longer text.
        String result = channel == 0 ? "00" : Integer.toHexString(channel);
        if (result.length() == 1) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Get the rgb channels, this method will ignore the alpha.
     * @param color the color contains alpha.
     * @return rgb channels
     */

    private static int[] rgbChannels(int color) {
        String original = Integer.toHexString(color);
        if (original.length() == 7) {
            original = "0" + original;
        }
        // toHexString drops leading zeros, so more than 6 digits means the alpha byte is non-zero.
        if (original.length() > 6) {
            //remove alpha
            int red = Integer.parseInt(original.substring(2, 4), 16);
            int green = Integer.parseInt(original.substring(4, 6), 16);
            int blue = Integer.parseInt(original.substring(6, original.length()), 16);
            return new int[] {red, green, blue};
        }
        return new int[]{0, 0, 0};
    }

    /**
     * Get the Argb channels, including the alpha.
     * @param color the color contains alpha.
     * @return Argb channels.
     */
    private static int[] argbChannels(int color) {
        String original = Integer.toHexString(color);
        if (original.length() == 7) {
            original = "0" + original;
        }
        // This uses the same length test as rgbChannels. A colour with alpha 0 yields {0, 0, 0,
        // 0}.
        if (original.length() > 6) {
            int alpha = Integer.parseInt(original.substring(0, 2), 16);
            int red = Integer.parseInt(original.substring(2, 4), 16);
            int green = Integer.parseInt(original.substring(4, 6), 16);
            int blue = Integer.parseInt(original.substring(6, original.length()), 16);
            return new int[] {alpha, red, green, blue};
        }
        return new int[]{0, 0, 0, 0};
    }
}
