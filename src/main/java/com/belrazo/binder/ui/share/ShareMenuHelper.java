/*
 * Static helpers behind the share menu. copyLink puts the link on the clipboard through
 * ClipboardUtil and confirms with a short toast. sharePlainText wraps the text in a SEND intent
 * and opens it through the system chooser.
 */
package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.mepsdk.R;

/**
 * The share menu's text actions: copy a link, or hand plain text to another app. Callers pass no
 * context, so both work on the application context.
 */
public class ShareMenuHelper {

    /**
     * Not instantiable; only the static methods are used.
     */
    private ShareMenuHelper() {
    }

    public static void copyLink(String link) {
        Context context = ApplicationDelegate.getContext();
        ClipboardUtil.copyToClipboard(context, link);
        Toast.makeText(context, R.string.Link_copied, Toast.LENGTH_SHORT).show();
    }

    public static void sharePlainText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user for a target app every time rather than using a default, and
        // its title comes from the Share string.
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, ApplicationDelegate.getString(R.string.Share));
        // Started from the application context, so the chooser needs its own task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationDelegate.getContext().startActivity(chooser);
    }
}
