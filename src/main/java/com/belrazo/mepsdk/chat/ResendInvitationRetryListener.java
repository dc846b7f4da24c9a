/*
 * Retry button for a failed relation resend: calls resendInvitation again with the anchor kept in
 * the callback.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class ResendInvitationRetryListener implements DialogInterface.OnClickListener {

    private final ResendInvitationCallback parent;

    ResendInvitationRetryListener(ResendInvitationCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.presenter.resendInvitation(parent.view);
    }
}
