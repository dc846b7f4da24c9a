/*
 * Two static helpers over the system ClipboardManager: one reads the first clip item as text, the
 * other overwrites the clip.
 */
package com.belrazo.mepsdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and clears the system clipboard's primary clip.
 */
public class MXClipboardManager {

    /**
     * Returns the text of the primary clip's first item, or null when there is none.
     */
    public static String getClipText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing service and an empty clipboard both give null rather than throwing.
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text, so non-text clips still give a
        // string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    /**
     * Replaces the primary clip with an empty one.
     */
    public static void clearClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // A clip still exists afterwards, so getClipText then returns an empty string rather
            // than null.
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
