/*
 * Extends User with chat-specific data: access type, member status and the ID of the chat it
 * belongs to.
 */
package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

/**
 * A user as a member of a chat: the access the user has and whether the user has joined.
 */
public interface ChatMember extends User {

    Chat.MemberAccessType getAccessType();

    String getChatId();

    Chat.MemberStatus getMemberStatus();
}
