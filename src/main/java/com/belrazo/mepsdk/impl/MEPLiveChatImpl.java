/*
 * A mutable holder behind the MEPLiveChat interface: the getters return whatever the setters last
 * stored, with no checks, so either value is null until it is first set.
 */
package com.belrazo.mepsdk.impl;

import com.belrazo.mepsdk.data.MEPLiveChat;
import com.belrazo.mepsdk.data.MEPLiveChatStatus;

/**
 * A live chat as LiveChatManager reports it to the host: the channel name and the routing status,
 * both set by LiveChatManager as the channel and its board change.
 */
public class MEPLiveChatImpl implements MEPLiveChat {
    private String name;
    private MEPLiveChatStatus status;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public MEPLiveChatStatus getStatus() {
        return status;
    }

    public void setStatus(MEPLiveChatStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints both fields for logging; a null field shows as "null".
        return "MEPLiveChatImpl{name=" + name + ", status=" + status + "}";
    }
}
