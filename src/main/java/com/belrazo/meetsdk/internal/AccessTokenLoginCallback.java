/*
 * Middle stage of the access-token join. After a successful token login it asks the manager to
 * join the stored session id, with AccessTokenJoinCallback as the next stage. If the login fails,
 * it ends the join itself.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class AccessTokenLoginCallback implements ApiCallback<Void> {

    final AccessTokenJoinTask joinTask;

    AccessTokenLoginCallback(AccessTokenJoinTask joinTask) {
        this.joinTask = joinTask;
    }

    @Override
    public void onCompleted(Void result) {
        MxSessionProvider.SessionConfig sessionConfig = new MxSessionProvider.SessionConfig();
        sessionConfig.sessionId = this.joinTask.sessionId;
        this.joinTask.manager.joinSession(sessionConfig, this.joinTask.manager, new AccessTokenJoinCallback(this));
    }

    @Override
    public void onFailed(SessionError error) {
        // The timeout is cancelled first so that it cannot report a second failure after this one.
        this.joinTask.manager.handler.removeCallbacks(this.joinTask.timeoutRunnable);
        this.joinTask.manager.cleanup();
        if (this.joinTask.manager.joinCallback != null) {
            this.joinTask.manager.joinCallback.onFailed(error);
            this.joinTask.manager.joinCallback = null;
        }
    }
}
