/*
 * Declares the lifecycle every session component shares: a validity check, cleanup, server logging
 * and the three reconnect stages.
 */
package com.belrazo.meetsdk.internal;

/**
 * A component (provider) joined in a session. The session core keeps every joined component and
 * passes its reconnect events on to them.
 */
public interface MxComponent {
    boolean isComponentValid();

    void cleanup();

    void postLogToServer(String log);

    void onSessionReconnecting();

    void onSessionReconnected();

    void onSessionReconnectingTimeout();
}
