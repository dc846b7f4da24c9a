package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TodoListPresenterImpl extends MyTodoListPresenterImpl implements TodoListPresenter,
        BinderTodoListInteractor.OnBinderTodoCallback {

    private final static String TAG = "TodoListPresenterImpl";

    /**
     * Set only by initialize; canWrite and onTodoClicked read it.
     */
    private UserBinder binder;
    private BinderTodoListInteractor todoListInteractor;
    private BinderInteractor binderInteractor;

    /**
     * The permission is worked out from the stored binder on each call, so it follows role changes
     * reported by binderInteractor.
     */
    @Override
    public boolean canWrite() {
        return BinderUtil.canWrite(binder);
    }

    @Override
    public void cleanup() {
        // The view is cleared first. Every callback checks mView for null, so anything arriving
        // during or after interactor cleanup leaves the view alone.
        mView = null;
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onTodoClicked(AbsTodo absTodo) {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager
                .getInstance()
                .getObject(binder.getBinderId(), "ChatController");
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(absTodo));
            return;
        }

        ActionEvent actionEvent = new ActionEvent(108);
        actionEvent.setTag(absTodo);
        Bundle extra = new Bundle();
        extra.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(extra);
        EventBus.getDefault().post(actionEvent);

        if (mView != null) {
            mView.openTodoDetail(absTodo);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        // Uses the same arg_start_from_tag value as the event posted in onTodoClicked.
        ActionEvent actionEvent = new ActionEvent(109);
        Bundle extra = new Bundle();
        extra.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(extra);
        EventBus.getDefault().post(actionEvent);
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        Log.i(TAG, "onTodoListCreated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListCreated(todoList);
        }
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        Log.i(TAG, "onTodoListDeleted called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListDeleted(todoList);
        }
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        Log.i(TAG, "onTodoListUpdated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListUpdated(todoList);
        }
    }

    @Override
    public void reorderTodo(AbsTodo moveTodo, AbsTodo nextTodo) {
        Log.i(TAG, "reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);
        // The outcome is only logged; this method changes no view state.
        todoListInteractor.moveTodo(moveTodo, nextTodo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * Package-private factory called by initialize, so a subclass in this package can supply a
     * different interactor.
     */
    BinderTodoListInteractor createBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        todoListInteractor = createBinderTodoListInteractor();
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(TodoListView view) {
        this.mView = view;

        // The interactor identifies the binder by a BinderObject with only its object id set.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());

        // Registers this presenter as the OnBinderTodoCallback, so changes after the first list
        // reach the onTodoList methods.
        todoListInteractor.init(binderObject, this);
        // Both the success path and the error path hide the progress again.
        showProgress();
        todoListInteractor.subscribe(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                showError(errorMessage);
            }
        });

        // EmptyOnBinderCallback lets only the two events below be handled.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isOneOnOne) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange(canWrite());
                }
                //subscribe binder members to observe binder members permission update.
                if (binderInteractor != null) {
                    // The null check covers a cleanup that ran before the binder finished loading.
                    binderInteractor.subscribeMembers(null);
                }
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange(canWrite());
                }
            }
        });
        // A successful load leads to onBinderLoadSuccess above, which in turn subscribes to member
        // updates.
        binderInteractor.load(binder, null);
    }
}
