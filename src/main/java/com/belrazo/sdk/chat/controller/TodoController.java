/*
 * Adds a nested close listener to the basic controller; the controller itself declares no new
 * methods.
 */
package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.common.BaseController;

/**
 * Controls the screen of one todo.
 */
public interface TodoController extends BaseController {

    /**
     * Told when the todo detail screen is closed.
     */
    interface TodoDetailActionListener {
        void onClose();
    }
}
