/*
 * Final step of the local board sync. On a successful binder query it posts a SwitchBinderEvent on
 * the default EventBus carrying the original trigger, the presenter's current binder id and the
 * queried UserBinder. On failure it shows the call-failed alert if the presenter still has a view,
 * reaching the presenter through the SyncLocalBoardCallback that created it.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

class QueryBinderCallback implements Interactor.Callback<UserBinder> {
    final SyncLocalBoardCallback syncCallback;

    QueryBinderCallback(SyncLocalBoardCallback syncLocalBoardCallback) {
        this.syncCallback = syncLocalBoardCallback;
    }

    @Override
    public void onCompleted(UserBinder userBinder) {
        Log.i("ChatContract.Presenter", "queryBinder: success");
        SwitchBinderEvent event = new SwitchBinderEvent(syncCallback.trigger, syncCallback.presenter.binderObject.getObjectId(), userBinder);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onError(int errorCode, String msg) {
        Log.e("ChatContract.Presenter", "queryBinder: errorCode={}, message={}", errorCode, msg);
        if (syncCallback.presenter.view != null) {
            syncCallback.presenter.view.showCallFailedAlert();
        }
    }
}
