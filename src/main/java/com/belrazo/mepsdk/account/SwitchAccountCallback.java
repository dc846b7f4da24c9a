/*
 * Forwards the result of switching to the next account to the owner's listener. It reports
 * onSwitched from the account being left to nextAccount, or passes on the switch's error code;
 * with a null listener both are dropped.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;

class SwitchAccountCallback implements Interactor.Callback<Void> {
    final SwitchToNextAccountCallback owner;
    final Account nextAccount;

    SwitchAccountCallback(SwitchToNextAccountCallback owner, Account nextAccount) {
        this.owner = owner;
        this.nextAccount = nextAccount;
    }

    @Override
    public void onCompleted(Void result) {
        if (owner.listener != null) {
            owner.listener.onSwitched(owner.account, nextAccount);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (owner.listener != null) {
            owner.listener.onError(errorCode, errorMsg);
        }
    }
}
