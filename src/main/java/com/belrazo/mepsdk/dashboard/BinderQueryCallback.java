/*
 * Last step of the relation-based audio-call path: it receives the binder fetched by id and passes
 * it, with the relation saved by its parent callback, to the presenter's doStartAudioCall. On
 * failure it logs the code and, with a view attached, shows the call-failed alert and hides
 * progress.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class BinderQueryCallback implements Interactor.Callback<UserBinder> {
    final RelationConfirmCallback parent;

    BinderQueryCallback(RelationConfirmCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(UserBinder binder) {
        Log.d(DashboardPresenter.TAG, "queryBinder() onCompleted, userBinder={}", binder);
        parent.presenter.doStartAudioCall(binder, parent.relation);
    }

    @Override
    public void onError(int i, String s) {
        Log.w(DashboardPresenter.TAG, "queryBinder() onError, errorCode={}, message={}", i, s);
        if (parent.presenter.view != null) {
            parent.presenter.view.showCallFailedAlert();
            parent.presenter.view.hideProgress();
        }
    }
}
