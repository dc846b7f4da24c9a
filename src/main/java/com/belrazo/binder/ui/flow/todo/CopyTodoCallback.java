package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.util.Log;

class CopyTodoCallback implements Interactor.Callback<Void> {

    /**
     * Kept so MoveTodoCallback can log the move against the same destination binder.
     */
    final UserBinder targetBinder;
    final TodoDetailsPresenterImpl presenter;

    CopyTodoCallback(TodoDetailsPresenterImpl presenter, UserBinder targetBinder) {
        this.presenter = presenter;
        this.targetBinder = targetBinder;
    }

    @Override
    public void onCompleted(Void result) {
        Log.i(TodoDetailsPresenterImpl.TAG, "copyTodo: success");

        // isMove is read when the copy finishes, so it holds whatever copyOrMoveTo last stored.
        if (presenter.isMove) {
            presenter.interactor.deleteTodo(new MoveTodoCallback(this));
        } else {
            //post action log for copy todo
            PostActivityUtil.postCopyTodoActivityLog(presenter.mBinderObject.getUserBinder(), targetBinder, presenter.mBaseObject);

            presenter.hideProgress();
            if (presenter.mView != null) {
                presenter.mView.showCopySuccessMessage();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailsPresenterImpl.TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
        presenter.hideProgress();
        presenter.showError(message);
    }
}
