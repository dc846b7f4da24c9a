/*
 * Completes the relation-channel branch of resendInvitation by telling the view whether the resend
 * worked. On failure it shows an error whose retry repeats resendInvitation with the original
 * anchor.
 */
package com.belrazo.mepsdk.chat;

import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;

class ResendInvitationCallback implements Interactor.Callback<String> {
    final ConversationSettingsPresenter presenter;
    final View view;

    ResendInvitationCallback(ConversationSettingsPresenter presenter, View anchor) {
        this.presenter = presenter;
        this.view = anchor;
    }

    @Override
    public void onCompleted(String result) {
        if (presenter.view != null) {
            presenter.view.updateResendResult(presenter.binder, true);
        }

    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (presenter.view != null) {
            presenter.view.updateResendResult(presenter.binder, false);
            presenter.view.showError(errCode, new ResendInvitationRetryListener(this));
        }
    }
}
