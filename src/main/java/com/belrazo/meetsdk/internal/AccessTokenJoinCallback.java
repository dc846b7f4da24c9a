/*
 * Final stage of the access-token join. It receives the session core from
 * MxSessionManager.joinSession and first cancels the join timeout. It then reports the outcome
 * through the manager's joinCallback and clears that field, so neither the timeout nor a late
 * result can report a second time.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class AccessTokenJoinCallback implements ApiCallback<MxSessionCoreImpl> {
    final AccessTokenLoginCallback loginCallback;

    AccessTokenJoinCallback(AccessTokenLoginCallback callback) {
        this.loginCallback = callback;
    }

    @Override
    public void onCompleted(MxSessionCoreImpl result) {
        this.loginCallback.joinTask.manager.handler.removeCallbacks(this.loginCallback.joinTask.timeoutRunnable);
        result.setSessionValid(true);
        Log.i(MxSessionManager.TAG, "Join session with access token successfully");
        if (this.loginCallback.joinTask.manager.joinCallback != null) {
            this.loginCallback.joinTask.manager.joinCallback.onCompleted(result);
            this.loginCallback.joinTask.manager.joinCallback = null;
        }
    }

    @Override
    public void onFailed(SessionError error) {
        this.loginCallback.joinTask.manager.handler.removeCallbacks(this.loginCallback.joinTask.timeoutRunnable);
        // On failure the manager's full cleanup runs before the caller is told, releasing the
        // session core, login module and binder SDK.
        this.loginCallback.joinTask.manager.cleanup();
        if (this.loginCallback.joinTask.manager.joinCallback != null) {
            this.loginCallback.joinTask.manager.joinCallback.onFailed(error);
            this.loginCallback.joinTask.manager.joinCallback = null;
        }
    }
}
