package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;

import java.util.List;

/**
 * The todos assigned to the current user, across all chats.
 */
public interface MyTodoRepo extends TodoRepo {

    /**
     * The list is filled by the todo list request; it holds the todos only if that request
     * completed before the call returned.
     */
    List<Todo> getAssignToMeTodos();
}
