package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;

/**
 * Changes the todos of a chat.
 */
public interface TodoRepo extends BaseController {

    void completeTodo(Todo todo, boolean isCompleted, ApiCallback<Void> callback);

    void deleteTodo(Todo todo, ApiCallback<Void> callback);

    void flagTodo(Todo todo, boolean isFlagged, ApiCallback<Void> callback);
}
