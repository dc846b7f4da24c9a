/*
 * Read-only view of a message: its creation time, its text and its sender.
 */
package com.belrazo.meetsdk;

/**
 * One chat message of a meet session.
 */
public interface ChatMessage {

    long getCreatedTime();

    String getMessage();

    /**
     * The session member who sent the message; may be null while it is being looked up.
     */
    Participant getSender();
}
