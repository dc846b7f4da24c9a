/*
 * Backs the account screens with LiveData streams: the account list, per-account refreshes, and
 * the progress of adding, logging out and switching accounts. Add, logout and switch set
 * REQUESTING first, then COMPLETED or FAILED from an AccountManager callback, all through
 * setValue, so calls and callbacks must run on the main thread. Adding an account whose domain is
 * already known first asks AccountManager for its status, and AccountStatusCallback and
 * DeleteAccountCallback remove a logged-out copy before internalAddAccount runs.
 * accountOperationState reports which way a logout ended: deleted, logged out or switched to
 * another account.
 */
package com.belrazo.mepsdk.account;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.util.Log;

import java.util.List;

public class AccountViewModel extends AndroidViewModel {
    private static final String TAG = "AccountViewModel";

    /**
     * Failure code reported when validateDomain finds the domain already in the account list.
     */
    public static final int ERROR_CODE_LOGGED_IN = 1;

    private final MutableLiveData<DataState<List<Account>>> accountListState = new MutableLiveData<>();
    private final MutableLiveData<DataState<Account>> updateAccountState = new MutableLiveData<>();
    private final MutableLiveData<AddAccountDataState> addAccountState = new MutableLiveData<>();
    private final MutableLiveData<DataState<Account>> deleteAccountState = new MutableLiveData<>();
    private final MutableLiveData<DataState<Account>> switchAccountState = new MutableLiveData<>();
    /**
     * Tells how a logout ended; a failed logout is reported only on deleteAccountState.
     */
    private final MutableLiveData<AccountOperationState> accountOperationState = new MutableLiveData<>();

    private final AccountListInteractor accountListInteractor;

    public AccountViewModel(Application application) {
        super(application);
        accountListInteractor = new AccountListInteractorImpl();
    }

    /**
     * When queryAccount finds an account for this domain, the add waits for its status:
     * AccountStatusCallback deletes it if logged out and then adds, otherwise adds at once. With
     * no such account the add starts now.
     */
    public void addAccount(String domain, String loginId, String pass, boolean phone, String deviceId, boolean rememberDevice, String verificationCode, String verificationCodeType) {
        Account acct = AccountManager.getInstance().queryAccount(domain);
        Log.d(TAG, "addAccount: acct={}", acct);
        if (acct != null) {
            AccountManager.getInstance().queryAccountStatus(
                    domain,
                    new AccountStatusCallback(
                            this,
                            domain,
                            loginId,
                            pass,
                            phone,
                            deviceId,
                            rememberDevice,
                            verificationCode,
                            verificationCodeType
                    )
            );
        } else {
            internalAddAccount(domain, loginId, pass, phone, deviceId, rememberDevice, verificationCode, verificationCodeType);
        }
    }

    public MutableLiveData<DataState<List<Account>>> getAccountListState() {
        return accountListState;
    }

    public MutableLiveData<AccountOperationState> getAccountOperationState() {
        return accountOperationState;
    }

    public MutableLiveData<AddAccountDataState> getAddAccountState() {
        return addAccountState;
    }

    public MutableLiveData<DataState<Account>> getDeleteAccountState() {
        return deleteAccountState;
    }

    public MutableLiveData<DataState<Account>> getSwitchAccountState() {
        return switchAccountState;
    }

    public MutableLiveData<DataState<Account>> getUpdateAccountState() {
        return updateAccountState;
    }

    public void logoutAccount(Account account) {
        Log.d(TAG, "logoutAccount() account={}", account);
        // REQUESTING carries the account being logged out.
        deleteAccountState.setValue(new DataState<>(account, DataState.State.REQUESTING));
        AccountManager.getInstance().logoutAccount(account, new AccountManager.AccountListener() {
            @Override
            public void onDeleted(Account acct) {
                deleteAccountState.setValue(new DataState<>(acct, DataState.State.COMPLETED));
                accountOperationState.setValue(new AccountOperationState(acct, AccountOperationState.OperationState.DELETED));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Failure reports the account passed in, since this callback gives none.
                deleteAccountState.setValue(new DataState<>(account, DataState.State.FAILED));
            }

            @Override
            public void onLoggedOut(Account acct) {
                deleteAccountState.setValue(new DataState<>(acct, DataState.State.COMPLETED));
                accountOperationState.setValue(new AccountOperationState(acct, AccountOperationState.OperationState.LOGGEDOUT));
            }

            // A switch completes the delete for acct and a switch to target, so both streams
            // update before the operation state.
            @Override
            public void onSwitched(Account acct, Account target) {
                deleteAccountState.setValue(new DataState<>(acct, DataState.State.COMPLETED));
                switchAccountState.setValue(new DataState<>(target, DataState.State.COMPLETED));
                accountOperationState.setValue(new AccountOperationState(acct, target, AccountOperationState.OperationState.SWITCHED));
            }
        });

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Calls AccountManager.cleanup once this ViewModel is no longer used by its owner.
        AccountManager.getInstance().cleanup();
    }

    /**
     * Asks each stored account to query its status and posts that account on updateAccountState as
     * each query completes, one update per account in completion order.
     */
    public void queryAccountStatus(boolean query) {
        Log.d(TAG, "queryAccountStatus()");
        List<Account> accounts = accountListInteractor.retrieve();

        for (Account acct : accounts) {
            acct.queryStatus(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    updateAccountState.setValue(new DataState<>(acct, DataState.State.COMPLETED));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Sets a default AddAccountDataState, replacing the last result that LiveData would otherwise
     * hand again to a newly subscribed observer.
     */
    public void resetAddAccountState() {
        addAccountState.setValue(new AddAccountDataState());
    }

    /**
     * Starts a group-object read for each account, then posts the list at once without waiting;
     * each finished read posts that account on updateAccountState, so rows refresh one by one
     * after the list is shown. A null list posts nothing.
     */
    public void retrieveAccountList() {
        Log.d(TAG, "retrieveAccountList()");
        List<Account> accounts = accountListInteractor.retrieve();
        Log.d(TAG, "retrieveAccountList(), {}", accounts);
        if (accounts != null) {
            for (Account account : accounts) {
                account.readGroupObject(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        updateAccountState.setValue(new DataState<>(account, DataState.State.COMPLETED));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "readGroupObject() onError, errorCode={}, message={}", errorCode, errorMsg);
                    }
                });
            }
            accountListState.setValue(new DataState<>(accounts));
        }
    }

    public void switchAccount(Account account, boolean disconnect) {
        Log.d(TAG, "switchAccount() account={}", account);
        // REQUESTING carries no account; the account appears only on COMPLETED.
        switchAccountState.setValue(new DataState<>(DataState.State.REQUESTING));
        AccountManager.getInstance().switchAccount(account, disconnect, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                switchAccountState.setValue(new DataState<>(account, DataState.State.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failure carries the error code and message but no account.
                switchAccountState.setValue(new DataState<>(DataState.State.FAILED, errorCode, errorMsg));
            }
        });
    }

    /**
     * Returns false when any stored account's domain equals the given one exactly, so "a.com" and
     * "A.com" count as different; an empty list returns true.
     */
    public boolean validateDomain(String domain) {
        List<Account> accounts = accountListInteractor.retrieve();
        for (Account account : accounts) {
            if (account.getDomain().equals(domain)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared add path for both addAccount flows; package-private so AccountStatusCallback and
     * DeleteAccountCallback can call it.
     */
    final void internalAddAccount(String domain, String loginId, String pass, boolean isPhoneNumber, String deviceId, boolean rememberDevice, String verificationCode, String verificationCodeType) {
        Log.d(TAG, "internalAddAccount(), domain={}, account={}, isPhoneNumber={}", domain, loginId, isPhoneNumber);
        addAccountState.setValue(new AddAccountDataState(DataState.State.REQUESTING));
        // Stops before AccountManager is called if the domain is listed, e.g. after the status
        // check found an account that was not logged out.
        if (!validateDomain(domain)) {
            addAccountState.setValue(new AddAccountDataState(DataState.State.FAILED, ERROR_CODE_LOGGED_IN));
            return;
        }
        Account.AccountInfo info = new Account.AccountInfo();
        info.domain = domain;
        // Exactly one of email and phoneNumber is set, chosen by isPhoneNumber.
        info.email = isPhoneNumber ? null : loginId;
        info.phoneNumber = isPhoneNumber ? loginId : null;
        info.pass = pass;
        info.deviceId = deviceId;
        info.rememberDevice = rememberDevice;
        info.verificationCode = verificationCode;
        info.verificationCodeType = verificationCodeType;
        AccountManager.getInstance().addAccount(info, new Interactor.Callback<Account>() {
            @Override
            public void onCompleted(Account account) {
                PushNotificationProvider pushNotificationProvider = MEPClientInternal.getPushNotificationProvider();
                if (pushNotificationProvider != null) {
                    // Registers push notifications for the new account's object id when a provider
                    // is configured.
                    pushNotificationProvider.register(account.getObjectId());
                }
                addAccountState.setValue(new AddAccountDataState(account, DataState.State.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "addAccount() onError, errorCode={}, message={}", errorCode, errorMsg);
                AddAccountDataState state = new AddAccountDataState(DataState.State.FAILED, errorCode, errorMsg);
                // The failure state carries the submitted domain, login id and password so an
                // observer can read back what was tried.
                state.setDomain(domain);
                if (isPhoneNumber) {
                    state.setPhoneNumber(loginId);
                } else {
                    state.setEmail(loginId);
                }
                state.setPass(pass);
                addAccountState.setValue(state);
            }
        });
    }

    /**
     * Adds an account from a domain and token; email is not sent to AccountManager and only comes
     * back in the completed state.
     */
    public void addAccount(String domain, String email, String token) {
        // The token is logged as a fixed mask so it never reaches the log.
        Log.d(TAG, "addAccount() domain={}, token={}", domain, "xxxxx");
        addAccountState.setValue(new AddAccountDataState(DataState.State.REQUESTING));
        if (!validateDomain(domain)) {
            addAccountState.setValue(new AddAccountDataState(DataState.State.FAILED, ERROR_CODE_LOGGED_IN));
            return;
        }
        AccountManager.getInstance().addAccount(domain, token, new Interactor.Callback<Account>() {
            @Override
            public void onCompleted(Account account) {
                addAccountState.setValue(new AddAccountDataState(account, DataState.State.COMPLETED, true, email, token));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                addAccountState.setValue(new AddAccountDataState(DataState.State.FAILED, errorCode, errorMsg));
            }
        });
    }
}
