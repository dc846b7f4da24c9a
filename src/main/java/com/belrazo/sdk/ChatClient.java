/*
 * A static front for the app that only forwards to ChatClientInternal, so it keeps no state of its
 * own.
 */
package com.belrazo.sdk;

import com.belrazo.sdk.client.ChatClientDelegate;

/**
 * Entry point of the chat SDK for the app. The work is done by ChatClientInternal.
 */
public class ChatClient {

    /**
     * The delegate of the linked client, or null when no user is linked.
     */
    public static ChatClientDelegate getClientDelegate() {
        return ChatClientInternal.getClientDelegate();
    }
}
