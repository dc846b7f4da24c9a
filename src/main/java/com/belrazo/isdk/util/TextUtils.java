/*
 * Provides isEmpty without depending on android.text.
 */
package com.belrazo.isdk.util;

/**
 * String checks that need no Android classes.
 */
public class TextUtils {

    private TextUtils() {
    }

    /**
     * True for null and for a string of length 0.
     */
    public static boolean isEmpty(CharSequence str) {
        // A whitespace-only string is not empty: " " returns false.
        return str == null || str.length() == 0;
    }
}
