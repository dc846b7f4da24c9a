package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;

/**
 * Controller of one todo. It holds no resources, so cleanup has nothing to release.
 */
public class TodoControllerImpl implements TodoController {
    private final Todo todo;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;
    }

    public Todo getTodo() {
        return todo;
    }

    @Override
    public void cleanup() {
    }
}
