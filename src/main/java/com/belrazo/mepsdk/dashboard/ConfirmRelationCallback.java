/*
 * Handles the result of creating a conversation for a relation before an audio call. On success it
 * fetches the new binder by its id and hands off to QueryBinderCallback, passing itself so the
 * presenter and relation carry forward. On failure it shows the call-failed alert and hides
 * progress.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

//
// Call back when confirm relation by calling audio call
//
class ConfirmRelationCallback implements Interactor.Callback<String> {

    final YourTeamPresenter presenter;
    final UserRelation relation;

    ConfirmRelationCallback(YourTeamPresenter presenter, UserRelation relation) {
        this.presenter = presenter;
        this.relation = relation;
    }

    @Override
    public void onCompleted(String binderId) {
        Log.d(YourTeamPresenter.TAG, "confirmRelation: onCompleted binderId = {}", binderId);
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new QueryBinderCallback(this));
    }

    @Override
    public void onError(int errorCode, String s) {
        Log.w(YourTeamPresenter.TAG, "confirmRelation: errorCode = {}, message = {}", errorCode, s);
        // The view is null after onViewDestroy, so UI feedback is skipped once the screen is gone.
        if (presenter.view != null) {
            presenter.view.showCallFailedAlert();
            presenter.view.hideProgress();
        }
    }
}
