/*
 * Carries the arguments of one clipboard check, so the delayed message queued by the scheme helper
 * can post the actual clipboard read to the helper's handler when it runs.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;

class ClipboardCheckTask implements Runnable {

    final MEPSchemeHelper helper;
    final Context context;
    final boolean immediate;
    final MEPSchemeHelper.OnActionListener listener;

    ClipboardCheckTask(MEPSchemeHelper helper, Context context, boolean immediate, MEPSchemeHelper.OnActionListener listener) {
        this.helper = helper;
        this.context = context;
        this.immediate = immediate;
        this.listener = listener;
    }

    @Override
    public void run() {
        helper.handler.post(new ClipboardReadTask(this));
    }
}
