/*
 * Static entry point that sets up the chat SDK and links or unlinks a user session. initialize
 * wires application-wide services; each link call first configures servers and the internal SDK
 * through configureSdk, logs out any current user via unlink, then re-enters itself to log in
 * through the login interactor. A successful login starts audit-log forwarding and sets the server
 * address on the shared ChatClientDelegateImpl singleton before the caller's callback fires. Both
 * unlink paths end a live meeting first, then log out and tear down session state through
 * cleanupSession. Interactor error codes are converted to SDK codes before they reach callers.
 */
package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.AuditLogInteractor;
import com.belrazo.binder.model.interactor.AuditLogInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.location.google.map.LocationServiceFactoryImpl;
import com.belrazo.binder.ui.location.google.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.MyProfileImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

public class ChatClientInternal {

    private static final String TAG = "ChatClientInternal";

    /**
     * Created when the class is initialized with the no-argument constructor, so it binds to that
     * thread's Looper. The class must first be loaded on a Looper thread, normally the main one,
     * or construction throws. It moves meeting-end callbacks back onto that thread before logging
     * out.
     */
    private static final Handler mainHandler = new Handler();

    private static MxBinderSdk getBinderSdk() {
        return SdkFactory.getBinderSdk();
    }

    /**
     * Returns the singleton delegate only while the binder SDK reports a logged-in user. Callers
     * get null before linking and after an unlink completes.
     */
    public static ChatClientDelegate getClientDelegate() {
        if (isLinked()) {
            ChatClientDelegate chatClient = ChatClientDelegateImpl.getInstance();
            Log.d(TAG, "getChatClient() returned: " + chatClient);
            return chatClient;
        } else {
            Log.w(TAG, "getChatClient() returned: null");
            return null;
        }
    }

    /**
     * Wraps the current user from a freshly made profile interactor in a new MyProfileImpl on each
     * call, so two calls yield distinct wrapper objects. Returns null when not linked.
     */
    public static MyProfile getMyProfile() {
        if (isLinked()) {
            Me myProfile = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
            Log.d(TAG, "getMyProfile() returned: " + myProfile);
            return new MyProfileImpl(myProfile);
        } else {
            Log.w(TAG, "getMyProfile() returned: null");
            return null;
        }
    }

    public static String getVersion() {
        Log.i(TAG, "getVersion() returned: " + "7.16.10");
        return "7.16.10";
    }

    /**
     * Must run before any link call, because configureSdk reads the context from
     * ApplicationDelegate, which is set here.
     */
    public static void initialize(Application application) {
        Log.i(TAG, "initialize() called with: application = {}", application);

        ApplicationDelegate.getInstance().setApplication(application);
        CameraUtil.APPLICATION_ID = application.getPackageName();
        ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
        PageContainerProvider.setPageContainerFactory(new PageContainerFactoryImpl());
        Flaggr.getInstance().initialize(application);
        Foreground.init();

        // In a remote service process, setup stops after the shared services above, so no activity
        // lifecycle monitoring is registered there.
        if (AndroidUtils.isRemoteService(application)) {
            Log.i(TAG, "MXClient, is remoteService");
            return;
        }

        MXActivityLifeCycleMonitor.getInstance().initialize(application);
        MXActivityLifeCycleMonitor.getInstance().register();
    }

    /**
     * Link state is read from the binder SDK on every call and is not cached here.
     */
    public static boolean isLinked() {
        return getBinderSdk().isLoggedIn();
    }

    /**
     * Each public link overload forwards to one of two internal methods and passes null for the
     * server or config arguments it does not take. A non-empty baseUrl takes precedence over
     * domain and wssDomain, both in configureSdk and in the success handler.
     */
    public static void linkWithAccessToken(String accessToken, String baseUrl, ApiCallback<ChatClientDelegate> apiCallback) {
        linkWithAccessTokenInternal(accessToken, baseUrl, null, null, null, apiCallback);
    }

    public static void linkWithAccessToken(String accessToken, String domain, String wssDomain,
                                           ApiCallback<ChatClientDelegate> apiCallback) {
        linkWithAccessTokenInternal(accessToken, null, domain, wssDomain, null, apiCallback);
    }

    public static void linkWithUniqueId(String uniqueId, String orgId, String displayName,
                                        String country, String baseUrl,
                                        ApiCallback<ChatClientDelegate> apiCallback) {
        linkWithUniqueIdInternal(uniqueId, orgId, displayName, country, baseUrl, null, null, null, apiCallback);
    }

    public static void linkWithUniqueId(String uniqueId, String orgId, String displayName,
                                        String country, String domain, String wssDomain,
                                        ApiCallback<ChatClientDelegate> apiCallback) {
        linkWithUniqueIdInternal(uniqueId, orgId, displayName, country, null, domain, wssDomain, null, apiCallback);
    }

    public static void linkWithAccessToken(String accessToken, String domain, String wssDomain,
                                           LinkConfig linkConfig, ApiCallback<ChatClientDelegate> apiCallback) {
        linkWithAccessTokenInternal(accessToken, null, domain, wssDomain, linkConfig, apiCallback);
    }

    public static void linkWithUniqueId(String uniqueId, String orgId, String displayName,
                                        String country,
                                        String domain, String wssDomain, LinkConfig linkConfig,
                                        ApiCallback<ChatClientDelegate> apiCallback) {
        linkWithUniqueIdInternal(uniqueId, orgId, displayName, country, null, domain, wssDomain, linkConfig, apiCallback);
    }

    /**
     * Follows the same sequence as unlink but logs out through logoutWithNotification, which does
     * not call ApplicationDelegate.resetLastUser.
     */
    public static void localUnlink(ApiCallback<Void> apiCallback) {
        Log.d(TAG, "localUnlink() called with: apiCallback = {}", apiCallback);

        // Audit log state is cleaned up first, whether or not the logout later succeeds.
        AuditLogInteractorImpl.getInstance().cleanup();

        // A live meeting is ended before logout. The logout runs whether leaving succeeds or
        // fails, and it is posted to mainHandler's thread instead of running on whichever thread
        // delivers the meeting callback.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.i(TAG, "cleanup: meet session is not null and end it now.");
            LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onFailed(SessionError sessionError) {
                    mainHandler.post(() -> logoutAndNotify(apiCallback));
                }

                @Override
                public void onCompleted(Void aVoid) {
                    mainHandler.post(() -> logoutAndNotify(apiCallback));
                }
            });

        } else {
            logoutWithNotification(apiCallback);
        }
    }

    public static void setLanguage(Context context, String language) {
        LocaleManager.setNewLocale(context, language);
    }

    /**
     * Full logout: through performLogout it also resets the last user after the session is cleaned
     * up. The link methods call this to drop an existing user before logging in again.
     */
    public static void unlink(ApiCallback<Void> apiCallback) {
        Log.d(TAG, "unlink() called with: apiCallback = {}", apiCallback);

        AuditLogInteractorImpl.getInstance().cleanup();

        if (LiveMeetManager.isMeetInProgress()) {
            Log.i(TAG, "cleanup: meet session is not null and end it now.");
            LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onFailed(SessionError sessionError) {
                    mainHandler.post(() -> logout(apiCallback));
                }

                @Override
                public void onCompleted(Void aVoid) {
                    mainHandler.post(() -> logout(apiCallback));
                }
            });

        } else {
            performLogout(apiCallback);
        }
    }

    /**
     * Package-private forwarders called from the lambdas posted after the meeting ends; each
     * passes straight through to its private logout variant.
     */
    static void logoutAndNotify(ApiCallback apiCallback) {
        logoutWithNotification(apiCallback);
    }

    static void logout(ApiCallback apiCallback) {
        performLogout(apiCallback);
    }

    /**
     * Called from both login success handlers before the delegate is returned to the caller.
     */
    static void startAuditLog() {
        subscribeAuditLog();
    }


    private static void cleanup() {
        Log.d(TAG, "cleanup() called");

        ApplicationDelegate.getInstance().cleanup(true);
    }

    /**
     * The order on success matters: the session is torn down and the last user reset before the
     * caller is told the unlink completed, so a link retried from that callback starts from a
     * cleared session. On error nothing is cleaned up. The interactor code is mapped to an SDK
     * code, and the message is rebuilt from the mapped code, replacing the original errMsg.
     */
    private static void performLogout(ApiCallback<Void> apiCallback) {
        InteractorFactory.getInstance().makeMyProfileInteractor().logout(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "unlink: success");
                cleanupSession();
                ApplicationDelegate.resetLastUser();
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(TAG, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Differs from performLogout only in the interactor call it makes and in leaving the last user
     * in place; the error mapping is identical.
     */
    private static void logoutWithNotification(ApiCallback<Void> apiCallback) {
        InteractorFactory.getInstance().makeMyProfileInteractor().logoutWithNotification(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "unlink: success");
                cleanupSession();
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(TAG, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Shared teardown for both logout paths: usage tracking stops, then ApplicationDelegate.cleanup(true).
     */
    static void cleanupSession() {
        EventTrackManager.getInstance().cancel();
        cleanup();
    }

    /**
     * Runs configureSdk on every entry, including the re-entry after an unlink, so the server
     * factory and internal SDK are configured again before the new login.
     */
    private static void linkWithAccessTokenInternal(String accessToken, String baseUrl,
                                    String domain, String wssDomain,
                                    LinkConfig linkConfig, final ApiCallback<ChatClientDelegate> apiCallback) {
        Log.d(TAG, "linkWithAT() called");

        configureSdk(baseUrl, domain, wssDomain, linkConfig);

        // If a user is already logged in, this call ends after starting unlink. When unlink
        // completes, the method calls itself with the same arguments and proceeds to login once
        // isLinked returns false. If unlink fails, the caller gets that error and no login is
        // attempted.
        if (isLinked()) {
            Log.i(TAG, "linkWithAT(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "linkWithAT(), logout current user failed with errorCode={}, errMsg={}!", code, message);
                    code = ErrorCodeUtils.convertToSDKErrorCode(code);
                    message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                    if (apiCallback != null) {
                        apiCallback.onError(code, message);
                    }
                }

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "linkWithAT(), logout current user done!");
                    linkWithAccessTokenInternal(accessToken, baseUrl, domain,
                            wssDomain, linkConfig,apiCallback);
                }
            });
            return;
        }

        InteractorFactory.getInstance().makeLoginInteractor().loginWithAccessToken(accessToken, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "linkWithAT: success");
                // Audit forwarding is subscribed before the delegate is handed to the caller. The
                // listener is looked up on each event, so the caller may set it at any time
                // afterwards.
                startAuditLog();
                ChatClientDelegateImpl chatClientDelegate = ChatClientDelegateImpl.getInstance();
                // With a non-empty baseUrl, only the base domain is set and domain and wssDomain
                // are ignored. With baseUrl null or "", StringUtils.isEmpty returns true and
                // setDomain(domain, wssDomain) is used instead.
                if(!StringUtils.isEmpty(baseUrl))
                    chatClientDelegate.setBaseDomain(baseUrl);
                else
                    chatClientDelegate.setDomain(domain,wssDomain);
                if (apiCallback != null) {
                    apiCallback.onCompleted(chatClientDelegate);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(TAG, "linkWithAT: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Mirrors linkWithAccessTokenInternal, including configuration, the unlink-then-retry step and
     * error mapping. It differs only in logging in with org id, display name, country and unique
     * id instead of an access token.
     */
    private static void linkWithUniqueIdInternal(String uniqueId, String orgId, String displayName,
                                                 String country, String baseUrl,
                                                 String domain, String wssDomain,
                                                 LinkConfig linkConfig, final ApiCallback<ChatClientDelegate> apiCallback) {
        Log.d(TAG, "linkWithUniqueId() called");


        configureSdk(baseUrl, domain, wssDomain, linkConfig);

        if (isLinked()) {
            Log.i(TAG, "linkWithUniqueId(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "linkWithUniqueId(), logout current user failed with errorCode={}, errMsg={}!", code, message);
                    code = ErrorCodeUtils.convertToSDKErrorCode(code);
                    message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                    if (apiCallback != null) {
                        apiCallback.onError(code, message);
                    }
                }

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "linkWithUniqueId(), logout current user done!");
                    linkWithUniqueIdInternal(uniqueId, orgId, displayName, country,
                            baseUrl, domain,wssDomain, linkConfig,apiCallback);
                }
            });
            
            return;
        }

        InteractorFactory.getInstance().makeLoginInteractor().loginWithOrgId(orgId, displayName,
                country, uniqueId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "linkWithUniqueId: success");
                startAuditLog();
                ChatClientDelegateImpl chatClientDelegate = ChatClientDelegateImpl.getInstance();
                if(!StringUtils.isEmpty(baseUrl))
                    chatClientDelegate.setBaseDomain(baseUrl);
                else
                    chatClientDelegate.setDomain(domain,wssDomain);
                if (apiCallback != null) {
                    apiCallback.onCompleted(chatClientDelegate);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(TAG, "linkWithUniqueId: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }

            }
        });
    }

    private static void subscribeAuditLog() {
        // The unique id and org id are read once, at subscription. Every AuditEvent built later
        // carries the identity of the user who was logged in when subscription started.
        final String userId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUniqueId();
        final String orgId = MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();

        // The cast relies on getClientDelegate returning the ChatClientDelegateImpl singleton. It
        // returns null when not linked, and then every event is dropped by the check below.
        final ChatClientDelegateImpl delegate = (ChatClientDelegateImpl)ChatClientInternal.getClientDelegate();
        AuditLogInteractor interactor = AuditLogInteractorImpl.getInstance();
        interactor.init(new AuditLogInteractor.OnAuditLogCallback(){
            @Override
            public void onLogEvent(final AuditLogInteractor.AuditLogEvent event) {
                if (event == null) {
                    return;
                }

                // An event is discarded when no delegate or no listener is present at the moment
                // it arrives; events are not queued for a listener set later.
                if (delegate != null && delegate.getAuditEventListener() != null) {
                    delegate.getAuditEventListener().onEvent(new AuditEvent(orgId, userId, event.binderId, event.feedId,
                            event.actionId, event.extraInfo));
                }
            }
        });
        interactor.subscribe();
    }

    /**
     * The server factory is built from baseUrl when it is non-empty, otherwise from the domain and
     * websocket domain pair. The app data folder is created before the factories are installed on
     * ApplicationDelegate.
     */
    private static void configureSdk(String baseUrl, String domain,
                                     String wssDomain, LinkConfig linkConfig) {

        SDKBizServerFactory bizServerFactory;
        if (!StringUtils.isEmpty(baseUrl))
            bizServerFactory = new SDKBizServerFactory(baseUrl);
        else
            bizServerFactory = new SDKBizServerFactory(domain, wssDomain);

        Context context = ApplicationDelegate.getContext();
        ApplicationDelegate.getInstance().createAppDataFolder(context);

        ApplicationDelegate.getInstance().setBizServerFactory(bizServerFactory);
        ApplicationDelegate.getInstance().setVersionFactory(new SDKVersionFactoryImpl());

        // A remote service process gets the server and version factories but returns before
        // ApplicationDelegate.initialize and the internal SDK setup.
        if (AndroidUtils.isRemoteService(context)) {
            return;
        }

        ApplicationDelegate.getInstance().initialize();
        // Without a LinkConfig, the internal SDK receives a null cert config. Otherwise the
        // certificate public key, organization and ignore-bad-cert flag are copied from the
        // LinkConfig.
        BinderSdkCertConfig config = null;
        if(linkConfig!=null){
            config = new BinderSdkCertConfig();
            config.sslPemstring = linkConfig.getCertPublicKey();
            config.certOrgnization = linkConfig.getCertOrganization();
            config.ignorBadCert = linkConfig.isIgnoreBadCert();
        }

        ApplicationDelegate.getInstance().initInternalSDK(config);

    }
}
