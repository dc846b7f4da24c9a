/*
 * Gathers static helpers for app links: host checks against the current base domain and configured
 * domain suffixes, account dialogs, account switching, opening the main window, and dispatching a
 * link bundle. The domain suffix and the site-name flag are cached in static fields on first use
 * and shared by every domain check, and setIsM0App can override the flag. createAppLinkBundle
 * builds bundles that carry either a "uri" or a "qr_token" entry. handleLink reads both keys,
 * passing a uri to the registered listener and a token to the group join handler.
 */
package com.belrazo.applink;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.util.GroupJoinLinkHandler;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.util.Log;

import java.util.Objects;

public final class AppLinkUtils {
    private static final String logTag = "AppLinkUtils";
    /**
     * Holds the moxo_domain_suffix string resource, or "" when the resource is absent; null only
     * means it has not been read yet, and nothing resets it afterwards.
     */
    private static String domainSuffixCache = null;
    /**
     * Null until it is first read from AndroidUtils.isSiteNameEnabled or set by setIsM0App; both
     * isM0App overloads share it, so whichever runs first fixes the value.
     */
    private static Boolean isM0AppCache = null;

    private AppLinkUtils() {

    }

    @Deprecated
    public static boolean isSameDomainUri(Uri uri) {
        String host = uri.getHost();
        // Exact host match only, with none of the suffix swapping that isSameOrgDomain does.
        if (!TextUtils.isEmpty(host) && host.equals(ChatClientDelegateImpl.getInstance().getBaseDomain())) {
            return true;
        }
        return false;
    }

    public static boolean isSameOrgUri(Uri uri) {
        String uriHost = uri.getHost(); //uri host
        return isSameOrgDomain(uriHost);
    }

    /**
     * Matches the host against the current base domain, also across the primary and secondary domain suffixes.
     */
    public static boolean isSameOrgDomain(String uriHost) {
        String domain = ChatClientDelegateImpl.getInstance().getBaseDomain(); //current base domain
        String sourceSuffix = getDomainSuffix(ApplicationDelegate.getContext());
        String folloerSuffix = getSecondaryDomainSuffix(ApplicationDelegate.getContext());

        // A null or empty host never matches.
        if (!TextUtils.isEmpty(uriHost)) {
            if (uriHost.equals(domain)) {
                return true;
            }

            // Cross-suffix matching happens only when a secondary suffix exists, which
            // getSecondaryDomainSuffix gives only for the site-name app whose primary suffix is
            // .alpha.example.
            if (!TextUtils.isEmpty(folloerSuffix)) {
                String counterpart = null;

                // These two hosts are mapped to each other explicitly, because suffix replacement
                // would turn alpha.alpha.example into alpha.beta.example rather than
                // beta.beta.example.
                if (uriHost.equals("alpha.alpha.example")) {
                    counterpart = "beta.beta.example";
                } else if (uriHost.equals("beta.beta.example")) {
                    counterpart = "alpha.alpha.example";
                } else if (uriHost.endsWith(sourceSuffix)) {
                    // With suffixes .alpha.example and .beta.example, host team.alpha.example
                    // becomes team.beta.example, which matches a base domain of team.beta.example.
                    counterpart = uriHost.replace(sourceSuffix, folloerSuffix);
                } else if (uriHost.endsWith(folloerSuffix)) {
                    counterpart = uriHost.replace(folloerSuffix, sourceSuffix);
                }

                // Objects.equals gives false when no branch set a counterpart, for example for a
                // host on neither suffix.
                return Objects.equals(domain, counterpart);
            }
        }
        return false;
    }

    public static boolean isSameRootDomainUri(Context context, Uri uri) {
        String host = uri.getHost();
        return isSameSuffixDomain(context, host);
    }

    public static boolean isSameSuffixDomain(Context context, String host) {
        String domainSuffix = getDomainSuffix(context);
        String secondaryDomainSuffix = getSecondaryDomainSuffix(context);
        // A host matches when it ends with the primary suffix, or with the secondary suffix when
        // that one is non-empty.
        boolean isSameRootDomain = !TextUtils.isEmpty(host)
                && (host.endsWith(domainSuffix)
                || (!TextUtils.isEmpty(secondaryDomainSuffix) && host.endsWith(secondaryDomainSuffix)));
        return isSameRootDomain;
    }

    public static String getDomainSuffix(Context context) {
        if (domainSuffixCache == null) {
            // getIdentifier returns 0 when the app package has no such string resource; the
            // fallback "" is cached as well, so the lookup is not repeated.
            int res = context.getResources().getIdentifier("moxo_domain_suffix", "string", context.getPackageName()); //$NON-NLS-1$
            if (res != 0) {
                domainSuffixCache = context.getResources().getString(res);
            } else {
                domainSuffixCache = "";
            }
        }
        return domainSuffixCache;
    }

    public static String getSecondaryDomainSuffix(Context context) {
        String domainSuffix = "";
        // Only the site-name app whose primary suffix is .alpha.example gets a secondary suffix;
        // every other case returns "".
        if (isM0App() && ".alpha.example".equals(getDomainSuffix(context))) {
            domainSuffix = ".beta.example";
        }
        return domainSuffix;
    }

    @Deprecated
    public static boolean isM0App(Context context) {
        if (isM0AppCache == null) {
            isM0AppCache = AndroidUtils.isSiteNameEnabled(context);
        }
        return isM0AppCache;
    }

    public static boolean isM0App() {
        if (isM0AppCache == null) {
            isM0AppCache = AndroidUtils.isSiteNameEnabled(ApplicationDelegate.getContext());
        }
        return isM0AppCache;
    }

    /**
     * Overrides the cached flag for both isM0App overloads, and through them the secondary suffix
     * and anyGroupLinked.
     */
    public static void setIsM0App(boolean isM0App) {
        isM0AppCache = isM0App;
    }

    /**
     * Uses the top activity tracked by the lifecycle monitor; the overload below returns without
     * showing anything when there is none.
     */
    public static void showAccountLoggedOutDialog(Account account, DialogInterface.OnClickListener listener) {
        showAccountLoggedOutDialog(MXActivityLifeCycleMonitor.getInstance().getTopActivity(), account, listener);
    }

    public static void showAccountTimeoutDialog(Account account, DialogInterface.OnClickListener listener) {
        showAccountTimeoutDialog(MXActivityLifeCycleMonitor.getInstance().getTopActivity(), account, listener);
    }

    public static void showAccountLoggedOutDialog(final Activity activity, final Account account, final DialogInterface.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        // All three dialog buttons share this listener. The account is deleted whichever button is
        // pressed. Then the positive button opens a mail to the account's support address and the
        // negative button shows the logged-out tip. The caller's listener runs last.
        DialogInterface.OnClickListener connectUsListener = (dialog, which) -> {
            AccountManager.getInstance().deleteAccount(account, null);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                LocalMailClient.sendMailTo(activity, account.getSupportEmail(), null, null);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                AccountManager.getInstance().showAccountLoggedOutTip(activity, account);
            }
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        };
        AccountManager.getInstance().showAccountLoggedOutDialog(activity, account, connectUsListener, connectUsListener, connectUsListener);
    }

    public static void showAccountTimeoutDialog(final Activity activity, final Account account, final DialogInterface.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        // Both buttons use this listener: for BUTTON_NEGATIVE the logged-out tip is shown first,
        // and the caller's listener then receives every button.
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                AccountManager.getInstance().showAccountLoggedOutTip(activity, account);
            }
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        };
        AndroidUtils.showBrandingDialog(activity, ApplicationDelegate.getString(R.string.Brand_name_Session_expired, account.getBrandName()),
                ApplicationDelegate.getString(R.string.To_continue_please_log_in_again), R.string.Log_In, clickListener,
                R.string.Dismiss, clickListener);
    }

    // AccountSwitchOptions has no callbacks, so any non-null options value fails with a NullPointerException here.
    public static void checkAndSwitchAccount(Context context, final Account account, AccountSwitchOptions options) {
        MEPClientInternal.checkSwitchConditions(context, account, new MEPClientInternal.OnAccountSwitchConditionListener() {
            @Override
            public void onContinue(Account account) {
                // The switch is attempted only when the condition check continues, and it uses the
                // account that the check hands back, which shadows the method's own account
                // parameter.
                AccountManager.getInstance().switchAccount(account, false, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (options != null) {
                            throw null;
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // With null options, a failed switch is ignored.
                        if (options == null) {
                            return;
                        }
                        if (errorCode == 408) {
                            throw null;
                        }
                        if (errorCode == 2085) {
                            throw null;
                        }
                        throw null;
                    }
                });
            }

            @Override
            public void onCancel() {
                if (options != null) {
                    throw null;
                }
            }
        });
    }

    public static void showMEPWindow(String trace) {
        android.content.Context context = ApplicationDelegate.getContext();
        android.content.Intent i = null;
        // The ACL manager decides whether the dashboard or the landing activity opens; both
        // receive the trace.
        if (MEPCoreManager.getInstance().getACLManager().showDashboard()) {
            i = DashboardActivity.getStartIntent(context, trace);
        } else {
            i = MainActivity.getStartIntent(context, trace);
        }
        // CLEAR_TASK together with NEW_TASK empties the existing task before launching. NEW_TASK
        // is also needed because the application context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void handleLink(Bundle bundle) {
        Log.d(logTag, "handleLink... bundle = {}", bundle);
        if (null == bundle)
            return;
        // These keys match those written by createAppLinkBundle; a bundle may carry a uri, a
        // token, or both, and each is handled on its own.
        Uri uri = (Uri) bundle.getParcelable("uri");
        String token = bundle.getString("qr_token");
        if (uri != null) {
            MEPClientInternal.AppLinkListener listener = MEPClientInternal.getAppLinkListener();
            Log.d(logTag, "handleLink... listener = {}", listener);
            // Without a registered listener, the uri is dropped after logging.
            if (listener != null) {
                listener.handleAppLink(uri);
            }
        }
        if (!TextUtils.isEmpty(token)) {
            // The progress, error and completion callbacks do nothing; only a resolved
            // conversation is acted on, by opening its chat.
            GroupJoinLinkHandler.connect(token, new GroupJoinLinkHandler.ConnectCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void hideProgress() {

                }

                @Override
                public void openConversation(String id) {
                    MEPClient.openChat(id, 0L, null);
                }

                @Override
                public void onError(int result) {

                }

                @Override
                public void onCompleted() {

                }
            });
        }
    }

    /**
     * Pairs with handleLink, which reads the uri under the same key.
     */
    public static Bundle createAppLinkBundle(Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", uri);
        return bundle;
    }

    public static Bundle createAppLinkBundle(String qrToken) {
        Bundle bundle = new Bundle();
        bundle.putString("qr_token", qrToken);
        return bundle;
    }

    public static boolean hasAccounts() {
        // True when at least one account is stored.
        return AccountManager.getInstance().retrieveAccountList().size() > 0;
    }

    /**
     * For the site-name app any stored account counts as linked; otherwise the client's own linked
     * state decides.
     */
    public static boolean anyGroupLinked() {
        if (isM0App()) {
            return hasAccounts();
        } else {
            return MEPClient.isLinked();
        }
    }

    public static class AccountSwitchOptions {

    }
}
