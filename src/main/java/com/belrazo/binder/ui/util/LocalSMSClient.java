/*
 * Starts the messaging app's compose screen with a prefilled body, and logs instead of failing
 * when no app handles it.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/**
 * Opens the device's messaging app with a new text message.
 */
public class LocalSMSClient {
    private static final String TAG = "LocalSMSClient";

    public static void send(Context context, String body) {
        // smsto: without a number leaves the recipient to the user. The body travels in the
        // sms_body extra that messaging apps read.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "send(), no messaging app: {}", e.getMessage());
        }
    }
}
