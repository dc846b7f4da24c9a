/*
 * Reads the notification id stored for a binder from private shared preferences, keyed by the
 * binder id.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;

/**
 * The id of the system tray notification shown for each binder, kept in shared preferences.
 */
public class NotificationStorage {

    private static final String PREFS_NAME = "mx_notification_storage";

    /**
     * -1 when no notification is stored for the binder.
     */
    public static int getExistingNotificationID(Context context, String binderId) {
        // A null context or binder id also gives -1, without touching the preferences.
        if (context == null || binderId == null) {
            return -1;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(binderId, -1);
    }
}
