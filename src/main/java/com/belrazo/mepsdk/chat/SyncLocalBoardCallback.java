/*
 * Receives the local board sync result started by trySyncLocalBoard, keeping the presenter and the
 * triggering action for later steps. On success it queries the binder named by the response string
 * and passes the result to a QueryBinderCallback; on failure it logs and shows the call-failed
 * alert when a view is attached.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

class SyncLocalBoardCallback implements Interactor.Callback<String> {
    final ChatContract.Presenter presenter;
    final SwitchBinderEvent.Trigger trigger;

    SyncLocalBoardCallback(ChatContract.Presenter presenter, SwitchBinderEvent.Trigger trigger) {
        this.presenter = presenter;
        this.trigger = trigger;
    }

    @Override
    public void onCompleted(String response) {
        Log.i("ChatContract.Presenter", "syncLocalBoard: response={}", response);
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(response, new QueryBinderCallback(this));
    }

    @Override
    public void onError(int errorCode, String msg) {
        Log.e("ChatContract.Presenter", "syncLocalBoard: errorCode={}, message={}", errorCode, msg);
        if (presenter.view != null) {
            presenter.view.showCallFailedAlert();
        }
    }
}
