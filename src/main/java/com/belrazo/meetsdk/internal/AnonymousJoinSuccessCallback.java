/*
 * Reports the result of the join that the anonymous flow attempts after a successful logout. It
 * cancels the 30-second timeout and passes the outcome once to the manager's joinCallback, then
 * nulls that field so the timeout runnable finds nothing left to fail.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class AnonymousJoinSuccessCallback implements ApiCallback<MxSessionCoreImpl> {
    final AnonymousLogoutCallback logoutCallback;

    AnonymousJoinSuccessCallback(AnonymousLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    @Override
    public void onCompleted(MxSessionCoreImpl result) {
        this.logoutCallback.joinTask.manager.handler.removeCallbacks(this.logoutCallback.joinTask.timeoutRunnable);
        // The session is marked valid before it is handed to the caller, as the other join
        // callbacks also do.
        result.setSessionValid(true);
        Log.i(MxSessionManager.TAG, "Join session as anonymous user successfully");
        if (this.logoutCallback.joinTask.manager.joinCallback != null) {
            this.logoutCallback.joinTask.manager.joinCallback.onCompleted(result);
            this.logoutCallback.joinTask.manager.joinCallback = null;
        }
    }

    @Override
    public void onFailed(SessionError error) {
        // The code and message are logged before anything else, because the caller's callback may
        // already be null and never see them.
        Log.e(MxSessionManager.TAG, "Join session as anonymous user failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        this.logoutCallback.joinTask.manager.handler.removeCallbacks(this.logoutCallback.joinTask.timeoutRunnable);
        this.logoutCallback.joinTask.manager.cleanup();
        if (this.logoutCallback.joinTask.manager.joinCallback != null) {
            this.logoutCallback.joinTask.manager.joinCallback.onFailed(error);
            this.logoutCallback.joinTask.manager.joinCallback = null;
        }
    }
}
