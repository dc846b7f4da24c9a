/*
 * Pure integer colour arithmetic: lighter and darker scale the red, green and blue channels toward
 * white or black while copying alpha unchanged, and parseColor turns a colour string into an int
 * with a fallback.
 */
package com.belrazo.util;

import android.graphics.Color;

/**
 * Colour helpers for the branding colours.
 */
public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Mixes the colour with white: factor 0 keeps it, 1 gives white. Alpha is kept.
     */
    public static int lighter(int color, float factor) {
        // Each channel is brought to 0..1, mixed as c*(1-f)+f, then scaled back. For example,
        // channel 100 with factor 0.5 gives (100*0.5/255+0.5)*255 = 177.5, which truncates to 177.
        int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
        int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Mixes the colour with black: factor 0 keeps it, 1 gives black. Alpha is kept.
     */
    public static int darker(int color, float factor) {
        // Scales each channel toward zero. For example, 200 with factor 0.25 gives 150. The max
        // clamps negative results to 0 when the factor is above 1.
        int red = Math.max((int) (Color.red(color) * (1 - factor)), 0);
        int green = Math.max((int) (Color.green(color) * (1 - factor)), 0);
        int blue = Math.max((int) (Color.blue(color) * (1 - factor)), 0);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Color.parseColor, or defaultColor for null or a string it cannot parse.
     */
    public static int parseColor(String colorString, int defaultColor) {
        // An empty string also takes the default and is never passed to Color.parseColor.
        if (colorString == null || colorString.isEmpty()) {
            return defaultColor;
        }
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
