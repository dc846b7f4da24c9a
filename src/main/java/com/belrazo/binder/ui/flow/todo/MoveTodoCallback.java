package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.util.Log;

class MoveTodoCallback implements Interactor.Callback<Void> {

    final CopyTodoCallback copyCallback;

    MoveTodoCallback(CopyTodoCallback copyCallback) {
        this.copyCallback = copyCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailsPresenterImpl.TAG, "onCompleted called with: response = {}", response);

        //post action log for move todo
        PostActivityUtil.postMoveTodoActivityLog(copyCallback.presenter.mBinderObject.getUserBinder(), copyCallback.targetBinder, copyCallback.presenter.mBaseObject);

        copyCallback.presenter.hideProgress();
        if (copyCallback.presenter.mView != null) {
            copyCallback.presenter.mView.closeView();
            copyCallback.presenter.mView.showMoveSuccessMessage();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailsPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        copyCallback.presenter.hideProgress();
        copyCallback.presenter.showError(message);
    }
}
