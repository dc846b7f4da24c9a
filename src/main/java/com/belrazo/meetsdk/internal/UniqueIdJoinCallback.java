/*
 * Last stage of the unique-id join. It handles the session core returned by
 * MxSessionManager.joinSession and cancels the join timeout. It then delivers success or failure
 * once through the manager's joinCallback and clears it.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class UniqueIdJoinCallback implements ApiCallback<MxSessionCoreImpl> {
    final UniqueIdLoginCallback loginCallback;

    UniqueIdJoinCallback(UniqueIdLoginCallback callback) {
        this.loginCallback = callback;
    }

    @Override
    public void onCompleted(MxSessionCoreImpl result) {
        loginCallback.joinTask.manager.handler.removeCallbacks(loginCallback.joinTask.timeoutRunnable);
        result.setSessionValid(true);
        Log.i(MxSessionManager.TAG, "Join session with unique id successfully");
        if (loginCallback.joinTask.manager.joinCallback != null) {
            loginCallback.joinTask.manager.joinCallback.onCompleted(result);
            // Clearing the field lets a new join start, since the manager rejects joins while
            // joinCallback is set.
            loginCallback.joinTask.manager.joinCallback = null;
        }
    }

    @Override
    public void onFailed(SessionError error) {
        loginCallback.joinTask.manager.handler.removeCallbacks(loginCallback.joinTask.timeoutRunnable);
        // Cleanup runs before the report, so the SDK and login module are already being released
        // when the caller learns of the failure.
        loginCallback.joinTask.manager.cleanup();
        if (loginCallback.joinTask.manager.joinCallback != null) {
            loginCallback.joinTask.manager.joinCallback.onFailed(error);
            loginCallback.joinTask.manager.joinCallback = null;
        }
    }
}
