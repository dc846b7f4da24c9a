/*
 * Decides how a phone-number link continues once the stored account for the base domain is known.
 * A LOGGED_OUT account is deleted first and login follows through LinkPhoneRetryCallback;
 * otherwise loginWithPhoneLocal runs at once. The fields keep linkWithPhoneNumber's arguments so
 * both paths replay them in the same order.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * Link with phone number once the stored account state is known.
 */
class LinkPhoneAccountCallback implements Interactor.Callback<Account> {
    /**
     * Package-private so that LinkPhoneRetryCallback can read these values after the delete
     * completes.
     */
    String phoneNum;
    String otpToken;
    String accessToken;
    String deviceName;
    boolean keepSignedIn;
    String email;
    String countryCode;
    ApiCallback callback;

    LinkPhoneAccountCallback(final String phoneNum, final String otpToken, final String accessToken,
                             final String deviceName, boolean keepSignedIn, String email, String countryCode,
                             ApiCallback callback) {
        this.phoneNum = phoneNum;
        this.otpToken = otpToken;
        this.accessToken = accessToken;
        this.deviceName = deviceName;
        this.keepSignedIn = keepSignedIn;
        this.email = email;
        this.countryCode = countryCode;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Account account) {
        Log.d("MEPClientInternal", "linkWithPhoneNumber(), account={}, state={}", account,
                (account != null ? account.getState() : null));
        // Only a non-null account whose state is LOGGED_OUT is removed before login; a null result
        // means no stored account and goes straight to login.
        if (account != null && account.getState() == Account.State.LOGGED_OUT) {
            AccountManager.getInstance().deleteAccount(account, new LinkPhoneRetryCallback(this));
        } else {
            MEPClientInternal.loginWithPhoneLocal(phoneNum,
                    otpToken,
                    accessToken,
                    deviceName,
                    keepSignedIn,
                    email,
                    countryCode,
                    callback);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
    }
}
