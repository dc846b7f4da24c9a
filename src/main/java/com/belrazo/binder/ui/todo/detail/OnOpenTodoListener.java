package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.AbsTodo;

public interface OnOpenTodoListener {
    void openTodo(AbsTodo todo, boolean isNavigateBack);
}
