/*
 * Retry button for a failed removal: calls presenter.removeMember again with the same member.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class RemoveMemberRetryListener implements DialogInterface.OnClickListener {

    private final RemoveMemberCallback parent;

    RemoveMemberRetryListener(RemoveMemberCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.presenter.removeMember(parent.member);
    }
}
