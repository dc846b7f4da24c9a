/*
 * Continues a password add once the stale account is deleted, reading the domain, credentials and
 * callback from its owner; the add runs whether the delete succeeded or failed.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.interactor.Interactor;

class PasswordAccountDeleteCallback implements Interactor.Callback<Void> {
    final AddAccountByPasswordStatusCallback owner;

    PasswordAccountDeleteCallback(AddAccountByPasswordStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Void result) {
        owner.manager.addAccountWithPassword(owner.domain, owner.accountId, owner.pass, owner.isPhoneNumber, owner.callback);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        owner.manager.addAccountWithPassword(owner.domain, owner.accountId, owner.pass, owner.isPhoneNumber, owner.callback);
    }
}
