package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder> implements TodoListPresenter {
    private static final String TAG = MyTodoListPresenterImpl.class.getSimpleName();

    /**
     * This is null before initialize and after cleanup, which processEvent checks before doing
     * anything.
     */
    MyTodoListInteractor interactor;

    @Override
    public void initialize(UserBinder binder) {
        interactor = createTodoListInteractor();
        // This registration is paired with the unregister in cleanup; EventBus rejects a second
        // registration of the same subscriber, so initialize must not run twice without cleanup.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);
        // The interactor must be initialised before the first load, which calls retrieveTodoList
        // on it.
        interactor.init();
        reloadTodoList();
    }


    @Override
    public void cleanup() {
        super.cleanup();
        EventBus.getDefault().unregister(this);
        // Once this is cleared, any event that still arrives is ignored by processEvent.
        interactor = null;
    }

    @Override
    public void completeTodo(AbsTodo absTodo, boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", absTodo, isCompleted);
        String tag = TAG;
        if(mView != null) {
            mView.showProgress();
        }
        // BinderTodo goes through a profile interactor and BinderFlow through a flow interactor.
        // Any other type makes no request, so progress is hidden right away.
        if (absTodo instanceof BinderTodo) {
            TodoProfileInteractor interactor = createProfileInteractor();
            interactor.init((BinderTodo) absTodo, null);
            // The callback only ends progress; the list is not reloaded after the change.
            interactor.markCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, tag));
        } else if (absTodo instanceof BinderFlow) {
            BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
            interactor.init((BinderFlow) absTodo, null, null, null, null);
            interactor.setCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, tag));
        } else {
            if(mView != null) {
                mView.hideProgress();
            }
        }
    }

    @Override
    public void reorderTodo(AbsTodo from, AbsTodo to) {

    }

    @Override
    public void flagTodo(AbsTodo absTodo, boolean isFlag) {
        Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", absTodo, isFlag);
        String tag = TAG;
        if(mView != null) {
            mView.showProgress();
        }
        if (absTodo instanceof BinderTodo) {
            TodoProfileInteractor interactor = createProfileInteractor();
            interactor.init((BinderTodo) absTodo, null);
            interactor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, tag));
        } else if (absTodo instanceof BinderFlow) {
            BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
            interactor.init((BinderFlow) absTodo, null, null, null, null);
            interactor.setFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, tag));
        } else {
            if(mView != null) {
                mView.hideProgress();
            }
        }
    }

    @Override
    public boolean canWrite() {
        // This list always reports that it cannot be written to.
        return false;
    }

    @Override
    public void onTodoClicked(AbsTodo todo) {
        // Looks up the controller registered under "MyTodosController" with a null first argument.
        MyTodosControllerImpl controller = (MyTodosControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "MyTodosController");
        // When a listener is registered, it alone handles opening: no event is posted and the
        // detail view is not opened.
        if (controller != null && controller.getOpenTodoActionListener() != null) {
            controller.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }

        // Posts action event 108 carrying the to-do as its tag and arg_start_from_tag set to 1,
        // then opens the detail view.
        ActionEvent actionEvent = new ActionEvent(108);
        actionEvent.setTag(todo);
        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 1);
        actionEvent.setArguments(args);
        EventBus.getDefault().post(actionEvent);
        if(mView != null) {
            mView.openTodoDetail(todo);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        // Posts event 109 with the same start argument as onTodoClicked.
        ActionEvent actionEvent = new ActionEvent(109);
        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 1);
        actionEvent.setArguments(args);
        EventBus.getDefault().post(actionEvent);
        // reload UI list
        reloadTodoList();
    }

    @Subscribe
    public void processEvent(ActionEvent evt) {
        // Events that arrive before initialize or after cleanup are dropped.
        if (interactor == null || evt == null) {
            return;
        }
        switch (evt.getId()) {
            case 171: {
                // Event 171 is ignored when the interactor is also a BinderTodoListInteractor.
                // Otherwise the list reloads, and the event's item and binder ids mark the to-do
                // to drop.
                if (interactor instanceof BinderTodoListInteractor) {
                    return;
                }
                Bundle args = evt.getArguments();
                String todoId = args.getString("ItemId");
                String binderId = args.getString("BinderId");
                loadTodoList(todoId, binderId);
                break;
            }
        }
    }

    private void reloadTodoList() {
        // A reload with no deletion filter.
        loadTodoList(null, null);
    }

    MyTodoListInteractor createTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    private void loadTodoList(final String deletedTodoId, final String deletedTodoBinderId) {
        showProgress();
        interactor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Filtering removes items from the response list in place through the iterator.
                for (Iterator<AbsTodo> iter = response.iterator(); iter.hasNext(); ) {
                    AbsTodo todo = iter.next();

                    // The deletion filter applies only when both ids are non-empty, and a to-do
                    // must match both. For example, ("t1","b1") removes t1 in binder b1 but keeps
                    // t1 in binder b2.
                    if (!TextUtils.isEmpty(deletedTodoId) && !TextUtils.isEmpty(deletedTodoBinderId)) {
                        // remove todos on this page being deleted
                        if (TextUtils.equals(todo.getId(), deletedTodoId)
                                && TextUtils.equals(todo.getBinderId(), deletedTodoBinderId)) {
                            iter.remove();
                            continue;
                        }
                    }

                    // Every remaining to-do whose type is not "old_todo" is removed as well.
                    if (!todo.getType().equals("old_todo")) {
                        iter.remove();
                    }

                }
                // This ends the progress started at the top of loadTodoList, before the filtered
                // list is shown.
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // On error the progress ends and the message is shown, and the list already on
                // screen is left unchanged.
                hideProgress();
                showError(message);
            }

        });
    }
}
