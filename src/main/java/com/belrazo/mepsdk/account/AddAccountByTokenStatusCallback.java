/*
 * Token counterpart of the password status callback. A logged-out existing account is deleted and
 * TokenAccountDeleteCallback re-adds it with the stored access token; otherwise, including a null
 * account, addAccountWithToken runs at once with the caller's callback.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class AddAccountByTokenStatusCallback implements Interactor.Callback<Account> {
    final AccountManager manager;
    final String domain;
    /**
     * Kept for the add that follows the status check.
     */
    final String accessToken;
    final Interactor.Callback callback;

    AddAccountByTokenStatusCallback(AccountManager manager, String domain, String accessToken, Interactor.Callback callback) {
        this.manager = manager;
        this.domain = domain;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public void onCompleted(final Account account) {
        Log.d("AccountManager", "queryAccountStatus(), account={}, state={}", account, account != null ? account.getState() : null);
        if (account != null && account.getState() == Account.State.LOGGED_OUT) {
            AccountManager.getInstance().deleteAccount(account, new TokenAccountDeleteCallback(this));
        } else {
            manager.addAccountWithToken(domain, accessToken, callback);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }
}
