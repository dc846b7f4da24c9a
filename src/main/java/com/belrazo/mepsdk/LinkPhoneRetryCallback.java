/*
 * Resumes a phone-number link after the logged-out account has been deleted, passing the owner's
 * stored arguments to loginWithPhoneLocal.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.interactor.Interactor;

class LinkPhoneRetryCallback implements Interactor.Callback<Void> {
    private LinkPhoneAccountCallback owner;

    LinkPhoneRetryCallback(LinkPhoneAccountCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Void result) {
        MEPClientInternal.loginWithPhoneLocal(owner.phoneNum,
                owner.otpToken,
                owner.accessToken,
                owner.deviceName,
                owner.keepSignedIn,
                owner.email,
                owner.countryCode,
                owner.callback);
    }

    /**
     * A delete failure is not reported and login is attempted anyway, so the caller's callback
     * only ever sees the login outcome.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        MEPClientInternal.loginWithPhoneLocal(owner.phoneNum,
                owner.otpToken,
                owner.accessToken,
                owner.deviceName,
                owner.keepSignedIn,
                owner.email,
                owner.countryCode,
                owner.callback);
    }
}
