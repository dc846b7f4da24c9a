/*
 * Contract the add-to-do screen drives: the fragment asks canWrite to gate its Add action, then
 * passes every collected field to addTodo in a single call.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface AddTodoPresenter extends MvpPresenter<AddTodoView, UserBinder> {
    void addTodo(
            String title,
            String description, boolean priorityChecked, long dueDate,
            UserObject assignee, final long remindDate,
            List<String> mentionedId,
            int editableType,
            int completableType);

    boolean canWrite();
}
