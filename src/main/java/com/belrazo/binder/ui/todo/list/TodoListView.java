package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoListView extends MvpView {

    void showTodoList(List<AbsTodo> todoList);

    void onTodoListCreated(List<AbsTodo> todoList);

    void onTodoListUpdated(List<AbsTodo> todoList);

    void onTodoListDeleted(List<AbsTodo> todoList);

    void openTodoDetail(AbsTodo todo);

    void updateViewsAfterRoleChange(boolean canWrite);
}
