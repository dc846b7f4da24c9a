package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.OnOpenTodoListener;

public interface ConversationModelDelegate extends OnOpenTodoListener {

    void addTeamMembers(BinderObject binderObject);
    void openTargetBinderAfterCopied(UserBinder binder);
}
