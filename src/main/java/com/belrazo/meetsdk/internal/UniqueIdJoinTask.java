/*
 * Holds the credentials and session id for a unique-id join until the binder SDK reports
 * CONNECTED. The manager then runs onConnected once, which logs in with the client id, secret, org
 * id and unique id and hands the next step to UniqueIdLoginCallback.
 */
package com.belrazo.meetsdk.internal;

class UniqueIdJoinTask implements MxSessionManager.ConnectedAction {
    final MxSessionManager manager;
    final String clientId;
    final String secret;
    final String orgId;
    final String uniqueId;
    final String sessionId;
    final Runnable timeoutRunnable;

    UniqueIdJoinTask(MxSessionManager manager, String clientId, String secret, String orgId, String uniqueId, String sessionId, Runnable timeoutRunnable) {
        this.manager = manager;
        this.clientId = clientId;
        this.secret = secret;
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.sessionId = sessionId;
        this.timeoutRunnable = timeoutRunnable;
    }

    @Override
    public void onConnected() {
        manager.mLoginModule.connectWithUniqueId(clientId, secret, orgId, uniqueId, new UniqueIdLoginCallback(this));
    }
}
