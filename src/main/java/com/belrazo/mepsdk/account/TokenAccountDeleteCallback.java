/*
 * Continues a token add once the stale account is deleted, re-adding it with the owner's domain,
 * access token and callback whatever the delete's outcome.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.interactor.Interactor;

class TokenAccountDeleteCallback implements Interactor.Callback<Void> {
    final AddAccountByTokenStatusCallback owner;

    TokenAccountDeleteCallback(AddAccountByTokenStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Void result) {
        owner.manager.addAccountWithToken(owner.domain, owner.accessToken, owner.callback);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        owner.manager.addAccountWithToken(owner.domain, owner.accessToken, owner.callback);
    }
}
