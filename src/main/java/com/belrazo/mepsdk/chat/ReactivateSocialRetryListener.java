/*
 * Retry button for a failed reactivation: calls reactiveSocialConnection again with the anchor
 * saved in the callback.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class ReactivateSocialRetryListener implements DialogInterface.OnClickListener {

    private final ReactivateSocialCallback parent;

    ReactivateSocialRetryListener(ReactivateSocialCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.presenter.reactiveSocialConnection(parent.view);
    }
}
