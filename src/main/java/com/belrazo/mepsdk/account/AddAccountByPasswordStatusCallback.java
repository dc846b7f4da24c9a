/*
 * Receives the refreshed state of an existing account during a password add. A logged-out account
 * is deleted first, and PasswordAccountDeleteCallback then adds it again. Any other state, or no
 * account at all, goes straight to addAccountWithPassword with the stored credentials and the
 * caller's callback.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class AddAccountByPasswordStatusCallback implements Interactor.Callback<Account> {
    final AccountManager manager;
    final String domain;
    final String accountId;
    final String pass;
    final boolean isPhoneNumber;
    final Interactor.Callback callback;

    AddAccountByPasswordStatusCallback(AccountManager manager, String domain, String accountId, String pass, boolean isPhoneNumber, Interactor.Callback callback) {
        this.manager = manager;
        this.domain = domain;
        this.accountId = accountId;
        this.pass = pass;
        this.isPhoneNumber = isPhoneNumber;
        this.callback = callback;
    }

    @Override
    public void onCompleted(final Account account) {
        Log.d("AccountManager", "queryAccountStatus(), account={}, state={}", account, account != null ? account.getState() : null);
        // The add also runs when the existing account is still logged in.
        if (account != null && account.getState() == Account.State.LOGGED_OUT) {
            AccountManager.getInstance().deleteAccount(account, new PasswordAccountDeleteCallback(this));
        } else {
            manager.addAccountWithPassword(domain, accountId, pass, isPhoneNumber, callback);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }
}
