package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoAssigneeListView extends MvpView {

    /**
     * Members sorted by name; a team is followed by its own members.
     */
    void showUsers(List<UserObject> users);
}
