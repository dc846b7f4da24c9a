/*
 * Deferred step of the access-token join, stored as the manager's pendingAction and run once when
 * the binder SDK reports CONNECTED. It logs in with the token, and AccessTokenLoginCallback
 * continues the chain.
 */
package com.belrazo.meetsdk.internal;

class AccessTokenJoinTask implements MxSessionManager.ConnectedAction {

    final MxSessionManager manager;
    final String accessToken;
    final String sessionId;
    final Runnable timeoutRunnable;

    AccessTokenJoinTask(MxSessionManager manager, String accessToken, String sessionId, Runnable timeoutRunnable) {
        this.manager = manager;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.timeoutRunnable = timeoutRunnable;

    }

    @Override
    public void onConnected() {
        this.manager.mLoginModule.connectWithAccessToken(accessToken, new AccessTokenLoginCallback(this));
    }
}
