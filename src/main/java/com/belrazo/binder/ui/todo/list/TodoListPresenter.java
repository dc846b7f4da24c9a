package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {

    void completeTodo(AbsTodo todo, boolean isCompleted);

    void flagTodo(AbsTodo todo, boolean isFlag);

    /**
     * Moves the first todo before the second one.
     */
    void reorderTodo(AbsTodo moveTodo, AbsTodo nextTodo);

    boolean canWrite();

    void onTodoClicked(AbsTodo todo);

    void onTodoDetailClosed();
}
