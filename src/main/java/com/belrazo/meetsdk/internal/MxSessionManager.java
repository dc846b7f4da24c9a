/*
 * Coordinates one meeting session at a time. Each join entry point validates its input, records
 * the caller's callback and listener, and then either joins at once or parks a ConnectedAction
 * until the binder SDK reports CONNECTED. Standalone joins build their own binder SDK and login
 * module and arm a 30-second timeout; the ForApp variants reuse an SDK the host app supplies and
 * tear down only the session core. The manager registers itself as the session event listener and
 * forwards each event to the caller's listener. Sessions whose end fails are queued as ghost
 * sessions, so that checkGhostMeets can later leave or end them over the binder connection.
 */
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.util.PreferenceSetting;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Singleton reached through getInstance. Most public joins fail with error 258 while sessionCore
 * or joinCallback is set; joinSessionWithAccountForApp checks only sessionCore.
 */
public class MxSessionManager implements MxSession.OnSessionEventListener {
    static final String TAG = MxSessionManager.class.getSimpleName();

    private static MxSessionManager sInstance = new MxSessionManager();

    /**
     * Created by initLoginModule around the current binder SDK and read by the join tasks when
     * they run; cleanup nulls it.
     */
    MxLoginImpl mLoginModule;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds sInstance during class
     * initialization, and it fails on a thread without a Looper. Every join timeout runs on that
     * Looper.
     */
    Handler handler = new Handler();
    /**
     * Work deferred until the binder SDK reports CONNECTED. It is stored in pendingAction and
     * nulled right after it runs.
     */
    interface ConnectedAction {
        void onConnected();
    }

    /**
     * Either created by initBinderSdk for standalone joins or supplied by the host app in the
     * ForApp joins; cleanup releases and nulls it.
     */
    private MxBinderSdk binderSdk;
    private Application appContext;
    /**
     * The current session; while it is non-null, new joins are rejected. joinSession and
     * joinSessionForApp replace it, and cleanup or cleanupForApp releases it.
     */
    private MxSessionCoreImpl sessionCore;
    /**
     * The caller's listener, to which the manager's own event methods forward. It is null after
     * either cleanup, so later events are only logged.
     */
    private MxSession.OnSessionEventListener eventListener;
    /**
     * Non-null while a join started by the anonymous, access-token, unique-id or anonymous-for-app
     * entry point is in progress. Whichever reports first, a result callback or the timeout, nulls
     * it, so the caller is told only once.
     */
    ApiCallback<MxSession> joinCallback = null;
    /**
     * Action waiting for the next CONNECTED event. It is cleared after it runs and by both cleanup
     * methods.
     */
    private ConnectedAction pendingAction = null;

    /**
     * Written only by the listener that joinSessionWithAccountForApp registers; that method reads
     * it to choose its error when the user is not online.
     */
    private MxBinderSdk.ConnectionState connectionState = MxBinderSdk.ConnectionState.DISCONNECTED;
    /**
     * Set by the same method's user-state listener, which ignores null states; stays NONE until a
     * state is reported.
     */
    private MxBinderSdk.UserState onlineState = MxBinderSdk.UserState.NONE;

    // when session ended failed, used bq to store the one ended failed session
    private BlockingQueue<MxSession.GhostSession> ghostSessions = new ArrayBlockingQueue<>(5);

    public static MxSessionManager getInstance() {
        return sInstance;
    }

    /**
     * Throws when the calling thread's Looper is not the main Looper, that is, when it is called
     * from any thread other than the main thread.
     */
    public static void assertNonMainThread() throws Exception {
        if (Looper.getMainLooper() != Looper.myLooper())
            throw new Exception("The API must be called in Main Thread!");
    }

    public static boolean isInMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private MxSessionManager() {
        Log.w(TAG, "MxSessionManager");
    }

    /**
     * Handles at most one ghost session per call. It returns without doing anything unless a
     * binder SDK exists and is CONNECTED; otherwise it takes the head of the queue and leaves or
     * ends it. Outcomes are only logged.
     */
    public void checkGhostMeets() {
        Log.d(TAG, "checkGhostMeets");
        if (binderSdk == null) {
            return;
        }

        if (binderSdk.getConnectionState() != MxBinderSdk.ConnectionState.CONNECTED) {
            return;
        }

        // poll returns null on an empty queue, and leaveOrEndGhostSession ignores null. A polled
        // session leaves the queue even if the later leave or end fails.
        MxSession.GhostSession ghostSession = ghostSessions.poll();
        leaveOrEndGhostSession(ghostSession, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "leaveOrEndGhostSession: completed");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "leaveOrEndGhostSession: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Drops every queued ghost session without contacting the server.
     */
    public void clearGhostMeets() {
        ghostSessions.clear();
    }

    public MxSessionCoreImpl getSessionProvider() {
        return sessionCore;
    }

    /**
     * Must run before any standalone join, because initBinderSdk and joinSession read appContext.
     */
    public void initialize(Application appContext) throws Exception {
        Log.d(TAG, "initialize appContext=" + appContext);
        this.appContext = appContext;
        MxActivityMonitor.getInstance().initialize(appContext);
        PreferenceSetting.getInstance().initWithContext(appContext);
    }

    /**
     * True only after the user-state listener has reported ONLINE.
     */
    public boolean isOnline() {
        return onlineState == MxBinderSdk.UserState.ONLINE;
    }


    /**
     * Joins through a binder SDK that the host app owns. The join waits for the next CONNECTED
     * event from that SDK under a 30-second timeout. Failures release only the session core
     * through cleanupForApp and leave the SDK to the app.
     */
    public void joinSessionAsAnonymousForApp(Application appContext, String sessionId,
                                             MxBinderSdk binderSdk, MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener eventListener,
                                             ApiCallback<MxSession> callback) {
        Log.d(TAG, "joinSession config=" + config);

        // The call is rejected while a session exists or another join is pending; neither
        // rejection changes any state.
        if (sessionCore != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        // State is recorded only after both checks pass, so a rejected call leaves the current
        // join untouched.
        this.binderSdk = binderSdk;
        this.appContext = appContext;
        this.eventListener = eventListener;
        this.joinCallback = callback;

        // Fires after 30 seconds unless a result callback removes it first. It fails the caller
        // with error 4 only if no result has been delivered yet.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    cleanupForApp();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        // Run by the connection listener below on the first CONNECTED event. It joins the given
        // config, with the manager as the event listener.
        pendingAction = new ConnectedAction() {
            @Override
            public void onConnected() {
                MxSessionManager.this.joinSessionForApp(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl result) {
                        // The timeout is removed before reporting, so the caller cannot also
                        // receive error 4.
                        handler.removeCallbacks(timeoutRunnable);
                        result.setSessionValid(true);
                        Log.i(TAG, "Join session as anonymous user successfully");
                        if (joinCallback != null) {
                            joinCallback.onCompleted(result);
                            joinCallback = null;
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join session as anonymous user failed and error code is " +
                                error.getErrorCode() + ", error message is " + error.getErrorMessage());
                        handler.removeCallbacks(timeoutRunnable);
                        cleanupForApp();
                        if (joinCallback != null) {
                            joinCallback.onFailed(error);
                            joinCallback = null;
                        }
                    }
                });
            }
        };

        // 30000 ms: connecting and joining together must finish within 30 seconds.
        handler.postDelayed(timeoutRunnable, 30000L);

        // A new listener is added on every join. The pendingAction null check means that repeated
        // CONNECTED events, and listeners left from earlier joins, do nothing once the action has
        // run or been cleared.
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason connectionErrorReason, MxBinderSdk.ConnectionErrorType connectionErrorType) {
                Log.i(TAG, "connectionState is " + connectionState);
                if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                    pendingAction.onConnected();
                    pendingAction = null;
                }
            }
        });
    }

    /**
     * Anonymous join against domainUrl. It builds a fresh binder SDK and login module; once the
     * SDK reports CONNECTED, AnonymousJoinTask logs out and then joins sessionId. The caller gets
     * one result, or error 4 after 30 seconds.
     */
    public void joinSessionAsAnonymousUser(String sessionId, String domainUrl,
                                           MxSession.OnSessionEventListener eventListener,
                                           ApiCallback<MxSession> callback) {
        Log.d(TAG, "joinSessionAsAnonymousUser domainUrl=" + domainUrl + " sessionId=" + sessionId);

        if (sessionCore != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        // A null or empty sessionId or domainUrl fails with error 2 before any state changes.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(domainUrl)) {
            callback.onFailed(SessionErrorImp.getError(2));
            return;
        }

        if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        // Every call creates a new binder SDK and replaces the earlier reference. initLoginModule
        // wraps the new SDK only when no login module is left over.
        initBinderSdk(domainUrl);

        initLoginModule();
        this.eventListener = eventListener;
        this.joinCallback = callback;

        // On timeout the full cleanup runs, disconnecting and releasing the SDK that this call
        // created.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    cleanup();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        // The task reads the manager's fields when it runs, so it sees the login module built
        // above.
        pendingAction = new AnonymousJoinTask(MxSessionManager.this, sessionId, timeoutRunnable);

        handler.postDelayed(timeoutRunnable, 30000L);

        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason connectionErrorReason, MxBinderSdk.ConnectionErrorType connectionErrorType) {
                Log.i(TAG, "connectionState is " + connectionState);
                if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                    pendingAction.onConnected();
                    pendingAction = null;
                }
            }
        });
    }


    /**
     * Access-token variant. It has the same SDK setup and timeout as the anonymous join, but
     * AccessTokenJoinTask logs in with the token before joining. Only accessToken and domainUrl
     * are checked for emptiness here.
     */
    public void joinSessionWithAccessToken(String sessionId, String accessToken, String domainUrl,
                                           MxSession.OnSessionEventListener eventListener,
                                           ApiCallback<MxSession> callback) {
        Log.d(TAG, "joinSessionWithAT sessionId=" + sessionId + " domainUrl=" + domainUrl);

        if (sessionCore != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(258));
            }
            return;
        }

        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(domainUrl)) {
            callback.onFailed(SessionErrorImp.getError(2));
            return;
        }

        if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        initBinderSdk(domainUrl);

        initLoginModule();
        this.eventListener = eventListener;
        this.joinCallback = callback;

        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    cleanup();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        // The chain continues in AccessTokenLoginCallback and AccessTokenJoinCallback, which
        // cancel timeoutRunnable and report through joinCallback.
        pendingAction = new AccessTokenJoinTask(MxSessionManager.this, accessToken, sessionId, timeoutRunnable);

        handler.postDelayed(timeoutRunnable, 30000L);

        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason connectionErrorReason, MxBinderSdk.ConnectionErrorType connectionErrorType) {
                Log.i(TAG, "connectionState is " + connectionState);
                if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                    pendingAction.onConnected();
                    pendingAction = null;
                }
            }
        });
    }

    /**
     * Joins at once on an app-owned SDK, with no timeout and no pending action. The result goes
     * straight to callback, and joinCallback is left untouched.
     */
    public void joinSessionWithAccountForApp(Application appContext, String sessionId,
                                             MxBinderSdk binderSdk, MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener eventListener,
                                             final ApiCallback<MxSessionCoreImpl> callback) {

        Log.d(TAG, "joinSession config=" + config);

        // Only an existing session core rejects this call.
        if (sessionCore != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }
        this.binderSdk = binderSdk;
        this.appContext = appContext;
        // These two listeners only record the latest connection and user states, for the online
        // check below and for later calls.
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason connectionErrorReason, MxBinderSdk.ConnectionErrorType connectionErrorType) {
                MxSessionManager.this.connectionState = connectionState;
                Log.w(TAG, "onConnectionStateChanged state=" + connectionState);
            }
        });
        binderSdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
            @Override
            public void onUserStateChanged(MxBinderSdk.UserState userState, int i) {
                Log.w(TAG, "onUserStateChanged state=" + userState);
                if (userState != null) {
                    onlineState = userState;
                }
            }
        });

        // A user who is not online gets error 272 if the recorded connection state is not
        // CONNECTED, and 273 otherwise. For example, a CONNECTED connection with user state NONE
        // gives 273.
        if (!isOnline()) {
            if (connectionState != MxBinderSdk.ConnectionState.CONNECTED) {
                callback.onFailed(SessionErrorImp.getError(272, "Client doesn't connect to Server!"));
            } else {
                callback.onFailed(SessionErrorImp.getError(273, "Client doesn't login to Server"));
            }
            return;
        }

        // The listener is set only after the online check, so a rejected call keeps the previous
        // listener in place.
        this.eventListener = eventListener;
        MxSessionManager.this.joinSessionForApp(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {
            @Override
            public void onCompleted(MxSessionCoreImpl result) {
                result.setSessionValid(true);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                // A failure releases only the session core, listener and pending action; the app's
                // SDK stays up.
                cleanupForApp();
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Unique-id variant. clientId, secret, uniqueId and domainUrl must be non-empty, while orgId
     * and sessionId are not checked. Once the SDK connects, UniqueIdJoinTask logs in with these
     * values and joins sessionId, under the same 30-second timeout.
     */
    public void joinWithUniqueId(String sessionId, final String clientId, final String secret,
                                 final String orgId, final String uniqueId, String domainUrl,
                                 MxSession.OnSessionEventListener eventListener,
                                 ApiCallback<MxSession> callback) {
        Log.d(TAG, "joinWithUniqueId clientId=" + clientId +
                " orgId=" + orgId + " uniqueId=" + uniqueId + "domainUrl=" + domainUrl + " sessionId=" + sessionId);

        if (sessionCore != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(secret)
                || TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(domainUrl)) {
            callback.onFailed(SessionErrorImp.getError(2));
            return;
        }

        if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        initBinderSdk(domainUrl);

        initLoginModule();
        this.eventListener = eventListener;
        this.joinCallback = callback;

        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    cleanup();
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        // The task keeps timeoutRunnable so that the later callbacks in the chain can cancel it.
        pendingAction = new UniqueIdJoinTask(this, clientId, secret, orgId,
                uniqueId, sessionId, timeoutRunnable);

        handler.postDelayed(timeoutRunnable, 30000L);

        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason connectionErrorReason, MxBinderSdk.ConnectionErrorType connectionErrorType) {
                Log.i(TAG, "connectionState is " + connectionState);
                if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                    pendingAction.onConnected();
                    pendingAction = null;
                }
            }
        });
    }

    /**
     * Each event method forwards to the caller's listener when one is set; after a cleanup the
     * listener is null and events are only logged.
     */
    @Override
    public void onComponentStarted(MxSession meet, MxSession.ComponentType type) {
        Log.w(TAG, "onComponentStarted type=" + type);
        if (eventListener != null) {
            eventListener.onComponentStarted(meet, type);
        }
    }

    @Override
    public void onComponentStopped(MxSession meet, MxSession.ComponentType type) {
        Log.w(TAG, "onComponentStopped type=" + type);
        if (eventListener != null) {
            eventListener.onComponentStopped(meet, type);
        }
    }


    @Override
    public void onParticipantJoined(MxSession meet, Participant participant) {
        Log.d(TAG, "onRosterEnter participant=" + participant);
        if (eventListener != null) {
            eventListener.onParticipantJoined(meet, participant);
        }
    }

    @Override
    public void onParticipantLeft(MxSession meet, Participant participant) {
        Log.d(TAG, "onRosterLeft participant=" + participant);
        if (eventListener != null) {
            eventListener.onParticipantLeft(meet, participant);
        }
    }

    @Override
    public void onParticipantUpdated(MxSession meet, Participant participant) {
        Log.d(TAG, "onRosterUpdate participant=" + participant);
        if (eventListener != null) {
            eventListener.onParticipantUpdated(meet, participant);
        }
    }

    @Override
    public void onRecordingStatusChanged(MxSession meet, MxSession.RecordingStatus status) {
        Log.w(TAG, "onRecordingStatusChanged");
        if (eventListener != null) {
            eventListener.onRecordingStatusChanged(meet, status);
        }
    }

    @Override
    public void onSessionEnded(MxSession session) {
        Log.w(TAG, "onSessionEnded ");
        // Clearing joinCallback means that neither a late join result nor the timeout can report
        // to the caller after the session has ended.
        joinCallback = null;
        if (eventListener != null) {
            eventListener.onSessionEnded(session);
        }
    }

    @Override
    public void onSessionLockStateChange(boolean isLocked) {
        if (eventListener != null) {
            eventListener.onSessionLockStateChange(isLocked);
        }
    }

    @Override
    public void onSessionReconnectTimeout(MxSession session) {
        Log.w(TAG, "onSessionReconnectTimeout");
        if (eventListener != null) {
            eventListener.onSessionReconnectTimeout(session);
        }
    }

    @Override
    public void onSessionReconnected(MxSession session) {
        Log.w(TAG, "onSessionReconnected");
        if (eventListener != null) {
            eventListener.onSessionReconnected(session);
        }
    }

    @Override
    public void onSessionStartReconnecting(MxSession session) {
        Log.w(TAG, "onSessionStartReconnecting");
        if (eventListener != null) {
            eventListener.onSessionStartReconnecting(session);
        }
    }

    private void initBinderSdk(String domainUrl) {
        BinderSdkConfig binderSDKConfig = new BinderSdkConfig();

        BinderSdkCertConfig certConfig = new BinderSdkCertConfig();
        // Certificate validation stays enabled.
        certConfig.ignorBadCert = false;
        binderSDKConfig.certConfig = certConfig;
        binderSDKConfig.appName = appContext.getApplicationInfo().processName;
        binderSDKConfig.domainUrl = "https://" + domainUrl;
        binderSDKConfig.domainWss = "wss://" + domainUrl;
        binderSDKConfig.cachePath = getCachePath();
        binderSDKConfig.nativeLibraryDir = getNativeLibraryDir();
        // Uses the folder that holds libmxisdkcore when the class loader finds it, and otherwise
        // falls back to the app's native library directory.
        if (binderSDKConfig.nativeLibraryDir == null) {
            binderSDKConfig.nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
        }
        binderSdk = SdkFactory.createBinderSdk();
        binderSdk.init(appContext, binderSDKConfig);
        Log.d(TAG, "initBinderSDK mBinderSdk=" + binderSdk);
    }

    /**
     * Teardown for app-owned SDKs. It releases the session core and clears the listener and
     * pending action, but leaves binderSdk, mLoginModule and joinCallback alone.
     */
    private void cleanupForApp() {
        Log.d(TAG, "cleanupForApp start");
        if (sessionCore != null) {
            sessionCore.cleanup();
            sessionCore = null;
        }
        eventListener = null;
        pendingAction = null;
        Log.i(TAG, "cleanupForApp end");
    }

    /**
     * findLibrary returns the full path of the library file, so its parent is the containing
     * folder; for example, /a/lib/libmxisdkcore.so gives /a/lib. Returns null when the library is
     * not found.
     */
    private String getNativeLibraryDir() {
        String libNativePath = findNativeLibrary("mxisdkcore");
        if (libNativePath == null) {
            return null;
        }
        File nativeDir = new File(libNativePath);

        return nativeDir.getParent();
    }

    /**
     * The binder.data directory under the app's files dir, created the first time it is missing.
     */
    private String getCachePath() {
        File binderCachePath = new File(appContext.getFilesDir(), "binder.data");
        if (!binderCachePath.exists()) {
            binderCachePath.mkdirs();
        }
        return binderCachePath.getAbsolutePath();
    }

    /**
     * Reuses any existing login module. A new one wraps the current binderSdk, so this must run
     * after initBinderSdk.
     */
    private void initLoginModule() {
        Log.d(TAG, "initLoginModule mLoginModule=" + mLoginModule);
        if (mLoginModule == null) {
            mLoginModule = new MxLoginImpl(binderSdk);
        }
    }


    /**
     * Used by the standalone join chains. It puts a new core on the current SDK into sessionCore
     * and routes both lifecycle end events to full cleanup. On success it returns the core to
     * callback; session events go to the listener passed in, which callers give as the manager.
     */
    void joinSession(MxSessionProvider.SessionConfig config,
                     MxSession.OnSessionEventListener eventListener,
                     final ApiCallback<MxSessionCoreImpl> callback) {
        Log.d(TAG, "joinSession config=" + config);
        sessionCore = new MxSessionCoreImpl(appContext, binderSdk, null);
        sessionCore.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEndFailed(MxSession.GhostSession ghostSession, int code, String message) {
                Log.e(TAG, "onSessionEndFailed: code={}, message={}", code, message);
                // The queue holds at most 5 sessions: offer returns false and drops the session
                // when the queue is full, and contains skips a session already queued under
                // equals.
                if (!ghostSessions.contains(ghostSession)) {
                    Log.i(TAG, "onSessionEndFailed: ghost session found, session={}", ghostSession);
                    ghostSessions.offer(ghostSession);
                }
                // A failed end still tears the session down; the queued ghost entry lets
                // checkGhostMeets try again later.
                cleanup();
            }

            @Override
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");
                cleanup();
            }
        });

        sessionCore.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                // Reports the sessionCore field as it stands when the join completes.
                callback.onCompleted(sessionCore);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinSession onFailed error=" + error.toString());
                callback.onFailed(error);
            }
        }, eventListener);
    }

    /**
     * App-owned counterpart of joinSession. It does the same core setup and ghost queueing, but
     * lifecycle ends call cleanupForApp, and a null callback is allowed.
     */
    private void joinSessionForApp(MxSessionProvider.MxSessionConfig config,
                                   MxSession.OnSessionEventListener eventListener,
                                   final ApiCallback<MxSessionCoreImpl> callback) {
        Log.d(TAG, "joinSessionForApp config=" + config);
        sessionCore = new MxSessionCoreImpl(appContext, binderSdk, null);
        sessionCore.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEndFailed(MxSession.GhostSession ghostSession, int code, String message) {
                Log.e(TAG, "onSessionEndFailed: code={}, message={}", code, message);
                if (!ghostSessions.contains(ghostSession)) {
                    Log.d(TAG, "onSessionEndFailed: ghost session found, session={}", ghostSession);
                    ghostSessions.offer(ghostSession);
                }
                cleanupForApp();
            }

            @Override
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");
                cleanupForApp();
            }
        });

        sessionCore.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                if (callback != null) {
                    callback.onCompleted(sessionCore);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinSession onFailed error=" + error.toString());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        }, eventListener);
    }

    /**
     * Full teardown for standalone joins. It releases the session core, disconnects and then
     * releases the login module and binder SDK, and clears the listener and pending action.
     * joinCallback is left for the caller to report through and then clear.
     */
    final void cleanup() {
        Log.d(TAG, "cleanup start");
        if (sessionCore != null) {
            sessionCore.cleanup();
            sessionCore = null;
        }
        // The current login module and SDK are captured before their fields are nulled below, so
        // the asynchronous disconnect callback releases these instances and not ones created by a
        // later join.
        final MxLoginImpl login = mLoginModule;
        final MxBinderSdk sdk = binderSdk;
        // With no login module, nothing is disconnected and the SDK reference is simply dropped
        // below.
        if (mLoginModule != null) {
            mLoginModule.disconnect(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    if (login != null) {
                        login.cleanup();
                    }
                    if (sdk != null) {
                        sdk.cleanup();
                    }
                }

                // Both objects are released on failure too, so a failed disconnect still frees
                // them.
                @Override
                public void onFailed(SessionError error) {
                    if (login != null) {
                        login.cleanup();
                    }
                    if (sdk != null) {
                        sdk.cleanup();
                    }
                }
            });
        }
        // The fields are nulled at once, before the disconnect finishes, so later code sees no SDK
        // or login module while the disconnect is still running.
        mLoginModule = null;
        binderSdk = null;
        eventListener = null;
        pendingAction = null;
        Log.i(TAG, "cleanup end");
    }


    /**
     * Looks up the meet's binder and, only if it exists and has the call flag, sends END_MEET when
     * the ghost was the host and LEAVE_MEET otherwise. A null ghost, an empty session id, a failed
     * lookup or a binder without the flag ends without calling callback.
     */
    private void leaveOrEndGhostSession(final MxSession.GhostSession ghostSession, final Interactor.Callback<Void> callback) {
        if (ghostSession == null) {
            return;
        }
        Log.d(TAG, "leaveGhostSession: session={}", ghostSession);
        if (StringUtils.isEmpty(ghostSession.mSessionId)) {
            return;
        }

        retrieveMeetBinder(ghostSession.mSessionId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null && userBinder.hasCallFlag()) {
                    JsonRequest request = new JsonRequest(ghostSession.mIsHost ? "END_MEET" : "LEAVE_MEET");
                    request.setRequestId(UUID.randomUUID().toString());
                    request.addDataItem("meet_key", ghostSession.mSessionId);
                    binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            // A pending response counts as success; only a response that is
                            // neither successful nor pending goes to onError.
                            if (!response.isRequestSuccess() && !response.isRequestPending()) {
                                callback.onError(response.getErrorCode(), response.getErrorDescription());
                                return;
                            }

                            callback.onCompleted(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * Queries by meet key and passes the caller a UserBinder with only id and objectId set, or
     * null when the response carries no data. An empty key or a missing SDK returns without
     * calling callback.
     */
    private void retrieveMeetBinder(final String sessionKey, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        if (null != binderSdk) {
            final JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("meet_key", sessionKey);

            Log.d(TAG, "retrieveMeetBinder(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // Any code other than SUCCESS goes to onError with the response's error code
                    // and description.
                    JsonResponse.ResponseCodeType respType = response.getCodeType();
                    if (respType == JsonResponse.ResponseCodeType.SUCCESS) {
                        UserBinder binder = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            binder = new UserBinder();
                            binder.setId(data.stringValueWithKey("id"));
                            binder.setObjectId(binderSdk.getUserId());
                        }

                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
        }
    }

    /**
     * Returns null when the class loader is not a BaseDexClassLoader or when the library is not
     * found.
     */
    private String findNativeLibrary(String name) {
        ClassLoader classLoader = appContext.getClassLoader();
        if (classLoader instanceof BaseDexClassLoader) {
            return ((BaseDexClassLoader) classLoader).findLibrary(name);
        }
        return null;
    }
}
