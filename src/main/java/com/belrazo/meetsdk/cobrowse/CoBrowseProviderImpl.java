/*
 * Adapts one shared co-browse engine instance (CBProvider) to the SDK's CoBrowseProvider contract,
 * forwarding each request and translating every engine error code into a session error through
 * SessionErrorImp. A session begins with startCoBrowse or joinCoBrowse, which initialise the
 * engine and open a conference whose settings come from binder properties plus any configured
 * network proxy. Success sets the shared connected flag, while quitting, an engine error or a None
 * status after connecting clears it and reports the end to the connection listener. Engine events
 * reach the app through the event listener, and cleanup must be the last call because it releases
 * the engine instance.
 */
package com.belrazo.meetsdk.cobrowse;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxcb.CBProvider;
import com.belrazo.mxcb.CBTabObject;
import com.belrazo.mxcb.MXCBConfConfig;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CoBrowseProviderImpl implements CoBrowseProvider, MxComponent {
    private final MxBinderSdk binderSdk;
    private final CBProvider cbProvider;
    private final LiveSessionInteractor liveSessionInteractor;
    private static final String TAG = CoBrowseProviderImpl.class.getSimpleName();
    /**
     * Receives controller, URL, tool and tab events from the engine; may be null, and each relay
     * checks for that first.
     */
    private OnEventListener eventListener;
    /**
     * True only between a successful start or join and the next quit, engine error or None status;
     * isComponentValid and cleanup both rely on it.
     */
    private boolean connected = false;
    /**
     * Set by startCoBrowse or joinCoBrowse and cleared by cleanup; receives every disconnection
     * report, with a null error for an ordinary end.
     */
    private OnConnectionListener connectionListener;
    /**
     * Never reset, so only the very first controller notification in this object's lifetime is
     * dropped; a second session on the same object forwards its first one.
     */
    private boolean firstControllerNotification = false;

    /**
     * Created in a field initializer, which runs before the constructor body, so it is already
     * non-null when handed to CBProvider.getInstance.
     */
    private final CBProvider.OnCBEventListener cbEventListener =
            new CBProvider.OnCBEventListener() {
                @Override
                public void onCBConnectionNotification(CBProvider provider, boolean success) {
                    Log.d(TAG, "onCBConnectionNotification: {}", success);
                }

                @Override
                public void onCBControllerNotification(CBProvider provider, String controller) {
                    Log.d(TAG, "onCBControllerNotification: {}", controller);

                    if (!firstControllerNotification) {
                        // The first controller notification is skipped.
                        firstControllerNotification = true;
                        return;
                    }

                    if (eventListener != null) {
                        eventListener.onControllerUpdated(controller);
                    }
                }

                @Override
                public void onCBErrorNotification(CBProvider provider, CBProvider.CBErrorCode code) {
                    Log.d(TAG, "onCBErrorNotification: {}", code);
                    // Any engine error counts as a disconnect, whatever the previous state, and
                    // the listener gets the mapped error rather than null.
                    connected = false;
                    if (connectionListener != null) {
                        connectionListener.onDisconnected(SessionErrorImp.fromCBErrorCode(code));
                    }
                }

                @Override
                public void onCBOpenUrl(CBProvider provider) {
                    Log.d(TAG, "onCBOpenUrl");
                    if (eventListener != null) {
                        eventListener.onOpenUrl();
                    }
                }

                @Override
                public void onCBStatusNotification(CBProvider provider, CBProvider.CBStatus status) {
                    // Only the step from connected to None reports a disconnect, so a None status
                    // before joining, or a repeated None, fires nothing.
                    if (connected && status == CBProvider.CBStatus.None) {
                        connected = false;
                        if (connectionListener != null) {
                            connectionListener.onDisconnected(null);
                        }
                    }
                    Log.d(TAG, "onCBStatusNotification: {}", status);
                }

                @Override
                public void onCBSwitchTool(CBProvider provider, CBProvider.CBToolType toolType) {
                    Log.d(TAG, "onCBSwitchTool: {}", toolType);
                    if (eventListener != null) {
                        // The tool travels as its int value, the same form selectTool turns back
                        // into an enum with valueOf.
                        eventListener.onToolSwitched(toolType.getValue());
                    }
                }

                @Override
                public void onCBTabUpdate(CBProvider provider) {
                    Log.d(TAG, "onCBTabUpdate");
                    if (eventListener != null) {
                        eventListener.onTabsUpdated();
                    }
                }
            };

    /**
     * The engine is obtained through a static getInstance and freed in cleanup through the static
     * releaseInstance, so its lifetime follows this object's cleanup call.
     */
    public CoBrowseProviderImpl(
            Context context, MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInteractor)
            throws Exception {
        this.cbProvider =
                CBProvider.getInstance(
                        new MutableContextWrapper(context),
                        cbEventListener);
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = liveSessionInteractor;
    }

    @Override
    public void assignControl(final String rosterId, final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "assignControl: {}...", rosterId);
        // A null apiCallback is allowed; the result is then only logged.
        cbProvider.assignControl(
                rosterId,
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "assignControl failed: code={}", code);
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "assignControl successfully!");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }
                });
    }

    @Override
    public void cleanup() {
        // The listeners are cleared before quitting, so the disconnect report from quitCoBrowse no
        // longer reaches the caller's listener.
        eventListener = null;
        connectionListener = null;
        // Stopping the conference is requested only while connected; otherwise cleanup goes
        // straight to releasing the engine.
        if (connected) {
            quitCoBrowse(null);
        }
        Log.d(TAG, "releaseInstance...");
        CBProvider.releaseInstance();
    }

    @Override
    public void closeTab(CBTabObject tab) {
        // The tab must be non-null; only its index is passed to the engine.
        Log.d(TAG, "closeTab: {}", tab.getIndex());
        cbProvider.closeTab(tab.getIndex());
    }

    @Override
    public View getContentView() {
        View ret = cbProvider.getWebView();
        Log.d(TAG, "getContentView: {}", ret);
        return ret;
    }

    @Override
    public String getController() {
        String ret = cbProvider.getCBController();
        Log.d(TAG, "getController: {}", ret);
        return ret;
    }

    @Override
    public Collection<CBTabObject> getTabs() {
        // Arrays.asList returns a fixed-size list backed by the engine's array, so callers that
        // add or remove elements get UnsupportedOperationException.
        List<CBTabObject> ret = Arrays.asList(cbProvider.getTabs());
        Log.d(TAG, "getTabs: {}", CollectionUtil.toString(ret));
        return ret;
    }

    @Override
    public void getTool(final ApiCallback<Integer> callback) {
        // Without a callback the result would have nowhere to go, so the engine is not asked at
        // all.
        if (callback == null) {
            Log.d(TAG, "getTool aborted: no callback");
            return;
        }

        cbProvider.getTool(
                new CBProvider.GetToolCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode error) {
                        Log.d(TAG, "getTool failed: error={}", error);
                        callback.onFailed(SessionErrorImp.fromCBErrorCode(error));
                    }

                    @Override
                    public void onSuccess(CBProvider.CBToolType tool) {
                        Log.d(TAG, "getTool: {}", tool);
                        callback.onCompleted(tool.getValue());
                    }
                });
    }

    @Override
    public boolean isComponentValid() {
        // Reports whether a conference is currently joined, not whether the engine instance
        // exists.
        return connected;
    }

    @Override
    public void joinCoBrowse(
            final Config config,
            final OnConnectionListener connectionListener,
            final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "joinCoBrowse...");
        // The listener is stored before joining, so an engine error that arrives while the join is
        // pending already reaches it.
        this.connectionListener = connectionListener;
        // The engine is initialised with the display name and brand colour on every join, before
        // the conference request; config must be non-null.
        cbProvider.init(config.name, config.brandColor);
        cbProvider.joinCBConference(
                createConfConfig(),
                buildNetworkProxy(),
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "joinCoBrowse failed, error={}", code);
                        // Cleared again on failure, so a failed join after an earlier session does
                        // not leave a stale connected state.
                        connected = false;
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "joinCoBrowse successfully!");
                        // From here the status handler treats a later None status as a disconnect.
                        connected = true;
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }
                });
    }

    @Override
    public void openUrl(String url, final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "openUrl: {}...", url);
        // The URL is passed unchanged; the engine's result is mapped the same way as in the other
        // forwarding methods.
        cbProvider.openCBUrl(
                url,
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "openUrl failed: code={}", code);
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "openUrl successfully!");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }
                });
    }

    /**
     * Reconnection of the surrounding session has no effect on the co-browse conference here.
     */
    @Override
    public void onSessionReconnected() {}

    @Override
    public void onSessionReconnecting() {}

    @Override
    public void onSessionReconnectingTimeout() {}

    @Override
    public void quitCoBrowse(final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "quitCoBrowse...");
        // Cleared before the stop request, so a None status arriving during the stop does not
        // raise a second disconnect from the status handler.
        connected = false;
        cbProvider.stopCBConference(
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "quitCoBrowse failed: error={}", code);
                        // The caller hears about the failure, yet the connection listener is still
                        // told the session ended, because connected is already false.
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                        if (connectionListener != null) {
                            connectionListener.onDisconnected(null);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "quitCoBrowse successfully!");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                        // Either outcome ends with onDisconnected(null); after cleanup the
                        // listener is null and nothing is reported.
                        if (connectionListener != null) {
                            connectionListener.onDisconnected(null);
                        }
                    }
                });
    }

    /**
     * Does nothing; the key is ignored.
     */
    @Override
    public void postLogToServer(String key) {}

    @Override
    public void selectTab(CBTabObject tab) {
        Log.d(TAG, "selectTab: {}", tab.getIndex());
        // Selection happens by the tab's index, so the tab must come from the current getTabs
        // result.
        cbProvider.activeTab(tab.getIndex());
    }

    @Override
    public void selectTool(int toolType, final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "selectTool: {}...", toolType);
        // The int is converted back to the engine's enum with CBToolType.valueOf, matching the
        // values delivered by getTool and onToolSwitched.
        cbProvider.selectTool(
                CBProvider.CBToolType.valueOf(toolType),
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "selectTool failed: code={}", code);
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "selectTool successfully!");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }
                });
    }

    @Override
    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void startCoBrowse(
            final Config config,
            final OnConnectionListener connectionListener,
            final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "startCoBrowse: {}...", config);
        // Unlike joinCoBrowse, starting passes config.url as the page the conference opens with;
        // the listener and init ordering are the same.
        this.connectionListener = connectionListener;
        cbProvider.init(config.name, config.brandColor);
        cbProvider.startCBConference(
                createConfConfig(),
                buildNetworkProxy(),
                config.url,
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "startCoBrowse failed, error={}", code);
                        connected = false;
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "startCoBrowse successfully!");
                        // Same connected rule as joining: only a successful start marks the
                        // component valid.
                        connected = true;
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }
                });
    }

    @Override
    public void startRecording(final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "startRecording...");
        // Recording requests do not check or change connected; the engine's own result decides
        // success.
        cbProvider.startRecording(
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "startRecording failed, error={}", code);
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "startRecording successfully!");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }
                });
    }

    @Override
    public void stopRecording(final ApiCallback<Void> apiCallback) {
        Log.d(TAG, "stopRecording...");
        // Same forwarding pattern as startRecording, with the error code mapped for the caller.
        cbProvider.stopRecording(
                new CBProvider.ApiCallback() {
                    @Override
                    public void onFailed(CBProvider.CBErrorCode code) {
                        Log.d(TAG, "stopRecording failed, error={}", code);
                        if (apiCallback != null) {
                            apiCallback.onFailed(SessionErrorImp.fromCBErrorCode(code));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "stopRecording successfully!");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }
                });
    }

    /**
     * Returns null, meaning no proxy, when none is configured or its host string is null or empty;
     * otherwise every field is copied into a new NetworkProxy for the engine.
     */
    private static NetworkProxy buildNetworkProxy() {
        NetworkProxy proxy = MXProxyInfoUtil.getInstance().getProxy();
        NetworkProxy ret = null;
        if (proxy != null && !TextUtils.isEmpty(proxy.proxy)) {
            ret = new NetworkProxy();
            ret.proxy = proxy.proxy;
            ret.port = proxy.port;
            ret.authorization = proxy.authorization;
            ret.name = proxy.name;
            ret.pass = proxy.pass;
            ret.httpEnabled = proxy.httpEnabled;
            ret.httpsEnabled = proxy.httpsEnabled;
            ret.socket5Enabled = proxy.socket5Enabled;
        }
        return ret;
    }

    private MXCBConfConfig createConfConfig() {
        // Every conference setting below is read from properties of the current live session's
        // binder, each with an empty second argument.
        final String binderId = liveSessionInteractor.getBinderId();

        String csAddress;
        csAddress = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_address");

        String csUrl = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_url");
        // The stored long is narrowed to int, which keeps only the low 32 bits, so a port must
        // already lie in the int range.
        int csPort = (int) binderSdk.getPropertyLongValue(binderId, "", "desktop_share_conf_port");
        MXCBConfConfig confConfig = new MXCBConfConfig();
        confConfig.tpConfig.meetId =
                binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_id");
        // The roster id identifies this participant in the conference and comes from the live
        // session, not from binder properties.
        confConfig.tpConfig.rosterId = liveSessionInteractor.getMyRoster().getParticipantId();
        confConfig.tpConfig.serverAddr = String.format("wss://%s/ds", csAddress);
        confConfig.tpConfig.serverUrl = csUrl;
        confConfig.tpConfig.token =
                binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_token");
        confConfig.tpConfig.tcpPort = csPort;
        Uri serverUrlUri = Uri.parse(csUrl);
        confConfig.serverHost = serverUrlUri.getHost();
        return confConfig;
    }
}
