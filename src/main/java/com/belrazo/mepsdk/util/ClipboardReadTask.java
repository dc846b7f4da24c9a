/*
 * Reads the clipboard text on the helper's handler, turns it into a Uri and passes it to the
 * scheme helper. The clipboard is cleared only when the helper reports that it acted on the link,
 * so unrelated clipboard text is left alone.
 */
package com.belrazo.mepsdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.util.Log;

class ClipboardReadTask implements Runnable {
    final ClipboardCheckTask checkTask;

    ClipboardReadTask(ClipboardCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public void run() {
        String ct = MXClipboardManager.getClipText(checkTask.context);
        Log.v(MEPSchemeHelper.TAG, "clipboard text={}", ct);

        // Null or empty clipboard text ends the check with nothing done.
        if (!TextUtils.isEmpty(ct)) {
            Uri uri = Uri.parse(ct);
            // decode the clipboard link before parsing it again
            String sites = Uri.decode(uri.toString());
            uri = Uri.parse(sites);
            Log.d(MEPSchemeHelper.TAG, "Uri from clipboard: {}", uri);
            boolean ret = checkTask.helper.processUri(checkTask.context, uri, checkTask.immediate, checkTask.listener);
            if (ret) {
                MXClipboardManager.clearClipboard(checkTask.context);
            }
        }
    }
}
