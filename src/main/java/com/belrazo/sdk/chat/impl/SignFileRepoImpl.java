/*
 * Keeps the chat it was made for, fixed at construction; cleanup is empty, so it has no effect
 * however often it is called.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.SignFileRepo;

/**
 * The files to sign of one chat. It holds no resources, so cleanup has nothing to release.
 */
public class SignFileRepoImpl implements SignFileRepo {
    private final Chat chat;

    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public void cleanup() {
    }
}
