package com.belrazo.mepsdk.data;

/**
 * Read-only view of a live chat: its name and its current status.
 */
public interface MEPLiveChat {

    /**
     * get the name of live chat.
     * @return name of the live chat
     */
    String getName();

    /**
     * get the status of live chat.
     * @return status of the live chat
     */
    MEPLiveChatStatus getStatus();
}
