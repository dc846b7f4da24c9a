/*
 * Adapts a BinderMember into a ChatMember by extending UserImpl and adding three values computed
 * once in the constructor: the member's access role, whether they have joined, and the object id
 * returned as the chat id.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

public class ChatMemberImpl extends UserImpl implements ChatMember {
    private static final String TAG = "ChatMember";

    private final Chat.MemberAccessType accessType;
    private final Chat.MemberStatus memberStatus;
    private final String chatId;

    public ChatMemberImpl(BinderMember member) {
        super(member);
        accessType = resolveAccessType(member);
        memberStatus = resolveMemberStatus(member);
        chatId = member.getObjectId();
        Log.d(TAG, "ChatMemberImpl: chat id={}", chatId);
    }

    /**
     * Roles are checked in the order owner, editor, viewer, so a member flagged as both owner and
     * editor is OWNER; a member with none of the three gets NONE.
     */
    private Chat.MemberAccessType resolveAccessType(BinderMember member) {
        Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;
        if (member.isOwner()) {
            accessType = Chat.MemberAccessType.OWNER;
        } else if (member.isEditor()) {
            accessType = Chat.MemberAccessType.EDITOR;
        } else if (member.isViewer()) {
            accessType = Chat.MemberAccessType.VIEWER;
        }

        return accessType;
    }

    private Chat.MemberStatus resolveMemberStatus(BinderMember member) {
        Chat.MemberStatus memberStatus = Chat.MemberStatus.INVITED;
        // Only status 0 means MEMBER; any other status is reported as INVITED.
        if (member.getStatus() == 0) {
            memberStatus = Chat.MemberStatus.MEMBER;
        }
        return memberStatus;
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        return accessType;
    }

    @Override
    public String getChatId() {
        return chatId;
    }

    @Override
    public Chat.MemberStatus getMemberStatus() {
        return memberStatus;
    }
}
