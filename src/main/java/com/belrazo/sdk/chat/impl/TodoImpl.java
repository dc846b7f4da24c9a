/*
 * Gives SDK code the wrapped entity and resolves the owning chat from the entity's binder id
 * through UserBinderUtils.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;

/**
 * Wraps a todo or a flow step (AbsTodo). getChat() looks up the user binder on every call.
 */
public class TodoImpl implements Todo {
    private final AbsTodo absTodo;

    public TodoImpl(AbsTodo absTodo) {
        this.absTodo = absTodo;
    }

    public AbsTodo getAbsTodo() {
        return absTodo;
    }

    @Override
    public Chat getChat() {
        // Returns null when no user binder matches the todo's binder id.
        UserBinder userBinder = UserBinderUtils.getUserBinder(absTodo.getBinderId());
        // Returns a bare ChatImpl, not the MEPChatImpl that ChatRepoImpl hands out, and a new one
        // on each call.
        return userBinder == null ? null : new ChatImpl(userBinder);
    }
}
