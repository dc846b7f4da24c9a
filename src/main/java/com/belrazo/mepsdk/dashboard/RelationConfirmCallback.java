package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

/**
 * Runs after createBelrazoChannel finishes. objectId is the new binder's id, which is queried to
 * get the full binder before the call starts. Errors show the call-failed alert and hide progress.
 */
class RelationConfirmCallback implements Interactor.Callback<String> {
    final DashboardPresenter presenter;
    final UserRelation relation;

    RelationConfirmCallback(DashboardPresenter presenter, UserRelation relation) {
        this.presenter = presenter;
        this.relation = relation;
    }

    @Override
    public void onCompleted(String objectId) {
        Log.d(DashboardPresenter.TAG, "confirmRelation: onCompleted binderId = {}", objectId);
        UserBindersInteractor binderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        binderInteractor.queryBinder(objectId, new BinderQueryCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.w(DashboardPresenter.TAG, "confirmRelation: errorCode = {}, message = {}", errorCode, errorMsg);
        if (presenter.view != null) {
            presenter.view.showCallFailedAlert();
            presenter.view.hideProgress();
        }
    }
}
