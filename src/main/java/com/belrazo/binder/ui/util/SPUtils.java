/*
 * Stores and reads settings in the private mx_shared_data preferences file, choosing the typed
 * SharedPreferences call from the runtime class of the value being put or of the default being
 * read. A value is therefore read back correctly only when the default passed to get has the same
 * type as the value put under that key.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Key/value settings kept in one shared-preferences file. put stores by the value's type; get
 * reads by the default's type and returns the default when the key is absent.
 */
public class SPUtils {

    private static final String FILE_NAME = "mx_shared_data";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Other types are stored as their toString text. A null value passed to putString
            // removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value even before it reaches the file.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof String) {
            // If the default's type differs from the stored value's type, SharedPreferences throws
            // ClassCastException.
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defaultValue);
        }
        // A null default, or one of an unhandled type, lands here: a present key returns whatever
        // was stored, in its own type, and an absent key returns the default.
        return sp.contains(key) ? sp.getAll().get(key) : defaultValue;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
