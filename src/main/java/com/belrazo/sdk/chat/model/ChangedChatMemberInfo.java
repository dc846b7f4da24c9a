/*
 * Pairs a member with what happened to it; both fields are final and set only by the constructor,
 * with no null checks, so either may be null if passed so.
 */
package com.belrazo.sdk.chat.model;

/**
 * A member of a chat that joined, left or was updated.
 */
public class ChangedChatMemberInfo {

    public enum ChangedStatus {
        JOINED,
        LEFT,
        UPDATED
    }

    private final ChangedStatus changedStatus;
    private final ChatMember member;

    public ChangedChatMemberInfo(ChangedStatus changedStatus, ChatMember member) {
        this.changedStatus = changedStatus;
        this.member = member;
    }

    public ChangedStatus getChangedStatus() {
        return changedStatus;
    }

    public ChatMember getMember() {
        return member;
    }
}
