/*
 * Keeps the SDK's private SharedPreferences in one static instance. initWithContext opens them
 * from the application context, so the static instance holds no activity. A null context is
 * ignored and leaves the preferences unopened.
 */
package com.belrazo.meetsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The meet SDK's own preferences, opened once from the application context by
 * MxSessionManager.initialize.
 */
public class PreferenceSetting {

    private static final String PREFERENCE_NAME = "meetsdk_preference";

    private static final PreferenceSetting instance = new PreferenceSetting();

    private SharedPreferences preferences;

    private PreferenceSetting() {
    }

    public static PreferenceSetting getInstance() {
        return instance;
    }

    public void initWithContext(Context context) {
        if (context != null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }
}
