/*
 * Holds the open-to-do listener and registers this object with the ActionListenerManager singleton
 * under the key "MyTodosController"; cleanup clears the listener and removes that entry.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

public class MyTodosControllerImpl implements MyTodosController {
    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    @Override
    public void cleanup() {
        setOpenTodoActionListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MyTodosController");
    }

    /**
     * Not an interface override; it returns null after cleanup.
     */
    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodoActionListener = listener;
    }
}
