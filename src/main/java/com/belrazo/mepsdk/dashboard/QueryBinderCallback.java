/*
 * Second step of the confirm-then-call chain: it receives the binder fetched by id and starts the
 * audio call through the presenter, using the presenter and relation held by the
 * ConfirmRelationCallback that created it. A failed query ends the chain with the call-failed
 * alert.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

//
// Call back when confirm relation by calling audio call
//
class QueryBinderCallback implements Interactor.Callback<UserBinder> {
    final ConfirmRelationCallback confirmCallback;

    QueryBinderCallback(ConfirmRelationCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public void onCompleted(UserBinder binder) {
        Log.d(YourTeamPresenter.TAG, "queryBinder() onCompleted, userBinder={}", binder);
        confirmCallback.presenter.doStartAudioCall(binder, confirmCallback.relation);
    }

    @Override
    public void onError(int errorCode, String s) {
        Log.w(YourTeamPresenter.TAG, "queryBinder() onError, errorCode={}, message={}", errorCode, s);
        // Skipped when the view has already been detached.
        if (confirmCallback.presenter.view != null) {
            confirmCallback.presenter.view.showCallFailedAlert();
            confirmCallback.presenter.view.hideProgress();
        }
    }
}
