/*
 * Reports the result of reactivating a social connection to the view as a resend result for the
 * presenter's binder. On failure it also shows an error whose retry repeats the reactivation with
 * the same anchor view.
 */
package com.belrazo.mepsdk.chat;

import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;

class ReactivateSocialCallback implements Interactor.Callback<Void> {

    final ConversationSettingsPresenter presenter;
    final View view;

    ReactivateSocialCallback(ConversationSettingsPresenter presenter, View anchor) {
        this.presenter = presenter;
        this.view = anchor;
    }

    @Override
    public void onCompleted(Void vals) {
        if (presenter.view != null) {
            presenter.view.updateResendResult(presenter.binder, true);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (presenter.view != null) {
            presenter.view.updateResendResult(presenter.binder, false);
            presenter.view.showError(code, new ReactivateSocialRetryListener(this));
        }
    }
}
