/*
 * Resumes an account add after AccountManager tries to delete a logged-out account, using the
 * arguments saved in AccountStatusCallback. Success and failure both call internalAddAccount with
 * the same values, so a failed delete still attempts the add, where validateDomain fails it with
 * ERROR_CODE_LOGGED_IN if the domain is still listed.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.interactor.Interactor;

class DeleteAccountCallback implements Interactor.Callback<Void> {

    final AccountStatusCallback statusCallback;

    DeleteAccountCallback(AccountStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void onCompleted(Void v) {
        statusCallback.viewModel.internalAddAccount(
                statusCallback.domain,
                statusCallback.loginId,
                statusCallback.pass,
                statusCallback.isPhoneNumber,
                statusCallback.deviceId,
                statusCallback.rememberDevice,
                statusCallback.verificationCode,
                statusCallback.verificationCodeType
        );
    }

    @Override
    public void onError(int i, String s) {
        statusCallback.viewModel.internalAddAccount(
                statusCallback.domain,
                statusCallback.loginId,
                statusCallback.pass,
                statusCallback.isPhoneNumber,
                statusCallback.deviceId,
                statusCallback.rememberDevice,
                statusCallback.verificationCode,
                statusCallback.verificationCodeType
        );
    }
}
