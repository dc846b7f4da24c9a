/*
 * Stores app-wide string, int and boolean settings in one private preferences file. Most methods
 * obtain the file through ApplicationDelegate.getPrefs, while the Context overloads open it from
 * the given Context. Every write and delete uses commit(), which writes to disk before returning
 * and so blocks the calling thread.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * All values share the private "belrazo_cfg" preferences file. Reading a key with a different type
 * than it was written with throws ClassCastException.
 */
public class GlobalSettings {
    /**
     * This is a key name only; a later read must use the overload matching the type that was
     * written under it.
     */
    public final static String K_FILE_VIEW_MODE   = "file_view_mode";
    private GlobalSettings() {

    }

    /**
     * Does nothing when getPrefs returns null, and removing a key that is absent has no effect.
     */
    public static void delete(String key) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Returns null rather than defaultValue if getPrefs returns null; otherwise a missing key
     * yields defaultValue.
     */
    public static String read(String key, String defaultValue) {
        String value = null;
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            value = prefs.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * The success flag returned by commit() is not checked, so a failed write goes unreported to
     * the caller.
     */
    public static void write(String key, String value) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Reads the same file as read(String, String), but opens it from the given Context instead of
     * going through ApplicationDelegate.
     */
    public static String read(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("belrazo_cfg",
                Context.MODE_PRIVATE);
        String value = null;
        if (pref != null) {
            value = pref.getString(key, defaultValue);
        }
        return value;
    }

    public static void write(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns 0 rather than defaultValue when getPrefs returns null.
     */
    public static int read(String key, int defaultValue) {
        int value = 0;
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            value = prefs.getInt(key, defaultValue);
        }
        return value;
    }

    /**
     * Returns false rather than defaultValue when getPrefs returns null.
     */
    public static boolean read(String key, boolean defaultValue) {
        boolean value = false;
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            value = prefs.getBoolean(key, defaultValue);
        }
        return value;
    }

    public static void write(String key, int value) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void write(String key, boolean value) {
        SharedPreferences prefs = ApplicationDelegate.getPrefs("belrazo_cfg",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
}
