/*
 * Decides how an email link continues once the stored account for the base domain has been looked
 * up. A stored account in the LOGGED_OUT state is deleted first, and login then runs through
 * LinkEmailRetryCallback. Any other result logs in straight away. The fields hold linkWithEmail's
 * arguments so that either path can replay them unchanged.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * Link with email once the stored account state is known.
 */
class LinkEmailAccountCallback implements Interactor.Callback<Account> {
    String email;
    String password;
    String token;
    String deviceName;
    /**
     * linkWithEmail fills this field and the next two with its isChallenge, phoneNumber and
     * phoneCountryCode arguments, and loginWithEmailLocal receives them back in those same
     * positions, so the order must stay aligned.
     */
    boolean keepSignedIn;
    String clientName;
    String clientVersion;
    ApiCallback callback;

    LinkEmailAccountCallback(final String email, final String password, final String token,
                             final String deviceName, boolean keepSignedIn, String clientName, String clientVersion,
                             ApiCallback callback) {
        this.email = email;
        this.password = password;
        this.token = token;
        this.deviceName = deviceName;
        this.keepSignedIn = keepSignedIn;
        this.clientName = clientName;
        this.clientVersion = clientVersion;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Account account) {
        Log.d("MEPClientInternal", "linkWithEmail(), account={}, state={}", account, (account != null ? account.getState() : null));
        // A null account means nothing is stored, and it skips deletion just like any state other
        // than LOGGED_OUT; both go straight to the local login.
        if (account != null && account.getState() == Account.State.LOGGED_OUT) {
            AccountManager.getInstance().deleteAccount(account, new LinkEmailRetryCallback(this));
        } else {
            MEPClientInternal.loginWithEmailLocal(email,
                    password,
                    token,
                    deviceName,
                    keepSignedIn,
                    clientName,
                    clientVersion,
                    callback);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
    }
}
