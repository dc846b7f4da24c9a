package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;

/**
 * It is used to handle all {@link com.belrazo.binder.model.entity.MyTodosGroup MyTodosGroup} attributes and events.
 */
public interface MyTodosController extends BaseController {

    /**
     * Set Open Todo Action Listener is used for Set Action Listener for Opening todos.
     *
     * if setOpenTodoActionListener() is not set, MEPSDK take care about the default implementation,
     * if setOpenTodoActionListener() is set, then it's implementation should take care about
     *
     *
     * @param openTodoActionListener the action listener for opening todos
     */
    void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener);

}
