/*
 * Continues the anonymous join after the logout step. Whether logout succeeds or fails, it joins
 * the stored session id through the manager; the outcome only decides which result callback
 * receives the join.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class AnonymousLogoutCallback implements ApiCallback<Boolean> {

    final AnonymousJoinTask joinTask;

    AnonymousLogoutCallback(AnonymousJoinTask joinTask) {
        this.joinTask = joinTask;
    }

    @Override
    public void onCompleted(Boolean result) {
        MxSessionProvider.SessionConfig sessionConfig = new MxSessionProvider.SessionConfig();
        sessionConfig.sessionId = this.joinTask.sessionId;
        this.joinTask.manager.joinSession(sessionConfig, this.joinTask.manager, new AnonymousJoinSuccessCallback(this));

    }

    @Override
    public void onFailed(SessionError error) {
        MxSessionProvider.SessionConfig sessionConfig = new MxSessionProvider.SessionConfig();
        sessionConfig.sessionId = this.joinTask.sessionId;
        // A logout failure does not stop the join: the session is still joined, with
        // AnonymousJoinFailureCallback reporting the result.
        this.joinTask.manager.joinSession(sessionConfig, this.joinTask.manager, new AnonymousJoinFailureCallback(this));
    }
}
