/*
 * A fixed pair of chat and feed ID, both set at construction; the ID is a String, unlike
 * AuditEvent's long feedId.
 */
package com.belrazo.sdk.chat.model;

/**
 * Identifies one feed (message) of a chat: the chat and the feed's ID (its sequence).
 */
public class FeedData {
    private final Chat chat;
    private final String feedID;

    public FeedData(Chat chat, String feedID) {
        this.chat = chat;
        this.feedID = feedID;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedID() {
        return feedID;
    }
}
