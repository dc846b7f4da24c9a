/*
 * Continues an email link after AccountManager.deleteAccount finishes, replaying the arguments
 * held by the owning LinkEmailAccountCallback into loginWithEmailLocal.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.interactor.Interactor;

/**
 * Logs in with email after the logged-out account has been deleted.
 */
class LinkEmailRetryCallback implements Interactor.Callback<Void> {
    private LinkEmailAccountCallback owner;

    LinkEmailRetryCallback(LinkEmailAccountCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Void result) {
        MEPClientInternal.loginWithEmailLocal(owner.email,
                owner.password,
                owner.token,
                owner.deviceName,
                owner.keepSignedIn,
                owner.clientName,
                owner.clientVersion,
                owner.callback);
    }

    /**
     * A failed delete still goes on to login with the same arguments, so the caller's callback
     * only ever receives the login result.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        MEPClientInternal.loginWithEmailLocal(owner.email,
                owner.password,
                owner.token,
                owner.deviceName,
                owner.keepSignedIn,
                owner.clientName,
                owner.clientVersion,
                owner.callback);
    }
}
