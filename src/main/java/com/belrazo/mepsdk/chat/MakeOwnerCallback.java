/*
 * Ends the progress that makeOwner started. On failure it shows an error dialog whose retry
 * button, through MakeOwnerRetryListener, calls makeOwner again for the same member.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;

class MakeOwnerCallback implements Interactor.Callback<Void> {
    final ConversationSettingsPresenter presenter;
    final BinderMember member;

    MakeOwnerCallback(ConversationSettingsPresenter presenter, BinderMember member) {
        this.presenter = presenter;
        this.member = member;
    }

    @Override
    public void onCompleted(Void result) {
        presenter.view.hideProgress();
    }

    @Override
    public void onError(int errCode, String errMsg) {
        presenter.view.hideProgress();
        presenter.view.showError(errCode, new MakeOwnerRetryListener(this));
    }
}
