/*
 * Static helpers behind the SDK's public client: they link a user by email, phone number or unique
 * id, register push tokens, open chats, live chats and service requests, and show session-expired,
 * account-switch and invite UI. A link call first ensures the domain is set and unlinks a
 * different stored user if needed. It then logs in through the login interactor, records the last
 * user, domains and last-active time, and subscribes to the user's org group before reporting
 * success. initCallbacks installs the broadcast receivers and user-action callbacks, and the
 * static listeners and last-active timestamp are shared process-wide. Interactor results arrive
 * through callbacks, and SDK error codes are mostly mapped to MEP codes by toMEPErrorCode before
 * being passed on.
 */
package com.belrazo.mepsdk;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.SRChannelListInteractorImpl;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AppManager;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.MEPChannelUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.flow.meet.MeetFlowDetailsFragment;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.CreateChatActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.invitation.client.InvitationIndexFragment;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.receiver.InvitePeopleReceiver;
import com.belrazo.mepsdk.sr.SRDetailFragment;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.util.MepTransactionUtil;
import com.belrazo.mepsdk.util.NavigateUtil;
import com.belrazo.mepsdk.util.QuickLinksUtil;
import com.belrazo.mepsdk.util.SSOHelper;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.spi.provider.Provider;
import com.belrazo.util.Log;

import app.ical.IcalFactoryImpl;
import app.module.ModuleRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class MEPClientInternal {
    private static final String TAG = "MEPClientInternal";

    public static final String ACTION_HIDE_MAIN_WINDOW = "com.belrazo.ACTION_HIDE_MAIN_WINDOW";

    /**
     * Fallback session timeout that getSessionTimeoutMillis uses directly as milliseconds when the
     * client, org and local intervals are all zero.
     */
    public static final long TIMEOUT = 3000000000L;

    /**
     * Answer to checkSwitchConditions: onContinue gets back the account that was passed in, and
     * onCancel fires when the user declines to end a running meeting.
     */
    public interface OnAccountSwitchConditionListener {
        void onContinue(Account account);

        void onCancel();
    }

    public interface UserStateDetailCodeListener {
        void userStateDetailCode(int detailCode);
    }

    public interface CheckBillingExpiredListener {
        void onCheckBillingExpired();
    }

    public interface AppLinkListener {
        void handleAppLink(Uri uri);
    }

    public interface SignupLogoutListener {
        void onLogoutForSignup(Uri uri);
    }

    /**
     * Called by the entries built in getQuickLinksData; the folder and fragment come from the
     * clicked view's tags.
     */
    public interface QuickLinkListener {
        void onQuickLinkClick(String chatId, BinderFolder binderFolder, QuickLinkData quickLink, Fragment fragment);
    }

    private static PushNotificationProvider pushNotificationProvider;
    /**
     * Bound to the main looper so that checkSwitchConditions can deliver onContinue on the UI
     * thread after leaving a meeting.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static CheckBillingExpiredListener billingExpiredListener;
    private static AppLinkListener appLinkListener;
    private static UserStateDetailCodeListener userStateDetailCodeListener;
    private static QuickLinkListener quickLinkListener;
    /**
     * Session timeout in seconds, consulted only when both the client and org intervals are zero;
     * a zero here means TIMEOUT is used.
     */
    public static long localTimeoutInterval = 0L;

    /**
     * Refreshes the last-active timestamp to the current wall-clock time whenever the SDK
     * broadcasts ACTION_UPDATE_LAST_ACTIVE_TIME.
     */
    private static BroadcastReceiver lastActiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SdkIntent.ACTION_UPDATE_LAST_ACTIVE_TIME.equals(action)) {
                long timestamp = System.currentTimeMillis();
                MEPClientInternal.setLastActiveTimestamp(timestamp);
            }
        }
    };

    /**
     * Opens the chat activity for the binder and folder that an ACTION_OPEN_FOLDER broadcast
     * carries as parcels.
     */
    private static BroadcastReceiver openFolderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SdkIntent.ACTION_OPEN_FOLDER.equals(action)) {
                // Either extra may be absent; a missing binder or folder is passed to the chat
                // start intent as null rather than stopping the open.
                UserBinderVO binder = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
                BinderFolderVO folder = Parcels.unwrap(intent.getParcelableExtra("BinderFolderVO"));
                UserBinder userBinder = null;
                if (binder != null) {
                    userBinder = binder.toUserBinder();
                }
                BinderFolder binderFolder = null;
                if (folder != null) {
                    binderFolder = folder.toBinderFolder();
                }
                Intent newIntent = OpenChat.ChatActivity.getStartIntent(context, userBinder, binderFolder);
                newIntent.putExtra("remove_conversation_fragment", true);
                context.startActivity(newIntent);
            }
        }
    };

    /**
     * Registers three local receivers on MEPClient.application, so the application must already be
     * set; each call registers them again, including a new InvitePeopleReceiver.
     */
    private static void registerReceivers() {
        InvitePeopleReceiver invitePeopleReceiver = new InvitePeopleReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SdkIntent.ACTION_INVITE_PEOPLE);
        LocalBroadcastManager.getInstance(MEPClient.application).registerReceiver(invitePeopleReceiver, filter);

        IntentFilter lastActiveFilter = new IntentFilter();
        lastActiveFilter.addAction(SdkIntent.ACTION_UPDATE_LAST_ACTIVE_TIME);
        LocalBroadcastManager.getInstance(MEPClient.application).registerReceiver(lastActiveReceiver, lastActiveFilter);

        IntentFilter folderFilter = new IntentFilter();
        folderFilter.addAction(SdkIntent.ACTION_OPEN_FOLDER);
        LocalBroadcastManager.getInstance(MEPClient.application).registerReceiver(openFolderReceiver, folderFilter);
    }

    /**
     * Installs one process-wide handler for limit events: the two meeting-member events and the
     * meeting-duration event show an alert, and the other events do nothing.
     */
    private static void initUserActionCallbacks() {
        MXUICustomizer.setUserActionExceededCallback(new MXUserActionExceededCallback() {
            @Override
            public void onNumberOfChatMemberExceeded() {
                //nothing
            }

            @Override
            public void onNumberOfMeetMemberExceeded(long max, long current) {
                // The message ends with current and max in parentheses; for example, current 10
                // and max 10 gives "(10/10)".
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Unable_to_invite),
                        String.format("%s (%d/%d)", ApplicationDelegate.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting), current, max),
                        R.string.Dismiss, null);
            }

            @Override
            public void onNumberOfMeetMemberExceededWhenJoinMeet(String meetId, long max) {
                String message = ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo, max);
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), null,
                        message, R.string.Dismiss, null);
            }

            @Override
            public void onSessionDurationExceededWhenSchedule(long max) {
                // max is treated as milliseconds and divided by 3,600,000 with integer division,
                // so 7,200,000 shows 2 hours and 5,400,000 shows 1.
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Meeting_can_only_last_up_to_x_hours, max / (1000 * 60 * 60)),
                        null);
            }

            @Override
            public void onStorageExceeded() {
                //nothing
            }

            @Override
            public void onChatHistoryExceeded(long max) {
                //nothing
            }

            @Override
            public void onMeetWillExpired(String meetID, long max, long remains) {
                //nothing
            }

            @Override
            public void onMeetExpired(String meetID, long max) {
                //nothing
            }

            @Override
            public void onSizeOfFileExceeded(String fileName, long max) {
                //nothing
            }
        });
    }

    public static void setupDomain() {
        MEPClient.ensureDomainInitialized();
    }

    /**
     * Must run after MEPClient.application is set, because registerReceivers uses it; it also
     * wires the meeting-detail viewer, the iCal factory and the limit alerts into
     * ApplicationDelegate.
     */
    public static void initCallbacks() {
        registerReceivers();
        // set callback of view meeting
        ApplicationDelegate.getInstance().setOnViewMeetListener((context, bundle) -> {
            // Only an Activity context can show the meeting details; any other context is ignored
            // without feedback.
            if (context instanceof Activity) {
                String className = MeetFlowDetailsFragment.class.getName();
                UIDevice.showAdaptiveUIForResult((Activity) context, 133, Navigator.getActivity(8), className, bundle, "MeetDetails");
            }
        });
        // ical
        ApplicationDelegate.getInstance().setIcalFactory(new IcalFactoryImpl());

        // set callback of user action exceeded(i.e. invite or exceed maximum participants)
        initUserActionCallbacks();
    }

    /**
     * Returns true when a module for the name is available, creating it on first use. An already
     * registered module is reused; otherwise ServiceLoader finds the first Provider for the
     * registered class, and the result of its create() is registered under moduleName. If no
     * provider is found, nothing is registered and false is returned.
     */
    public static final boolean load(String moduleName) {
        Class moduleClass = ModuleRegistry.getProviderClass(moduleName);
        com.belrazo.spi.module.Module module = ModuleRegistry.getModule(moduleClass);
        if (module == null) {
            Log.i(TAG, "load: create fresh module");
            // Uses the module class's own class loader so that providers packaged alongside it are
            // found.
            ServiceLoader loader = ServiceLoader.load(moduleClass, moduleClass.getClassLoader());
            if (loader.iterator().hasNext()) {
                module = ((Provider) loader.iterator().next()).create();
                ModuleRegistry.registerModule(moduleName, module);
            }
        }
        Log.i(TAG, "load: module={}", module);
        return module != null;
    }

    /**
     * Notification channels only exist from Android O on, so below that the call does nothing;
     * from O on it creates or updates the channel with default importance and no description.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("MEPClientInternal", "createNotificationChannel: channelId={}, name={}", channelId, channelName);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(null);
            NotificationManager notificationManager = context.getSystemService(
                    NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shortcut for the FCM path with no transaction channel and no completion callback.
     */
    public static void registerNotification(String userId, String registrationId, String notificationChannelId, String clickAction) {
        registerNotification(userId, registrationId, notificationChannelId, null, clickAction, null);
    }

    /**
     * Same account fan-out as registerNotification, but it sends the raw clickAction with an
     * "UMENG" token type where the FCM path passes its JSON extra, and it never reports back. With
     * site names enabled, an empty accountId updates every stored account and a given accountId
     * updates only that one. The current-account update runs only when accountId is empty and no
     * stored accounts were found.
     */
    public static void registerUmNotification(String accountId, String deviceToken, String channelId, String clickAction) {
        Log.i("MEPClientInternal", "registerUmNotification: clickAction={}", clickAction);
        boolean hasMultiAccts = false;
        if (AndroidUtils.isSiteNameEnabled(MEPClient.application)) {
            if (TextUtils.isEmpty(accountId)) {
                Log.d("MEPClientInternal", "registerNotification: update all accounts");
                // update all accounts
                AccountListInteractorImpl interactor = new AccountListInteractorImpl();
                List<Account> accounts = interactor.retrieve();
                // True as soon as one stored account exists; with an empty list the code falls
                // through to updating the current account below.
                hasMultiAccts = accounts.size() > 0;
                for (Account account : accounts) {
                    SdkFactory.getBinderSdk().updateDeviceTokenWithAccount(account.getObjectId(), deviceToken, "UMENG", clickAction, ApplicationDelegate.getPackageName(), null);
                }
            } else {
                Log.d("MEPClientInternal", "registerUmNotification: accountId={}", accountId);
                // update target account
                SdkFactory.getBinderSdk().updateDeviceTokenWithAccount(accountId, deviceToken, "UMENG", clickAction, ApplicationDelegate.getPackageName(), null);
            }
        }
        Log.d("MEPClientInternal", "registerNotification: hasMultiAccts={}", hasMultiAccts);
        // update current account
        if (!hasMultiAccts && TextUtils.isEmpty(accountId)) {
            SdkFactory.getBinderSdk().updateDeviceToken(deviceToken, "UMENG", clickAction, ApplicationDelegate.getPackageName(), null);
        }
    }

    /**
     * Registers the FCM token together with the JSON built by buildFcmNotificationInfo. With site
     * names enabled, an empty userId updates every stored account and a given userId updates only
     * that account. When site names are disabled, or no stored accounts exist, an empty userId
     * updates the current account instead.
     */
    public static void registerNotification(String userId, String registrationId, String notificationChannelId, String transactionChannelId, String clickAction, ApiCallback<Void> callback) {
        // A null application gives a null package name here, and the extra then has no
        // restricted_package_name.
        String packageName = (MEPClient.application == null ? null : MEPClient.application.getPackageName());
        String extra = buildFcmNotificationInfo(MEPClient.application, notificationChannelId, transactionChannelId, clickAction);
        Log.i("MEPClientInternal", "registerNotification: extra={}", extra);
        boolean hasMultiAccts = false;
        if (AndroidUtils.isSiteNameEnabled(MEPClient.application)) {
            if (TextUtils.isEmpty(userId)) {
                Log.d("MEPClientInternal", "registerNotification: update all accounts");
                // update all accounts
                AccountListInteractorImpl interactor = new AccountListInteractorImpl();
                List<Account> accounts = interactor.retrieve();
                hasMultiAccts = accounts.size() > 0;
                for (Account account : accounts) {
                    // Per-account responses are only logged; their failures never reach the
                    // callback.
                    SdkFactory.getBinderSdk().updateDeviceTokenWithAccount(account.getObjectId(), registrationId, null, extra, packageName, new MxBinderSdk.OnResponseListener() {
                        @Override
                        public void onResponse(JsonResponse response, String errorDesc) {
                            Log.d("MEPClientInternal", "updateDTWithAccount: response={}", response);
                        }
                    });
                }
                // Success is reported once, right after the requests are sent, without waiting for
                // any response.
                if (hasMultiAccts && callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                Log.d("MEPClientInternal", "registerNotification: accountId={}", userId);
                // update target account
                SdkFactory.getBinderSdk().updateDeviceTokenWithAccount(userId, registrationId, null, extra, packageName, new MxBinderSdk.OnResponseListener() {
                    @Override
                    public void onResponse(JsonResponse response, String errorDesc) {
                        Log.d("MEPClientInternal", "updateDTWithAccount: response={}", response);
                    }
                });
                // As in the all-accounts case, completion here does not wait for the server.
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        }
        Log.d("MEPClientInternal", "registerNotification: hasMultiAccts={}", hasMultiAccts);
        // update current account
        if (!hasMultiAccts && TextUtils.isEmpty(userId)) {
            // Only this current-account path reports the server's answer to the callback.
            SdkFactory.getBinderSdk().updateDeviceToken(registrationId, null, extra, packageName, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String errorDesc) {
                    // A response other than SUCCESS is converted to an SDK code and then to a MEP
                    // code before onError.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(response.getErrorCode())), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the token extra JSON. For package "pkg", click action "OPEN" and channel "c1" it
     * returns
     * {"restricted_package_name":"pkg","notification":{"click_action":"OPEN","android_channel_id":"c1"}}.
     * Empty channel ids, and the package of a null context, are left out.
     */
    static String buildFcmNotificationInfo(Context context, String notificationChannelId, String transactionChannelId, String clickAction) {
        Log.i("MEPClientInternal", "createFcmNotificationInfo: notificationChannelId={}, transactionChannelId={}, clickAction={}", notificationChannelId, transactionChannelId, clickAction);
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }
        JSONObject jo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(packageName)) {
                jo.put("restricted_package_name", packageName);
            }

            //notification
            JSONObject no = new JSONObject();
            // org.json drops a key whose value is null, so a null clickAction leaves
            // "click_action" out instead of writing null.
            no.put("click_action", clickAction);
            if (!TextUtils.isEmpty(notificationChannelId)) {
                no.put("android_channel_id", notificationChannelId);
            }
            if (!TextUtils.isEmpty(transactionChannelId)) {
                no.put("android_transaction_channel_id", transactionChannelId);
            }
            jo.put("notification", no);
        } catch (JSONException e) {
            // On a JSON error, whatever was added so far is still returned.
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Returns false when no user is linked and reports MEPNotLinkedError to a non-null callback;
     * callers must stop when it returns false.
     */
    static <T extends Object> boolean checkLoggedIn(ApiCallback<T> callback) {
        if (!MEPClient.isLinked()) {
            Log.w("MEPClientInternal", "MEPClient: not logged in!");
            if (callback != null) {
                MEPSDKError sdkError = MEPSDKError.MEPNotLinkedError;
                callback.onError(sdkError.getCode(), sdkError.getMessage());
            }
            return false;
        }
        return true;
    }

    public static String getBaseDomain() {
        return ChatClientDelegateImpl.getInstance().getBaseDomain();
    }

    public static Application getApplication() {
        return MEPClient.application;
    }

    /**
     * An empty or null new domain never counts as a change; any other text that differs from the
     * current base domain does.
     */
    public static boolean checkDomainChanged(String newDomain) {
        String baseDomain = getBaseDomain();
        Log.i("MEPClientInternal", "newDomain: " + newDomain + " - getBaseDomain(): " + baseDomain);
        if (!TextUtils.isEmpty(newDomain) && !newDomain.equals(baseDomain)) {
            return true;
        }
        return false;
    }

    /**
     * True when the base domain differs, or when both HTTPS and WSS domains are given and either
     * one differs from the current value; if only one of the two is given, that check is skipped.
     */
    public static boolean checkDomainChanged(String newDomain, String newHttpsDomain, String newWssDomain) {
        boolean sealDomain = false;
        boolean httpDomain = false;
        String baseDomain = getBaseDomain();
        if (!TextUtils.isEmpty(newDomain) && !newDomain.equals(baseDomain)) {
            sealDomain = true;
        }
        if (!TextUtils.isEmpty(newHttpsDomain) && !TextUtils.isEmpty(newWssDomain)) {
            if (!newHttpsDomain.equals(ChatClientDelegateImpl.getInstance().getHttpsDomain()) ||
                    !newWssDomain.equals(ChatClientDelegateImpl.getInstance().getWssDomain())) {
                httpDomain = true;
            }
        }
        return sealDomain || httpDomain;
    }

    /**
     * Maps SDK error codes onto MEP codes, with several SDK codes sharing one result: 2 and 5 both
     * give 104, 3 gives 107, and any unlisted code such as 0 or 12 gives 108.
     */
    public static int toMEPErrorCode(int sdkErrorCode) {
        int result;
        switch (sdkErrorCode) {
            case 1:
                result = 103;
                break;
            case 2:
            case 5:
                result = 104;
                break;
            case 3:
            case 4:
            case 8:
            case 10:
                result = 107;
                break;
            case 6:
                result = 102;
                break;
            case 7:
            case 9:
                result = 105;
                break;
            case 11:
                result = 106;
                break;
            default:
                result = 108;
        }
        return result;
    }

    /**
     * The checks run in order and the first failing one decides: an ended meet, a meet already
     * running, a user state other than ONLINE, then a UC meet while the phone is in a call.
     */
    public static boolean canAccept(UserBinder binder) {
        if (binder.isMeetEnded()) {
            Log.d(TAG, "canAccept: meet ended");
            return false;
        }
        if (LiveMeetManager.isMeetInProgress()) {
            Log.d(TAG, "canAccept: already in a meet");
            return false;
        }
        if (SdkFactory.getBinderSdk().getUserState() != MxBinderSdk.UserState.ONLINE) {
            Log.d(TAG, "canAccept: user offline");
            return false;
        }
        if (binder.isUCMeet() && AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
            Log.d(TAG, "canAccept: in phone call");
            return false;
        }
        return true;
    }

    /**
     * Needs all three: user creation not disabled for the org, the current user being an org
     * admin, and no internal identity provider id in the SSO option.
     */
    public static boolean canInviteInternal() {
        return !MEPCoreManager.getInstance().getGroupManager().getGroupObject().disableCreateUserCreation() &&
                MyProfileInteractorImpl.getInstance().getCurrentUser().isOrgAdmin() &&
                TextUtils.isEmpty(MEPCoreManager.getInstance().getGroupManager().getSsoOption().internalIdpId);
    }

    /**
     * Needs user creation allowed, relation creation permitted, clients not using SSO, and
     * permission to start a conversation.
     */
    public static boolean canInviteClient() {
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        return !MEPCoreManager.getInstance().getGroupManager().getGroupObject().disableCreateUserCreation() &&
                MEPCoreManager.getInstance().getACLManager().canCreateRelation() &&
                !SSOHelper.isClientUsingSso() &&
                aclManager != null && aclManager.canStartConversation();
    }

    public static boolean canStartConversation() {
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        return aclManager != null && aclManager.canStartConversation();
    }

    /**
     * When exactly one of the three actions is allowed it runs at once without a menu; otherwise a
     * popup lists the allowed actions. New conversation is only offered when isTimeline is true.
     */
    public static void showPlusOptionMenus(Context context, View anchor, boolean isTimeline) {
        final boolean canInviteInternal = canInviteInternal();
        final boolean canInviteClient = canInviteClient();
        boolean canCreateConversation = canStartConversation() && isTimeline;
        if (canInviteInternal && !canInviteClient && !canCreateConversation) {
            inviteInternal(context, isTimeline);
        } else if (canInviteClient && !canInviteInternal && !canCreateConversation) {
            inviteClient(context, isTimeline);
        } else if (canCreateConversation && !canInviteClient && !canInviteInternal) {
            createNewConversation(context, anchor);
        } else {
            // Reached when two or three actions apply, and also when none apply, in which case all
            // three items are removed.
            PopupMenu popupMenu = new PopupMenu(context, anchor);
            // align to the end of the anchor
            popupMenu.setGravity(Gravity.END);
            // load menu resources
            popupMenu.inflate(R.menu.menu_timeline_dropdown);

            Menu menu = popupMenu.getMenu();
            if (!canInviteInternal) {
                menu.removeItem(R.id.menu_invite_internal);
            } else {
                menu.findItem(R.id.menu_invite_internal).setTitle(R.string.Menu_Invite_Internal_User);
            }

            if (!canInviteClient) {
                menu.removeItem(R.id.menu_invite_client);
            } else {
                menu.findItem(R.id.menu_invite_client).setTitle(R.string.Menu_Invite_Client);
            }

            if (!canCreateConversation) {
                menu.removeItem(R.id.menu_new_conversation);
            }

            // implement menu's events listener
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menu_invite_client) {
                    inviteClient(context, isTimeline);
                } else if (item.getItemId() == R.id.menu_invite_internal) {
                    inviteInternal(context, isTimeline);
                } else if (item.getItemId() == R.id.menu_new_conversation) {
                    createNewConversation(context, anchor);
                }
                // Returns true for every item, which marks the click as handled.
                return true;
            });

            // Displaying the popup menu
            popupMenu.show();
        }
    }

    /**
     * If either QR-code or secure-token invites are enabled, the adaptive invitation index opens
     * with the timeline flag. Otherwise the timeline opens the relation-chat invite screen and
     * other callers open the profile invite screen.
     */
    public static void inviteClient(Context context, boolean isTimeline) {
        Log.d("MEPClientInternal", "inviteClient: ");
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableQrCode()
                || MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableSecureTokenUrl()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("arg_invite_client_from_timeline", isTimeline);
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(8),
                    InvitationIndexFragment.class.getName(), bundle, "InvitationIndexFragment");
        } else {
            if (isTimeline) {
                context.startActivity(SendInvitationActivity.getStartIntentForRelationChat(context));
            } else {
                context.startActivity(SendInvitationActivity.getStartIntentForProfile(context));
            }
        }
    }

    /**
     * Only secure-token invites lead to the invitation index, flagged as internal; here the
     * QR-code setting plays no part.
     */
    public static void inviteInternal(Context context, boolean isTimeline) {
        Log.d("MEPClientInternal", "inviteInternal: ");
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableSecureTokenUrl()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("arg_invite_client_from_timeline", isTimeline);
            bundle.putBoolean("arg_invite_is_internal", true);
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(8),
                    InvitationIndexFragment.class.getName(), bundle, "InvitationIndexFragment");
        } else {
            context.startActivity(SendInvitationActivity.getStartIntentForInviteInternal(context));
        }
    }

    /**
     * A new-chat listener registered on the client delegate takes over entirely; only when there
     * is none does the SDK open CreateChatActivity.
     */
    public static void createNewConversation(Context context, View anchor) {
        // The cast requires the client delegate to be an MEPClientDelegateImpl; any other type
        // throws ClassCastException.
        ActionListener<Void> listener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getNewChatButtonListener();
        if (listener != null) {
            Log.i("MEPClientInternal", "createNewConversation: callback to 3rd party");
            listener.onAction(anchor, null);
        } else {
            Log.d("MEPClientInternal", "createNewConversation: ");
            Intent newIntent = new Intent(context, CreateChatActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as the Application.
            if (context instanceof Application) {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(newIntent);
        }
    }

    /**
     * Anchors on snackbar_holder if the layout has one, or else on the content view; returns null
     * when neither exists, so callers must check.
     */
    public static Snackbar createSwitchingBar(Activity activity) {
        Snackbar snackbar = null;
        View v = activity.findViewById(R.id.snackbar_holder);
        if (v == null) {
            v = activity.findViewById(android.R.id.content);
        }
        if (v != null) {
            snackbar = SnackbarUtil.make(activity, v, activity.getString(R.string.switching), Snackbar.LENGTH_LONG, true);
        }
        return snackbar;
    }

    /**
     * With no meeting running, onContinue fires right away on the calling thread. If a meeting is
     * running, the user is asked to end it first. Confirming leaves or ends the meeting and then
     * continues even if that fails; any other button calls onCancel.
     */
    public static void checkSwitchConditions(Context context, Account account, OnAccountSwitchConditionListener listener) {
        Log.d(TAG, "checkSwitchConditions: ");
        if (LiveMeetManager.isMeetInProgress()) {
            Log.i(TAG, "safeSwitchAccount: meet existing");
            MepAppUtil.showEndMeetBeforeSwitchingDialog(context, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MXProgressHUD.show(context);
                    LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            MXProgressHUD.dismiss();
                            if (listener != null) {
                                // Success is re-posted to the main thread through mainHandler,
                                // while the failure path below calls onContinue directly on the
                                // callback's thread.
                                mainHandler.post(() -> listener.onContinue(account));
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            MXProgressHUD.dismiss();
                            if (listener != null) {
                                listener.onContinue(account);
                            }
                        }
                    });
                } else if (listener != null) {
                    Log.d(TAG, "checkSwitchConditions: cancel switching");
                    listener.onCancel();
                }
            });
        } else if (listener != null) {
            listener.onContinue(account);
        }
    }

    public static void joinMeet(String meetId, ApiCallback<Void> callback) {
        MEPClient.joinMeet(meetId, callback);
    }

    /**
     * Link with email
     */
    public static void linkWithEmail(String email, String password, String token, String deviceName, boolean isChallenge, String phoneNumber, String phoneCountryCode, ApiCallback<Void> callback) {
        Log.i("MEPClientInternal", "linkWithEmail() called");
        MEPClient.ensureDomainInitialized();

        String lastUser = LastUserPrefs.getLastEmail(ApplicationDelegate.getContext());
        if (MEPClient.isLinked()) {
            // A user change requires a non-empty stored email that differs from the new one; with
            // no stored email, the current link is kept and reported as success.
            boolean userChanged = (!TextUtils.isEmpty(lastUser) && !TextUtils.equals(lastUser, email));
            if (userChanged) {
                // After the local unlink, the stored user is cleared and linkWithEmail runs again;
                // now unlinked, that second call takes the login branch.
                MEPClient.localUnlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        LastUserPrefs.clearLastUser(ApplicationDelegate.getContext());
                        linkWithEmail(email, password, token, deviceName, isChallenge, phoneNumber, phoneCountryCode, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorDescription) {
                        // Unlink errors are passed on with their codes unmapped.
                        if (callback != null) {
                            callback.onError(errorCode, errorDescription);
                        }
                    }
                });
            } else {
                // The same user is already linked, so success is reported without logging in
                // again.
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        } else {
            // In the M0 app, the stored account for the base domain is looked up first so that a
            // LOGGED_OUT account can be deleted before login; other apps log in directly.
            if (AppLinkUtils.isM0App(ApplicationDelegate.getContext())) {
                // get account and relogin
                AccountManager accountManager = AccountManager.getInstance();
                String baseDomain = getBaseDomain();
                accountManager.queryAccountStatus(baseDomain, new LinkEmailAccountCallback(email, password, token, deviceName, isChallenge, phoneNumber, phoneCountryCode, callback));
            } else {
                loginWithEmailLocal(email, password, token, deviceName, isChallenge, phoneNumber, phoneCountryCode, callback);
            }
        }
    }

    /**
     * The phone slot is passed as null, so the interactor logs in by email. Errors reach the
     * callback with the interactor's code unmapped.
     */
    static void loginWithEmailLocal(String email, String password, String token, String deviceName, boolean isChallenge, String phoneNumber, String phoneCountryCode, ApiCallback<Void> callback) {
        InteractorFactory.getInstance().makeLoginInteractor().loginWithLocal(email, null, password, token, deviceName, isChallenge, phoneNumber, phoneCountryCode, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // clean the cached data
                OrgBranding.getInstance().cleanup();

                Log.i("MEPClientInternal", "linkWithEmail: success");
                // Domains, last email and last-active time are saved before afterLinkSuccess, so
                // the next linkWithEmail compares against this email and the session timer starts
                // from now.
                LastUserPrefs.saveDomains(ApplicationDelegate.getContext(),
                        ChatClientDelegateImpl.getInstance().getBaseDomain(),
                        ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                        ChatClientDelegateImpl.getInstance().getWssDomain());
                LastUserPrefs.saveLastEmail(ApplicationDelegate.getContext(), email);
                long timestamp = System.currentTimeMillis();
                MEPClientInternal.setLastActiveTimestamp(timestamp);
                // reset the time out logout old flag
                AccountManager.removeSessionTimeout(ChatClientDelegateImpl.getInstance().getBaseDomain());
                // Success is reported only after the org group subscription attempt finishes.
                afterLinkSuccess(callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w("MEPClientInternal", "linkWithEmail: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Link with phone number
     */
    public static void linkWithPhoneNumber(String phoneNum, String otpToken, String accessToken, String deviceName, boolean keepSignedIn, String email, String countryCode, ApiCallback<Void> callback) {
        Log.i("MEPClientInternal", "linkWithPhoneNumber() called");
        MEPClient.ensureDomainInitialized();

        String lastUser = LastUserPrefs.getLastPhoneNumber(ApplicationDelegate.getContext());
        if (MEPClient.isLinked()) {
            // Compared against the stored phone number; an empty stored number never triggers an
            // unlink.
            boolean userChanged = (!TextUtils.isEmpty(lastUser) && !TextUtils.equals(lastUser, phoneNum));
            if (userChanged) {
                // Unlinks locally, forgets the stored user, then retries; the retry finds no link
                // and logs in.
                MEPClient.localUnlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        LastUserPrefs.clearLastUser(ApplicationDelegate.getContext());
                        linkWithPhoneNumber(phoneNum, otpToken, accessToken, deviceName, keepSignedIn, email, countryCode, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorDescription) {
                        if (callback != null) {
                            callback.onError(errorCode, errorDescription);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        } else {
            // In the M0 app, LinkPhoneAccountCallback checks the stored account state first.
            if (AppLinkUtils.isM0App(ApplicationDelegate.getContext())) {
                // get account and relogin
                AccountManager accountManager = AccountManager.getInstance();
                String baseDomain = getBaseDomain();
                accountManager.queryAccountStatus(baseDomain, new LinkPhoneAccountCallback(phoneNum, otpToken, accessToken, deviceName, keepSignedIn, email, countryCode, callback));
            } else {
                loginWithPhoneLocal(phoneNum, otpToken, accessToken, deviceName, keepSignedIn, email, countryCode, callback);
            }
        }
    }

    /**
     * The email slot is null and the phone number goes second, which selects phone login; the
     * email argument rides in a later position.
     */
    static void loginWithPhoneLocal(String phoneNum, String otpToken, String accessToken, String deviceName, boolean keepSignedIn, String email, String countryCode, ApiCallback<Void> callback) {
        InteractorFactory.getInstance().makeLoginInteractor().loginWithLocal(null, phoneNum, otpToken, accessToken, deviceName, keepSignedIn, email, countryCode, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // clean the cached data
                OrgBranding.getInstance().cleanup();

                Log.i("MEPClientInternal", "linkWithPhoneNumber: success");
                LastUserPrefs.saveDomains(ApplicationDelegate.getContext(),
                        ChatClientDelegateImpl.getInstance().getBaseDomain(),
                        ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                        ChatClientDelegateImpl.getInstance().getWssDomain());
                // The phone number, not an email, becomes the stored last user that
                // linkWithPhoneNumber compares on its next call.
                LastUserPrefs.saveLastPhoneNumber(ApplicationDelegate.getContext(), phoneNum);
                long timestamp = System.currentTimeMillis();
                MEPClientInternal.setLastActiveTimestamp(timestamp);
                // reset the time out logout old flag
                AccountManager.removeSessionTimeout(ChatClientDelegateImpl.getInstance().getBaseDomain());
                // Same order as the email path: persisted state first, then the org group
                // subscription, then the caller's callback.
                afterLinkSuccess(callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w("MEPClientInternal", "linkWithPhoneNumber: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Unlike email and phone linking, any existing link is fully unlinked whoever the user is. The
     * call then repeats itself to log in with the org id and unique id.
     */
    public static void linkWithUniqueId(String uniqueId, String orgId, String accessToken, String deviceName, ApiCallback<Void> callback) {

        Log.i("MEPClientInternal", "linkWithUniqueId() called");
        MEPClient.ensureDomainInitialized();
        if (MEPClient.isLinked()) {
            Log.i("MEPClientInternal", "linkWithUniqueId(), but should logout current user.");
            MEPClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i("MEPClientInternal", "linkWithUniqueId(), logout current user done!");
                    // clean the cached data
                    OrgBranding.getInstance().cleanup();
                    //now relogin.
                    linkWithUniqueId(uniqueId, orgId, accessToken, deviceName, callback);
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    Log.i("MEPClientInternal", "linkWithUniqueId(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorDescription);
                    if (callback != null) {
                        // The unlink error code goes straight through toMEPErrorCode, whereas the
                        // login error below is first converted to an SDK code.
                        callback.onError(MEPClientInternal.toMEPErrorCode(errorCode), errorDescription);
                    }
                }
            });
        } else {
            InteractorFactory.getInstance().makeLoginInteractor().loginWithOrgId(orgId, accessToken, deviceName, uniqueId, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i("MEPClientInternal", "linkWithUniqueId: success");
                    // Unlike the email and phone paths, nothing is persisted before
                    // afterLinkSuccess: no last user, domains or last-active time.
                    afterLinkSuccess(callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e("MEPClientInternal", "linkWithUniqueId: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Every successful link passes through here, so the caller's completion always waits for the
     * org group subscription attempt.
     */
    static void afterLinkSuccess(ApiCallback<Void> callback) {
        subscribeOrgGroup(callback);
    }

    /**
     * Subscribes to the user's org group once and then releases it. A subscription failure is only
     * logged and still reported as success, so a link never fails at this step; an empty org id
     * completes at once.
     */
    static private void subscribeOrgGroup(final ApiCallback<Void> callback) {
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        // skip subscribing when the user has no org
        if (!TextUtils.isEmpty(orgId)) {
            final GroupObject group = new GroupObject(SdkFactory.getBinderSdk(), orgId);
            group.subscribe(new GroupObject.OnSubscribeListener() {
                @Override
                public void onSubscribed() {
                    // The group object is only needed for the subscribe round-trip and is cleaned
                    // up on both outcomes.
                    group.cleanup();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onUpdated() {

                }

                @Override
                public void onError(int i, String s) {
                    Log.i("MEPClientInternal", "subscribe: errorCode={}, message={}");
                    group.cleanup();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public static PushNotificationProvider getPushNotificationProvider() {
        return pushNotificationProvider;
    }

    public static void setPushNotificationProvider(PushNotificationProvider provider) {
        pushNotificationProvider = provider;
    }

    public static QuickLinkListener getQuickLinkListener() {
        return quickLinkListener;
    }

    public static void setQuickLinkListener(QuickLinkListener listener) {
        quickLinkListener = listener;
    }

    public static UserStateDetailCodeListener getUserStateDetailCodeListener() {
        return userStateDetailCodeListener;
    }

    public static void setUserStateDetailCodeListener(UserStateDetailCodeListener listener) {
        userStateDetailCodeListener = listener;
    }

    /**
     * Builds one add-file entry per quick link from QuickLinksUtil; a null or empty list yields an
     * empty list, never null.
     */
    public static ArrayList<ChatConfig.AddFileEntry> getQuickLinksData(String chatId) {
        Log.d(TAG, "getQuickLinksData: chatId={}", chatId);
        ArrayList<ChatConfig.AddFileEntry> entries = new ArrayList<>();
        List<QuickLinkData> quickLinksData = QuickLinksUtil.getQuickLinksData(2);
        if (quickLinksData != null && !quickLinksData.isEmpty()) {
            for (QuickLinkData quickLink : quickLinksData) {
                ChatConfig.AddFileEntry entry = new ChatConfig.AddFileEntry();
                entry.setIconImageUrl(quickLink.getIcon());
                entry.setLabelString(quickLink.getName());
                // The listener is read at click time, so a listener set after the entries were
                // built still gets clicks; with none set, the click does nothing.
                entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MEPClientInternal.getQuickLinkListener() != null) {
                            // The folder is read from the view's tag_key_1 and the fragment from
                            // tag_key_2; a missing tag arrives as null.
                            BinderFolder folder = (BinderFolder) view.getTag(R.id.tag_key_1);
                            Fragment fragment = (Fragment) view.getTag(R.id.tag_key_2);
                            MEPClientInternal.getQuickLinkListener().onQuickLinkClick(chatId, folder, quickLink, fragment);
                        }
                    }
                });
                entries.add(entry);
            }
        }
        return entries;
    }

    static public void setBillingExpiredListener(CheckBillingExpiredListener listener) {
        billingExpiredListener = listener;
    }

    static public CheckBillingExpiredListener getBillingExpiredListener() {
        return billingExpiredListener;
    }

    /**
     * Returns the shared ObservableField itself, so setting its value changes the feature for
     * everything bound to it.
     */
    static public ObservableField<Boolean> getForwardMessageField() {
        return FeatureConfig.forwardMessageEnabled;
    }

    static public ObservableField<Boolean> getCopyMessageField() {
        return FeatureConfig.messageActionEnabled;
    }

    static public ObservableField<Boolean> getUserPresenceField() {
        return MXUIFeatureConfig.isUserPresenceEnabled;
    }

    static public ObservableField<Boolean> getShowOOOOnlyField() {
        return MXUIFeatureConfig.isShowOOOOnly;
    }

    /**
     * Switching accounts is allowed only while no live meeting is running.
     */
    static public boolean isSafeToSwitch() {
        return !LiveMeetManager.isMeetInProgress();
    }

    /**
     * True only for a notification whose user id, read from "user_id" or else "userId", is
     * non-empty and equals the last signed-in user id.
     */
    public static boolean isCurrentNotification(Intent intent) {
        String userId = getUserIdFromNotificationIntent(intent);
        return !TextUtils.isEmpty(userId) && TextUtils.equals(userId, ApplicationDelegate.getLastUserId());
    }

    /**
     * A notification for another user never counts as timed out. With site names enabled, the
     * timeout flag is read for the notification account's domain, and no matching account gives
     * false; otherwise it is read for the current base domain.
     */
    public static boolean isCurrentSessionTimeout(Intent intent) {
        if (!MEPClientInternal.isCurrentNotification(intent)) {
            return false;
        }
        boolean timeout = false;
        if (AndroidUtils.isSiteNameEnabled(MEPClient.application)) {
            Account account = getAccountFromNotificationIntent(intent);
            if (account != null) {
                timeout = com.belrazo.mepsdk.account.AccountManager.isSessionTimedOut(account.getDomain());
            }
        } else {
            String baseDomain = getBaseDomain();
            timeout = AccountManager.isSessionTimedOut(baseDomain);
        }
        Log.d(TAG, "isCurrentSessionTimeout: timeout={}", timeout);
        return timeout;
    }

    /**
     * Returns null outside the M0 app; inside it, returns whatever the account list finds for the
     * intent's user id, which may also be null.
     */
    public static Account getAccountFromNotificationIntent(Intent intent) {
        if (AppLinkUtils.isM0App(MEPClient.application)) {
            AccountListInteractorImpl interactor = new AccountListInteractorImpl();
            Account account = interactor.getAccountByUserId(getUserIdFromNotificationIntent(intent));
            return account;
        }
        return null;
    }

    /**
     * Checks "user_id" first and falls back to "userId" when it is empty; a null intent gives
     * null.
     */
    public static String getUserIdFromNotificationIntent(Intent intent) {
        String userId = null;
        if (intent != null) {
            userId = intent.getStringExtra("user_id");
            if (TextUtils.isEmpty(userId)) {
                userId = intent.getStringExtra("userId");
            }
        }
        return userId;
    }

    /**
     * Uses the first tag keyed invitation_message; a missing, empty or whitespace-only value falls
     * back to the localized welcome string.
     */
    public static String fetchClientInvitationMsgFromUserTags() {
        String strInviteMsg = null;
        List<MxTag> tags = MyProfileInteractorImpl.getInstance().getTags();
        if (tags != null) {
            for (MxTag tag : tags) {
                if ("invitation_message".equals(tag.getKey())) {
                    strInviteMsg = tag.getValue();
                    break;
                }
            }
        }
        if (strInviteMsg == null || TextUtils.isEmpty(strInviteMsg.trim())) {
            strInviteMsg = getApplication().getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        }
        return strInviteMsg;
    }

    /**
     * Routing statuses 10, 12 and 20 let live chat skip the office-closed check in
     * handleLiveChatWithMessage; any other value keeps the check.
     */
    public static boolean ignoreToCheckOfficeStatus(int routingStatus) {
        Log.d(TAG, "ignoreToCheckOfficeStatus: routingStatus={}", routingStatus);
        switch (routingStatus) {
            case 20:
            case 10:
            case 12:
                return true;

            default:
                return false;
        }
    }

    /**
     * Answers from the SR channels of the current org. If any relation is left after dropping
     * disabled ones, the client counts as assigned; otherwise as unassigned. A null channel list
     * or an error leaves the answer false.
     */
    public static boolean canShowSR() {
        AtomicBoolean isCanSR = new AtomicBoolean(false);
        Interactor.Callback callback = new Interactor.Callback<List<ACDChannel>>() {
            @Override
            public void onCompleted(List<ACDChannel> data) {
                if (data != null) {
                    List<UserRelation> relations = MEPCoreManager.getInstance().getMEPContactManager().retrieveUnSortedRelations();
                    Iterator<UserRelation> iterator = relations.iterator();
                    // Disabled relations are dropped so that they don't make the client count as
                    // assigned.
                    while (iterator.hasNext()) {
                        UserRelation relation = iterator.next();
                        if (relation.isDisabled()) {
                            iterator.remove();
                        }
                    }
                    // Assigned clients need a channel that is neither deleted nor
                    // unassigned-client-only; unassigned clients accept any non-deleted channel.
                    if (!relations.isEmpty()) {
                        Log.d(TAG, "retrieveSRChannels: assigned client");
                        for (ACDChannel channel : data) {
                            if (channel.isDeleted() || channel.isUnAssignedClientOnly()) {
                                continue;
                            }
                            isCanSR.set(true);
                            break;
                        }
                    } else {
                        Log.d(TAG, "retrieveSRChannels: unassigned client");
                        for (ACDChannel channel : data) {
                            if (channel.isDeleted()) {
                                continue;
                            }
                            isCanSR.set(true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        };

        SRChannelListInteractorImpl interactor = new SRChannelListInteractorImpl();
        // The org id of the current profile selects whose channels are retrieved.
        interactor.retrieveSRChannels(MyProfileInteractorImpl.getInstance().getOrgId(), callback);
        return isCanSR.get();
    }

    /**
     * With site names enabled, each domain keeps its own timestamp through AccountManager;
     * otherwise one shared preference key holds it.
     */
    public static void setLastActiveTimestamp(long timestamp) {
        if (AndroidUtils.isSiteNameEnabled(MEPClient.application)) {
            AccountManager.setLastActiveTimestamp(getBaseDomain(), timestamp);
        } else {
            SPUtils.put(MEPClient.application, "last_active_timestamp", timestamp);
        }
    }

    /**
     * Reads only the shared preference key and defaults to 0 when nothing was saved; per-domain
     * timestamps are not read here.
     */
    static long getLastActiveTimestamp() {
        return (long) SPUtils.get(MEPClient.application, "last_active_timestamp", 0L);
    }

    /**
     * A zero timestamp means no activity was recorded and never counts as timed out. Otherwise the
     * timeout is reached once the elapsed time equals the limit: last active at 1,000,000 ms, a
     * limit of 900,000 ms and now at 1,900,000 ms gives true.
     */
    public static boolean calcSessionTimedOut() {
        long lastActiveTimestamp = MEPClient.getLastActiveTimestamp();
        long timeout = getSessionTimeoutMillis();
        Log.d(TAG, "calcSessionTimedOut: lastActiveTime={}, timeout={}", lastActiveTimestamp, timeout);
        return lastActiveTimestamp != 0L && System.currentTimeMillis() - lastActiveTimestamp >= timeout;
    }

    /**
     * Picks the first non-zero interval in seconds: the org's client interval for external users,
     * then the org interval, then localTimeoutInterval, and finally TIMEOUT as milliseconds. For
     * example, an internal user with an org interval of 1800 gets 1,800,000 ms.
     */
    private static long getSessionTimeoutMillis() {
        long timeoutInerval;
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            timeoutInerval = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getClientSessionTimeoutInterval();
        } else {
            // Internal users skip the client interval and start from the org-wide value.
            timeoutInerval = 0L;
        }

        if (timeoutInerval == 0) {
            timeoutInerval = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getSessionTimeoutInterval();
        }
        if (timeoutInerval == 0) {
            Log.d(TAG, "readSessionExpiredConfig: use local config");
            timeoutInerval = localTimeoutInterval;
        }
        long timeoutMillis;
        if (timeoutInerval == 0) {
            timeoutMillis = TIMEOUT;
        } else {
            // seconds to millis
            timeoutMillis = timeoutInerval * 1000L;
        }
        Log.v(TAG, "readSessionExpiredConfig() return {} seconds", String.valueOf(timeoutMillis / 1000L));
        return timeoutMillis;
    }

    public static void showMEPWindow(Context context) {
        showMEPWindow(context, false);
    }

    public static void showMEPWindow(Context context, boolean isRecreated) {
        showMEPWindow(context, isRecreated, true);
    }

    /**
     * A null context falls back to the application context, and the ACL decides whether the
     * dashboard or the main screen is the landing window.
     */
    public static void showMEPWindow(Context context, boolean isRecreated, final boolean doFinish) {
        if (context == null) {
            context = ApplicationDelegate.getContext();
        }
        if (MEPCoreManager.getInstance().getACLManager().showDashboard()) {
            showMEPWindowInternal(context, DashboardActivity.class, isRecreated, DashboardActivity.getStartIntent(context), doFinish);
        } else {
            showMEPWindowInternal(context, MainActivity.class, isRecreated, MainActivity.getStartIntent(context), doFinish);
        }
    }

    public static void showMEPWindow(Context context, boolean isRecreated, String chatId, final boolean doFinish) {
        if (context == null) {
            context = ApplicationDelegate.getContext();
        }
        if (MEPCoreManager.getInstance().getACLManager().showDashboard()) {
            showMEPWindowInternal(context, DashboardActivity.class, isRecreated, DashboardActivity.getStartIntent(context, chatId), doFinish);
        } else {
            showMEPWindowInternal(context, MainActivity.class, isRecreated, MainActivity.getStartIntent(context, chatId), doFinish);
        }
    }

    /**
     * If the context already is the target activity, it restarts itself. Otherwise an existing
     * instance is finished or recreated and the intent is started. With finishAll, every other
     * tracked activity is finished afterwards.
     */
    static private <T extends Activity> void showMEPWindowInternal(Context context, Class<T> tClass, boolean isRecreated, Intent startIntent, boolean finishAll) {
        Log.d(TAG, "internalShowMEPWindow: context={}, tClass={}, refresh={}, finishActivities={}", context, tClass, isRecreated, finishAll);
        if (tClass.isInstance(context)) {
            // On Android P and later the activity relaunches into a cleared task, with animations
            // suppressed on both sides of startActivity; older versions simply recreate it in
            // place.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(0, 0);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(startIntent);
                activity.overridePendingTransition(0, 0);
            } else {
                ((Activity) context).recreate();
            }
        } else {
            // AppManager is asked for a tracked instance of the target class; null means none is
            // open.
            Activity activity = AppManager.getInstance().getActivity(tClass);
            Log.d(TAG, "internalShowMEPWindow: activity={}", activity);
            // When isRecreated is set and an instance exists, that instance is replaced or
            // recreated instead of another being stacked.
            if (activity != null && isRecreated) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    AppManager.getInstance().finishActivity(activity);
                    activity.overridePendingTransition(0, 0);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(startIntent);
                } else {
                    activity.recreate();
                }
                if (finishAll) {
                    AppManager.getInstance().finishActivityExclude(tClass);
                }
            } else {
                // Any old instance is finished first, then the intent starts a new one.
                if (activity != null) {
                    AppManager.getInstance().finishActivity(activity);
                }
                context.startActivity(startIntent);
                if (finishAll) {
                    AppManager.getInstance().finishActivityExclude(tClass);
                }
            }
        }
    }

    /**
     * The flag reaches the chat screen in the bundle under show_no_feed_found_warning.
     */
    public static void openChat(String chatId, long sequence, boolean showNoFeedFoundDialog, final ApiCallback<Void> callback) {
        Log.i("MEPClientInternal", "openChat: chatID={}, feedSequence={}", chatId, sequence);
        if (!checkLoggedIn(callback)) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("show_no_feed_found_warning", showNoFeedFoundDialog);
        openChatWithBundle(chatId, sequence, args, callback);
    }

    /**
     * Checks the link again because other methods here call it directly. A missing binder reports
     * MEPObjectNotFoundError; otherwise the kind of binder picks the screen, and completion is
     * reported after that screen is started.
     */
    static void openChatWithBundle(String chatId, long sequence, Bundle bundle, final ApiCallback<Void> callback) {
        Log.i("MEPClientInternal", "openChat: chatID={}, feedSequence={}", chatId, sequence);
        if (!MEPClientInternal.checkLoggedIn(callback)) {
            return;
        }
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(chatId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (binder == null) {
                    if (callback != null) {
                        callback.onError(MEPSDKError.MEPObjectNotFoundError.getCode(), MEPSDKError.MEPObjectNotFoundError.getMessage());
                    }
                    return;
                }

                // Falls back to the application when no activity is on top.
                Context context = MXActivityLifeCycleMonitor.getInstance().getTopActivity();
                if (context == null) {
                    context = MEPClient.application;
                }
                // Internal users may not open ACD chats, and an ACD chat whose channel can't be
                // found by its sequence is also refused with a permission error.
                if (binder.isACD() && MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                    if (callback != null) {
                        callback.onError(MEPSDKError.MEPPermissionError.getCode(), MEPSDKError.MEPPermissionError.getMessage());
                    }
                    return;
                }
                if (binder.isACD()) {
                    ACDChannel channel = MEPChannelUtil.findACDChannelBySequence(binder.getACDChannelSequence());
                    if (channel == null) {
                        if (callback != null) {
                            callback.onError(MEPSDKError.MEPPermissionError.getCode(), MEPSDKError.MEPPermissionError.getMessage());
                        }
                        return;
                    }
                }

                // Service-request binders open the SR detail view for clients only; internal users
                // get a permission error.
                if (binder.isSR()) {
                    if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                        if (callback != null) {
                            callback.onError(MEPSDKError.MEPPermissionError.getCode(), MEPSDKError.MEPPermissionError.getMessage());
                        }
                        return;
                    }
                    Bundle args = new Bundle();
                    UserBinderVO binderVO = new UserBinderVO();
                    binderVO.copyFrom(binder);
                    args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                    UIDevice.showAdaptiveUI(context, Navigator.getActivity(8), SRDetailFragment.class.getName(), args, SRDetailFragment.TAG);
                } else if (binder.isTransaction()) {
                    // If the binder is a transaction, try to show the transaction details panel.
                    List<UserBinderTransaction> transactions = binder.retrieveTransactions();
                    // Only the first transaction is shown; an empty list opens nothing but still
                    // reports success.
                    if (!transactions.isEmpty()) {
                        MepTransactionUtil.navigateToTransactionV3Detail(context, transactions.get(0));
                    }
                } else {
                    // The sequence is passed as text, so 0 becomes "0".
                    Intent intent = OpenChat.ChatActivity.getStartIntent(context, binder, String.valueOf(sequence), bundle);
                    context.startActivity(intent);
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    // Query errors are converted to an SDK code and then to a MEP code.
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(i)), s);
                }
            }
        });
    }

    /**
     * A null channel gives MEPObjectNotFoundError, and the live-chat conditions must pass next. A
     * channel that has a binder opens it after office hours are read; one without a binder first
     * gets an ACD board created with an empty name for the channel's sequence.
     */
    public static void openLiveChat(final ACDChannel channel, final ApiCallback<Void> callback) {
        if (channel == null) {
            Log.w("MEPClientInternal", "openLiveChat: {}", "invalid channel");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPObjectNotFoundError.getCode(), "invalid channel");
            }
            return;
        }
        // checkLiveChatConditions returns true when live chat is not allowed, after it has already
        // reported the error.
        if (checkLiveChatConditions(callback)) {
            return;
        }
        // A non-empty binder id means the live-chat board already exists.
        if (!TextUtils.isEmpty(channel.getBinderId())) {
            openChatWhenOfficeStatusKnown(channel.getBinderId(), callback);
        } else {
            Interactor.Callback<String> createBoardCallback = new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    openChatNow(binderId, callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e("MEPClientInternal", "errorCode=" + errorCode + ", message=" + errorMessage);
                    if (callback != null) {
                        callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMessage);
                    }
                }
            };
            LocalBoardUtils.createACDBoard(createBoardCallback, "", channel.getSequence());
        }
    }

    /**
     * Same board handling as openLiveChat, but the message goes through handleLiveChatWithMessage,
     * which applies the office-hours rule to it.
     */
    static void openLiveChatForChannel(final ACDChannel channel, final String message, final ApiCallback<Void> callback) {
        if (channel == null) {
            Log.w("MEPClientInternal", "openLiveChat: {}", "invalid channel");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPObjectNotFoundError.getCode(), "invalid channel");
            }
            return;
        }

        // An existing board gets the message directly; otherwise the board is created first and
        // its id is handed to sendLiveChatMessage.
        if (!TextUtils.isEmpty(channel.getBinderId())) {
            handleLiveChatWithMessage(channel.getBinderId(), message, callback);
        } else {
            Interactor.Callback<String> createBoardCallback = new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    sendLiveChatMessage(binderId, message, callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e("MEPClientInternal", "errorCode=" + errorCode + ", message=" + errorMessage);
                    if (callback != null) {
                        callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMessage);
                    }
                }
            };
            LocalBoardUtils.createACDBoard(createBoardCallback, "", channel.getSequence());
        }
    }

    static void openChatNow(String binderId, ApiCallback<Void> callback) {
        openChatWhenOfficeStatusKnown(binderId, callback);
    }

    /**
     * The office-hours status is stored before the chat opens; a read error still opens the chat,
     * with whatever status was stored before. MEPClient.openChat runs without a callback, so
     * success is reported without waiting for it.
     */
    private static void openChatWhenOfficeStatusKnown(String binderId, ApiCallback<Void> callback) {
        Runnable openChat = () -> {
            MEPClient.openChat(binderId, 0L, null);
            if (callback != null) {
                callback.onCompleted(null);
            }
        };
        MEPCoreManager.getInstance().getGroupManager().readOfficeHourStatus(new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer status) {
                Log.d(TAG, "readOfficeHourStatus: success");
                // Stored in ApplicationDelegate so that later reads of getOfficeStatus see the
                // fresh value.
                ApplicationDelegate.getInstance().getOfficeStatus().set(status);
                openChat.run();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "readOfficeHourStatus: errorCode={}, message={}", errorCode, message);
                openChat.run();
            }
        });
    }

    /**
     * Returns true when live chat must not start, after reporting why. The checks run in this
     * order: not linked, ACD disabled for the org, then a user who is not external.
     */
    static boolean checkLiveChatConditions(final ApiCallback<Void> callback) {
        if (!MEPClient.isLinked()) {
            Log.w("MEPClientInternal", "openLiveChat: not logged in!");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPNotLinkedError.getCode(), MEPSDKError.MEPNotLinkedError.getMessage());
            }
            return true;
        }
        if (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled()) {
            Log.w("MEPClientInternal", "openLiveChat: admin disabled live chat capability!");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPPermissionError.getCode(), MEPSDKError.MEPPermissionError.getMessage());
            }
            return true;
        }
        if (!MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            Log.w("MEPClientInternal", "openLiveChat: only customer can start live chat!");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPPermissionError.getCode(), "Current user not allowed, only customer can open live chat.");
            }
            return true;
        }

        return false;
    }


    public static Fragment createMeetInfoFragment(UserBinder binder, ActionListener callback) {
        Fragment fragment = MeetFlowDetailsFragment.newInstance(binder, callback, true);
        return fragment;
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. Both buttons pass the click on
     * to logoutListener, and the negative one dismisses the dialog first. Returns null without
     * showing anything when activity is null.
     */
    static public AlertDialog showSessionExpiredDialog(Activity activity, final Intent selfIntent, final DialogInterface.OnClickListener logoutListener, DialogInterface.OnDismissListener dismissListener) {
        Log.d(TAG, "showSessionExpiredDialog: activity={}", activity);
        if (activity == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return null;
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        builder.setTitle(ApplicationDelegate.getString(R.string.session_expired))
                .setMessage(ApplicationDelegate.getString(R.string.To_continue_please_log_in_again))
                .setPositiveButton(ApplicationDelegate.getString(R.string.Log_In), (dialog, which) -> {
                    Log.d(TAG, "showSessionExpiredDialog: click positive button");
                    if (logoutListener != null) {
                        logoutListener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss), (dialog, which) -> {
                    dialog.dismiss();
                    if (logoutListener != null) {
                        logoutListener.onClick(dialog, which);
                    }
                })
                .setCancelable(false);
        final AlertDialog dialog = builder.show();
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /**
     * Account-specific variant whose title uses the brand name; a null activity or account returns
     * null. Log In dismisses the dialog and opens add-account for the account's domain with
     * selfIntent, and Dismiss shows the logged-out tip; both then notify logoutListener.
     */
    static public AlertDialog showSessionExpiredDialog(Activity activity, final Account account, final Intent selfIntent, final DialogInterface.OnClickListener logoutListener, DialogInterface.OnDismissListener dismissListener) {
        Log.d(TAG, "showSessionExpiredDialog: activity={}, a={}", activity, account);
        if (activity == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return null;
        }
        if (account == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid account!");
            return null;
        }
        String brandName = account.getBrandName();
        String domain = account.getDomain();
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
        Log.d(TAG, "showSessionExpiredDialog: brandName={}, domain={}", brandName, domain);
        builder.setTitle(ApplicationDelegate.getString(R.string.Brand_name_Session_expired, brandName))
                .setMessage(ApplicationDelegate.getString(R.string.To_continue_please_log_in_again))
                .setPositiveButton(ApplicationDelegate.getString(R.string.Log_In), (dialog, which) -> {
                    Log.d(TAG, "showSessionExpiredDialog: click positive button");
                    dialog.dismiss();
                    NavigateUtil.navigateToAddAccount(activity, domain, selfIntent, true);
                    if (logoutListener != null) {
                        logoutListener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss), (dialog, which) -> {
                    Log.d(TAG, "showSessionExpiredDialog: click negative button");
                    if (account != null) {
                        com.belrazo.mepsdk.account.AccountManager.getInstance().showAccountLoggedOutTip(activity, account);
                    }
                    if (logoutListener != null) {
                        logoutListener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                })
                .setCancelable(false);
        final AlertDialog dialog = builder.show();
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    public static void setAppLinkListener(AppLinkListener listener) {
        appLinkListener = listener;
    }

    public static AppLinkListener getAppLinkListener() {
        return appLinkListener;
    }

    /**
     * Each of the three actions first deletes the stored account without a result callback. It
     * then mails support, shows the logged-out tip, or opens add-account for the same domain.
     */
    public static void showAccountLoggedOutDialog(final Activity activity, final Account account, final Intent selfIntent, DialogInterface.OnDismissListener dismissListener) {
        AccountManager.getInstance().showAccountLoggedOutDialog(activity, account,
                (dialog, which) -> {
                    AccountManager.getInstance().deleteAccount(account, null);
                    LocalMailClient.sendMailTo(activity, account.getSupportEmail(), null, null);
                },
                (dialog, which) -> {
                    AccountManager.getInstance().deleteAccount(account, null);
                    com.belrazo.mepsdk.account.AccountManager.getInstance().showAccountLoggedOutTip(activity, account);
                },
                (dialog, which) -> {
                    AccountManager.getInstance().deleteAccount(account, null);
                    NavigateUtil.navigateToAddAccount(activity, account.getDomain(), selfIntent, true);
                },
                dismissListener
        );
    }

    /**
     * Confirm opens add-account for the account's domain and cancel shows the logged-out tip; both
     * then call dismissListener with a null dialog, so listeners must not rely on that argument.
     * The account must not be null, because its brand name is read before the dialog is built.
     */
    public static void showSessionExpiredActivityDialog(Activity activity, Account account, Intent selfIntent, DialogInterface.OnDismissListener dismissListener) {
        Log.d(TAG, "showSessionExpiredActivityDialog: activity={}, a={}", activity, account);
        if (activity == null) {
            Log.w(TAG, "showSessionExpiredActivityDialog: invalid context!");
            return;
        }
        MXAlertDialog.showConfirmDialog(activity,
                ApplicationDelegate.getString(R.string.Brand_name_Session_expired, account.getBrandName()),
                ApplicationDelegate.getString(R.string.To_continue_please_log_in_again),
                R.string.Log_In,
                R.string.Dismiss,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        NavigateUtil.navigateToAddAccount(activity, account.getDomain(), selfIntent, true);
                        if (dismissListener != null) {
                            dismissListener.onDismiss(null);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        com.belrazo.mepsdk.account.AccountManager.getInstance().showAccountLoggedOutTip(activity, account);
                        if (dismissListener != null) {
                            dismissListener.onDismiss(null);
                        }
                    }
                });
    }

    /**
     * Returns true when a service request must not open, after reporting why to the callback. The
     * checks run in this order: not linked, service requests disabled for the org, then an
     * internal user.
     */
    static boolean checkSRConditions(final ApiCallback<Void> callback) {
        if (!MEPClient.isLinked()) {
            Log.w(TAG, "checkSRConditions: not logged in!");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPNotLinkedError.getCode(), MEPSDKError.MEPNotLinkedError.getMessage());
            }
            return true;
        }
        if (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().isSREnabled()) {
            Log.w(TAG, "checkSRConditions: admin disabled service request capability!");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPPermissionError.getCode(), "Org not support service request.");
            }
            return true;
        }
        if (!MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            Log.w(TAG, "checkSRConditions: only customer can open service request!");
            if (callback != null) {
                callback.onError(MEPSDKError.MEPPermissionError.getCode(), "Current user not allowed, only customer can open service request.");
            }
            return true;
        }

        return false;
    }

    static void sendLiveChatMessage(String binderId, String message, ApiCallback<Void> callback) {
        handleLiveChatWithMessage(binderId, message, callback);
    }

    /**
     * Office hours are read and stored first, then the binder is queried. If the office is closed
     * (60) and the routing status is not exempt, the chat opens without the message, and a given
     * message makes the callback get a permission error instead of success. Otherwise the chat
     * opens with the message in the bundle under "message".
     */
    private static void handleLiveChatWithMessage(String binderId, final String message, final ApiCallback<Void> callback) {
        Log.d(TAG, "handleLiveChatWithMessage: binderId={}, message={}", binderId, message);
        Runnable run = () -> {
            InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new Interactor.Callback<UserBinder>() {

                @Override
                public void onCompleted(UserBinder object) {
                    // A missing binder reports not found and opens nothing.
                    if (object == null) {
                        if (callback != null) {
                            callback.onError(MEPSDKError.MEPObjectNotFoundError.getCode(), MEPSDKError.MEPObjectNotFoundError.getMessage());
                        }
                        return;
                    }
                    long routingStatus = object.getRoutingStatus();
                    Log.d(TAG, "handleLiveChatWithMessage: routingStatus={}", routingStatus);

                    // 60: office closed
                    if (ApplicationDelegate.getInstance().getOfficeStatus().get().intValue() == 60 && (!MEPClientInternal.ignoreToCheckOfficeStatus((int) routingStatus))) {
                        // For example, status 60 with routing status 10 skips this branch because
                        // 10 is exempt, while status 60 with routing status 30 lands here.
                        Log.d(TAG, "handleLiveChatWithMessage: office closed");
                        openChatWithBundle(binderId, 0L, null, null);
                        // With no message there is nothing to reject, so opening the chat still
                        // counts as success.
                        if (!TextUtils.isEmpty(message) && callback != null) {
                            Log.d(TAG, "handleLiveChatWithMessage: ");
                            callback.onError(MEPSDKError.MEPPermissionError.getCode(), "failed to post message, is out-of-office-hours now.");
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            openChatWithBundle(binderId, 0L, null, null);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", message);
                            openChatWithBundle(binderId, 0L, bundle, null);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                // If the binder query fails, the chat is opened through MEPClient anyway and
                // success is reported.
                @Override
                public void onError(int i, String s) {
                    MEPClient.openChat(binderId, 0L, null);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        };
        // A failed office-hours read still runs the query, using the last stored status.
        MEPCoreManager.getInstance().getGroupManager().readOfficeHourStatus(new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer status) {
                Log.d(TAG, "readOfficeHourStatus: success");
                ApplicationDelegate.getInstance().getOfficeStatus().set(status);
                run.run();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "readOfficeHourStatus: errorCode={}, message={}", errorCode, message);
                run.run();
            }
        });
    }


    /**
     * A UC meeting goes to the audio-call screen with the host as peer, and any other session
     * opens the meeting screen. Both use the application context, and success is reported once
     * navigation has started.
     */
    static void handleJoinMeetSuccess(MeetSession meetSession, ApiCallback<Void> callback) {
        Log.d(TAG, "handleJoinMeetSuccess: ");
        MeetImpl meet = (MeetImpl) meetSession.getMeet();
        if (meet != null && meet.isUCMeet()) {
            Bundle args = new Bundle();
            args.putParcelable("call_peer_user", meet.getHost());
            Navigator.navigateToAudioCall(MEPClient.application, meet, args);
        } else {
            Navigator.navigateToMeet(MEPClient.application, null);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Maps meet-join codes to MEP errors: 11 is meet ended, 6 and 3 are permission errors with the
     * original message, 12 is incorrect password, and 7 is not found. Any other code is passed on
     * unchanged, not through toMEPErrorCode.
     */
    static void handleJoinMeetFailed(int errorCode, String errorMessage, ApiCallback<Void> callback) {
        Log.d(TAG, "handleJoinMeetFailed: ");
        if (errorCode == 11) {
            if (callback != null) {
                callback.onError(MEPSDKError.MEPMeetEndedError.getCode(), MEPSDKError.MEPMeetEndedError.getMessage());
            }
        } else if (errorCode == 6) {
            if (callback != null) {
                callback.onError(MEPSDKError.MEPPermissionError.getCode(), errorMessage);
            }
        } else if (errorCode == 12) {
            if (callback != null) {
                callback.onError(MEPSDKError.MEPIncorrectMeetPasswordError.getCode(), MEPSDKError.MEPIncorrectMeetPasswordError.getMessage());
            }
        } else if (errorCode == 7) {
            if (callback != null) {
                callback.onError(MEPSDKError.MEPObjectNotFoundError.getCode(), MEPSDKError.MEPObjectNotFoundError.getMessage());
            }
        } else if (errorCode == 3) {
            if (callback != null) {
                callback.onError(MEPSDKError.MEPPermissionError.getCode(), errorMessage);
            }
        } else {
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
        }
    }
}
