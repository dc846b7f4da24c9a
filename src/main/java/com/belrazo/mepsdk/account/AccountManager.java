/*
 * Keeps the app's list of signed-in accounts and drives adding, deleting, logging out, switching
 * and badge counting over it, all through asynchronous callbacks. Each domain has two
 * shared-preference entries keyed by the domain plus a suffix: a timed-out flag and a last-active
 * time in milliseconds. Adds and activations clear the flag and stamp the time, and local deletion
 * removes both. Status refreshes made through queryAccountStatus report the account back even on
 * error, so handleAllAccountState and queryLoggedInAccount can walk the accounts one at a time.
 * The singleton also holds shared state: the last current account, one logout dialog, a connection
 * watcher and the listeners.
 */
package com.belrazo.mepsdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.VerticalButtonAlertDialog;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountManager {
    private static final String TAG = "AccountManager";

    /**
     * Suffix of the per-domain key that holds the timed-out flag, which saveSessionTimeout writes
     * and isSessionTimedOut reads; the key is the domain followed by this text.
     */
    private static final String ACCOUNT_SP_SESSION_SUFFIX = ".session_timeout";
    /**
     * Suffix of the per-domain key that holds the last-active time in epoch milliseconds.
     */
    private static final String ACCOUNT_SP_TS_SUFFIX = ".last_active_ts";
    /**
     * Fallback session length in seconds, used when an account reports an interval of 0. When both
     * are 0 the interval is 0, so any recorded timestamp counts as expired.
     */
    public static long localTimeoutInterval = 0L;

    /**
     * Holder idiom: the JVM builds the instance only when getInstance first touches this class,
     * and class initialisation runs once.
     */
    private static class InstanceHolder {
        public static final AccountManager instance = new AccountManager();
    }

    /**
     * Kept across the recursive calls of handleAllAccountState, which pass null to reuse it; reset
     * to null once no unprocessed account remains.
     */
    private IterativeAccountListener iterativeListener;
    /**
     * Source of the account list; every query here calls retrieve() afresh instead of caching the
     * result.
     */
    private final AccountListInteractor accountListInteractor;
    /**
     * The account whose domain matched the chat base domain at the last updateCurrentAccount.
     * switchAccount stamps its last-active time before leaving it, and removeAccountAndNotify uses
     * it to tell whether the current account is being removed.
     */
    private Account lastAccount;
    /**
     * Only one logged-out dialog is tracked; showing a new one dismisses the old one.
     */
    private AlertDialog logoutDialog;
    /**
     * Set true by both logout paths; only setUnsolicitedLogout sets it back.
     */
    private final AtomicBoolean unsolicitedLogout = new AtomicBoolean(false);
    /**
     * Created for each switch that waits for the connection; cleanup() releases it.
     */
    private ConnectionStatusHelper connectionStatusHelper;
    /**
     * Given the domain of each account removed through logoutAccount, so it can clear biometric
     * data for that domain.
     */
    private BiometricActionListener biometricListener;

    private AccountManager() {
        accountListInteractor = new AccountListInteractorImpl();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns true once the time since the last activity reaches the session interval; a zero
     * timestamp (no record, logged out or null account) never counts. Example: an interval of 300
     * s becomes 300000 ms, and a timestamp 400000 ms old returns true. Reading the timestamp may
     * first refresh it to now for the current account, which then reads as just active.
     */
    public static boolean calcSessionTimeout(Account account) {
        long interval = getSessionTimeoutMillis(account); // millis
        long lastTs = getLastActiveTimestamp(account); // millis
        if (lastTs != 0L) {
            if (System.currentTimeMillis() - lastTs >= interval) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the account's interval from seconds to milliseconds and falls back to
     * localTimeoutInterval when the account reports 0. A null account yields 0.
     */
    private static long getSessionTimeoutMillis(Account account) {
        if (account == null) {
            Log.w(TAG, "readSessionExpiredConfig: invalid account!");
            return 0;
        }

        long timeout = account.getSessionTimeoutInterval();
        if (timeout == 0) {
            timeout = localTimeoutInterval;
        }
        Log.v(TAG, "readSessionExpiredConfig: interval is {} seconds on {}", timeout, account.getDomain());
        return timeout * 1000; // millis
    }

    public static long getLastActiveTimestamp(Account account) {
        if (account == null) {
            Log.w(TAG, "getLastActiveTimestamp: invalid account!");
            return 0;
        }

        // A logged-out account has no session to time, so it returns 0 and calcSessionTimeout
        // treats it as not expired.
        if (account.getState() == Account.State.LOGGED_OUT) {
            Log.d(TAG, "getLastActiveTimestamp: user logged out");
            return 0;
        }

        String domain = account.getDomain();
        String baseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        // While the user can interact with the app, the current account counts as active right
        // now, so its stored time is refreshed before it is read.
        if (TextUtils.equals(domain, baseDomain) && ApplicationDelegate.getInstance().isUserInteractionEnabled()) {
            setLastActiveTimestamp(account.getDomain(), System.currentTimeMillis());
        }

        String spFileName = String.format("%s" + ACCOUNT_SP_TS_SUFFIX, account.getDomain());
        // A missing entry defaults to 0, meaning the domain was never stamped.
        long ts = (Long) SPUtils.get(ApplicationDelegate.getContext(),
                spFileName, (long) 0);
        Log.d(TAG, "getLastActiveTimestamp: account={}, lastActiveTs={}", account.getDomain(), ts);
        return ts; // millis
    }

    /**
     * Marks the domain's session as timed out; an empty domain is ignored.
     */
    public static void saveSessionTimeout(String domain) {
        Log.d(TAG, "saveSessionTimeout: domain={}", domain);
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        String spFileName = String.format("%s" + ACCOUNT_SP_SESSION_SUFFIX, domain);
        SPUtils.put(ApplicationDelegate.getContext(), spFileName, true);
    }

    /**
     * Clears the timed-out flag; called when an account is added, activated or deleted.
     */
    public static void removeSessionTimeout(String domain) {
        Log.d(TAG, "removeSessionTimeout: domain={}", domain);
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        String spFileName = String.format("%s" + ACCOUNT_SP_SESSION_SUFFIX, domain);
        SPUtils.remove(ApplicationDelegate.getContext(), spFileName);
    }

    /**
     * Reads the flag that saveSessionTimeout writes; a domain that was never flagged reads false.
     */
    public static boolean isSessionTimedOut(String domain) {
        Log.d(TAG, "isSessionTimedOut: domain={}", domain);
        String spFileName = String.format("%s" + ACCOUNT_SP_SESSION_SUFFIX, domain);
        boolean ret = (Boolean) SPUtils.get(ApplicationDelegate.getContext(), spFileName, false);
        Log.d(TAG, "isSessionTimedOut: ret={}", ret);
        return ret;
    }

    /**
     * Stores the last-active time in milliseconds; an empty domain is rejected, so no key is built
     * from the bare suffix.
     */
    public static void setLastActiveTimestamp(String domain, long timestamp) {
        if (TextUtils.isEmpty(domain)) {
            Log.w(TAG, "setLastActiveTimestamp: invalid domain");
            return;
        }
        Log.d(TAG, "setLastActiveTimestamp: account={}, lastActiveTs={}", domain, timestamp);
        String spFileName = String.format("%s" + ACCOUNT_SP_TS_SUFFIX, domain);
        SPUtils.put(ApplicationDelegate.getContext(), spFileName, timestamp);
    }

    /**
     * Releases the connection watcher of a pending online switch, if there is one.
     */
    public void cleanup() {
        if (connectionStatusHelper != null) {
            connectionStatusHelper.cleanup();
            connectionStatusHelper = null;
        }
    }

    /**
     * Add an account to the list.
     * If the account with the same domain has existed, we will refresh it immediately.
     * Refresh the account status. If the account status is logged out, delete the account from database.
     * Then try to add the account.
     *
     * @param domain        Domain name.
     * @param accountId     Email address or phone number that used to log in.
     * @param pass          Account password.
     * @param isPhoneNumber Is phone number or not.
     * @param callback      Called when triggered with operation result.
     */
    public void addAccount(final String domain, final String accountId, final String pass, final boolean isPhoneNumber, final Interactor.Callback<Account> callback) {
        // A new domain is added at once. A known domain is refreshed first, so
        // AddAccountByPasswordStatusCallback can delete it if it is logged out before adding it
        // again.
        Account acct = AccountManager.getInstance().queryAccount(domain);
        Log.d(TAG, "addAccount: acct={}", acct);
        if (acct == null) {
            addAccountWithPassword(domain, accountId, pass, isPhoneNumber, callback);
        } else {
            AccountManager.getInstance().queryAccountStatus(domain, new AddAccountByPasswordStatusCallback(this, domain, accountId, pass, isPhoneNumber, callback));
        }
    }

    /**
     * Add an account to the list.
     * If the account with the same domain has existed, we will refresh it immediately.
     * Refresh the account status. If the account status is logged out, delete the account from database.
     * Then try to add the account.
     *
     * @param domain       Domain name.
     * @param accessToken  OAuth2 access token.
     * @param resultCallback Called when triggered with operation result.
     */
    public void addAccount(final String domain, final String accessToken, final Interactor.Callback<Account> resultCallback) {
        // Same branching as the password overload, with AddAccountByTokenStatusCallback deciding
        // whether to delete before the re-add.
        Account acct = AccountManager.getInstance().queryAccount(domain);
        Log.d(TAG, "addAccount: acct={}", acct);
        if (acct == null) {
            addAccountWithToken(domain, accessToken, resultCallback);
        } else {
            AccountManager.getInstance().queryAccountStatus(domain, new AddAccountByTokenStatusCallback(this, domain, accessToken, resultCallback));
        }
    }

    /**
     * Delete the specified account.
     *
     * @param account The account that will be deleted.
     * @param resultCallback  Called when triggered with operation result.
     */
    public void deleteAccount(final Account account, final Interactor.Callback<Void> resultCallback) {
        Log.d(TAG, "deleteAccount(), account={}", account);
        // A null account returns without calling resultCallback.
        if(account == null) {
            Log.w(TAG, "deleteAccount() account is invalid.");
            return;
        }

        // The group object is read before deletion. Both outcomes go on to the local delete, so a
        // failed read never blocks removal.
        account.readGroupObject(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                deleteAccountLocally(account, resultCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                deleteAccountLocally(account, resultCallback);
            }
        });
    }

    /**
     * Forgets the dialog only when it was showing.
     */
    public void dismissAccountLoggedOutDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    /**
     * Calculate total badge number without refresh account.
     *
     * @return The cached total badge number of all other accounts.
     */
    public int getCachedTotalInactiveBadgeNumber(List<Account> accountList) { // exclude myself
        // Sums the cached badges of every account other than the current user's, without
        // refreshing; a list of one account or none gives 0. Example: two other accounts with
        // badges 2 and 5 give 7.
        int count = 0;

        if (accountList != null && accountList.size() > 1) {
            for (Account acct : accountList) {
                if (!acct.isMyself()) {
                    count += acct.getBadgeNumber();
                }
            }
        }
        return count;
    }

    public Account getLastAccount() {
        return lastAccount;
    }

    /**
     * The current user's entry uses the live unread message count instead of its cached badge;
     * every other account uses its cached badge.
     */
    public int getTotalBadgeNumber(List<Account> accountList) { // include myself
        int count = 0;

        if (accountList != null && accountList.size() > 0) {
            for (Account acct : accountList) {
                count += acct.isMyself() ? MEPClient.getUnreadMessageCount() : acct.getBadgeNumber();
            }
        }
        return count;
    }

    /**
     * Refresh all accounts asynchronously.
     * If any account is logged out, delete it.
     *
     * @param listener        The listener for handling account state.
     * @param processedList Already handled accounts.
     */
    public void handleAllAccountState(IterativeAccountListener listener, List<Account> processedList) {
        List<Account> allAccountList = accountListInteractor.retrieve();

        if (processedList == null) {
            processedList = new ArrayList<>();
        }
        // Accounts not yet handled; removeAll matches them by Account.equals.
        List<Account> unprocessList = new ArrayList<>(allAccountList);
        unprocessList.removeAll(processedList);

        Log.d(TAG, "handleAllAccountState(), accountSize={}, processedListSize={}, unprocessListSize={}",
                allAccountList.size(), processedList.size(), unprocessList.size());
        //If there are accounts which not be processed
        if (listener != null) {
            iterativeListener = listener;
        }

        // Handles one account per call. The current account goes first while it is still
        // unprocessed, then the first remaining one. Example: with A (current), B and C the order
        // is A, B, C, and a fourth call finds nothing and drops the listener.
        if (unprocessList.size() > 0 && iterativeListener != null) {
            Account currentAccount = queryCurrentAccount();
            final Account accountToQuery =
                    (currentAccount != null && unprocessList.contains(currentAccount))? currentAccount : unprocessList.get(0);
            // A copy, so each step extends its own list and passes it on.
            final List<Account> accountsProcessed = new ArrayList<>(processedList);

            checkAccountStatus(accountToQuery, new Interactor.Callback<Account>() {
                @Override
                public void onCompleted(final Account account) {
                    Log.v(TAG, "handleAllAccountState() queryStatus onCompleted, account={}, state={}", account, account.getState());
                    accountsProcessed.add(account);
                    // Only a logged-out account whose session is not flagged as timed out stops
                    // the walk. Timed-out accounts come back unrefreshed from checkAccountStatus
                    // and the walk moves on to the next.
                    if (!isSessionTimedOut(account.getDomain()) && account.getState() == Account.State.LOGGED_OUT) { // Need to delete logged out accounts
                        // The current account must be replaced, so the switch result is forwarded
                        // with the processed list; any other account is simply reported as
                        // deleted. In both cases the walk pauses here, and the listener holds the
                        // list needed to resume it.
                        if (isCurrentAccount(account)) {
                            switchToNextAccount(account, new AccountListener() {
                                @Override
                                public void onDeleted(Account account) {
                                    iterativeListener.onDeleted(account, accountsProcessed);
                                }

                                @Override
                                public void onLoggedOut(Account account) {
                                    iterativeListener.onLoggedOut(account, accountsProcessed);
                                }

                                @Override
                                public void onError(int code, String errorMsg) {
                                    iterativeListener.onError(code, errorMsg);
                                }

                                @Override
                                public void onSwitched(Account fromAccount, Account toAccount) {
                                    iterativeListener.onSwitched(fromAccount, toAccount, accountsProcessed);
                                }
                            });
                        } else {
                            iterativeListener.onDeleted(account, accountsProcessed);
                        }
                    } else { // Else, Query next account if needed.
                        // Passing null keeps the stored listener for the next step.
                        handleAllAccountState(null, accountsProcessed);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        } else {
            iterativeListener = null;
        }
    }

    /**
     * Compares with the chat delegate's base domain; a null account gives false.
     */
    public boolean isCurrentAccount(Account account) {
        if (account != null) {
            final ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
            return TextUtils.equals(delegate.getBaseDomain(), account.getDomain());
        }
        return false;
    }

    public boolean isUnsolicitedLogout() {
        return unsolicitedLogout.get();
    }

    /**
     * Log out the current account.
     *
     * @param listener The listener for handling account state.
     */
    public void logoutAccount(AccountListener listener) {
        // Does nothing, and calls no listener, when no account matches the base domain.
        Account account = queryCurrentAccount();
        if (account != null) {
            logoutAccount(account, listener);
        }
    }

    public void logoutAccountWithNotificationEnabled(Account account, Interactor.Callback<Void> callback) {
        if (accountListInteractor != null) {
            accountListInteractor.logoutAccount(account, true, callback);
        } else {
            Log.w(TAG, "logoutAccountWithNotificationEnabled: invalid interactor instance!");
        }
    }

    public void logoutAllAccounts(Interactor.Callback<Void> resultCallback) {
        List<Account> accountList = retrieveAccountList();
        Account current = queryCurrentAccount();
        // Other accounts are deleted without waiting for one another and without reporting
        // results; only the current account's deletion reaches resultCallback. With no current
        // account, every listed account is deleted and deleteAccount(null) returns without calling
        // back.
        for (Account acct : accountList) {
            if (!acct.equals(current)) {
                deleteAccount(acct, null);
            }
        }
        setUnsolicitedLogout(true);
        deleteAccount(current, resultCallback);
    }

    /**
     * Query Account with domain.
     * The return instance may have not been refreshed yet.
     *
     * @param domain The domain that want to query.
     * @return The Account instance which matched the domain
     */
    public Account queryAccount(String domain) {
        // Exact, case-sensitive match on the domain; the first account in list order wins.
        List<Account> accountList = accountListInteractor.retrieve();
        if (domain == null)
            return null;
        for (Account account : accountList) {
            if (Objects.equals(account.getDomain(), domain)) {
                return account;
            }
        }
        return null;
    }

    public Account queryAccountForDifferentSuffixDomain(String domain) {
        List<Account> accountList = accountListInteractor.retrieve();
        // Also matches the domain's counterpart under the other configured suffix, so an account
        // can be found by either form of its domain.
        String domainSuffix = AppLinkUtils.getDomainSuffix(ApplicationDelegate.getContext());
        String secondaryDomainSuffix = AppLinkUtils.getSecondaryDomainSuffix(ApplicationDelegate.getContext());

        // Accounts are checked in list order, so an earlier account that matches the counterpart
        // wins over a later exact match.
        for (Account account : accountList) {
            String accountDomain = account.getDomain();
            if (Objects.equals(accountDomain, domain)) {
                return account;
            }
            // Without a secondary suffix only exact matches count. Otherwise the two fixed names
            // map to each other, and any other domain has its suffix replaced by the other one:
            // with suffixes .a and .b, team.a is compared as team.b. A domain with neither suffix
            // gets no counterpart.
            if (!TextUtils.isEmpty(secondaryDomainSuffix)) {
                String compareDomain = null;
                if (Objects.equals(domain, "app.primary.example")) {
                    compareDomain = "app.secondary.example";
                } else if (Objects.equals(domain, "app.secondary.example")) {
                    compareDomain = "app.primary.example";
                } else if (domain.endsWith(domainSuffix)) {
                    compareDomain = domain.replace(domainSuffix, secondaryDomainSuffix);
                } else if (domain.endsWith(secondaryDomainSuffix)) {
                    compareDomain = domain.replace(secondaryDomainSuffix, domainSuffix);
                }
                if (Objects.equals(accountDomain, compareDomain)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Refresh account status.
     * If given domain is null, return null.
     * If the account doesn't exist, return null.
     *
     * @param domain         The domain that want to query.
     * @param resultCallback Called when triggered with operation result.
     */
    public void queryAccountStatus(final String domain, final Interactor.Callback<Account> resultCallback) {
        Log.d(TAG, "queryAccountStatus(), domain={}", domain);
        // An unknown domain reports null through onCompleted, not through onError.
        Account account = queryAccount(domain);
        if (account != null) {
            account.queryStatus(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "queryAccountStatus() onCompleted");
                    if (resultCallback != null) {
                        resultCallback.onCompleted(account);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "queryAccountStatus() onError, errorCode={}, message={}", errorCode, errorMsg);
                    if (resultCallback != null) {
                        resultCallback.onCompleted(account); //return account even if refresh failed.
                    }
                }
            });
        } else {
            if (resultCallback != null) {
                resultCallback.onCompleted(null);
            }
        }
    }

    /**
     * Uses MEPClientInternal's base domain; a null or unknown domain gives null.
     */
    public Account queryCurrentAccount() {
        String domain = MEPClientInternal.getBaseDomain();
        return queryAccount(domain);
    }

    /**
     * Query the logged-in account from all accounts.
     *
     * @param resultCallback Return the account in callback if there is one.
     * @param excludeMe Whether to skip the current user's own account.
     */
    public void queryLoggedInAccount(final Interactor.Callback<Account> resultCallback, final boolean excludeMe) {
        // Accounts are tried one at a time. Each one is taken off the list before its status
        // check, and the same callback handles the next one by passing this.
        List<Account> accountList = accountListInteractor.retrieve();
        final ListIterator<Account> iterator = accountList.listIterator();
        Log.d(TAG, "queryLoggedInAccount(), account list size = {}, excludeMe={}", accountList.size(), excludeMe);

        if (iterator.hasNext()) {
            Account account = iterator.next();
            iterator.remove();
            checkAccountStatus(account, new Interactor.Callback<Account>() {
                @Override
                public void onCompleted(Account account) {
                    boolean timedOut = isSessionTimedOut(account.getDomain());
                    Log.v(TAG, "queryLoggedInAccount() omCompleted, account={}, state={}, isSessionTimeout={}", account, account.getState(), timedOut);
                    // Skips an account flagged as timed out, any state other than LOGGED_IN, and
                    // the user's own account when excludeMe is set. The first account that passes
                    // all three checks is reported; running out of accounts reports null.
                    if ((timedOut || account.getState() != Account.State.LOGGED_IN) ||
                            (excludeMe && account.isMyself())) { // Other accounts, next.
                        if (iterator.hasNext()) {
                            Account acct = iterator.next();
                            iterator.remove();
                            checkAccountStatus(acct, this);
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onCompleted(null);
                            }
                        }
                    } else { // Got one
                        if (resultCallback != null) {
                            resultCallback.onCompleted(account);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        } else {
            if (resultCallback != null) {
                resultCallback.onCompleted(null);
            }
        }
    }

    /**
     * Calculate the total badge number of each account.
     * Return the result in callback.
     *
     * @param badgeCallback Return the total badge number in callback.
     */
    public void queryTotalBadgeNumber(final Interactor.Callback<Integer> badgeCallback) {
        // The callback may fire several times: first with the cached total, then with a running
        // total after each other account refreshes.
        final List<Account> accountList = accountListInteractor.retrieve();
        if (badgeCallback != null) {
            int cacheTotal = getTotalBadgeNumber(accountList);
            Log.v(TAG, "queryTotalBadgeNumber(), cacheTotal={}", cacheTotal);
            badgeCallback.onCompleted(cacheTotal);
        }
        if (accountList != null) {
            // Starts from the current user's live unread count and adds each refreshed badge.
            // Example: 3 unread plus refreshed badges 1 and 4 report 4 and then 8 if the badge-1
            // account answers first. A failed refresh adds nothing and sends no update.
            final AtomicInteger badgeTotal = new AtomicInteger(MEPClient.getUnreadMessageCount());
            Log.v(TAG, "queryTotalBadgeNumber() accountListSize={}, initialCount={}", accountList.size(), badgeTotal.get());
            if (accountList.size() > 1) {
                for (final Account acct : accountList) {
                    if (!acct.isMyself()) {
                        acct.queryStatus(new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                badgeTotal.addAndGet(acct.getBadgeNumber());
                                Log.v(TAG, "queryTotalBadgeNumber(), total={}", badgeTotal.get());
                                if (badgeCallback != null) {
                                    badgeCallback.onCompleted(badgeTotal.get());
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.w(TAG, "queryTotalBadgeNumber() onError, errorCode={}, message={}", errorCode, errorMsg);
                            }
                        });
                    }
                }
            } else {
                // With one account, the live unread count is sent again as the final value.
                if (badgeCallback != null) {
                    badgeCallback.onCompleted(badgeTotal.get());
                }
            }
        }
    }

    /**
     * Refresh the badge number of all accounts.
     * Return value in callback.
     *
     * @param inactiveCallback Return the badge number in callback.
     */
    public void queryTotalInactiveBadgeNumber(Interactor.Callback<Integer> inactiveCallback) {
        // Like queryTotalBadgeNumber but without the current user, and the refreshed total is sent
        // once instead of after every step.
        final List<Account> accountList = retrieveAccountList();

        if (inactiveCallback != null) {
            int cacheTotal = getCachedTotalInactiveBadgeNumber(accountList);
            Log.v(TAG, "queryTotalInactiveBadgeNumber(), cacheTotal={}", cacheTotal);
            inactiveCallback.onCompleted(cacheTotal);
        }
        if (accountList != null) {
            final AtomicInteger badgeTotal = new AtomicInteger(0);
            Log.v(TAG, "queryTotalInactiveBadgeNumber(), accountListSize={}", accountList.size());
            int acctCount = accountList.size();
            if (acctCount > 1) {
                // Sized to the whole list. Each account counts down once, the current user's
                // immediately, so the success callback that brings the count to zero sends the
                // final total.
                final CountDownLatch latch = new CountDownLatch(acctCount);
                for (final Account acct : accountList) {
                    if (!acct.isMyself()) {
                        acct.queryStatus(new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                badgeTotal.addAndGet(acct.getBadgeNumber());
                                latch.countDown();
                                Log.v(TAG, "queryTotalInactiveBadgeNumber(), total={}", badgeTotal.get());
                                //only return value when all callbacks are called.
                                if (inactiveCallback != null && latch.getCount() == 0) {
                                    inactiveCallback.onCompleted(badgeTotal.get());
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.w(TAG, "queryTotalInactiveBadgeNumber() onError, errorCode={}, message={}", errorCode, errorMsg);
                                latch.countDown();
                            }
                        });
                    } else { // Skip my self
                        latch.countDown();
                    }
                }
            } else { // Only: current account
                // A list of one account or none sends 0 again.
                if (inactiveCallback != null) {
                    inactiveCallback.onCompleted(badgeTotal.get());
                }
            }
        }
    }

    /**
     * Get account list which contains all the accounts the user has logged in.
     *
     * @return The account list.
     */
    public List<Account> retrieveAccountList() {
        return accountListInteractor.retrieve();
    }

    public void setOnBiometricActionListener(BiometricActionListener listener) {
    	biometricListener = listener;
    }

    public void setUnsolicitedLogout(boolean value) {
        unsolicitedLogout.set(value);
    }

    /**
     * Same dialog, without a dismiss listener.
     */
    public void showAccountLoggedOutDialog(Context context, Account account, DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener, DialogInterface.OnClickListener onNeutralListener) {	
    	showAccountLoggedOutDialog(context, account, onPositiveListener, onNegativeListener, onNeutralListener, null);
    }

    public void showAccountLoggedOutDialog(Context context, Account account, DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener, DialogInterface.OnClickListener onNeutralListener, DialogInterface.OnDismissListener onDismissListener) {
        // Only one logged-out dialog is on screen at a time; the new one replaces the tracked
        // reference.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        String brandName = account.getBrandName();

        VerticalButtonAlertDialog.Builder builder = new VerticalButtonAlertDialog.Builder(context);
        // Not cancelable, so the user must pick Contact Support (positive), Dismiss (negative) or
        // Log In (neutral).
        builder.setTitle(context.getString(R.string.Brand_Name_Account_Logged_Out, brandName))
                .setMessage(R.string.Please_log_in_to_continue_Contact_Support_if_you_feel_this_is_in_error)
                .setPositiveButton(R.string.Contact_Support, onPositiveListener)
                .setNegativeButton(R.string.Dismiss, onNegativeListener)
                .setNeutralButton(R.string.Log_In, onNeutralListener)
                .setCancelable(false);
        logoutDialog = builder.show();
        // Attached to the dialog instance that show() returns.
        logoutDialog.setOnDismissListener(onDismissListener);
    }

    public void showAccountLoggedOutTip(Activity context, Account acct) {
        // A null activity or account shows nothing.
        if (context != null && acct != null) {
            // Anchors on the activity's snackbar holder when the layout has one, otherwise on the
            // content root.
            View positionView = context.findViewById(R.id.snackbar_holder);
            if (positionView == null) {
                positionView = context.findViewById(android.R.id.content);
            }

            String brandName = acct.getBrandName();
            SnackbarUtil.show(positionView, ApplicationDelegate.getString(R.string.You_have_logged_out_of_brand_name, brandName), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Returns the shown bar so the caller can dismiss it when the switch ends; a null activity
     * returns null.
     */
    public Snackbar showAccountSwitchingTip(final Activity context) {
        if (context == null) {
            return null;
        }
        View positionView = context.findViewById(R.id.snackbar_holder);
        if (positionView == null) {
            positionView = context.findViewById(android.R.id.content);
        }

        Snackbar bar = SnackbarUtil.make(positionView.getContext(), positionView, ApplicationDelegate.getString(R.string.switching), Snackbar.LENGTH_LONG, true);
        bar.show();
        return bar;
    }


    /**
     * Switch to specified account.
     * The callback will be called when the operation has been done or exception occurs.
     *
     * @param account        The account that want to switch.
     * @param resultCallback Called when triggered with operation result.
     */
    public void switchAccount(final Account account, final Interactor.Callback<Void> resultCallback) {
        // Defaults to offline, so the switch neither refreshes the status nor waits for the
        // connection.
        switchAccount(account, true, resultCallback);
    }

    /**
     * Switch to specified account.
     * The callback will be called when the operation has been done or exception occurs.
     *
     * @param account  The account that want to switch.
     * @param offline Whether to skip querying the status and waiting for the connection.
     * @param resultCallback  Called when triggered with operation result.
     */
    public void switchAccount(final Account account, final boolean offline, final Interactor.Callback<Void> resultCallback) {
        Log.d(TAG, "switchAccount(), account={}, offline={}", account, offline);
        // Switching to the user's own account fails with 500 and a timed-out session fails with
        // 408, both before any work starts.
        if(account.isMyself()) {
            Log.w(TAG, "switchAccount: cannot switch to self!");
            if (resultCallback != null) {
                resultCallback.onError(500, "cannot switch to self");
            }
            return;
        }

        if (isSessionTimedOut(account.getDomain())) {
            Log.w(TAG, "switchAccount: session timeout!");
            if (resultCallback != null) {
                resultCallback.onError(408,  "session timeout");
            }
            return;
        }

        // Runs after the status step: in online mode after the refresh, whether it succeeded or
        // not, and in offline mode at once with the cached state. A logged-out account fails with
        // 2085 and an empty domain with 3000.
        final Runnable task = () -> {
                Log.d(TAG, "account state = {}", account.getState());
                if (account.getState() == Account.State.LOGGED_OUT) {
                    if (resultCallback != null) {
                        resultCallback.onError(2085, "this account has been logged out");
                    }
                } else {
                    String domain = account.getDomain();
                    Log.d(TAG, "switchAccount: baseDomain={}", domain);
                    if (!TextUtils.isEmpty(domain)) {
                        Log.d(TAG, "switchAccount: mLastAccount={}", lastAccount);
                        // Stamps the account being left so its session is measured from now,
                        // unless that account is already flagged as timed out.
                        if (lastAccount != null && !isSessionTimedOut(lastAccount.getDomain())) {
                            Log.d(TAG, "switchAccount: not timed out");
                            setLastActiveTimestamp(lastAccount.getDomain(), System.currentTimeMillis());
                        }
                        Log.v(TAG, "setupDomain(), domain={}", domain);
                        // The domain is set up before activation. Offline, activation runs at
                        // once; online, it runs only after the connection reports connected.
                        MEPClient.setupDomain(domain, null);
                        if (offline) {
                            activateAccount(account, domain, true, resultCallback);
                        } else {
                            connectionStatusHelper = new ConnectionStatusHelper();
                            connectionStatusHelper.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
                                @Override
                                public void onCompleted(Integer result) {
                                    Log.d(TAG, "onConnectionChange, state={}", result);
                                    // State 1 activates and state 2 fails with 3000, and both
                                    // release the watcher; any other state is ignored and the
                                    // switch keeps waiting.
                                    switch (result) {
                                        case 2: // connect error
                                            if (resultCallback != null) {
                                                resultCallback.onError(3000,  null);
                                            }
                                            connectionStatusHelper.cleanup();
                                            break;
                                        case 1: // connected
                                            Log.d(TAG, "switchAccount: CONNECTED");
                                            activateAccount(account, domain, false, resultCallback);
                                            connectionStatusHelper.cleanup();
                                            break;
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (resultCallback != null) {
                                        resultCallback.onError(errorCode, errorMsg);
                                    }
                                }
                            });
                        }
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onError(3000,  null);
                        }
                    }
                }
        };

        if (offline) {
            task.run();
        } else {
            // A refresh failure is only logged; the task still runs with the state the account
            // already had.
            account.queryStatus(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "queryStatus: success");
                    task.run();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "queryStatus: errorCode={}, message={}", errorCode, errorMsg);
                    task.run();
                }
            });
        }
    }

    /**
     * Switch to the next account.
     *
     * @param listener The listener for handling account state.
     */
    public void switchToNextAccount(final Account account, final AccountListener listener) {
        if (accountListInteractor == null) {
            Log.w(TAG, "switchToNextAccount: invalid interactor instance!");
            return;
        }
        Log.d(TAG, "switchToNextAccount()");
        // Looks for the first logged-in account other than the user's own;
        // SwitchToNextAccountCallback switches to it, or reports that account logged out when
        // there is none.
        queryLoggedInAccount(new SwitchToNextAccountCallback(this, listener, account), true);
    }

    /**
     * Refresh all accounts and remember the one matching the current base domain.
     */
    public void updateCurrentAccount() {
        Log.d(TAG, "updateCurrentAccount()");
        // Starts a group-object read on each account without waiting, and keeps the one matching
        // the chat base domain; if none matches, lastAccount stays unchanged.
        List<Account> list = accountListInteractor.retrieve();
        for (Account acct : list) {
            acct.readGroupObject(null);
            if (TextUtils.equals(ChatClientDelegateImpl.getInstance().getBaseDomain(), acct.getDomain())) {
                lastAccount = acct;
            }
        }
    }

    /**
     * Clears the timed-out flag and stamps now before saving the domain and refreshing
     * lastAccount. The account therefore reads as current and active before resultCallback hears
     * from getMultiAccountTermReplacement.
     */
    private void activateAccount(final Account account, String domain, boolean offline, final Interactor.Callback<Void> resultCallback) {
        removeSessionTimeout(account.getDomain());
        AccountManager.setLastActiveTimestamp(account.getDomain(), System.currentTimeMillis());
        SPUtils.put(ApplicationDelegate.getContext(), "key_pref_app_base_domain", domain);
        AccountManager.getInstance().updateCurrentAccount();
        InteractorFactory.getInstance().getMultiAccountTermReplacement(offline, resultCallback);
    }

    /**
     * Returns a timed-out account with its cached state and refreshes every other account; onError
     * is never called on this path.
     */
    private void checkAccountStatus(Account account, final Interactor.Callback<Account> resultCallback) {
        if (isSessionTimedOut(account.getDomain())) {
            // Timed-out sessions are returned without refreshing
            if (resultCallback != null) {
                resultCallback.onCompleted(account);
            }
        } else {
            // Otherwise, query from server
            queryAccountStatus(account, resultCallback);
        }
    }

    /**
     * Delete account from account list database.
     *
     * @param account The account that want to log out.
     * @param listener    The listener for handling account state.
     */
    public void logoutAccount(final Account account, final AccountListener listener) {
        // The account must not be null, since it is read for logging. The flag is set before
        // removal starts, and both results of the group-object read go on to removal.
        Log.d(TAG, "logoutAccount(), account={}, isMyself={}", account, account.isMyself());
        setUnsolicitedLogout(true);
        account.readGroupObject(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                removeAccountAndNotify(account, listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                removeAccountAndNotify(account, listener);
            }
        });
    }

    /**
     * Refresh the status of the given account.
     * The account is returned even if the refresh failed.
     *
     * @param account        The account to refresh.
     * @param resultCallback Called when triggered with operation result.
     */
    public void queryAccountStatus(final Account account, final Interactor.Callback<Account> resultCallback) {
        Log.d(TAG, "queryAccountStatus(), account={}", account);
        account.queryStatus(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "queryAccountStatus() onCompleted");
                if (resultCallback != null) {
                    resultCallback.onCompleted(account);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "queryAccountStatus() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onCompleted(account); //return account even if refresh failed.
                }
            }
        });
    }

    /**
     * Called directly for a new domain, and by the token status and delete callbacks for a known
     * one. Push notifications are registered for the new account's object id before the caller is
     * told.
     */
    final void addAccountWithToken(final String domain, final String accessToken, final Interactor.Callback<Account> resultCallback) {
        Log.d(TAG, "internalAddAccount(), domain={}", domain);
        Account.AccountInfo accountInfo = new Account.AccountInfo();
        accountInfo.domain = domain;
        accountInfo.accessToken = accessToken;
        addAccount(accountInfo, new Interactor.Callback<Account>() {
            @Override
            public void onCompleted(Account account) {
                PushNotificationProvider provider = MEPClientInternal.getPushNotificationProvider();
                if (provider != null) {
                    provider.register(account.getObjectId());
                }
                if (resultCallback != null) {
                    resultCallback.onCompleted(account);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "internalAddAccount() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Same flow as addAccountWithToken, with credentials instead of a token.
     */
    final void addAccountWithPassword(final String domain, final String accountId, final String pass, final boolean isPhoneNumber, final Interactor.Callback<Account> resultCallback) {
        Log.d(TAG, "internalAddAccount(), domain={}, accountId={}, isPhoneNumber={}", domain, accountId, isPhoneNumber);
        Account.AccountInfo accountInfo = new Account.AccountInfo();
        accountInfo.domain = domain;
        // Exactly one of email and phone number carries the id.
        accountInfo.email = isPhoneNumber ? null : accountId;
        accountInfo.phoneNumber = isPhoneNumber ? accountId : null;
        accountInfo.pass = pass;
        addAccount(accountInfo, new Interactor.Callback<Account>() {
            @Override
            public void onCompleted(Account account) {
                PushNotificationProvider provider = MEPClientInternal.getPushNotificationProvider();
                if (provider != null) {
                    provider.register(account.getObjectId());
                }
                if (resultCallback != null) {
                    resultCallback.onCompleted(account);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "addAccount() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Add an account to the list and read its group object.
     *
     * @param accountInfo    Account information, including domain and credentials.
     * @param resultCallback Called with the added account or the error.
     */
    public void addAccount(final Account.AccountInfo accountInfo, final Interactor.Callback<Account> resultCallback) {
        Log.d(TAG, "addAccount()");
        // On success the timed-out flag is cleared and the time stamped before the group object is
        // read. A failed read reports an error, and the account stays in the list because nothing
        // here removes it.
        accountListInteractor.addAccount(accountInfo, new Interactor.Callback<Account>() {
            @Override
            public void onCompleted(final Account account) {
                Log.d(TAG, "addAccount() onCompleted");
                removeSessionTimeout(account.getDomain());
                setLastActiveTimestamp(account.getDomain(), System.currentTimeMillis());
                // Read user first
                account.readGroupObject(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (resultCallback != null) {
                            resultCallback.onCompleted(account);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (resultCallback != null) {
                            resultCallback.onError(errorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "addAccount() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    private void removeAccountAndNotify(final Account account, final AccountListener accountListener) {
        // Decided before deletion, by comparing with lastAccount rather than with the base domain.
        final boolean isMyself = account.equals(lastAccount);
        deleteAccountLocally(account, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                List<Account> accountList = retrieveAccountList();
                Log.v(TAG, "deleteAccount: current account list size={}, isMyself={}", accountList.size(), isMyself);
                // An empty list means the last account is gone, so the listener hears onLoggedOut.
                // A non-current account is reported as deleted, and removing the current one
                // starts a switch to the next logged-in account.
                if (accountList.size() == 0) {
                    if (accountListener != null) {
                        accountListener.onLoggedOut(account);
                    }
                } else if (!isMyself) {
                    if (accountListener != null) {
                        accountListener.onDeleted(account);
                    }
                } else { // Current account removed, switch to another account
                    switchToNextAccount(account, accountListener);
                }

                // Runs after every successful delete, whichever branch was taken.
                if(biometricListener != null){
                    biometricListener.onClearSSOUserBiometric(account.getDomain());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteAccount: errorCode={}, message={}", errorCode, errorMsg);
                if (accountListener != null) {
                    accountListener.onError(errorCode, errorMsg);
                }
            }
        });
    }

    private void deleteAccountLocally(final Account account, final Interactor.Callback<Void> resultCallback) {
        Log.v(TAG, "doDeleteAccount()");
        //delete local database firstly.
        accountListInteractor.deleteAccount(account, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "deleteAccount() onCompleted");
                // Once the database row is gone, both preference entries for the domain are
                // removed, so a later re-add starts with no flag and no timestamp.
                removeSessionTimeout(account.getDomain());
                SPUtils.remove(ApplicationDelegate.getContext(), String.format("%s" + ACCOUNT_SP_TS_SUFFIX, account.getDomain()));
                if (resultCallback != null) {
                    resultCallback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteAccount() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Like AccountListener, plus the list of accounts handled so far, which can be passed back to
     * handleAllAccountState to resume the walk.
     */
    public interface IterativeAccountListener {
        void onDeleted(Account account, List<Account> processedList);

        void onLoggedOut(Account account, List<Account> processedList);

        void onError(int errorCode, String errorMsg);

        void onSwitched(Account fromAccount, Account toAccount, List<Account> processedList);
    }

    /**
     * Result of removing or replacing an account: onLoggedOut when no account is left to switch
     * to, and onSwitched with the account left and the one switched to.
     */
    public interface AccountListener {
        void onDeleted(Account account);

        void onLoggedOut(Account account);

        void onError(int errorCode, String errorMsg);

        void onSwitched(Account fromAccount, Account toAccount);
    }
    
    public interface BiometricActionListener {

        void onClearSSOUserBiometric(String domain);
    }
}
