/*
 * A read-only description; File is the only content type declared, and size and extension are what
 * a filter can judge on.
 */
package com.belrazo.sdk.chat.model;

/**
 * Describes content about to be added to a chat, so an app's filter can accept or refuse it.
 */
public interface ChatContent {

    enum ChatContentType {
        File
    }

    ChatContentType getType();

    /**
     * Size in bytes.
     */
    long getSize();

    /**
     * File extension without the dot, e.g. "pdf".
     */
    String getExtension();
}
