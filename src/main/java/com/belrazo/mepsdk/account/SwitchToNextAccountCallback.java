/*
 * Receives from queryLoggedInAccount the first logged-in account other than the user's own. If
 * there is one, it switches there through the default offline switchAccount and hands the result
 * to SwitchAccountCallback. If there is none, the listener is told that the departing account
 * logged out.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class SwitchToNextAccountCallback implements Interactor.Callback<Account> {
    final AccountManager manager;
    final AccountManager.AccountListener listener;
    /**
     * The account being left, reported either as the source of the switch or as logged out.
     */
    final Account account;

    SwitchToNextAccountCallback(AccountManager manager, AccountManager.AccountListener listener, Account account) {
        this.manager = manager;
        this.listener = listener;
        this.account = account;
    }

    @Override
    public void onCompleted(Account acct) {
        Log.d("AccountManager", "switchToNextAccount() nextAccount={}", acct);
        if (acct != null) {
            manager.switchAccount(acct, new SwitchAccountCallback(this, acct));
        } else {
            if (listener != null) {
                listener.onLoggedOut(account);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e("AccountManager", "switchToNextAccount: errorCode={}, message={}", errorCode, errorMsg);
    }
}
