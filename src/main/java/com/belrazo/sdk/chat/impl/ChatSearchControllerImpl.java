/*
 * Only adds the chat it searches in, set once at construction; storing and calling listeners is
 * all inherited.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Chat;

/**
 * Search listeners for one chat; the listeners are kept by BaseSearchControllerImpl.
 */
public class ChatSearchControllerImpl extends BaseSearchControllerImpl {
    private final Chat chat;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }
}
