/*
 * Receives an existing account's status during AccountViewModel.addAccount and carries every add
 * argument so the add can resume later. A logged-out account is first deleted through
 * DeleteAccountCallback, which reads these fields to resume; any other result, including no
 * account, goes straight to internalAddAccount.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class AccountStatusCallback implements Interactor.Callback<Account> {
    /**
     * Fields are package-visible so DeleteAccountCallback can replay the add with the same values.
     */
    final AccountViewModel viewModel;
    final String domain;
    final String loginId;
    final String pass;
    final boolean isPhoneNumber;
    final String deviceId;
    final boolean rememberDevice;
    final String verificationCode;
    final String verificationCodeType;

    AccountStatusCallback(AccountViewModel viewModel,
                          String domain,
                          String loginId,
                          String pass,
                          boolean isPhoneNumber,
                          String deviceId,
                          boolean rememberDevice,
                          String verificationCode,
                          String verificationCodeType) {
        this.viewModel = viewModel;
        this.domain = domain;
        this.loginId = loginId;
        this.pass = pass;
        this.isPhoneNumber = isPhoneNumber;
        this.deviceId = deviceId;
        this.rememberDevice = rememberDevice;
        this.verificationCode = verificationCode;
        this.verificationCodeType = verificationCodeType;
    }

    @Override
    public void onCompleted(Account acct) {
        Log.d("AccountViewModel", "queryAccountStatus(), account={}, state={}", acct, acct != null ? acct.getState() : null);
        // Only LOGGED_OUT triggers the delete; a null account or any other state skips it, and
        // internalAddAccount then rejects a domain still in the list with ERROR_CODE_LOGGED_IN.
        if (acct != null && acct.getState() == Account.State.LOGGED_OUT) {
            AccountManager.getInstance().deleteAccount(acct, new DeleteAccountCallback(this));
        } else {
            viewModel.internalAddAccount(domain, loginId, pass, isPhoneNumber, deviceId, rememberDevice, verificationCode, verificationCodeType);
        }
    }

    @Override
    public void onError(int i, String s) {
    }
}
