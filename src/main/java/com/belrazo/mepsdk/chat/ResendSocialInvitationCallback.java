/*
 * Completes the social re-invite branch of resendInvitation by reporting success or failure to the
 * view. On error it shows a dialog whose retry runs resendInvitation again with the same anchor.
 */
package com.belrazo.mepsdk.chat;

import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;

class ResendSocialInvitationCallback implements Interactor.Callback<Void> {
    final ConversationSettingsPresenter presenter;
    final View view;

    ResendSocialInvitationCallback(ConversationSettingsPresenter presenter, View anchor) {
        this.presenter = presenter;
        this.view = anchor;
    }

    @Override
    public void onCompleted(Void result) {
        if (presenter.view != null) {
            presenter.view.updateResendResult(presenter.binder, true);
        }

    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (presenter.view != null) {
            presenter.view.updateResendResult(presenter.binder, false);
            presenter.view.showError(errCode, new ResendSocialInvitationRetryListener(this));
        }
    }
}
