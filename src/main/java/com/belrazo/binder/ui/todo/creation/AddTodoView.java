/*
 * Callbacks the add-to-do presenter uses to refresh member and bot lists, redraw after binder or
 * role changes, and close the screen.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface AddTodoView extends MvpView {
    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void updateViews();

    void onClose();

    void updateViewsAfterRoleChange();
}
