/*
 * Handles the result of removing a member. Success is logged, and when the binder needs approval
 * the owner capabilities are fetched so FetchOwnerCapCallback can show a tip. On error, a dialog
 * with RemoveMemberRetryListener lets the user retry the same removal.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.util.Log;

class RemoveMemberCallback implements Interactor.Callback<Void> {
    final ConversationSettingsPresenter presenter;
    final BinderMember member;

    RemoveMemberCallback(ConversationSettingsPresenter presenter, BinderMember member) {
        this.presenter = presenter;
        this.member = member;
    }

    @Override
    public void onCompleted(Void result) {
        Log.i("ConversationSettings", "removeMember: completed");
        // The capability fetch is skipped when requests do not need approval, so no tip can
        // appear.
        if (BinderUtil.requestNeedApproval(presenter.binderObject)) {
            presenter.binderInteractor.fetchOwnerCap(new FetchOwnerCapCallback(this));
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e("ConversationSettings", "removeMember: errorCode={}, message={}", errCode, errMsg);
        if (presenter.view != null) {
            presenter.view.showError(errCode, new RemoveMemberRetryListener(this));
        }
    }

}
