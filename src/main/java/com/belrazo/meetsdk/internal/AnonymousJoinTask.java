/*
 * Deferred step of the anonymous join. Once the binder SDK reports CONNECTED it logs out any
 * current user, and AnonymousLogoutCallback then joins the stored session.
 */
package com.belrazo.meetsdk.internal;

class AnonymousJoinTask implements MxSessionManager.ConnectedAction {

    final MxSessionManager manager;

    final String sessionId;
    final Runnable timeoutRunnable;

    AnonymousJoinTask(MxSessionManager manager, String sessionId, Runnable timeoutRunnable) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.timeoutRunnable = timeoutRunnable;
    }

    @Override
    public void onConnected() {
        this.manager.mLoginModule.logout(new AnonymousLogoutCallback(this));
    }
}
