/*
 * Retry button for a failed social re-invite: calls resendInvitation again, which picks its branch
 * anew from the binder's social type.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class ResendSocialInvitationRetryListener implements DialogInterface.OnClickListener {

    private final ResendSocialInvitationCallback parent;

    ResendSocialInvitationRetryListener(ResendSocialInvitationCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.presenter.resendInvitation(parent.view);
    }
}
