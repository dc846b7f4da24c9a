package com.belrazo.mepsdk;

import app.ical.IcalParserImpl;
import app.module.ModuleRegistry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ice.restring.hotfix.Restring;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.MockUserObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.model.util.RequestCacheManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailActivity;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionProcessor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.log.LogLevel;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.mepsdk.account.AccountActivity;
import com.belrazo.mepsdk.account.MultiMeetRingActivity;
import com.belrazo.mepsdk.acd.MEPACDChannelRepo;
import com.belrazo.mepsdk.dashboard.ACDChannelListFragment;
import com.belrazo.mepsdk.dashboard.DashboardFragment;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.data.MEPScheduleMeetOptions;
import com.belrazo.mepsdk.data.MEPStartMeetOptions;
import com.belrazo.mepsdk.domain.JoinMeetWithAnonymousUser;
import com.belrazo.mepsdk.domain.LinkWithAccessToken;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.UseCase;
import com.belrazo.mepsdk.helper.BizConnectionHelper;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.quicklink.QuickLinkCallback;
import com.belrazo.mepsdk.sr.SRListFragment;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.Logger;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.sdk.relation.impl.MEPRelationRepoImpl;
import com.belrazo.sdk.relation.repo.MEPRelationRepo;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MEPClient {
    private static volatile Logger logger;
    private static final String TAG = "MEPClient";

    /**
     * Map keys filled by parseRemoteNotification. A key is present only when its value is
     * non-empty, except meet_started.
     */
    public static final String MEP_NOTIFICATION_CHAT_ID_KEY = "chat_id";
    public static final String MEP_NOTIFICATION_MEET_ID_KEY = "meet_id";
    public static final String MEP_NOTIFICATION_MEET_STARTED_KEY = "meet_started";
    public static final String MEP_NOTIFICATION_FEED_SEQUENCE_KEY = "feed_sequence";

    static Application application;

    private static volatile MEPClientDelegate clientDelegate;

    private static BizConnectionHelper connectionHelper;

    public static final int LINK_REQUEST_TIMEOUT = 30;

    /**
     * Must run before any other call. It stores the application used by later UI calls and sets
     * the SdkFactory context before the SDK pieces that follow are initialized.
     */
    public static void initialize(Application application) {
        Log.i(TAG, "initialize");
        MEPClient.application = application;
        SdkFactory.setContext(application);
        Log.setLogger(getLogger());

        MEPClientInternal.setQuickLinkListener(new QuickLinkCallback(application));

        // A module install request is answered synchronously from MEPClientInternal.load(). A null
        // listener only loses the result, not the load.
        ModuleRegistry.setListener(new ModuleRegistry.LoadListener() {
            @Override
            public void install(String module, ModuleRegistry.ResultListener listener) {
                boolean result = MEPClientInternal.load(module);
                Log.i(TAG, "requestModuleInstall: result={}", result);
                if (listener != null) {
                    listener.onResult(result ? ModuleRegistry.InstallState.INSTALLED : ModuleRegistry.InstallState.FAILED);
                }
            }
        });

        ApplicationDelegate.getInstance().setMepSdk(true);

        ApplicationDelegate.getInstance().setIcalParserImpl(new IcalParserImpl());

        ChatClientInternal.initialize(application);

        MEPClientInternal.initCallbacks();

        // The SDK's own screens for the Navigator ids its lower layers open by number.
        Navigator.putActivity(Navigator.MULTI_MEET_RING_ACTIVITY, MultiMeetRingActivity.class);
        Navigator.putActivity(Navigator.ADD_ACCOUNT_ACTIVITY, AccountActivity.class);

        // Read user id from local
        ApplicationDelegate.readUserIdFromLocal(application);

        // Create the meet notification channel
        String packageName = application.getPackageName();
        // The meet channel ID is the package name followed by "$meet". No channel is created when
        // the package name is empty.
        if (!TextUtils.isEmpty(packageName)) {
            MEPClientInternal.createNotificationChannel(application, packageName + "$meet", application.getString(R.string.Meet));
        }

        // Use restring to do hotfix
        Restring.init(application);
    }

    public static void setupDomain(String baseDomain, LinkConfig linkConfig) {
        Log.i(TAG, "setupDomain: domain={}", baseDomain);
        // Cached requests are cleared before the new LinkConfig is stored. Only the base domain is
        // passed on, so the HTTPS and WSS domains stay null for this path.
        RequestCacheManager.getInstance().clearRequests();
        ChatClientDelegateImpl.getInstance().setLinkConfig(linkConfig);
        initCoreSdk(baseDomain, null, null, linkConfig);
    }

    private static void initCoreSdk(String baseDomain, String httpsDomain, String wssDomain, LinkConfig config) {
        Log.i(TAG, "initCoreSdk() called. baseDomain={}, httpsDomain={}, wssDomain={}, linkConfig={}",
                baseDomain, httpsDomain, wssDomain, config);
        boolean isDomainChanged = MEPClientInternal.checkDomainChanged(baseDomain, httpsDomain, wssDomain);
        Context context = ApplicationDelegate.getContext();
        ApplicationDelegate.getInstance().createAppDataFolder(context);
        Log.i(TAG, "initCoreSdk: domain changed={}", isDomainChanged);
        // The cleanup only runs when checkDomainChanged() reports a change. It must run before the
        // new domain and biz server factory are set, so state tied to the old domain is dropped
        // first and the new values are not wiped.
        if (isDomainChanged) {
            // Only clean up when the domain changed
            ApplicationDelegate.getInstance().cleanup(true);
            // A non-empty base domain takes precedence. The separate HTTPS and WSS domains are
            // used only when no base domain is given, and the same choice is repeated for the
            // server factory below.
            if (!ext.org.apache.commons.lang3.StringUtils.isEmpty(baseDomain))
                ChatClientDelegateImpl.getInstance().setBaseDomain(baseDomain);
            else
                ChatClientDelegateImpl.getInstance().setDomain(httpsDomain, wssDomain);
            SDKBizServerFactory sdkBizServerFactory
                    = !ext.org.apache.commons.lang3.StringUtils.isEmpty(baseDomain)
                    ? new SDKBizServerFactory(baseDomain)
                    : new SDKBizServerFactory(httpsDomain, wssDomain);
            ApplicationDelegate.getInstance().setBizServerFactory(sdkBizServerFactory);
        }
        ApplicationDelegate.getInstance().setVersionFactory(new SDKVersionFactoryImpl());

        // Skip the rest when running in a separate remote process
        if (AndroidUtils.isRemoteService(context))
            return;

        // Init app delegate
        ApplicationDelegate.getInstance().initialize();

        // With no LinkConfig, a null cert config is passed on. Otherwise the cert public key,
        // organization and ignore-bad-cert flag come straight from the LinkConfig.
        BinderSdkCertConfig certConfig = null;
        if (config != null) {
            certConfig = new BinderSdkCertConfig();
            certConfig.sslPemstring = config.getCertPublicKey();
            certConfig.certOrgnization = config.getCertOrganization();
            certConfig.ignorBadCert = config.isIgnoreBadCert();
        }
        ApplicationDelegate.getInstance().initInternalSDK(certConfig);
        // Remove before add so that repeated initialization, such as after a domain change or from
        // ensureDomainInitialized(), leaves the client delegate registered exactly once as a user
        // state listener.
        SdkFactory.getBinderSdk().removeUserStateListener((MxBinderSdk.OnUserStateListener) getClientDelegate());
        SdkFactory.getBinderSdk().addUserStateListener((MxBinderSdk.OnUserStateListener) getClientDelegate());

        Log.i(TAG, "initCoreSdk() ended");
    }

    public static void linkWithEmail(String email, String userPwd, String autoLoginKey, ApiCallback<Void> callback) {
        Log.d(TAG, "linkWithEmail: email={}", email);
        ensureDomainInitialized();

        String lastLoginUser = LastUserPrefs.getLastEmail(ApplicationDelegate.getContext());
        if (!isLinked()) {
            InteractorFactory.getInstance().makeLoginInteractor()
                    .loginWithLocal(email, userPwd, autoLoginKey, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    OrgBranding.getInstance().cleanup();
                    Log.i(TAG, "linkWithEmail: success");

                    // Save the domains of the last user
                    LastUserPrefs.saveDomains(ApplicationDelegate.getContext(),
                            ChatClientDelegateImpl.getInstance().getBaseDomain(),
                            ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                            ChatClientDelegateImpl.getInstance().getWssDomain());

                    LastUserPrefs.saveLastEmail(ApplicationDelegate.getContext(), email);

                    // A user without an org ID is reported as linked at once. A user with one is
                    // reported only after the org group subscription answers.
                    if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        // Subscribe to the org group before reporting success
                        GroupObject groupObject = new GroupObject(SdkFactory.getBinderSdk(),
                                MyProfileInteractorImpl.getInstance().getOrgId());
                        groupObject.subscribe(new GroupObject.OnSubscribeListener() {
                            @Override
                            public void onSubscribed() {
                                groupObject.cleanup();
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onUpdated() {
                                // do nothing
                            }

                            // A subscribe failure still completes with success, because the login
                            // itself has already succeeded. The group object is cleaned up on both
                            // outcomes.
                            @Override
                            public void onError(int err, String errMsg) {
                                groupObject.cleanup();

                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "linkWithEmail: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(lastLoginUser) && !TextUtils.equals(lastLoginUser, email)) {
            // Unlink current user and login new user, do not call server unlink
            localUnlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "linkWithEmail(), logout current user done!");
                    LastUserPrefs.clearLastUser(ApplicationDelegate.getContext());
                    linkWithEmail(email, userPwd, autoLoginKey, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "linkWithEmail(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMsg);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            // If currently is linked user and login with the same email already, return success
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public static void linkWithAccessToken(String accessToken, ApiCallback<Void> callback) {
        Log.i(TAG, "linkWithAT");
        ensureDomainInitialized();

        if (StringUtils.isEmpty(accessToken)) {
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPInvalidAccountError;
                callback.onError(error.getCode(), error.getMessage());
            }
            return;
        }

        // Any linked user is fully unlinked, including the server side and push registration, and
        // the call is then retried. Unlike linkWithEmail, this happens even when the token belongs
        // to the same user.
        if (isLinked()) {
            Log.i(TAG, "linkWithAT(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "linkWithAT(), logout current user done!");
                    linkWithAccessToken(accessToken, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "linkWithAT(), logout current user failed with errorCode={}, errMsg={}!",
                            errorCode, errorMsg);
                    if (callback != null) {
                        callback.onError(MEPClientInternal.toMEPErrorCode(errorCode), errorMsg);
                    }
                }
            });
        } else {
            // connectionHelper is shared with joinMeetAnonymously, so starting here cleans up
            // whichever attempt of either kind is still pending.
            if (connectionHelper != null) {
                connectionHelper.cleanup();
                connectionHelper = null;
            }

            BizConnectionHelper.OnConnectionListener listener = new BizConnectionHelper.OnConnectionListener() {
                @Override
                public void onPreTry() {
                    ensureDomainInitialized();
                }

                @Override
                public void onPostTry(boolean ready) {
                    // A timeout is only reported when the user did not get linked anyway. In that
                    // case any half-finished link is undone with a server unlink that has no
                    // callback.
                    if (!isLinked() && !ready) {
                        Log.i(TAG, "linkWithAT: timeout");
                        MEPClient.unlink(null);
                        if (callback != null) {
                            MEPSDKError error = MEPSDKError.MEPNetworkError;
                            callback.onError(error.getCode(), error.getMessage());
                        }
                    }
                }

                @Override
                public void onTryCancelled() {
                    if (callback != null) {
                        MEPSDKError error = MEPSDKError.MEPInvalidAccountError;
                        callback.onError(error.getCode(), error.getMessage());
                    }
                }
            };
            connectionHelper = new BizConnectionHelper(listener, 100);
            UseCase useCase = new LinkWithAccessToken(callback);
            connectionHelper.doTry(useCase, accessToken);
        }
    }

    public static void unlink(final ApiCallback<Void> callback) {
        Log.i(TAG, "unlink");
        ChatClientInternal.unlink(callback);
        PushNotificationProvider notificationProvider = MEPClientInternal.getPushNotificationProvider();
        if (notificationProvider != null) {
            notificationProvider.unregister();
        }
    }

    public static void localUnlink(ApiCallback<Void> callback) {
        Log.i(TAG, "localUnlink");
        ChatClientInternal.localUnlink(callback);
    }

    public static boolean isLinked() {
        boolean result = ChatClientInternal.isLinked();
        Log.d(TAG, "isLinked: {}", result);
        return result;
    }

    public static void registerNotification(final String deviceToken, final String sdkAppID, final String sdkAppSubID) {
        registerNotification(deviceToken, sdkAppID, null, sdkAppSubID, null);
    }

    public static void registerNotification(String deviceToken, String sdkAppID,
                                            String sdkAppIDForChat, String sdkAppSubID, final ApiCallback<Void> callback) {
        MEPClientInternal.registerNotification(null, deviceToken, sdkAppID, sdkAppIDForChat, sdkAppSubID, callback);
    }

    /**
     * This overload has no callback and no login check. It only needs a non-empty token, and sends
     * the package name, which is null before initialize().
     */
    @Deprecated
    public static void registerNotification(String deviceToken) {
        if (TextUtils.isEmpty(deviceToken)) {
            Log.e(TAG, "registerNotification: no device t!");
            return;
        }
        Log.i(TAG, "registerNotification: ");
        String pkgName = MEPClient.application == null ? null : MEPClient.application.getPackageName();
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        binderSdk.updateDeviceToken(deviceToken, pkgName);
    }

    public static void registerNotification(String deviceToken, ApiCallback<Void> callback) {
        if (TextUtils.isEmpty(deviceToken)) {
            Log.e(TAG, "registerNotification: no device token!");
            if (callback != null)
                callback.onError(MEPSDKError.MEPObjectNotFoundError.getCode(), "invalid device token");
            return;
        }

        // The login check comes after the token check, so an empty token is reported before a
        // missing login.
        if (!MEPClientInternal.checkLoggedIn(callback)) return;

        Log.i(TAG, "registerNotification: ");
        String pkgName = MEPClient.application == null ? null : MEPClient.application.getPackageName();
        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        binderSdk.updateDeviceToken(deviceToken, null, null, pkgName, (jsonResponse, e) -> {
            if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                if (callback != null) {
                    // The error reported here maps the server's error code to an SDK error code,
                    // and then to an MEP error code.
                    callback.onCompleted(null);
                }
            } else {
                if (callback != null) {
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(jsonResponse.getErrorCode())),
                            jsonResponse.getErrorDescription());
                }
            }
        });
    }

    public static boolean isMEPNotification(Intent notificationInfo) {
        boolean result = NotificationHelper.isValidRemoteNotification(notificationInfo);
        Log.d(TAG, "isMEPNotification: {}", result);
        return result;
    }

    public static boolean isBadgeNotification(Intent notificationInfo) {
        boolean result = false;
        // A badge notification is a valid notification with no action_loc_key but a non-empty
        // badge value.
        if (isMEPNotification(notificationInfo)) {
            String loc_key = notificationInfo.getStringExtra("action_loc_key");
            if (TextUtils.isEmpty(loc_key)) {
                String badge_str = notificationInfo.getStringExtra("badge");
                if (!TextUtils.isEmpty(badge_str)) {
                    result = true;
                }
            }
        }
        Log.d(TAG, "isBadgeNotification: {}", result);
        return result;
    }

    public static String getNotificationMessageText(Context context, Intent notificationInfo) {
        String msg = NotificationHelper.getNotificationMessageText(context, notificationInfo);
        Log.d(TAG, "getNotificationMessageText: {}", msg);
        return msg;
    }

    public static void parseRemoteNotification(Intent notificationInfo, ApiCallback<Map<String, String>> callback) {
        if (notificationInfo == null) {
            Log.w(TAG, "parseRemoteNotification: no notification content!");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
            return;
        }

        Log.d(TAG, "parseRemoteNotification: notificationIntent={}", notificationInfo);
        // The result map is filled only with non-empty values. A notification with nothing usable
        // still completes successfully with an empty map, or one holding just
        // scheduled_start_time.
        Map<String, String> bundle = new HashMap<>();
        // A missing notification manager is taken to mean no linked user. The request is rejected
        // before any parsing.
        if (ChatClientDelegateImpl.getInstance().getNotificationManager() == null) {
            Log.i(TAG, "parseRemoteNotification: user not linked!");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPNotLinkedError;
                callback.onError(error.getCode(), error.getMessage());
            }
            return;
        }

        // Check it is a meet notification.
        boolean isMeetNotification = "MIA".equals(notificationInfo.getStringExtra("action_loc_key"));
        String request_data = notificationInfo.getStringExtra("request");
        JSONObject jsonObject = null;
        JSONObject json_obejct = null;
        JSONObject json_session = null;
        JSONObject json_board = null;
        String board_id = null, meet_id = null, feed_sequence = null;
        boolean has_session_key = false;
        if (TextUtils.isEmpty(request_data)) {
            Log.i(TAG, "parseRemoteNotification, no request field.");
        } else {
            // A malformed request field is logged and treated like a missing one, so parsing falls
            // back to the plain intent extras below.
            try {
                jsonObject = new JSONObject(request_data);
            } catch (JSONException e) {
                Log.i(TAG, "parseRemoteNotification, malformed request field.");
                e.printStackTrace();
            }
            if (jsonObject != null) {
                json_obejct = jsonObject.optJSONObject("object");
                if (null == json_obejct) {
                    Log.i(TAG, "parseRemoteNotification, no object field.");
                } else {
                    json_session = json_obejct.optJSONObject("session");
                    if (null != json_session) {
                        has_session_key = json_session.has("session_key");
                        // When the session carries a session_key, it wins: the meet ID and
                        // original board ID come from the session, and the board block below is
                        // ignored. A missing scheduled_start_time is stored as "0".
                        if (has_session_key) {
                            meet_id = json_session.optString("session_key");
                            board_id = json_session.optString("original_board_id");
                            bundle.put("scheduled_start_time", String.valueOf(json_session.optLong("scheduled_start_time")));
                        }
                    }

                    json_board = json_obejct.optJSONObject("board");
                    // Board ID and feed sequence are read from the board only when there is no
                    // session key, and only the first feed's sequence is used.
                    if (!has_session_key && null != json_board) {
                        board_id = json_board.optString("id");
                        JSONArray feeds = json_board.optJSONArray("feeds");
                        if (null != feeds && feeds.length() > 0) {
                            JSONObject feedObj = feeds.optJSONObject(0);
                            if (null != feedObj) {
                                feed_sequence = feedObj.optString("sequence");
                            }
                        }
                    }
                }
            }
        }

        // Meet notifications always report meet_started "true" and never carry a chat ID or feed
        // sequence, even if the request JSON had a board.
        if (isMeetNotification) {
            if (TextUtils.isEmpty(meet_id)) {
                meet_id = notificationInfo.getStringExtra("session_key");
            }
            if (!TextUtils.isEmpty(meet_id))
                bundle.put(MEP_NOTIFICATION_MEET_ID_KEY, meet_id);

            bundle.put(MEP_NOTIFICATION_MEET_STARTED_KEY, "true");
        } else {
            // The board_id extra is only a fallback when no session key was seen. A session
            // notification without an original board ID therefore yields no chat ID.
            if (TextUtils.isEmpty(board_id) && !has_session_key) {
                board_id = notificationInfo.getStringExtra("board_id");
            }
            if (!TextUtils.isEmpty(board_id))
                bundle.put(MEP_NOTIFICATION_CHAT_ID_KEY, board_id);

            if (!TextUtils.isEmpty(meet_id))
                bundle.put(MEP_NOTIFICATION_MEET_ID_KEY, meet_id);

            if (TextUtils.isEmpty(feed_sequence)) {
                feed_sequence = notificationInfo.getStringExtra("feed_sequence");
            }
            if (!TextUtils.isEmpty(feed_sequence))
                bundle.put(MEP_NOTIFICATION_FEED_SEQUENCE_KEY, feed_sequence);
        }
        if (callback != null) {
            callback.onCompleted(bundle);
        }
    }

    public static void createNewConversation(ApiCallback<Void> callback) {
        Log.d(TAG, "createNewConversation: ");
        if (!isLinked()) {
            Log.d(TAG, "createNewConversation: MEPNotLinkedError");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPNotLinkedError;
                callback.onError(error.getCode(), error.getMessage());
            }
        } else if (!MEPClientInternal.canStartConversation()) {
            Log.d(TAG, "createNewConversation: MEPPermissionError");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPPermissionError;
                callback.onError(error.getCode(), error.getMessage());
            }
        } else {
            Context context = MEPClientInternal.getApplication();
            MEPClientInternal.createNewConversation(context, null);
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public static void inviteClient(ApiCallback<Void> callback) {
        Log.d(TAG, "inviteClient: ");
        if (!isLinked()) {
            Log.d(TAG, "inviteClient: MEPNotLinkedError");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPNotLinkedError;
                callback.onError(error.getCode(), error.getMessage());
            }
        } else if (!MEPClientInternal.canInviteClient()) {
            Log.d(TAG, "inviteClient: MEPPermissionError");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPPermissionError;
                callback.onError(error.getCode(), error.getMessage());
            }
        } else {
            Context context = MEPClientInternal.getApplication();
            MEPClientInternal.inviteClient(context, true);
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public static void inviteInternal(ApiCallback<Void> callback) {
        Log.d(TAG, "inviteInternal: ");
        if (!isLinked()) {
            Log.d(TAG, "inviteInternal: MEPNotLinkedError");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPNotLinkedError;
                callback.onError(error.getCode(), error.getMessage());
            }
        } else if (!MEPClientInternal.canInviteInternal()) {
            Log.d(TAG, "inviteInternal: MEPPermissionError");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPPermissionError;
                callback.onError(error.getCode(), error.getMessage());
            }
        } else {
            Context context = MEPClientInternal.getApplication();
            MEPClientInternal.inviteInternal(context, true);
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public static void openChat(String chatID, long feedSequence, ApiCallback<Void> callback) {
        Log.i(TAG, "openChat: chatID={}, feedSequence={}", chatID, feedSequence);
        MEPClientInternal.openChatWithBundle(chatID, feedSequence, null, callback);
    }

    public static void openTransaction(String chatID, String transID, ApiCallback<Void> callback) {
        if (!MEPClientInternal.checkLoggedIn(callback)) return;

        Log.i(TAG, "openTransaction: chatID={}, transactionID={}", chatID, transID);
        TransactionProcessor.hasTransaction(chatID, transID, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                // The detail screen opens only when the transaction exists in that chat. A missing
                // one fails with MEPObjectNotFoundError.
                if (result) {
                    // Prefers the top activity as the launch context and falls back to the
                    // application only when no activity is tracked.
                    Context context = MXActivityLifeCycleMonitor.getInstance().getTopActivity();
                    if (context == null) {
                        context = MEPClient.application;
                    }
                    Intent intent = TransactionDetailActivity.getStartIntent(context, chatID, transID);
                    context.startActivity(intent);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                        callback.onError(error.getCode(), error.getMessage());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMsg);
                if (callback != null) {
                    int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    callback.onError(MEPClientInternal.toMEPErrorCode(code), errorMsg);
                }
            }
        });
    }

    public static void openRelationChat(final String privateUniqueId, final ApiCallback<Void> callback) {
        Log.i(TAG, "openRelationChat: relationUniqueID={}", privateUniqueId);
        if (TextUtils.isEmpty(privateUniqueId)) {
            throw new IllegalArgumentException("Unique id should not be empty!");
        }

        // The login check comes before the self-comparison, so a caller who is not linked gets a
        // callback error instead of reaching the current-user lookup. Empty and self IDs throw
        // rather than report through the callback.
        if (!MEPClientInternal.checkLoggedIn(callback)) return;

        if (TextUtils.equals(privateUniqueId, MyProfileInteractorImpl.getInstance().getCurrentUser().getUniqueId())) {
            throw new IllegalArgumentException("Unique id should not be same with the current user!");
        }

        UserRelationInteractor interactor = new UserRelationInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        interactor.retrieve(new Interactor.Callback<Collection<UserRelation>>() {
            @Override
            public void onCompleted(Collection<UserRelation> userRelations) {
                openMatchingRelationChat(userRelations, privateUniqueId, null, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
                }
            }
        });
    }

    private static void confirmRelationChat(UserRelation invitation, final ApiCallback<Void> callback) {
        Log.d(TAG, "confirmRelation: ");
        if (invitation == null) {
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
        } else {
            UserRelationInteractor interactor = new UserRelationInteractorImpl();
            interactor.init(SdkFactory.getBinderSdk(), null);
            interactor.createBelrazoChannel(invitation, false, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String chatID) {
                    Log.i(TAG, "createBelrazoChannel: chatID={}", chatID);
                    if (!TextUtils.isEmpty(chatID)) {
                        // The welcome message is sent without waiting. Its result is only logged,
                        // and the chat opens whether or not it was sent.
                        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableWelcomeMessage()) {
                            BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
                            BinderObject binderObject = new BinderObject();
                            binderObject.setObjectId(chatID);
                            feedsInteractor.init(binderObject, null);
                            String msg = MEPClientInternal.fetchClientInvitationMsgFromUserTags();
                            feedsInteractor.forwardTextMessage(msg, null, null, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void data) {
                                    Log.i(TAG, "forwardTextMessage: success");
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "forwardTextMessage: errorCode={}, message={}", errorCode, errorMsg);
                                }
                            });
                        }

                        // Opens the new chat with feed sequence 0, and the caller's callback
                        // receives openChat's result.
                        openChat(chatID, 0, callback);
                    } else {
                        if (callback != null) {
                            MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                            callback.onError(error.getCode(), error.getMessage());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "createBelrazoChannel: errorCode={}, message={}", errorCode, errorMsg);

                    if (callback != null) {
                        callback.onError(MEPClientInternal.toMEPErrorCode(
                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
                    }
                }
            });
        }
    }

    private static void openMatchingRelationChat(Collection<UserRelation> userRelations,
                                                 String relationUniqueID,
                                                 String relationEmail,
                                                 ApiCallback<Void> callback) {
        UserRelation matchedRelation = null;
        UserBinder matchedObject = null;
        Log.d(TAG, "handleOpenRelationAction: relations={}, relationUniqueID={}", userRelations, relationUniqueID);
        if (userRelations != null) {
            // A relation that already has a conversation wins and stops the scan. Otherwise the
            // last matching relation seen is kept for the fallback branches below.
            for (UserRelation relation : userRelations) {
                // An empty search key never matches. The callers pass exactly one of unique ID or
                // email, and leave the other null.
                boolean sameUniqueId = !TextUtils.isEmpty(relationUniqueID)
                        && TextUtils.equals(relation.getUniqueId(), relationUniqueID);
                boolean sameEmail = !TextUtils.isEmpty(relationEmail) && TextUtils.equals(relation.getEmail(), relationEmail);

                Log.d(TAG, "handleOpenRelationAction: sameUniqueId={}, sameEmail={}",
                        sameUniqueId,
                        sameEmail);
                if (sameUniqueId || sameEmail) {
                    matchedObject = MEPCoreManager.getInstance().getConversationManager().findMyRelationConversation(relation.getUserId());
                    if (matchedObject != null) {
                        break;
                    } else {
                        matchedRelation = relation;
                    }
                }
            }
        }

        if (matchedObject != null) {
            MEPClient.openChat(matchedObject.getBinderId(), 0, callback);
        } else if (!MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()
                && matchedRelation != null) {
            Log.d(TAG, "openRelationChat: opened by client user.");

            if (callback != null) {
                callback.onCompleted(null);
            }

            // Prefers the top activity as the launch context and falls back to the application
            // only when no activity is tracked.
            Context context = MXActivityLifeCycleMonitor.getInstance().getTopActivity();
            if (context == null) {
                context = MEPClient.application;
            }
            Intent intent = OpenChat.ChatActivity.getStartIntent(context, matchedRelation);
            context.startActivity(intent);
        } else if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()
                && matchedRelation != null) {
            confirmRelationChat(matchedRelation, callback);
        } else {
            Log.d(TAG, "openRelationChat: object not found!");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
        }
    }

    public static Fragment createTimelineFragment() {
        Log.i(TAG, "createTimelineFragment");
        return TimelineFragment.newInstance(true);
    }

    @Deprecated
    public static Fragment createTimelineFragment(boolean isShowTitleBar) {
        Log.i(TAG, "createTimelineFragment");
        return TimelineFragment.newInstance(isShowTitleBar);
    }

    public static Fragment createDashboardFragment() {
        Log.i(TAG, "createDashboardFragment");
        // Only external users get a dashboard fragment. Internal users, and callers with no
        // current user, get null.
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (me != null && me.isExternalUser()) {
            return DashboardFragment.newInstance(false, false);
        }
        return null;
    }

    public static void joinMeet(String meetID, final ApiCallback<Void> callback) {
        joinMeet(meetID, null, callback);
    }

    public static void joinMeet(String meetID, String password, final ApiCallback<Void> callback) {
        Log.i(TAG, "joinMeet: meetID={}", meetID);
        if (!MEPClientInternal.checkLoggedIn(callback)) return;

        // A meet already in progress is never replaced. The same meet ID is brought to full screen
        // and reported as success, while any other ID fails with MEPAnotherMeetInProgressError.
        if (LiveMeetManager.isMeetInProgress()) {
            if (TextUtils.equals(LiveMeetManager.getInst().getMeetId(), meetID)) {
                Log.i(TAG, "joinMeet: bring meeting window to front");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                Log.w(TAG, "joinMeet: already in another meeting!");
                if (callback != null) {
                    MEPSDKError error = MEPSDKError.MEPAnotherMeetInProgressError;
                    callback.onError(error.getCode(), error.getMessage());
                }
            }
            return;
        }

        Runnable joinRunnable = () -> {
            Log.i(TAG, "joinMeet: ");
            MeetRepoImpl meetRepo = new MeetRepoImpl();
            meetRepo.joinMeet(meetID, password, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession data) {
                    MEPClientInternal.handleJoinMeetSuccess(data, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MEPClientInternal.handleJoinMeetFailed(errorCode, errorMsg, callback);
                }
            });
        };

        Runnable startRunnable = () -> {
            MeetRepoImpl meetRepo = new MeetRepoImpl();
            meetRepo.startMeetWithMeetID(meetID, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession data) {
                    MEPClientInternal.handleJoinMeetSuccess(data, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MEPClientInternal.handleJoinMeetFailed(errorCode, errorMsg, callback);
                }
            });
        };

        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "queryMeetByMeetId: completed");
                // Only the owner of a meet that has not started starts it. Everyone else joins,
                // and so does the owner when the query fails, so a lookup error still leads to a
                // join attempt.
                if (userBinder != null && !userBinder.isMeetStarted() && userBinder.getOwner().isMyself()) {
                    Log.i(TAG, "queryMeetByMeetId: start meet");
                    startRunnable.run();
                } else {
                    joinRunnable.run();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "queryMeetByMeetId: errorCode={}, errorMsg={}", errorCode, errorMsg);

                joinRunnable.run();
            }
        });
    }

    @Deprecated
    public static void joinMeetAnonymously(String meetID, String username, ApiCallback<Void> callback) {
        Log.i(TAG, "joinMeetAnonymously: meetID={}, username={}", meetID, username);
        joinMeetAnonymously(meetID, username, null, null, callback);
    }

    @Deprecated
    public static void joinMeetAnonymously(String meetID, String username, String email, ApiCallback<Void> callback) {
        joinMeetAnonymously(meetID, username, email, null, callback);
    }


    public static void joinMeetAnonymously(String meetID, String username, String email, String password, ApiCallback<Void> callback) {
        Log.i(TAG, "joinMeetAnonymously: meetID={}, username={}, email={}", meetID, username, email);
        // Unlike joinMeet this needs no linked user, only an initialized internal SDK. Misuse
        // throws instead of reaching the callback.
        if (!ApplicationDelegate.getInstance().isISDKInitialized()) {
            throw new IllegalStateException("Please call initialize() first!");
        }

        if (TextUtils.isEmpty(meetID)) {
            throw new IllegalArgumentException("Meet ID is required!");
        }

        if (LiveMeetManager.isMeetInProgress()) {
            if (TextUtils.equals(LiveMeetManager.getInst().getMeetId(), meetID)) {
                Log.i(TAG, "joinMeetAnonymously: bring meeting window to front");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                Log.w(TAG, "joinMeetAnonymously: already in another meeting!");
                if (callback != null) {
                    MEPSDKError error = MEPSDKError.MEPAnotherMeetInProgressError;
                    callback.onError(error.getCode(), error.getMessage());
                }
            }
            return;
        }

        // Shares connectionHelper with linkWithAccessToken, so a new anonymous join cleans up any
        // pending link attempt as well.
        if (connectionHelper != null) {
            connectionHelper.cleanup();
            connectionHelper = null;
        }

        BizConnectionHelper.OnConnectionListener listener = new BizConnectionHelper.OnConnectionListener() {
            @Override
            public void onPreTry() {
            }

            @Override
            public void onPostTry(boolean ready) {
                if (!ready && callback != null) {
                    Log.i(TAG, "joinMeetAnonymously: timeout");
                    MEPSDKError error = MEPSDKError.MEPNetworkError;
                    callback.onError(error.getCode(), error.getMessage());
                }
            }

            @Override
            public void onTryCancelled() {
                if (callback != null) {
                    Log.i(TAG, "joinMeetAnonymously: cancelled");
                    MEPSDKError error = MEPSDKError.MEPUnknownError;
                    callback.onError(error.getCode(), error.getMessage());
                }
            }
        };
        connectionHelper = new BizConnectionHelper(listener, 100);
        JoinMeetWithAnonymousUser.JoinMeetData data = new JoinMeetWithAnonymousUser.JoinMeetData();
        data.sessionCode = meetID;
        data.username = username;
        data.email = email;
        data.password = password;
        UseCase useCase = new JoinMeetWithAnonymousUser(callback);
        connectionHelper.doTry(useCase, data);
    }

    public static void scheduleMeet(MEPScheduleMeetOptions options, final ApiCallback<String> callback) {
        Log.i(TAG, "scheduleMeet called.");
        if (!MEPClientInternal.checkLoggedIn(callback)) return;

        if (!validateScheduleMeetOptions(options, callback)) return;

        Log.i(TAG, "scheduleMeet: options={}", options);
        Map<String, String> extra = null;
        // The video-disable flag is sent only when the ACL hides meet video. Otherwise extra stays
        // null.
        if (!MEPCoreManager.getInstance().getACLManager().showMeetVideo()) {
            Log.d(TAG, "scheduleMeet: video disabled");
            extra = new HashMap<>();
            extra.put("API_disable_video", "1");
        }
        long remindMeBefore = options.getRemindMeBeforeMinutes();
        // Only positive values are converted, and -1 or 0 are passed on unchanged. For example, 15
        // minutes becomes 15 * 60 * 1000 = 900000 ms.
        if (remindMeBefore > 0) // minute to millisecond
            remindMeBefore = remindMeBefore * 60 * 1000;
        UserMeetsInteractor interactor = new UserMeetsInteractorImpl();
        interactor.scheduleMeet(options.getTopic(), options.getStartTime(), options.getEndTime(),
                null, options.getChatID(), null, false, null, remindMeBefore, extra,
                new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        String meetID = userBinder.getSessionKey();

                        // Invite meet
                        InviteesVO invitees = new InviteesVO();
                        List<String> uniqueIDs = options.getUniqueIDs();
                        if (uniqueIDs != null && !uniqueIDs.isEmpty()) {
                            invitees.setUniqueIds(uniqueIDs);
                        }
                        List<String> emails = options.getEmails();
                        if (emails != null && !emails.isEmpty()) {
                            invitees.setEmails(emails);
                        }
                        // Invitations are sent without waiting. The callback gets the meet ID
                        // below whether or not they succeed.
                        interactor.inviteToMeet(userBinder, null, invitees, true, false, null,
                                new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void result) {
                                        Log.i(TAG, "inviteToMeet: completed");
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(TAG, "inviteToMeet: errorCode={}, message={}", errorCode, errorMsg);
                                    }
                                });

                        if (callback != null) {
                            callback.onCompleted(meetID);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), message);
                        }
                    }
                });
    }

    private static boolean validateScheduleMeetOptions(MEPScheduleMeetOptions options, ApiCallback<String> callback) {
        boolean result = true;
        MEPSDKError error;
        // The checks run in order and stop at the first failure, reporting one error to the
        // callback. They return false even when there is no callback.
        if (options == null) {
            Log.w(TAG, "scheduleMeet: invalid options!");
            if (callback != null) {
                error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
            result = false;
        } else if (TextUtils.isEmpty(options.getTopic())) {
            Log.w(TAG, "scheduleMeet: invalid meeting topic!");
            if (callback != null) {
                error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
            result = false;
        } else if (options.getStartTime() > options.getEndTime()) {
            Log.w(TAG, "scheduleMeet: start time is over than end time!");
            if (callback != null) {
                error = MEPSDKError.MEPInvalidParamError;
                callback.onError(error.getCode(), "end time earlier than the start time");
            }
            result = false;
        } else if (options.getStartTime() == 0 || options.getEndTime() == 0) {
            Log.w(TAG, "scheduleMeet: start time or end time is zero!");
            if (callback != null) {
                error = MEPSDKError.MEPInvalidParamError;
                callback.onError(error.getCode(), "invalid start time or end time");
            }
            result = false;
        } else {
            long remindMeBeforeMinutes = options.getRemindMeBeforeMinutes();
            // The accepted range is -1 to 43200 inclusive, so both ends pass. 43200 minutes is 30
            // days.
            if (remindMeBeforeMinutes < -1 || remindMeBeforeMinutes > 43200) {
                Log.w(TAG, "scheduleMeet: Invalid remind_me_before_minutes, should be -1, 0, or less than 43200!");
                if (callback != null) {
                    error = MEPSDKError.MEPInvalidParamError;
                    callback.onError(error.getCode(), "invalid remind_me_before_minutes, should be -1, 0, or less than 43200");
                }
                result = false;
            }
        }

        return result;
    }

    public static void startMeet(MEPStartMeetOptions options, final ApiCallback<String> callback) {
        if (!MEPClientInternal.checkLoggedIn(callback)) return;

        if (!validateStartMeetOptions(options, callback)) return;

        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startMeet: already in another meeting!");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPAnotherMeetInProgressError;
                callback.onError(error.getCode(), error.getMessage());
            }
            return;
        }

        Log.i(TAG, "startMeet: options={}", options);
        boolean audioCall = false;
        // Only an instant call with exactly one peer, counting unique IDs and emails together, and
        // with audio auto-join becomes an audio call. For example, one unique ID plus zero emails
        // gives an audio call, while one of each gives a meet.
        if (options.isIsInstantCall()) {
            // Instant call: audio call or meet
            List<String> uniqueIDs = options.getUniqueIDs();
            List<String> emails = options.getEmails();
            int totalPeer = 0;
            if (uniqueIDs != null)
                totalPeer += uniqueIDs.size();
            if (emails != null)
                totalPeer += emails.size();
            Log.d(TAG, "startMeet: instant call, total={}", totalPeer);
            if (totalPeer == 1 && options.autoJoinAudio()) {
                audioCall = true;
            }
        }
        Log.d(TAG, "startMeet: audio call is {}", audioCall);

        // The audio and video flags are set before either path starts, so both the meet and the
        // audio call see them.
        LiveMeetManager.getInst().setMeetFlags(options.autoJoinAudio(), options.autoStartVideo());

        Runnable startMeetOrCallRunnable = () -> LiveMeetManager.getInst().startMeet(options, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(final String sessionKey) {
                Log.d(TAG, "startMeet: meetId={}", sessionKey);
                // The caller learns the session key before invitations go out and before the meet
                // screen opens. Invite failures are ignored.
                if (callback != null) {
                    callback.onCompleted(sessionKey);
                }

                InviteesVO invitees = new InviteesVO();
                List<String> uniqueIDs = options.getUniqueIDs();
                if (uniqueIDs != null && !uniqueIDs.isEmpty()) {
                    invitees.setUniqueIds(uniqueIDs);
                }
                List<String> emails = options.getEmails();
                if (emails != null && !emails.isEmpty()) {
                    invitees.setEmails(emails);
                }
                LiveMeetManager.getInst().invite(invitees, null, new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        // do nothing
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        // do nothing
                    }
                });
                Navigator.navigateToMeet(application, null);
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                if (callback != null) {
                    SessionError error = SessionErrorImp.getError(errCode);
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(error)), errMsg);
                }
            }
        });

        if (audioCall) {
            String uniqueID = null;
            String email = null;
            List<String> uniqueIDs = options.getUniqueIDs();
            // A unique ID takes precedence over an email. The email is only checked when no unique
            // ID is present.
            if (uniqueIDs != null && !options.getUniqueIDs().isEmpty()) {
                uniqueID = options.getUniqueIDs().get(0);
            } else {
                List<String> emails = options.getEmails();
                if (emails != null && !options.getEmails().isEmpty()) {
                    email = options.getEmails().get(0);
                    // When a callback is given, an invalid peer email ends here with an error and
                    // neither a call nor a meet starts.
                    if (!StringUtils.isValidEmail(email) && callback != null) {
                        Log.e(TAG, "startMeet: invalid peer email!");
                        callback.onError(MEPSDKError.MEPObjectNotFoundError.getCode(), "invalid email address");
                        return;
                    }
                }
            }
            Log.d(TAG, "startMeet: peer = {}", !TextUtils.isEmpty(uniqueID) ? uniqueID : email);

            // With no usable peer the request falls back to a normal meet instead of failing.
            if (TextUtils.isEmpty(uniqueID) && TextUtils.isEmpty(email)) {
                Log.w(TAG, "startMeet: invalid unique id or email!");
                startMeetOrCallRunnable.run();
            } else {
                // Audio
                MockUserObject userObject = new MockUserObject(MyProfileInteractorImpl.getInstance().getOrgId(), uniqueID, email);
                final User peerUser = new UserImpl(userObject);
                LiveMeetManager.getInst().startAudioCall(options, peerUser, new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession data) {
                        Log.d(TAG, "startAudioCall: success");
                        // Success is reported only when the call session carries a meet. The call
                        // screen is opened either way.
                        if (callback != null && data != null && data.getMeet() != null) {
                            callback.onCompleted(data.getMeet().getID());
                        }

                        MXAudioCallManager.getInstance().setCallSession(data);
                        Bundle extras = new Bundle();
                        extras.putParcelable("call_peer_user", peerUser);
                        Navigator.navigateToAudioCall(application, null, extras);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "startAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        if (callback != null) {
                            SessionError error = SessionErrorImp.getError(errorCode);
                            callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(error)), errorMsg);
                        }
                    }
                });
            }
        } else {
            // Meet
            startMeetOrCallRunnable.run();
        }
    }

    private static boolean validateStartMeetOptions(MEPStartMeetOptions options, ApiCallback<String> callback) {
        boolean result = true;
        MEPSDKError error;
        if (options == null) {
            Log.w(TAG, "startMeet: invalid options!");
            if (callback != null) {
                error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
            result = false;
        } else if (TextUtils.isEmpty(options.getTopic())) {
            Log.w(TAG, "startMeet: invalid meeting topic!");
            if (callback != null) {
                error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
            result = false;
        }

        return result;
    }

    public static void fetchMeet(String meetID, final ApiCallback<Meet> callback) {
        if (TextUtils.isEmpty(meetID)) {
            Log.w(TAG, "fetchMeet: invalid meet id!");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
            return;
        }

        Log.i(TAG, "fetchMeet: meetID={}", meetID);
        // A linked user queries the meet directly. Otherwise an anonymous user is fetched first
        // and the meet is queried with it.
        if (isLinked()) {
            Log.i(TAG, "fetchMeet: user logged in");
            queryMeet(meetID, callback);
        } else {
            Log.i(TAG, "fetchMeet: user not logged in");
            BizConnectionHelper.OnConnectionListener listener = new BizConnectionHelper.OnConnectionListener() {
                @Override
                public void onPreTry() {
                }

                @Override
                public void onPostTry(boolean ready) {
                    if (!ready && callback != null) {
                        MEPSDKError error = MEPSDKError.MEPNetworkError;
                        callback.onError(error.getCode(), error.getMessage());
                    }
                }

                @Override
                public void onTryCancelled() {

                }
            };
            // This helper is local and leaves the shared connectionHelper field untouched, so a
            // pending link or anonymous join is not affected.
            BizConnectionHelper connectionHelper = new BizConnectionHelper(listener, 20);
            UseCase useCase = new UseCase<String, Void>(null) {
                @Override
                public void execute(String s) {
                    MyProfileInteractorImpl.getInstance().getAnonymousUser(new Interactor.Callback<String>() {
                        @Override
                        public void onCompleted(String data) {
                            InteractorFactory.getInstance().makeUserBindersInteractor()
                                    .queryMeetAnonymous(meetID, data, new Interactor.Callback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder data) {
                                    Log.i(TAG, "queryMeetAnonymous: onCompleted");
                                    if (callback != null) {
                                        callback.onCompleted(data == null ? null : new MeetImpl(data));
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "queryMeetAnonymous: errorCode={}, message={} ", errorCode, errorMsg);
                                    if (callback != null) {
                                        callback.onError(MEPClientInternal.toMEPErrorCode(
                                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "getAnonymousUser: errorCode={}, message={} ", errorCode, errorMsg);
                            if (callback != null) {
                                callback.onError(MEPClientInternal.toMEPErrorCode(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
                            }
                        }
                    });
                }

                @Override
                public void dispose() {

                }
            };
            connectionHelper.doTry(useCase, null);
        }
    }

    private static void queryMeet(String meetID, final ApiCallback<Meet> callback) {
        LiveMeetManager.getInst().retrieveMeetBinder(meetID, true, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder data) {
                Log.i(TAG, "queryMeet: onCompleted");
                if (callback != null) {
                    callback.onCompleted(data == null ? null : new MeetImpl(data));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "queryMeet: errorCode={}, message={}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
                }
            }
        });
    }

    public static void openRelationChatWithEmail(final String relationEmail, final ApiCallback<Void> callback) {
        Log.i(TAG, "openRelationChatWithEmail: relationEmail={}", relationEmail);
        if (TextUtils.isEmpty(relationEmail)) {
            throw new IllegalArgumentException("Email should not be empty!");
        }

        // As with the unique-ID variant, an empty email throws before the login check, and an
        // email equal to the current user's throws after it.
        if (!MEPClientInternal.checkLoggedIn(callback)) return;

        if (TextUtils.equals(relationEmail, MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail())) {
            throw new IllegalArgumentException("Email should not be same with the current user!");
        }

        UserRelationInteractor interactor = new UserRelationInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        interactor.retrieve(new Interactor.Callback<Collection<UserRelation>>() {
            @Override
            public void onCompleted(Collection<UserRelation> userRelations) {
                openMatchingRelationChat(userRelations, null, relationEmail, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
                }
            }
        });
    }

    public static void showMEPWindowLite(Context context) {
        Log.i(TAG, "showMEPWindowLite: ");
        // The lite window is the main activity with the "lite" extra set to true.
        Intent intent = MainActivity.getStartIntent(context);
        intent.putExtra("lite", true);
        context.startActivity(intent);
    }

    public static void showMEPWindow(Context context) {
        Log.i(TAG, "showMEPWindow: ");
        Intent intent;
        // The dashboard opens only when the ACL allows it. Otherwise the main activity opens.
        if (MEPCoreManager.getInstance().getACLManager().showDashboard()) {
            intent = DashboardActivity.getStartIntent(context);
        } else {
            intent = MainActivity.getStartIntent(context);
        }
        context.startActivity(intent);
    }

    public static void destroyMEPWindow() {
        Log.i(TAG, "destroyMEPWindow: ");
        Intent intent = new Intent();
        intent.setAction("com.belrazo.ACTION_HIDE_MAIN_WINDOW");
        // Uses the application saved by initialize(), so initialize() must have run before this is
        // called.
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    public static void showMeetRinger(String sessionKey, ApiCallback<Void> callback) {
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "showMeetRinger: invalid meet id!");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), error.getMessage());
            }
            return;
        }

        if (!MEPClientInternal.checkLoggedIn(callback)) {
            Log.w(TAG, "showMeetRinger: not logged in!");
            return;
        }

        Log.i(TAG, "showMeetRinger: meetID={}", sessionKey);
        LiveMeetManager.getInst().retrieveMeetBinder(sessionKey, true, new Interactor.Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "showMeetRinger(), onCompleted");
                // An ended meet is reported as MEPMeetEndedError and does not ring. Only a meet
                // that has not ended starts the ringer.
                if (userBinder == null) {
                    if (callback != null) {
                        MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                        callback.onError(error.getCode(), error.getMessage());
                    }
                } else if (userBinder.isMeetEnded()) {
                    if (callback != null) {
                        MEPSDKError error = MEPSDKError.MEPMeetEndedError;
                        callback.onError(error.getCode(), error.getMessage());
                    }
                } else {
                    RingManager.getInstance().startRing(userBinder);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "showMeetRinger(), errorCode={}, message={}", errorCode, errorMsg);
                // A failed lookup also shows a join-failed toast, in addition to the callback
                // error.
                UIDevice.showShortToast(application, R.string.Join_Failed);
                if (callback != null) {
                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), errorMsg);
                }
            }
        });
    }

    public static ChatController createChatController(MEPChat chat) {
        Log.d(TAG, "createChatController: chat={}", chat);
        // The chat must come from this SDK, because its inner chat is taken through MEPChatImpl.
        // Location and read receipts are always enabled, while message forwarding follows the
        // shared internal field.
        ChatControllerImpl controller = new ChatControllerImpl(((MEPChatImpl) chat).getInnerChat());
        ChatConfig config = new ChatConfig();
        config.setLocationEnabled(true);
        config.setReadReceiptEnabled(true);
        config.setForwardMessageEnabled(MEPClientInternal.getForwardMessageField().get());

        controller.setQuickLinkEntries(MEPClientInternal.getQuickLinksData(chat.getId()));

        controller.setChatConfig(config);
        return controller;
    }

    public static ChatRepo createChatRepo() {
        Log.d(TAG, "createChatRepo: ");
        return new ChatRepoImpl();
    }

    public static MeetRepo createMeetRepo() {
        Log.d(TAG, "createMeetRepo: ");
        return new MeetRepoImpl();
    }

    public static MEPRelationRepo createRelationRepo() {
        Log.d(TAG, "createRelationRepo: ");
        return new MEPRelationRepoImpl();
    }

    public static void openServiceRequest(ApiCallback<Void> callback) {
        Log.i(TAG, "openServiceRequest: ");
        // A true result from the check blocks the request and returns here. The callback is not
        // called in this method in that case.
        if (MEPClientInternal.checkSRConditions(callback)) return;

        UIDevice.showAdaptiveUI(application,
                Navigator.getActivity(25),
                SRListFragment.class.getName(), null, SRListFragment.TAG);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public static void openLiveChat(ApiCallback<Void> callback) {
        Log.i(TAG, "openLiveChat");

        // As with service requests, a true result from the check stops the request here.
        if (MEPClientInternal.checkLiveChatConditions(callback)) return;

        MEPACDChannelRepo channelRepo = new MEPACDChannelRepo();
        channelRepo.init();
        List<ACDChannel> channels = channelRepo.getList();
        if (channels == null || channels.isEmpty()) {
            Log.w(TAG, "openLiveChat: {}", "no available channels");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), "no available channels");
            }
            return;
        }

        // More than one channel shows the channel list and reports success at once. Exactly one
        // channel is opened directly, and that call reports to the callback.
        if (channels.size() > 1) {
            Log.i(TAG, "openLiveChat: show channel list");
            UIDevice.showAdaptiveUI(application,
                    Navigator.getActivity(8),
                    ACDChannelListFragment.class.getName(), null, ACDChannelListFragment.TAG);
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            Log.i(TAG, "openLiveChat: only one channel");
            MEPClientInternal.openLiveChat(channels.get(0), callback);
        }
    }

    public static void openLiveChat(long channelID, String initialMessage, ApiCallback<Void> callback) {
        Log.i(TAG, "openLiveChat: channelID={}, message={}", channelID, initialMessage);

        if (MEPClientInternal.checkLiveChatConditions(callback)) return;

        MEPACDChannelRepo channelRepo = new MEPACDChannelRepo();
        channelRepo.init();
        List<ACDChannel> channels = channelRepo.getList();
        if (channels == null || channels.isEmpty()) {
            Log.w(TAG, "openLiveChat: {}", "no available channels");
            if (callback != null) {
                MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
                callback.onError(error.getCode(), "no available channels");
            }
            return;
        }

        Log.i(TAG, "openLiveChat: show target live chat");
        boolean isVaildID = false;
        // Channels are matched by sequence, and the first match is opened. An ID that matches no
        // channel fails with MEPObjectNotFoundError.
        for (ACDChannel channel : channels) {
            if (channel.getSequence() == channelID){
                MEPClientInternal.openLiveChatForChannel(channel, initialMessage, callback);
                isVaildID = true;
                break;
            }
        }
        if(!isVaildID && callback != null) {
            MEPSDKError error = MEPSDKError.MEPObjectNotFoundError;
            callback.onError(error.getCode(), "channel ID is incorrect.");
        }
    }

    public static void changeLanguage(String lang) {
        Log.i(TAG, "changeLanguage: language={}", lang);
        // The language is always stored locally. It is pushed to the binder SDK only when that SDK
        // is already initialized.
        ChatClientInternal.setLanguage(ApplicationDelegate.getContext(), lang);
        if (ApplicationDelegate.getInstance().isISDKInitialized()) {
            Log.i(TAG, "changeLanguage: isdk initialized");
            SdkFactory.getBinderSdk().changeLanguage(lang);
        }
    }

    public static String getVersion() {
        String version = "7.16.10";
        Log.d(TAG, "getVersion: {}", version);
        return version;
    }

    /**
     * A null level is accepted and maps to the fixed level 100.
     */
    public static void setLogLevel(LogLevel logLevel) {
        if (logLevel != null) {
            Log.setLogLevel(logLevel.getLevel());
        } else {
            Log.setLogLevel(100);
        }
    }

    public static int getUnreadMessageCount() {
        if (!isLinked()) {
            Log.w(TAG, "getUnreadMessageCount: user not linked!");
            return 0;
        }

        ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
        int count = 0;
        if (conversationManager != null) {
            count = conversationManager.getUnreadCount(false);
        }
        Log.d(TAG, "getUnreadMessageCount: {}", count);
        return count;
    }

    public static int getUnreadMessageCountForType(MEPChat.MEPChatType type) {
        int messageCount = 0;
        if (!isLinked()) {
            Log.w(TAG, "getUnreadMessageCountForType: user not linked!");
            return messageCount;
        }

        // Return values differ on purpose: 0 means not linked or no conversation manager, and -1
        // means the user type or chat type is not supported.
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            Log.w(TAG, "getUnreadMessageCountForType: internal user doesn't support this API yet.");
            return -1;
        }

        ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
        if (conversationManager == null) {
            Log.e(TAG, "getUnreadMessageCountForType: invalid conversation manager!");
            return 0;
        }

        // Only LiveChat and ServiceRequest are counted. Any other type, including null, returns
        // -1.
        if (type == MEPChat.MEPChatType.LiveChat) {
            messageCount = conversationManager.getUnreadCountForACD();
        } else if (type == MEPChat.MEPChatType.ServiceRequest) {
            messageCount = conversationManager.getUnreadCountForSR();
        } else {
            Log.w(TAG, "getUnreadMessageCountForType: type {} is not supported yet.", type);
            return -1;
        }

        Log.d(TAG, "getUnreadMessageCountForType: {}", messageCount);
        return messageCount;
    }

    public static long getLastActiveTimestamp() {
        if (!isLinked()) return 0;

        long lastTimeStamp;
        // While user interaction is enabled, the current time is stored and returned. Otherwise
        // the last stored value is returned, and 0 means not linked.
        if (ApplicationDelegate.getInstance().isUserInteractionEnabled()) {
            lastTimeStamp = System.currentTimeMillis();
            MEPClientInternal.setLastActiveTimestamp(lastTimeStamp);
        } else {
            lastTimeStamp = MEPClientInternal.getLastActiveTimestamp();
        }

        Log.d(TAG, "getLastActiveTimestamp: {}", lastTimeStamp);
        return lastTimeStamp;
    }

    /**
     * Throws when none of the three domains has been stored, so setupDomain() must run before any
     * link call. If the domains are known but the internal SDK is not up yet, it is initialized
     * here with the stored domains and LinkConfig.
     */
    static void ensureDomainInitialized() {
        String baseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        String httpsDomain = ChatClientDelegateImpl.getInstance().getHttpsDomain();
        String wssDomain = ChatClientDelegateImpl.getInstance().getWssDomain();
        // All three must be empty to throw. A base domain alone, or an HTTPS or WSS domain alone,
        // is enough to pass.
        if (TextUtils.isEmpty(baseDomain) && TextUtils.isEmpty(httpsDomain)
                && TextUtils.isEmpty(wssDomain)) {
            throw new IllegalStateException("Please call setupDomain() first!");
        }
        if (!ApplicationDelegate.getInstance().isISDKInitialized()) {
            initCoreSdk(baseDomain, httpsDomain, wssDomain,
                    ChatClientDelegateImpl.getInstance().getLinkConfig());
        }
    }

    /**
     * Double-checked lazy creation, which relies on logger being volatile. The logger forwards
     * every level directly to android.util.Log.
     */
    private static Logger getLogger() {
        if (logger == null) {
            synchronized (MEPClient.class) {
                if (logger == null) {
                    logger = new Logger() {
                        @Override
                        public void v(String tag, String msg) {
                            android.util.Log.v(tag, msg);
                        }

                        @Override
                        public void v(String tag, String msg, Throwable tr) {
                            android.util.Log.v(tag, msg, tr);
                        }

                        @Override
                        public void d(String tag, String msg) {
                            android.util.Log.d(tag, msg);
                        }

                        @Override
                        public void d(String tag, String msg, Throwable tr) {
                            android.util.Log.d(tag, msg, tr);
                        }

                        @Override
                        public void i(String tag, String msg) {
                            android.util.Log.i(tag, msg);
                        }

                        @Override
                        public void i(String tag, String msg, Throwable tr) {
                            android.util.Log.i(tag, msg, tr);
                        }

                        @Override
                        public void w(String tag, String msg) {
                            android.util.Log.w(tag, msg);
                        }

                        @Override
                        public void w(String tag, String msg, Throwable tr) {
                            android.util.Log.w(tag, msg, tr);
                        }

                        @Override
                        public void e(String tag, String msg) {
                            android.util.Log.e(tag, msg);
                        }

                        @Override
                        public void e(String tag, String msg, Throwable tr) {
                            android.util.Log.e(tag, msg, tr);
                        }
                    };
                }
            }
        }
        return logger;
    }

    /**
     * Double-checked lazy creation on the volatile field. It locks on a different monitor than
     * getLogger().
     */
    public static MEPClientDelegate getClientDelegate() {
        if (clientDelegate == null) {
            synchronized (MEPClientDelegate.class) {
                if (clientDelegate == null) {
                    clientDelegate = new MEPClientDelegateImpl();
                }
            }
        }
        Log.d(TAG, "getClientDelegate: {}", clientDelegate);
        return clientDelegate;
    }
}
