/*
 * Null-tolerant string helpers. They check emptiness, equality, email addresses and web addresses,
 * map null to empty, and cut out an email prefix or a file name. The email and web checks use the
 * platform's address patterns.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Small string checks used across the screens. All of them accept null.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static String avoidNull(String s) {
        // Returns the empty string for null, so callers can concatenate or measure the result
        // without a null check.
        return s == null ? "" : s;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The part before '@' ("jane" for "jane@example.com"); the whole text when it has none.
     */
    public static String getEmailPrefix(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        // Cuts at the first '@': for "a@b@c" the prefix is "a".
        return at >= 0 ? email.substring(0, at) : email;
    }

    /**
     * The last segment of a path ("b.png" for "/a/b.png").
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Cuts after the last '/'; a path ending in '/' gives the empty string.
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * A web address with an explicit http or https scheme.
     */
    public static boolean isWeblink(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(java.util.Locale.ROOT);
        // The scheme test ignores case because it runs on a lowercased copy, but the pattern check
        // runs on the original text.
        return (lower.startsWith("http://") || lower.startsWith("https://")) && isGenericWeblink(url);
    }

    /**
     * Any text that reads as a web address, with or without a scheme.
     */
    public static boolean isGenericWeblink(String url) {
        return !isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
