/*
 * Reports the result of the join that the anonymous flow attempts after its logout step failed. It
 * behaves like AnonymousJoinSuccessCallback: it cancels the timeout, then delivers the outcome
 * once through the manager's joinCallback and clears it.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class AnonymousJoinFailureCallback implements ApiCallback<MxSessionCoreImpl> {
    final AnonymousLogoutCallback logoutCallback;

    AnonymousJoinFailureCallback(AnonymousLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    @Override
    public void onCompleted(MxSessionCoreImpl result) {
        this.logoutCallback.joinTask.manager.handler.removeCallbacks(this.logoutCallback.joinTask.timeoutRunnable);
        // The session is marked valid before the caller receives it.
        result.setSessionValid(true);
        Log.i(MxSessionManager.TAG, "Join session as anonymous user successfully");
        if (this.logoutCallback.joinTask.manager.joinCallback != null) {
            this.logoutCallback.joinTask.manager.joinCallback.onCompleted(result);
            this.logoutCallback.joinTask.manager.joinCallback = null;
        }
    }

    @Override
    public void onFailed(SessionError error) {
        Log.e(MxSessionManager.TAG, "Join session as anonymous user failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        this.logoutCallback.joinTask.manager.handler.removeCallbacks(this.logoutCallback.joinTask.timeoutRunnable);
        // Full manager cleanup runs before the caller is told, so the binder SDK and login module
        // that this join created are already being released.
        this.logoutCallback.joinTask.manager.cleanup();
        if (this.logoutCallback.joinTask.manager.joinCallback != null) {
            this.logoutCallback.joinTask.manager.joinCallback.onFailed(error);
            this.logoutCallback.joinTask.manager.joinCallback = null;
        }
    }
}
