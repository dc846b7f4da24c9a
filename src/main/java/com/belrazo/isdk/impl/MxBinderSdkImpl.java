/*
 * Wraps a native core as the Java side of the MxBinderSdk API: the static block loads the native
 * libraries, and most built-in commands are sent to an MxBinderSdkCore as a JsonRequest tagged
 * with a random UUID request id. One-shot requests go through sendRequestInternal, which registers
 * a per-request core callback and passes the response to the caller's listener once it is done.
 * Long-lived subscriptions first register an OnSubscribeListener under their request id;
 * sendLongRequest then makes this object the core callback, so later pushes arrive in onResponse
 * and are routed by that id. init must run before anything else: it keeps the context, watches
 * connectivity broadcasts, and subscribes to the connection, user, group and storage streams,
 * whose handlers update the cached state fields and notify the listener lists. cleanup undoes
 * this, unsubscribing, releasing the core and resetting the state to NONE.
 */
package com.belrazo.isdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.NetUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class MxBinderSdkImpl implements MxBinderSdk, MxBinderSdkCore.OnCoreResponseListener, Observer {
    /**
     * Folder name used by getResourceTempFolder when no user id is known yet.
     */
    public final static String ANONYMOUS_USER = "anonymous";
    private static final String logTag = MxBinderSdkImpl.class.getSimpleName() + "_JAVA_JNI";
    /**
     * When true, checkMainThread throws for calls made off the main looper; when false, those
     * checks do nothing.
     */
    public static boolean forceRunOnMainThread = false;

    private MxBinderSdkCore core;
    private MxBinderSDKDB sdkDb;
    private IcalParser icalParser;

    /**
     * Set from config.cachePath in init; getResourceTempFolder builds per-user paths under it and
     * returns "" while it is still null.
     */
    private String dataRootFolder;
    private boolean initialized = false;

    private String userId;
    /**
     * Request ids of the long-lived subscriptions; the unsubscribe methods and cleanup reuse them,
     * and an empty id means "not subscribed".
     */
    private String connectionStateRequestId;
    private String userStateRequestId;
    private String groupStateRequestId;
    private String notificationRequestId;
    private MxBinderSdk.OnNotificationListener notificationListener;
    private MxBinderSdk.OnUserOrgStateListener userOrgStateListener;
    private MxBinderSdk.OnClearSortOrderListener clearSortOrderListener;

    private MxBinderSdk.ConnectionState connectionState = MxBinderSdk.ConnectionState.NONE;
    private MxBinderSdk.ConnectionErrorReason connectionErrorReason = MxBinderSdk.ConnectionErrorReason.NONE;
    private MxBinderSdk.ConnectionErrorType connectionErrorType = MxBinderSdk.ConnectionErrorType.NONE;
    /**
     * Left null until subscribeUserStateUpdate first runs, which then sets it to NONE; cleanup
     * resets it to NONE, not null.
     */
    private MxBinderSdk.UserState userState;
    /**
     * Last detail_code reported with a non-offline user state; a change here notifies user-state
     * listeners even when the state itself is unchanged.
     */
    private int userStateDetailCode = 0;
    private NetworkType networkType = NetworkType.WIFI;

    private ArrayList<MxBinderSdk.OnEventsListener> eventsListeners = new ArrayList<>();
    private ArrayList<MxBinderSdk.OnUserStateListener> userStateListeners = new ArrayList<>();
    private ArrayList<MxBinderSdk.OnConnectionStateListener> connectionStateListeners = new ArrayList<>();
    /**
     * Maps request ids to subscription handlers; onResponse and sendLongRequest look up the
     * handler here, so it must be registered before the request is sent.
     */
    private HashMap<String, MxBinderSdk.OnSubscribeListener> subscribeListeners = new HashMap<>();

    private Context context;
    private String storageRequestId;
    private MxBinderSdk.OnStorageUsageListener storageUsageListener;
    /**
     * Flags per binder id; an id that has never been set reads as false in isSendNotificationOff.
     */
    private Map<String, Boolean> sendNotificationOffMap = new HashMap<>();

    static {
        // The tracer is initialised before the two native libraries are loaded, and all of this
        // happens once, when the class is loaded, before any core object can be created.
        MXTracer.init();
        System.loadLibrary("mxtp");
        System.loadLibrary("mxisdkcore");
    }

    @Override
    public void addConnectionStateListener(MxBinderSdk.OnConnectionStateListener listener) {
        // A null listener is ignored. The listener is called straight away with the current cached
        // state, even if it was already registered, so late subscribers do not have to wait for
        // the next change.
        if (listener != null) {
            if (!connectionStateListeners.contains(listener)) {
                connectionStateListeners.add(listener);
            }
            // notify the change at the first time.
            listener.onConnectionStateChanged(connectionState, connectionErrorReason, connectionErrorType);
        }
    }

    @Override
    public void addEventListener(MxBinderSdk.OnEventsListener listener) {
        // Duplicates are not added, so a listener registered twice still gets each event once.
        if (listener == null) {
            return;
        }

        if (!eventsListeners.contains(listener)) {
            eventsListeners.add(listener);
        }
    }

    @Override
    public void addUserStateListener(MxBinderSdk.OnUserStateListener listener) {
        // Like addConnectionStateListener, the listener immediately gets the cached state; before
        // init that state may still be null.
        if (listener != null) {
            if (!userStateListeners.contains(listener)) {
                userStateListeners.add(listener);
            }

            //notify the change at the first time.
            listener.onUserStateChanged(userState, userStateDetailCode);
        }
    }

    @Override
    public void changeLanguage(String strLangCode) {
        Log.d(logTag, "changeLanguage: lang=" + strLangCode);
        // Null or empty codes are rejected before any request is built; if there is no core, the
        // request is built but silently dropped.
        if (android.text.TextUtils.isEmpty(strLangCode)) {
            Log.w(logTag, "changeLanguage: invalid language code!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_LANGUAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("lang", strLangCode);

        Log.d(logTag, "changeLanguage(), req=" + req);
        if (core != null) {
            core.sendRequest(req, false);
        }
    }

    @Override
    public void cleanup() {
        Log.d(logTag, "cleanup() mIsInitialized=" + initialized);
        // The detail code is reset before the initialized check, so it is cleared even when
        // cleanup returns early.
        checkMainThread();

        this.userStateDetailCode = 0;
        if (!initialized) {
            Log.w(logTag, "cleanup() SDK is invalid state!");
            return;
        }

        // The unsubscribe calls go through sendRequest, which needs a core, so they must run
        // before core.cleanup() and core = null.
        if (core != null) {
            unsubscribeNotification();
            unsubscribeGroupState();
            unsubscribeStorageStatus();
            // unsubscribe of connection state.
            if (connectionStateRequestId != null) {
                core.unregisterOnResponseListener(connectionStateRequestId);
            }

            // unsubscribe of user state update.
            if (userStateRequestId != null) {
                core.unregisterOnResponseListener(userStateRequestId);
            }

            core.cleanup();
            core = null;
        }

        userStateListeners.clear();
        connectionStateListeners.clear();
        subscribeListeners.clear();
        sendNotificationOffMap.clear();

        // Stops network-type updates from reaching update(), which would otherwise call into a
        // core that no longer exists.
        NetworkNotifier.getInstance().deleteObserver(this);

        connectionState = MxBinderSdk.ConnectionState.NONE;
        connectionErrorReason = MxBinderSdk.ConnectionErrorReason.NONE;
        connectionErrorType = MxBinderSdk.ConnectionErrorType.NONE;

        userState = MxBinderSdk.UserState.NONE;
        initialized = false;

        Log.d(logTag, "cleanup() end");
    }

    @Override
    public MxBinderSdk.ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public boolean getPropertyBoolValue(String section, String key, String defaultValue) {
        // With no core, each property getter returns a fixed fallback (false, 0, -1L or null) and
        // ignores the defaultValue argument.
        if (core == null) {
            return false;
        }

        return core.getPropertyBoolValue(section, key, defaultValue);
    }

    @Override
    public int getPropertyIntValue(String section, String key, String defaultValue) {
        if (core == null) {
            return 0;
        }

        return core.getPropertyIntValue(section, key, defaultValue);
    }

    @Override
    public long getPropertyLongValue(String section, String key, String defaultValue) {
        if (core == null) {
            return -1L;
        }

        return core.getPropertyLongValue(section, key, defaultValue);
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String section, String key, String defaultValue) {
        if (core == null) {
            return null;
        }

        return core.getPropertyStringArrayValue(section, key, defaultValue);
    }

    @Override
    public String getPropertyStringValue(String section, String key, String defaultValue) {
        if (core == null) {
            return null;
        }

        return core.getPropertyStringValue(section, key, defaultValue);
    }

    @Override
    public String getResourceTempFolder() {
        if (dataRootFolder == null) {
            Log.w(logTag, "root folder is null!");
            return "";
        }

        // Example: dataRootFolder "/data/cache" with no user id gives
        // "/data/cache/anonymous/tmp/". The separator is added only when the root lacks a trailing
        // one, so "/data/cache/" gives the same result.
        String userId = TextUtils.isEmpty(getUserId()) ? ANONYMOUS_USER : getUserId();
        StringBuffer filePath = new StringBuffer();
        filePath.append(dataRootFolder);
        if (!dataRootFolder.endsWith(java.io.File.separator)) {
            filePath.append(java.io.File.separator);
        }

        filePath.append(userId);
        filePath.append(java.io.File.separator);
        filePath.append("tmp");
        filePath.append(java.io.File.separator);

        // The folder is created on demand, so callers can write into the returned path without
        // creating it themselves.
        File tmpFolder = new File(filePath.toString());
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }

        return filePath.toString();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public UserState getUserState() {
        return userState;
    }

    @Override
    public void init(Context context, BinderSdkConfig config) {
        Log.i(logTag, "init config=" + config);
        checkMainThread();

        // The context and the connectivity receiver are set up only on the first init that passes
        // a non-null context; later calls keep the first context and do not register the receiver
        // again.
        if (this.context == null && context != null) {
            this.context = context;

            // Seeds the network type before the receiver starts reporting changes.
            updateNetworkType(this.context);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            this.context.registerReceiver(networkReceiver, filter);
        }

        // The core is created lazily, and any parser or database set earlier through the setters
        // is handed to it here, so those setters may be called before init.
        if (core == null) {
            core = new MxBinderSdkCoreWrapper();
            core.setIcalParserImpl(icalParser);
            core.setMxBinderSdbDbImpl(sdkDb);
        }

        boolean bRet = core.init(this.context, config);
        // The cache path is taken from config whatever core.init returned; bRet is only logged.
        dataRootFolder = config.cachePath;

        Log.d(logTag, "init(), bRet=" + bRet);
        Log.d(logTag, "init(), mDataRootFolder=" + dataRootFolder);

        // The four subscriptions start only after the core is initialised. Notification pushes are
        // not subscribed here; that happens when a notification listener is set.
        NetworkNotifier.getInstance().addObserver(this);
        subscribeConnectionStates();
        subscribeUserStateUpdate();
        subscribeGroupState();
        subscribeStorageStatus();
        initialized = true;
    }

    @Override
    public boolean isLoggedIn() {
        // OFFLINE counts as logged in: a user id is known but the connection is down. Only NONE
        // (or null) means no user.
        return userState == UserState.OFFLINE
                || userState == UserState.ONLINE;
    }

    @Override
    public boolean isNetworkAvailable() {
        return networkType != NetworkType.NONE;
    }

    @Override
    public boolean isSendNotificationOff(String binderId) {
        // Unknown binder ids give null from the map, which is read as false.
        Boolean off = sendNotificationOffMap.get(binderId);
        return off != null ? off.booleanValue() : false;
    }

    @Override
    public void onResponse(String response, String requestId) {
        // Core callback for every long request registered by sendLongRequest: the raw string is
        // parsed and handed to the subscription handler stored under the same request id.
        // Responses with no handler are parsed and dropped.
        JsonResponse json = new JsonResponse(response);
        MxBinderSdk.OnSubscribeListener l = subscribeListeners.get(requestId);
        if (l != null) {
            l.onResponse(json, requestId);
        }
    }

    @Override
    public void reconnectWithProxy(BinderSdkProxyConfig cfg) {
        if (core == null) {
            Log.w(logTag, "reconnectWithProxy: invalid core sdk");
            return;
        }

        // With a config, proxy use is switched on and every field is forwarded as is; with none,
        // the same call is made with proxy off and zero or empty values.
        if (cfg != null) {
            core.reconnectWithProxy(true, cfg.httpEnabled,
                    cfg.socket5Enabled,
                    cfg.httpsEnabled,
                    cfg.isSuccessed,
                    cfg.tryCounts,
                    cfg.proxy,
                    cfg.port,
                    cfg.authentication,
                    cfg.name,
                    cfg.pass);
        } else { // no proxy config: reconnect without proxy.
            core.reconnectWithProxy(false, false, false, false,
                    false, 0, "", 0,
                    false,
                    "",
                    "");
        }
    }

    @Override
    public void registerSubscribeListener(String reqId, MxBinderSdk.OnSubscribeListener l) {
        Log.d(logTag, "registerSubscribeListener requestId=" + reqId + " listener=" + l);
        // The first handler registered for an id wins; later registrations for the same id are
        // ignored until unregisterSubscribeListener removes it.
        if (subscribeListeners.get(reqId) == null) {
            subscribeListeners.put(reqId, l);
        }
    }

    @Override
    public void removeConnectionStateListener(MxBinderSdk.OnConnectionStateListener listener) {
        if (listener != null) {
            connectionStateListeners.remove(listener);
        }
    }

    @Override
    public void removeEventListener(MxBinderSdk.OnEventsListener listener) {
        if (listener != null) {
            eventsListeners.remove(listener);
        }
    }

    @Override
    public void removeUserStateListener(MxBinderSdk.OnUserStateListener listener) {
        if (listener != null) {
            userStateListeners.remove(listener);
        }
    }

    @Override
    public void saveCacheToDisk() {
        Log.d(logTag, "saveCacheToDisk() start");

        JsonRequest req = new JsonRequest("SAVE_CACHE");
        req.setRequestId(UUID.randomUUID().toString());

        if (core != null) {
            core.sendRequest(req, false);
        }
    }

    @Override
    public JsonResponse sendBytesRequest(JsonRequest req, MxBinderSdk.OnResponseListener l) {
        return sendRequestInternal(req, l, true);
    }

    @Override
    public void sendLongRequest(JsonRequest req) {
        // Requires a handler already registered under req's id: the synchronous result is
        // delivered to that handler's onExecute, and later pushes reach its onResponse through
        // this object's onResponse.
        checkMainThread();

        if (core == null) {
            Log.e(logTag, "sendLongRequest invalid SDK or listener");
            return;
        }

        Log.v("###", "sendLongRequest: request={}", req);
        // Marks the request as a subscription, so the core keeps sending responses under this id
        // until it is unsubscribed.
        req.setSubscribe(true);
        // This object, not a per-request callback, becomes the core listener, so the routing is
        // done by subscribeListeners.
        core.registerOnResponseListener(req.getRequestId(), MxBinderSdkImpl.this);
        MxBinderSdkCore.CoreRequestResult result = core.sendRequest(req, false);
        MxBinderSdk.OnSubscribeListener l = subscribeListeners.get(req.getRequestId());
        if (l != null) {
            l.onExecute(new JsonResponse(result.getResponse()), req.getRequestId());
        }
    }

    @Override
    public JsonResponse sendRequest(JsonRequest req, MxBinderSdk.OnResponseListener l) {
        // sendRequest and sendBytesRequest differ only in the sendBytes flag passed to the core.
        return sendRequestInternal(req, l, false);
    }

    @Override
    public void setAppBackground() {
        Log.d(logTag, "setAppBackground() start");

        JsonRequest req = new JsonRequest("app_background");
        req.setRequestId(UUID.randomUUID().toString());

        if (core != null) {
            core.sendRequest(req, false);
        }
    }

    @Override
    public void setIcalParserImpl(IcalParser parser) {
        // Stored as well as forwarded, so a core created later in init also receives it.
        this.icalParser = parser;

        if (this.core != null) {
            this.core.setIcalParserImpl(parser);
        }
    }

    @Override
    public void setMxBinderSdbDbImpl(MxBinderSDKDB db) {
        sdkDb = db;

        if (core != null) {
            core.setMxBinderSdbDbImpl(db);
        }
    }

    @Override
    public void setOnClearSortOrderListener(OnClearSortOrderListener listener) {
        clearSortOrderListener = listener;
    }

    @Override
    public void setOnNotificationListener(MxBinderSdk.OnNotificationListener l) {
        notificationListener = l;
        // Only a non-null listener starts the subscription, and subscribeNotification ignores
        // repeat calls. Setting null keeps the subscription; pushes are then dropped because the
        // handler checks for a listener.
        if (l != null) {
            subscribeNotification();
        }
    }

    @Override
    public void setOnStorageUsageListener(MxBinderSdk.OnStorageUsageListener l) {
        storageUsageListener = l;
    }

    @Override
    public void setOnUserOrgStateListener(MxBinderSdk.OnUserOrgStateListener listener) {
        userOrgStateListener = listener;
    }

    @Override
    public void setSendNotificationOff(String binderId, boolean off) {
        sendNotificationOffMap.put(binderId, off);
    }

    @Override
    public void statisticUserEnterForground() {
        Log.d(logTag, "statisticUserEnterForground() start");

        // Refreshes the network type from the stored context before reporting that the app has
        // entered the foreground.
        updateNetworkType(context);

        JsonRequest req = new JsonRequest("enter_foreground");
        req.setRequestId(UUID.randomUUID().toString());

        if (core != null) {
            core.sendRequest(req, false);
        }
    }

    @Override
    public void unregisterLongRequest(JsonRequest req) {
        Log.d(logTag, "unregisterLongRequest requestId=" + req.getRequestId());
        // The local handler is removed first, so any response that arrives while the request is
        // being sent is dropped. The caller's request is then sent to the core unchanged.
        unregisterSubscribeListener(req.getRequestId());

        boolean isValid = true;
        if (core != null) {
            MxBinderSdkCore.CoreRequestResult result = core.sendRequest(req, false);
            isValid = result.getCode() == MxBinderSdkCore.CoreRetCode.RET_PENDING;
        }
    }

    @Override
    public void unregisterSubscribeListener(String requestId) {
        Log.d(logTag, "unregisterLongRequest requestId=" + requestId);
        // Both the core callback and the local handler are removed only while a core exists.
        if (core != null) {
            core.unregisterOnResponseListener(requestId);
            subscribeListeners.remove(requestId);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called with new data by the observable registered in init; only NetworkType values are
        // acted on, and they are passed to the core as their numeric code.
        if (data instanceof NetworkType) {
            Log.d(logTag, "update(), network type: " + data);
            if (core != null) {
                core.setReachabilityNetworkStatus(((NetworkType) data).getCode());
            }
        }
    }

    @Override
    public void updateDeviceToken(String deviceToken, String packageName) {
        // Sends the plain device token command with no vendor, extra data or response listener.
        updateDeviceToken(deviceToken, null, null, packageName, null);
    }

    @Override
    public void updateDeviceTokenWithAccount(String accountId, String deviceToken, String vendor, String extra, String packageName, MxBinderSdk.OnResponseListener l) {
        Log.d(logTag, "updateDeviceTokenWithAccount(), vendor=" + vendor + ", extra=" + extra + ", packageName=" + packageName);

        // A non-empty account id selects the by-account command and adds account_id; otherwise the
        // plain command is used.
        String reqCmd = !android.text.TextUtils.isEmpty(accountId) ? "UPDATE_DEVICE_TOKEN_BY_ACCOUNT" : "UPDATE_DEVICE_TOKEN";

        JsonRequest req = new JsonRequest(reqCmd);
        req.setRequestId(UUID.randomUUID().toString());
        if (!android.text.TextUtils.isEmpty(accountId)) {
            req.addDataItem("account_id", accountId);
        }
        // Optional fields are added only when non-empty; device_token is always added, even when
        // null.
        if (!TextUtils.isEmpty(vendor)) {
            req.addDataItem("vendor", vendor);
        }
        req.addDataItem("device_token", deviceToken);
        if (!TextUtils.isEmpty(extra)) {
            req.addDataItem("vendor_ext", extra);
        }

        if (!TextUtils.isEmpty(packageName)) {
            req.addDataItem("app_id", packageName);
        }

        Log.d(logTag, "updateDeviceTokenWithAccount: req={}", req);
        sendRequest(req, l);
    }

    @Override
    public void uploadCrashReport(String filePath) {
        // Only null is rejected; an empty path is still sent.
        if (filePath == null) {
            Log.w(logTag, "<filePath> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_CRASH_REPORT_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("crash_file", filePath);

        Log.d(logTag, "uploadCrashReport(), req=" + req);
        if (core != null) {
            core.sendRequest(req, false);
        }
    }

    private void checkMainThread() {
        // Off the main thread this throws only when forceRunOnMainThread is set; otherwise the
        // call goes on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (forceRunOnMainThread) {
                throw new RuntimeException("Running on non-main thread is not allowed!");
            }
        }
    }

    private void notifyConnectionStateListeners() {
        if (connectionStateListeners == null || connectionStateListeners.isEmpty()) {
            return;
        }

        // Listeners are called from a copy of the list, so a listener that removes itself during
        // the callback does not disturb the loop.
        MxBinderSdk.OnConnectionStateListener[] listeners = connectionStateListeners.toArray(new MxBinderSdk.OnConnectionStateListener[0]);
        for (MxBinderSdk.OnConnectionStateListener listener : listeners) {
            listener.onConnectionStateChanged(connectionState, connectionErrorReason, connectionErrorType);
        }
    }

    private void notifyUserStateListeners() {
        if (userStateListeners == null || userStateListeners.isEmpty()) {
            return;
        }

        // Same copy-then-iterate pattern as notifyConnectionStateListeners, passing the cached
        // state and detail code.
        MxBinderSdk.OnUserStateListener[] listeners = userStateListeners.toArray(new MxBinderSdk.OnUserStateListener[0]);
        for (MxBinderSdk.OnUserStateListener listener : listeners) {
            listener.onUserStateChanged(userState, userStateDetailCode);
        }
    }

    private void subscribeConnectionStates() {
        Log.d(logTag, "subscribeConnectionStates");
        // Each call makes a new request id, stores it for cleanup, and registers the handler
        // before sendLongRequest so no push is missed.
        JsonRequest req = new JsonRequest("SUBSCIBE_NETWORK_STATE");
        this.connectionStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(this.connectionStateRequestId);
        req.setSubscribe(true);
        registerSubscribeListener(this.connectionStateRequestId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse response, String requestId) {

                    }

                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        Log.w(logTag, "onResponse response=" + response);
                        JsonResponseData data = response.getDatas();
                        // If stringValueWithKey returns null for a missing state, the string
                        // switch below throws NullPointerException.
                        final String strState = data.stringValueWithKey("state");
                        final int optionCode = data.intValueWithKey("ERROR_CODE");
                        final int optionCodeType = data.intValueWithKey("ERROR_CODE_TYPE");
                        MxBinderSdk.ConnectionState state = MxBinderSdk.ConnectionState.NONE;
                        // Unknown state strings leave the state at NONE. Example: state
                        // "NETWORK_STATE_RECONNECTING", ERROR_CODE 9 and ERROR_CODE_TYPE 30 give
                        // RECONNECTING, PROXY_FAILED and ERROR_TYPE_PROXY.
                        switch (strState) {
                            case "NETWORK_STATE_CONNECTED":
                                state = MxBinderSdk.ConnectionState.CONNECTED;
                                break;
                            case "NETWORK_STATE_RECONNECTING":
                                state = MxBinderSdk.ConnectionState.RECONNECTING;
                                break;
                            case "NETWORK_STATE_DISCONNECTED":
                                state = MxBinderSdk.ConnectionState.DISCONNECTED;
                                break;
                            default:
                                break;
                        }
                        connectionState = state;
                        // Any code not listed, like an explicit 0, maps to NONE.
                        switch (optionCode) {
                            case 0:
                                connectionErrorReason = ConnectionErrorReason.NONE;
                                break;
                            case 4:
                                connectionErrorReason = ConnectionErrorReason.PROXY_DENIED;
                                break;
                            case 9:
                                connectionErrorReason = ConnectionErrorReason.PROXY_FAILED;
                                break;
                            case 13:
                                connectionErrorReason = ConnectionErrorReason.PROXY_PASSWD;
                                break;
                            case 100:
                                connectionErrorReason = ConnectionErrorReason.OTHER;
                                break;
                            default:
                                connectionErrorReason = ConnectionErrorReason.NONE;
                                break;
                        }

                        // Error types not listed map to NONE, just as a 0 does.
                        switch (optionCodeType) {
                            case 0:
                                connectionErrorType = ConnectionErrorType.NONE;
                                break;
                            case 10:
                                connectionErrorType = ConnectionErrorType.ERROR_TYPE_APPLICATION;
                                break;
                            case 20:
                                connectionErrorType = ConnectionErrorType.ERROR_TYPE_NETWORK;
                                break;
                            case 30:
                                connectionErrorType = ConnectionErrorType.ERROR_TYPE_PROXY;
                                break;
                            case 40:
                                connectionErrorType = ConnectionErrorType.ERROR_TYPE_SYSTEM;
                                break;
                            case 50:
                                connectionErrorType = ConnectionErrorType.ERROR_TYPE_PROTOBUF;
                                break;
                            default:
                                connectionErrorType = ConnectionErrorType.NONE;
                                break;
                        }
                        Log.w(logTag, "subscribeConnectionStates onReponse userState" + state);
                        // Listeners are notified on every push, even when the state, reason and
                        // type are all unchanged.
                        notifyConnectionStateListeners();
                    }
                });
        sendLongRequest(req);
    }

    private void subscribeGroupState() {
        Log.w(logTag, "subscribeGroupState()");
        JsonRequest req = new JsonRequest("SUBSCRIBE_GROUP_STATE");
        groupStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(groupStateRequestId);
        req.setSubscribe(true);
        registerSubscribeListener(groupStateRequestId, new OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {

            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Failed responses and responses without data are ignored; otherwise the org id
                // and name are passed on as read, so either may be null or empty.
                if (response.isRequestSuccess()) {
                    JsonResponseData data = response.getDatas();

                    if (data != null) {
                        String orgId = data.stringValueWithKey("org_id");
                        String orgName = data.stringValueWithKey("org_name");

                        if (userOrgStateListener != null) {
                            userOrgStateListener.onUserOrgStateChanged(orgId, orgName);
                        }
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void subscribeNotification() {
        Log.w(logTag, "subscribeNotification()");

        // A stored id means a subscription is already active; it is cleared only by
        // unsubscribeNotification, which cleanup calls.
        if (!TextUtils.isEmpty(notificationRequestId)) {
            Log.w(logTag, "Notification already subscribed, please clean up first!");
            return;
        }

        JsonRequest req = new JsonRequest("SUBSCIBE_GCM_PUSH_NOTIFICATION");
        notificationRequestId = UUID.randomUUID().toString();
        req.setRequestId(notificationRequestId);
        req.setSubscribe(true);
        registerSubscribeListener(notificationRequestId, new OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // do nothing
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (notificationListener != null) {
                    // Every key in the response data is copied into the Bundle as a string, so a
                    // value that is not a string arrives as its string form from
                    // stringValueWithKey.
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        Bundle payload = new Bundle();
                        List<String> keyset = data.getKeys();
                        if (keyset != null && keyset.size() > 0) {
                            for (int i = 0; i < keyset.size(); i++) {
                                String key = keyset.get(i);
                                payload.putString(key, data.stringValueWithKey(key));
                            }
                        }

                        Log.d(logTag, "onNotification(), payload = " + payload);
                        notificationListener.onNotification(payload);
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void subscribeStorageStatus() {
        Log.w(logTag, "subscribeStorageStatus()");

        JsonRequest req = new JsonRequest("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
        storageRequestId = UUID.randomUUID().toString();
        req.setRequestId(storageRequestId);
        req.setSubscribe(true);
        registerSubscribeListener(storageRequestId, new OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {

            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only ERROR responses are acted on; success responses on this stream are ignored.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String errorType = data.stringValueWithKey("error_type");
                        int detailCode = data.intValueWithKey("detail_code");
                        String message = data.stringValueWithKey("message");

                        // The two limit types go to different listener methods; any other
                        // error_type is ignored.
                        if ("EXCEET_CLOUD_STORAGE_LIMITATION".equals(errorType)) {
                            if (storageUsageListener != null) {
                                storageUsageListener.onResourceUploadExceedSizeLimitation(detailCode, message);
                            }
                        } else if ("EXCEED_MONTHLY_UPLOAD_LIMITATION".equals(errorType)) {
                            // The monthly case packs all of its fields into a Bundle; it is built
                            // even when no storage listener is set.
                            Bundle payload = new Bundle();
                            payload.putInt("detail_code", detailCode);
                            payload.putString("message", message);
                            payload.putBoolean("is_org", data.boolValueWithKey("is_org"));
                            payload.putString("org_name", data.stringValueWithKey("org_name"));
                            payload.putLong("monthly_upload_current", data.longValueWithKey("monthly_upload_current"));
                            payload.putLong("monthly_upload_max", data.longValueWithKey("monthly_upload_max"));

                            if (storageUsageListener != null) {
                                storageUsageListener.onResourceUploadExceedMonthlyLimitation(payload);
                            }
                        }
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void subscribeUserStateUpdate() {
        Log.d(logTag, "subscribeUserStateUpdate");
        JsonRequest req = new JsonRequest("SUBSCRIBE_USER_STATE");
        // Follows the same pattern as subscribeConnectionStates: a new id, then the handler, then
        // sendLongRequest.
        userStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(userStateRequestId);
        req.setSubscribe(true);
        registerSubscribeListener(userStateRequestId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {

                        String strUserState = response.getDatas().stringValueWithKey("state");
                        Log.d(logTag, "strUserState=" + strUserState);
                        MxBinderSdk.UserState state = MxBinderSdk.UserState.NONE;
                        boolean detailCodeChanged = false;
                        JsonResponseData data = response.getDatas();
                        // The detail code is tracked only for states other than offline and only
                        // when the key is present, so an offline push never changes it.
                        if (!"USER_STATE_OFFLINE".equals(strUserState) && data.hasKey("detail_code")) {
                            int detailCode = data.intValueWithKey("detail_code");
                            if (detailCode != userStateDetailCode) {
                                detailCodeChanged = true;
                                userStateDetailCode = detailCode;
                            }
                        }
                        // ONLINE and OFFLINE both take user_id from the push. NONE clears it,
                        // after first passing a non-empty previous user id to the sort-order
                        // listener. Unknown strings map to NONE but leave userId as it was.
                        if ("USER_STATE_ONLINE".equals(strUserState)) {
                            state = MxBinderSdk.UserState.ONLINE;
                            userId = data.stringValueWithKey("user_id");
                        } else if ("USER_STATE_OFFLINE".equals(strUserState)) {
                            state = MxBinderSdk.UserState.OFFLINE;
                            userId = data.stringValueWithKey("user_id");
                        } else if ("USER_STATE_NONE".equals(strUserState)) {
                            String clearedUserId = data.stringValueWithKey("user_id");
                            if (!StringUtils.isEmpty(clearedUserId)) {
                                if (clearSortOrderListener != null) {
                                    clearSortOrderListener.onClearSortOrder(clearedUserId);
                                }
                            }
                            userId = null;
                        }
                        Log.d(logTag, "subscribeUserStateUpdate onResponse userState" + state);
                        // Example: the cached state is ONLINE with detail code 0, and a push of
                        // ONLINE with detail_code 5 arrives. The state is unchanged but the detail
                        // code changed, so listeners are still notified.
                        boolean changed = (userState != state);
                        if (changed || detailCodeChanged) {
                            userState = state;
                            notifyUserStateListeners();
                        }
                    }

                    @Override
                    public void onExecute(JsonResponse response, String requestId) {

                    }
                });
        sendLongRequest(req);
        // On the first init the state is still null, so it is set to NONE here and listeners are
        // told. After cleanup it is already NONE, and this step is skipped.
        if (userState == null) {
            userState = MxBinderSdk.UserState.NONE;
            notifyUserStateListeners();
        }
    }

    @Override
    public void updateDeviceToken(String deviceToken, String vendor, String extra, String packageName, OnResponseListener l) {
        // Delegates with no account id, so the plain UPDATE_DEVICE_TOKEN command is used.
        updateDeviceTokenWithAccount(null, deviceToken, vendor, extra, packageName, l);
    }

    private JsonResponse sendRequestInternal(JsonRequest req, final MxBinderSdk.OnResponseListener l, boolean sendBytes) {
        checkMainThread();

        if (core == null) {
            Log.e(logTag, "sendRequest->Invalid SDK!");
            return null;
        }

        Log.d(logTag, "sendRequest: request={}", req);
        // The per-request callback is registered before sending so that a response pushed during
        // sendRequest is caught. Done responses unregister it and reach the listener. Pending
        // responses keep it and reach the listener only when the request asks for progress
        // reports.
        core.registerOnResponseListener(req.getRequestId(), new MxBinderSdkCore.OnCoreResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                Log.d(logTag, "sendRequest: response={}", response);
                JsonResponse json = new JsonResponse(response);
                if (json.isRequestDone()) {
                    // unregister the callback
                    core.unregisterOnResponseListener(requestId);
                    if (l != null) {
                        l.onResponse(json, requestId);
                    }
                } else if (json.isRequestPending()) {
                    // long request, never unregister.
                    if (l != null && req.isReportProgress()) {
                        l.onResponse(json, req.getRequestId());
                    }
                }
            }
        });

        MxBinderSdkCore.CoreRequestResult result = core.sendRequest(req, sendBytes);

        // The synchronous result goes through the same done/pending rules as the callback, so a
        // request that completes at once is unregistered and reported here.
        JsonResponse json = new JsonResponse(result.getCode().getValue(), result.getResponse());

        if (json.isRequestDone()) {
            // unregister the callback
            core.unregisterOnResponseListener(req.getRequestId());
            if (l != null) {
                l.onResponse(json, req.getRequestId());
            }
        } else if (json.isRequestPending()) {
            // long request, never unregister.
            if (l != null && req.isReportProgress()) {
                l.onResponse(json, req.getRequestId());
            }
        }

        // The caller always gets the synchronous response, even when a listener was also called;
        // null means there was no core.
        return json;
    }

    private void updateNetworkType(Context context) {
        NetUtil.NetState state = NetUtil.isConnected(context);
        // Any state other than NET_NO or NET_WIFI counts as WAN.
        NetworkType type = NetworkType.WAN;
        switch (state) {
            case NET_NO:
                type = NetworkType.NONE;
                break;
            case NET_WIFI:
                type = NetworkType.WIFI;
                break;
            default:
                break;
        }
        // The result is published through the NetworkNotifier singleton, which init also
        // subscribes this object to.
        NetworkNotifier.getInstance().setNetworkType(type);
    }

    /**
     * Registered in init for connectivity and Wi-Fi state broadcasts; each broadcast recomputes
     * the network type from scratch.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkType(context);
        }
    };

    private void unsubscribeGroupState() {
        Log.w(logTag, "unsubscribeGroupState(), mGroupStateRequestId = " + groupStateRequestId);

        // Sends the unsubscribe command under the same id the subscription used, then drops the
        // handler and clears the id, so a repeat call does nothing.
        if (!TextUtils.isEmpty(groupStateRequestId)) {
            // Send an unsubscribe request
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_GROUP_STATE");
            req.setRequestId(groupStateRequestId);
            sendRequest(req, null);

            // Unregister receiving callbacks
            unregisterSubscribeListener(groupStateRequestId);

            // Mark the status
            groupStateRequestId = null;
        }
    }

    private void unsubscribeNotification() {
        Log.w(logTag, "unsubscribeNotification(), mNotificationRequestId = " + notificationRequestId);
        // Clearing the id at the end also lets setOnNotificationListener subscribe again later.
        if (!TextUtils.isEmpty(notificationRequestId)) {
            // send an unsubscribe request
            JsonRequest req = new JsonRequest("UNSUBSCIBE_GCM_PUSH_NOTIFICATION");
            req.setRequestId(notificationRequestId);
            sendRequest(req, null);

            // unregister receiving callbacks
            unregisterSubscribeListener(notificationRequestId);

            // mark the status
            notificationRequestId = null;
        }
    }

    private void unsubscribeStorageStatus() {
        Log.w(logTag, "unsubscribeStorageStatus(), mStorageRequestId = " + storageRequestId);
        // Sends the unsubscribe command under the stored id and then clears that id, so repeated
        // calls do nothing.
        if (!TextUtils.isEmpty(storageRequestId)) {
            // send an unsubscribe request
            JsonRequest req = new JsonRequest("UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
            req.setRequestId(storageRequestId);
            sendRequest(req, null);

            // mark the status
            storageRequestId = null;
        }
    }
}
