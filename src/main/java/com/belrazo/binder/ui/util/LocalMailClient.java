/*
 * Starts a mailto: compose screen with an optional recipient, subject and body, and logs instead
 * of failing when no app handles it.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/**
 * Opens the device's mail app with a new message.
 */
public class LocalMailClient {
    private static final String TAG = "LocalMailClient";

    public static void sendMailTo(Context context, String to, String subject, String body) {
        // A null recipient gives a bare mailto:, which leaves the recipient to the user.
        // ACTION_SENDTO with a mailto Uri limits the handlers to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendMailTo(), no mail app: {}", e.getMessage());
        }
    }
}
