/*
 * Assembles a subject stamped with the current time in the device's default time zone, and a body
 * of newline-separated product name, version, build number, device model and OS release lines,
 * then passes both with the activity to L.sendLogs.
 */
package com.belrazo.mepsdk.helper;

import android.app.Activity;
import android.os.Build;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.L;
import com.belrazo.mepsdk.R;

import java.text.SimpleDateFormat;

public class MXDebugLogHelper {

    public static void sendLogs(Activity activity) {
        String subject = "Belrazo Production Logs At: " + new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS").format(Long.valueOf(System.currentTimeMillis()));
        String sb = String.format("Product Name: [%s]\n", ApplicationDelegate.getString(R.string.belrazo_app_name)) +
                String.format("Product Version: [%s]\n", "7.16.10") +
                String.format("Product Build Number: [%s]\n", Integer.valueOf(221117)) +
                String.format("Device: [%s]\n", Build.MODEL) +
                String.format("OS Version: [%s]\n", Build.VERSION.RELEASE);
        L.sendLogs(activity, subject, sb);
    }
}
