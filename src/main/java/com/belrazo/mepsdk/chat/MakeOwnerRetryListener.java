/*
 * Retry button for a failed owner change: re-runs presenter.makeOwner with the member kept in the
 * callback.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class MakeOwnerRetryListener implements DialogInterface.OnClickListener {

    private final MakeOwnerCallback parent;

    MakeOwnerRetryListener(MakeOwnerCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.presenter.makeOwner(parent.member);
    }
}
