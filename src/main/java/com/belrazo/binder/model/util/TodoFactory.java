package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;

/**
 * Builds the to-do entity that matches a "todo_type" value.
 */
public class TodoFactory {

    private TodoFactory() {
    }

    /**
     * "old_todo" is a plain to-do; every other type, null included, is a flow-based to-do.
     */
    public static AbsTodo newTodo(String type) {
        // The match is exact and case-sensitive, so "OLD_TODO" also yields a BinderFlow.
        if ("old_todo".equals(type)) {
            return new BinderTodo();
        }
        return new BinderFlow();
    }
}
