/*
 * Lists live chat states, each paired with a fixed integer code returned by getCode; the codes
 * rise from 10 to 60 in declaration order.
 */
package com.belrazo.mepsdk.data;

public enum MEPLiveChatStatus {

    MEPLiveChatOpen(10),

    MEPLiveChatOpenWithoutTimeout(12),

    MEPLiveChatInProgress(20),

    MEPLiveChatClosed(40),

    MEPLiveChatTimeoutClosed(50),

    MEPLiveChatOfficeClosed(60);

    private final int code;

    private MEPLiveChatStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
