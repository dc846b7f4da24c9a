/*
 * Record of how an account operation ended: the account, its state and, for a switch, the target
 * it moved to. AccountViewModel sets it after a logout.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.Account;

class AccountOperationState {

    private Account account;
    /**
     * Set only by the three-argument constructor, used for SWITCHED.
     */
    private Account targetAccount;
    private OperationState state = OperationState.IDLE;

    public AccountOperationState(Account account, OperationState state) {
        this.account = account;
        this.state = state;
    }

    public AccountOperationState(Account account, Account targetAccount, OperationState state) {
        this.account = account;
        this.targetAccount = targetAccount;
        this.state = state;
    }

    public Account getAccount() {
        return account;
    }

    public OperationState getState() {
        return state;
    }

    public enum OperationState {
        IDLE,
        DELETED,
        SWITCHED,
        LOGGEDOUT,
        FAILED
    }

}
