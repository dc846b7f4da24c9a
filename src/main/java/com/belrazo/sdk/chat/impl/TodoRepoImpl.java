package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.TodoRepo;

/**
 * Todo changes for one chat; the work is done by BaseToDoRepo.
 */
public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {
    private final Chat chat;

    public TodoRepoImpl(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }
}
