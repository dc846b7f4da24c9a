/*
 * Builds a mail share intent with the given subject and body, attaches the app data folder's .log
 * files zipped into logs.zip in the temp folder, and shows a chooser. The zip is attached only
 * when at least one log exists and zipping succeeds. Otherwise the message is still offered,
 * without an attachment.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Sends the app's log files by mail: the ".log" files of the app data folder, zipped into one
 * attachment.
 */
public class L {
    private static final String TAG = "L";

    public static void sendLogs(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // listFiles returns null when the folder is missing or unreadable, which the check below
        // handles.
        File[] logs = new File(ApplicationDelegate.getInstance().getAppDataFolder()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        });
        if (logs != null && logs.length > 0) {
            // Every call reuses the same archive path in the temp folder.
            File zip = new File(ApplicationDelegate.getTempFolder(), "logs.zip");
            try {
                ZipFileUtil.compressFiles(logs, zip);
                Uri uri = FileUriParser.fileToUri(activity, zip);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this flag, the receiving app could not read the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                Log.e(TAG, "sendLogs(), zip error={}", e.getMessage());
            }
        }
        try {
            // The chooser offers the apps that handle message/rfc822. When there are none, the
            // exception is only logged.
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendLogs(), no mail app: {}", e.getMessage());
        }
    }
}
