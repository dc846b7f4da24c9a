/*
 * Decides whether a to-do can be added in a binder, and tells the view to refresh when that may
 * have changed. initialize stores the binder, sets up a list interactor keyed by the binder id,
 * and creates a binder interactor. onViewCreate then initializes and loads that interactor. Its
 * load, member-update and binder-update callbacks each ask the view to refresh.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.util.BinderUtil;

import java.util.List;

public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder> implements TodoCreationPresenter {

    private BinderTodoListInteractor todoListInteractor;
    private BinderInteractor binderInteractor;

    private UserBinder binder;

    @Override
    public boolean canWrite() {
        // All three checks must pass: write permission on the stored binder, the binder loaded by
        // the interactor not being deactivated, and the inbox not being inactivated.
        return BinderUtil.canWrite(binder) && !BinderUtil.isDeactivated(binderInteractor.getBinder()) && !BinderUtil.isInboxInactivated(binder);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        todoListInteractor = createTodoListInteractor();
        BinderObject binderObject = new BinderObject();
        // The list interactor needs only the binder id.
        binderObject.setObjectId(binder.getBinderId());
        todoListInteractor.init(binderObject, null);
        binderInteractor = createBinderInteractor();
    }

    @Override
    public void onViewCreate(TodoCreationView view) {
        super.onViewCreate(view);
        // Each callback skips the refresh when no view is attached.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean success) {
                if (mView != null) {
                    mView.updateViews();
                }
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange();
                }
            }

            @Override
            public void onBinderUpdated() {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange();
                }
            }
        });
        binderInteractor.load(binder, null);
    }

}
