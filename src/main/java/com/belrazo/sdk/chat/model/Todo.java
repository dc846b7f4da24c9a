package com.belrazo.sdk.chat.model;

/**
 * A todo of a chat.
 */
public interface Todo {

    /**
     * The chat the todo belongs to, or null when it cannot be found.
     */
    Chat getChat();
}
