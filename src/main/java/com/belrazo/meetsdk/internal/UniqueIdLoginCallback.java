/*
 * Middle stage of the unique-id join. A successful login leads to a join of the stored session id,
 * with UniqueIdJoinCallback reporting the result. A failed login cancels the timeout, cleans up
 * the manager and fails the caller.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class UniqueIdLoginCallback implements ApiCallback<Void> {
    final UniqueIdJoinTask joinTask;

    UniqueIdLoginCallback(UniqueIdJoinTask joinTask) {
        this.joinTask = joinTask;
    }

    @Override
    public void onCompleted(Void result) {
        MxSessionProvider.SessionConfig sessionConfig = new MxSessionProvider.SessionConfig();
        // Only the session id is set in this config.
        sessionConfig.sessionId = joinTask.sessionId;
        joinTask.manager.joinSession(sessionConfig, joinTask.manager, new UniqueIdJoinCallback(this));
    }

    @Override
    public void onFailed(SessionError error) {
        joinTask.manager.handler.removeCallbacks(joinTask.timeoutRunnable);
        joinTask.manager.cleanup();
        if (joinTask.manager.joinCallback != null) {
            joinTask.manager.joinCallback.onFailed(error);
            joinTask.manager.joinCallback = null;
        }
    }
}
