/*
 * Runs a shared browsing session inside an off-screen WebView and turns native API calls into
 * calls on window functions that a JavaScript bundle, injected from app assets, defines on the
 * server page. Start and join load that page and store their callback. The callback completes when
 * onPageFinished has injected the bundle and called window.startCB or window.joinCB, either from
 * the evaluateJavascript return value or later from a bridge message handled by checkJSCallback.
 * The four pending-callback fields together act as a busy flag: while any is set, most other
 * operations fail with INVALID_STATE, and each field is cleared before its callback is invoked.
 * cleanup releases the WebView, recording timer, listener and tab map.
 */
package com.belrazo.mxcb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXTracer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MXCBProvider extends CBProvider {
    private static final String TAG = MXCBProvider.class.getSimpleName();
    /**
     * Sends a diagnostic line to MXTracer.outputServerLog, tagged with this class's simple name;
     * every state and failure message in this class goes through here.
     */
    private void outputServerClientLog(final String log) {
        MXTracer.outputServerLog(TAG, log);
    }

    // quotes and escapes a value for use as a JavaScript string literal
    private static String toJsString(String value) {
        // String.valueOf turns a null value into the text null, so null becomes the JS string
        // "null" rather than JS null; a name containing a double quote comes out with that quote
        // backslash-escaped inside the surrounding quotes.
        return JSONObject.quote(String.valueOf(value));
    }

    // whether the origin is the CB page loaded from the configured server host
    private boolean isCBOrigin(Uri origin) {
        // The config is read once into a local. With no config or serverHost, no origin matches,
        // so before start or join nothing counts as the CB page. getAuthority includes any port,
        // so serverHost h matches only an https origin whose authority is exactly h
        // (case-insensitive), not h:8443.
        MXCBConfConfig config = mCBConfig;
        if (origin == null || config == null || config.serverHost == null) {
            return false;
        }
        return "https".equalsIgnoreCase(origin.getScheme())
                && config.serverHost.equalsIgnoreCase(origin.getAuthority());
    }

    public class JSBridgeCallback {
        private MXCBProvider mCBProvider;
        private Handler mHandler;
        public JSBridgeCallback(MXCBProvider cb)
        {
            mCBProvider = cb;
            mHandler = new Handler(Looper.getMainLooper());
        }
        /**
         * Text that is not a JSON object is only printed and dropped, so it never completes a
         * pending callback. Valid messages reach checkJSCallback on the main thread in the order
         * they were posted.
         */
        @JavascriptInterface
        public void asyncCallback(String msg)
        {
            try {
                final JSONObject msgObj = new JSONObject(msg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCBProvider.checkJSCallback(msgObj);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Context mContext;
    /**
     * Main-looper handler for the recording timer. startRecording creates it lazily and cleanup
     * nulls it, which also stops the loop because the runnable reposts itself only while this is
     * non-null.
     */
    private Handler mHandler;
    private String mName;
    /**
     * Roster id of the current controller. It is empty at construction, becomes the starter's
     * rosterId on start, becomes the assignee after a successful assignControl, and becomes
     * whatever the page reports in cbControllerChanged.
     */
    private String mCBController;
    /**
     * ARGB int. Only its low 24 bits reach the page, formatted as #RRGGBB in onPageFinished.
     */
    private int mBrandColor;
    private WebView mWebView;
    /**
     * Set by start or join. onPageFinished reads it for the call arguments, and isCBOrigin reads
     * it to recognise the server page.
     */
    private MXCBConfConfig mCBConfig;
    /**
     * Only passed to window.startCB as its last argument; join never uses it.
     */
    private String mCBUrl;

    /**
     * Pending operation callbacks; a non-null field means that operation is waiting for its
     * result. Any of them being set blocks start, join, openCBUrl, assignControl, selectTool,
     * getTool and the tab actions. Whoever completes one nulls the field before calling it, so
     * each fires at most once.
     */
    private ApiCallback mStartCBCallback;
    private ApiCallback mJoinCBCallback;
    private ApiCallback mStopCBCallback;
    private ApiCallback mRequestStopCBCallback;

    private JSBridgeCallback mJSBridgeCallback;
    /**
     * Tabs reported by the page, keyed by the decimal string of the tab index. Entries are updated
     * in place and only flagged as deleted; nothing here removes one except cleanup.
     */
    private HashMap<String, CBTabObject> mTabs;
    private OnCBEventListener mCBProviderCallback;
    /**
     * Asset name, read from the cbjs/ folder of the app assets by onPageFinished.
     */
    private static final String CB_JS = "mxcbsdk.bundle.js";

    /**
     * Non-null while a recording loop is scheduled; startRecording checks it so that only one loop
     * runs.
     */
    private Runnable mRecordRunnable;

    /**
     * Only stores the collaborators. The WebView does not exist until init, so every operation
     * called before init fails with INVALID_STATE or returns early.
     */
    public MXCBProvider(Context context, OnCBEventListener callback)
    {
        mContext = context;
        mWebView = null;
        mCBController = "";
        mCBProviderCallback = callback;
        mTabs = new HashMap<>();
    }

    /**
     * Must run before any conference call, because it creates the WebView that all the other
     * operations check for.
     */
    @Override
    public void init(String name, int brandColor) {
        mName = name;
        mBrandColor = brandColor;
        // init webview
        initWebView();
    }

    private void initWebView() {
        mWebView = new WebView(mContext);
        // enable debug mode only for debuggable builds after KitKat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is required for the injected bundle and every window.* call. DOM storage lets
        // the loaded page use localStorage and sessionStorage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Forces software rendering for the view; getSnapshot later draws the view into a bitmap
        // Canvas to capture recording frames.
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // create JS bridge
        mJSBridgeCallback = new JSBridgeCallback(this);
        // Page script reaches native code by calling window.androidWebView.asyncCallback with a
        // JSON string; this is the only channel for the asynchronous messages that checkJSCallback
        // handles.
        mWebView.addJavascriptInterface(mJSBridgeCallback, "androidWebView");

        // onPermissionRequest exists from Lollipop on. Requested resources are granted in full
        // only to the https page on the configured host. Every other origin is denied, including
        // any request arriving before start or join has set mCBConfig.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    if (isCBOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("webview", "onPageStarted");
            }

            // Completes the start/join handshake: it loads and evaluates the bundle, then calls
            // startCB or joinCB with the session parameters. It runs for every finished page, so a
            // later navigation arrives here with both callbacks null, re-injects the bundle on the
            // CB host, and stops at the jsString null check.
            @Override
            public void onPageFinished(final WebView view, String url) {
                Log.i("webview", "onPageFinished");
                // inject the CB JS bundle
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The bundle is read only for pages on the configured https host. Any other
                    // page yields null and fails a pending start or join with INVALID_PARAM, and
                    // so does an asset that cannot be read.
                    boolean cbPage = isCBOrigin(Uri.parse(url));
                    final String javascript = cbPage ? getCBFile("cbjs/" + CB_JS) : null;
                    if (javascript == null) {
                        outputServerClientLog(cbPage ? "CB JS invalid!" : "onPageFinished skipped for non CB page");
                        if (mStartCBCallback != null) {
                            mStartCBCallback.onFailed(CBErrorCode.INVALID_PARAM);
                            mStartCBCallback = null;
                        }
                        if (mJoinCBCallback != null) {
                            mJoinCBCallback.onFailed(CBErrorCode.INVALID_PARAM);
                            mJoinCBCallback = null;
                        }
                        return;
                    }
                    // The bundle is evaluated first, ahead of the startCB or joinCB call below,
                    // which uses the functions the bundle defines.
                    if (mWebView != null) mWebView.evaluateJavascript(javascript, null);

                    // start or join CB
                    String param1 = "\"" + String.format("#%06X", (0xFFFFFF & mBrandColor)) + "\"";
                    String param2 = toJsString(mName);
                    // Getting here means isCBOrigin matched, which requires mCBConfig and its
                    // serverHost to be set. Every string argument passes through toJsString, so
                    // quotes inside the values cannot break the call text.
                    String param3 = toJsString(mCBConfig.tpConfig.meetId);
                    String param4 = toJsString(mCBConfig.tpConfig.rosterId);
                    String param5 = toJsString(mCBConfig.tpConfig.serverUrl);
                    String param6 = toJsString(mCBConfig.tpConfig.token);
                    String param7;
                    String jsString = null;
                    // startCB takes the URL last, while joinCB below takes dsId fifth, before
                    // serverUrl and token. The busy checks in start and join allow only one of the
                    // two callbacks to be set at a time, so at most one call string is built.
                    if (mStartCBCallback != null) {
                        param7 = toJsString(mCBUrl);
                        jsString = "window.startCB(" + param1 + ", " + param2 + ", " + param3 + ", " + param4
                                + ", " + param5 + ", " + param6 + ", " + param7 + ");";
                    }

                    if (mJoinCBCallback != null) {
                        param7 = toJsString(mCBConfig.dsId);
                        jsString = "window.joinCB(" + param1 + ", " + param2 + ", " + param3 + ", " + param4
                                + ", " + param7 + ", " + param5 + ", " + param6 + ");";
                    }

                    if (jsString == null) {
                        return;
                    }

                    // The returned string is the JSON form of the page function's return value. A
                    // numeric string is mapped to a CBErrorCode. A null or non-numeric result,
                    // such as the text null for undefined, leaves the callback pending.
                    mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (s == null) {
                                return;
                            }
                            CBErrorCode errorCode = CBErrorCode.UNKOWN_ERROR;
                            try {
                                errorCode = CBErrorCode.valueOf(Integer.parseInt(s));
                            } catch (NumberFormatException e) {
                                Log.e("webview", "parse error code error");
                                return;
                            }

                            // PENDING_CALL means the page will post the final code later as a
                            // startCB or joinCB message, which checkJSCallback uses to complete
                            // the same pending callback.
                            if (errorCode == CBErrorCode.PENDING_CALL) {
                                return;
                            }

                            // Takes whichever of start or join is pending and nulls it before
                            // invoking it, so a later bridge message for the same operation finds
                            // the field null and is ignored.
                            ApiCallback callback = null;
                            if (mStartCBCallback != null) {
                                callback = mStartCBCallback;
                                mStartCBCallback = null;
                            }

                            if (mJoinCBCallback != null) {
                                callback = mJoinCBCallback;
                                mJoinCBCallback = null;
                            }

                            if (errorCode == CBErrorCode.NO_ERROR) {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                            }
                        }
                    });
                } else {
                    // old android SDK doesn't support webview's executeJavascript
                    // return back error
                    outputServerClientLog("start/joinCBConference failed with android SDK doesn't support webview executeJavascript");
                    if (mStartCBCallback != null) {
                        mStartCBCallback.onFailed(CBErrorCode.INVALID_PARAM);
                        mStartCBCallback = null;
                    }

                    if (mJoinCBCallback != null) {
                        mJoinCBCallback.onFailed(CBErrorCode.INVALID_PARAM);
                        mJoinCBCallback = null;
                    }
                }
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Maps the page's tool text by substring, checked in the order PEN, ARROW, ERASER. Any other
     * text gives NONE, and null gives null. A raw evaluateJavascript result arrives JSON-quoted,
     * as "\"PEN\"", and still matches because only containment is tested.
     */
    private CBToolType getTypeFromString(String param) {
        if (param == null)
            return null;
        CBToolType type = CBToolType.NONE;
        if (param.contains("PEN")) {
            type = CBToolType.PEN;
        } else if (param.contains("ARROW")) {
            type = CBToolType.ARROW;
        } else if (param.contains("ERASER")) {
            type = CBToolType.ERASER;
        }
        return type;
    }

    /**
     * Completes and clears every pending operation at once and returns whether any was pending.
     * All fields are nulled before any callback runs, so a callback that starts a new operation is
     * neither rejected as busy nor wiped afterwards. Start and join receive errorCode; stop and
     * request-stop always get onSuccess, whatever the code.
     */
    private boolean clearCBPendingApiCallbacks(CBErrorCode errorCode) {
        boolean bRet = false;
        outputServerClientLog("clearCBPendingApiCallbacks errorCode=" + errorCode);
        ApiCallback startCallback = mStartCBCallback;
        ApiCallback joinCallback = mJoinCBCallback;
        ApiCallback stopCallback = mStopCBCallback;
        ApiCallback requestCallback = mRequestStopCBCallback;

        mStartCBCallback = null;
        mJoinCBCallback = null;
        mStopCBCallback = null;
        mRequestStopCBCallback = null;

        if (startCallback != null) {
            if (errorCode == CBErrorCode.NO_ERROR) {
                startCallback.onSuccess();
            } else {
                startCallback.onFailed(errorCode);
            }
            bRet = true;
        }

        if (joinCallback != null) {
            if (errorCode == CBErrorCode.NO_ERROR) {
                joinCallback.onSuccess();
            } else {
                joinCallback.onFailed(errorCode);
            }
            bRet = true;
        }

        if (stopCallback != null) {
            stopCallback.onSuccess();
            bRet = true;
        }

        if (requestCallback != null) {
            requestCallback.onSuccess();
            bRet = true;
        }

        outputServerClientLog("clearCBPendingApiCallbacks bRet=" + bRet);
        return bRet;
    }

    /**
     * Reads a text asset line by line, normalising every line ending to \n and adding one after
     * the last line. Decoding uses InputStreamReader's default charset. Returns null when the
     * asset cannot be opened or read, which onPageFinished treats as a failed start or join.
     */
    private String getCBFile(String assetFile) {
        String Result = null;
        InputStream in = null;
        BufferedReader bufReader = null;

        try {
            in = mContext.getAssets().open(assetFile);
            bufReader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            Result = builder.toString();
        } catch (IOException e) {
            outputServerClientLog("getCBFile failed and error is:" + e.getMessage());
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != bufReader) {
                    bufReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result;
    }

    /**
     * Fails any pending start or join with INVALID_STATE and completes any pending stop or
     * request-stop, then destroys the WebView and drops every reference. Afterwards mWebView is
     * null, so every operation that checks it reports INVALID_STATE or returns early.
     */
    @Override
    public void cleanup() {
        outputServerClientLog("cleanup cb start this="+this);
        clearCBPendingApiCallbacks(CBErrorCode.INVALID_STATE);
        mContext = null;
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView = null;

        // Removing the runnable cancels the next scheduled capture. Nulling mHandler below also
        // ends a capture that is already running, because it reposts only while mHandler is
        // non-null.
        if (mHandler != null) {
            if (mRecordRunnable != null) {
                mHandler.removeCallbacks(mRecordRunnable);
            }
        }
        mHandler = null;
        mRecordRunnable = null;

        mCBProviderCallback = null;
        mJSBridgeCallback = null;
        if (mTabs != null) {
            mTabs.clear();
            mTabs = null;
        }
        outputServerClientLog("cleanup cb end this="+this);
        System.gc();
    }

    /**
     * Checks the callback, config, serverHost, URL, WebView and busy state, then starts loading
     * the server page and records the pending callback. The result comes later from onPageFinished
     * or a startCB bridge message, never from this call. A null callback is only logged.
     */
    @Override
    public void startCBConference(final MXCBConfConfig config, NetworkProxy proxy,
                                  final String url, ApiCallback callback) {
        outputServerClientLog("startCBConference config="+config);
        if (callback == null) {
            outputServerClientLog("startCBConference invalid callback");
            return;
        }

        if (config == null) {
            outputServerClientLog("startCBConference invalid config");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }

        if (config.serverHost == null || config.serverHost.equals("")) {
            outputServerClientLog("startCBConference invalid server host");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }

        if (url == null || url.equals("")) {
            outputServerClientLog("startCBConference invalid url");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("startCBConference with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("startCBConference failed, other operation in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        // The page is the fixed path /client/web/cb/cb.html over https on serverHost. Its
        // authority therefore equals serverHost, which is what isCBOrigin checks before the bundle
        // is injected.
        String urlString = "https://" + config.serverHost + "/client/web/cb/cb.html";
        mWebView.loadUrl(urlString);
        // loadUrl returns before the page has loaded, and onPageFinished reads these fields, so
        // they are set within this same call. The starter becomes the initial controller.
        mCBConfig = config;
        mCBController = config.tpConfig.rosterId;
        mCBUrl = url;
        mStartCBCallback = callback;
    }

    @Override
    public void joinCBConference(MXCBConfConfig config, NetworkProxy proxy, ApiCallback callback) {
        outputServerClientLog("joinCBConference config="+config);
        if (callback == null) {
            outputServerClientLog("joinCBConference invalid callback");
            return;
        }

        if (config == null) {
            outputServerClientLog("joinCBConference invalid config");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }

        if (config.serverHost == null || config.serverHost.equals("")) {
            outputServerClientLog("joinCBConference invalid server host");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("joinCBConference with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("startCBConference failed, other operation in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        String urlString = "https://" + config.serverHost + "/client/web/cb/cb.html";
        mWebView.loadUrl(urlString);
        mCBConfig = config;
        mJoinCBCallback = callback;
    }

    @Override
    public void openCBUrl(final String url, final ApiCallback callback) {
        outputServerClientLog("openCBUrl url=" + url);
        if (callback == null) {
            outputServerClientLog("openCBUrl invalid callback");
            return;
        }

        if (url == null || url.equals("")) {
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("openCBUrl with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("openCBUrl failed, other operation in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        // open url
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String param1 = toJsString(url);
            String jsString = "window.openCB(" + param1 + ");";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) {
                        return;
                    }
                    CBErrorCode errorCode = CBErrorCode.UNKOWN_ERROR;
                    try {
                        errorCode = CBErrorCode.valueOf(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        Log.e("webview", "parse error code error");
                        callback.onFailed(CBErrorCode.UNKOWN_ERROR);
                        return;
                    }

                    if (errorCode == CBErrorCode.NO_ERROR) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed(errorCode);
                    }
                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("openCBUrl failed with android SDK doesn't support webview executeJavascript");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }
    }

    @Override
    public void assignControl(final String rosterId, final ApiCallback callback) {
        outputServerClientLog("assignControl rosterId=" + rosterId);
        if (callback == null) {
            outputServerClientLog("assignControl invalid callback");
            return;
        }

        if (rosterId == null || rosterId.equals("")) {
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("assignControl with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("assignControl failed, other operation in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String param1 = toJsString(rosterId);
            String jsString = "window.assignCBControl(" + param1 + ");";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) {
                        return;
                    }
                    CBErrorCode errorCode = CBErrorCode.UNKOWN_ERROR;
                    try {
                        errorCode = CBErrorCode.valueOf(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        Log.e("webview", "parse error code error");
                        callback.onFailed(CBErrorCode.UNKOWN_ERROR);
                        return;
                    }

                    if (errorCode == CBErrorCode.NO_ERROR) {
                        mCBController = rosterId;
                        callback.onSuccess();
                    } else {
                        callback.onFailed(errorCode);
                    }
                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("assignControl failed with android SDK doesn't support webview executeJavascript");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }
    }

    @Override
    public void selectTool(CBToolType type, final ApiCallback callback) {
        outputServerClientLog("selectTool type=" + type);
        if (callback == null) {
            outputServerClientLog("selectTool invalid callback");
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("selectTool with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("selectTool failed, other operation in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String jsString = "window.selectCBTool(\""+ type + "\");";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) {
                        return;
                    }
                    CBErrorCode errorCode = CBErrorCode.UNKOWN_ERROR;
                    try {
                        errorCode = CBErrorCode.valueOf(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        Log.e("webview", "parse error code error");
                        return;
                    }

                    if (callback != null) {
                        if (errorCode == CBErrorCode.NO_ERROR) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(errorCode);
                        }
                    }
                }
            });

        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("selectTool failed with android SDK doesn't support webview executeJavascript");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }
    }

    @Override
    public void getTool(final GetToolCallback callback) {
        outputServerClientLog("getTool");
        if (callback == null) {
            outputServerClientLog("getTool invalid callback");
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("getTool with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("getTool failed, other operation in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String jsString = "window.getCBTool();";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) {
                        callback.onFailed(CBErrorCode.INVALID_STATE);
                        return;
                    }
                    CBToolType type = getTypeFromString(s);
                    callback.onSuccess(type);
                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("getCBTool failed with android SDK doesn't support webview executeJavascript");
            callback.onFailed(CBErrorCode.INVALID_PARAM);
            return;
        }
    }

    /**
     * Renders the WebView's current pixels into a JPEG data URL at quality 75. Returns null when
     * the view has no size yet or when drawing or compressing throws an exception. A 1080x1920
     * view needs about 8.3 MB for the ARGB_8888 bitmap (1080*1920*4 bytes) before compression.
     */
    private String getSnapshot() {
        if (mWebView == null)
            return null;

        int height = mWebView.getHeight();
        int width = mWebView.getWidth();

        if (height <= 0 || width <= 0) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mWebView.draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            // NO_WRAP keeps the base64 on one line. recordCB embeds it inside a double-quoted JS
            // string, where a line break would end the string.
            String encodedImage =  Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            if (encodedImage != null && encodedImage.length() != 0) {
                return "data:image/jpeg;base64," + encodedImage;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One capture tick: it snapshots the view and passes the data URL to window.recordCB, and the
     * page's result is only logged. When there is no WebView or the snapshot fails it returns
     * quietly, and the timer still reschedules.
     */
    private void recordCB() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mWebView == null) {
                return;
            }
            String imageString = getSnapshot();
            if (imageString == null) {
                return;
            }
            String jsString = "window.recordCB(\"" + imageString + "\");";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    outputServerClientLog("recordCB and errorCode is " + s);
                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("recordCB failed with android SDK doesn't support webview executeJavascript");
            return;
        }
    }

    @Override
    public void startRecording(ApiCallback callback) {
        outputServerClientLog("startRecording");
        if (callback == null) {
            outputServerClientLog("startRecording invalid callback");
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("startRecording with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        if (mRecordRunnable == null) {
            mRecordRunnable = new Runnable() {
                @Override
                public void run() {
                    recordCB();
                    if (mHandler != null) {
                        // Reposting from inside run makes the interval 1000 ms plus the time
                        // recordCB takes. Removing the runnable or nulling mHandler ends the loop.
                        mHandler.postDelayed(this, 1000); // 1s
                    }
                }
            };

            mHandler.postDelayed(mRecordRunnable, 0);
            callback.onSuccess();

        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void stopRecording(ApiCallback callback) {
        outputServerClientLog("stopRecording");
        if (callback == null) {
            outputServerClientLog("stopRecording invalid callback");
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("stopRecording with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mHandler == null) {
            callback.onSuccess();
            return;
        }

        if (mRecordRunnable != null) {
            mHandler.removeCallbacks(mRecordRunnable);
            mRecordRunnable = null;
        }

        callback.onSuccess();
    }

    @Override
    public void activeTab(final int index) {
        CBTabObject tabObject = mTabs == null ? null : mTabs.get(String.valueOf(index));
        if (tabObject == null) {
            outputServerClientLog("activeTab with invalid index " + index);
            return;
        }
        outputServerClientLog("activeTab index=" + index);
        if (mWebView == null) {
            outputServerClientLog("activeTab with mWebView == null");
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("activeTab failed, other operation in progress");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // index is an int, so it goes into the call as a bare number with no quoting.
            String jsString = "window.activeTab(" + index + ");";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    outputServerClientLog("activeTab and errorCode is " + s);

                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("activeTab failed with android SDK doesn't support webview executeJavascript");
            return;
        }
    }

    @Override
    public void closeTab(final int index) {
        CBTabObject tabObject = mTabs == null ? null : mTabs.get(String.valueOf(index));
        if (tabObject == null) {
            outputServerClientLog("closeTab with invalid index " + index);
            return;
        }
        outputServerClientLog("closeTab index=" + index);
        if (mWebView == null) {
            outputServerClientLog("closeTab with mWebView == null");
            return;
        }

        if (mStartCBCallback != null || mJoinCBCallback != null
                || mStopCBCallback != null || mRequestStopCBCallback != null) {
            outputServerClientLog("closeTab failed, other operation in progress");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String jsString = "window.closeTab(" + index + ");";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    outputServerClientLog("closeTab and errorCode is " + s);

                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("closeTab failed with android SDK doesn't support webview executeJavascript");
            return;
        }
    }

    @Override
    public CBTabObject[] getTabs() {
        ArrayList<CBTabObject> list = new ArrayList<>();
        if (mTabs == null || mTabs.isEmpty()) {
            return new CBTabObject[0];
        }

        Iterator iter = mTabs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CBTabObject tab = (CBTabObject) entry.getValue();
            if (tab.isDeleted()) {
                continue;
            }

            if (list.isEmpty()) {
                list.add(tab);
                continue;
            }

            // Finds the first entry with a larger index and inserts before it; equal indexes keep
            // arrival order. For example, list [1,4] and tab 3 stops at i=1 and gives [1,3,4].
            int i = 0;
            for (; i < list.size(); i++) {
                CBTabObject object = list.get(i);
                if (tab.getIndex() < object.getIndex())
                    break;
            }
            list.add(i, tab);
        }

        return list.toArray(new CBTabObject[list.size()]);
    }

    @Override
    public void stopCBConference(ApiCallback callback) {
        outputServerClientLog("stopCBConference");
        if (callback == null) {
            outputServerClientLog("stopCBConference invalid callback");
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("stopCBConference with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mStopCBCallback != null) {
            outputServerClientLog("stopCBConference failed, stop in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        mStopCBCallback = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String jsString = "window.stopCB();";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) {
                        return;
                    }
                    CBErrorCode errorCode = CBErrorCode.UNKOWN_ERROR;
                    try {
                        errorCode = CBErrorCode.valueOf(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        Log.e("webview", "parse error code error");
                        return;
                    }

                    if (errorCode == CBErrorCode.PENDING_CALL) {
                        return;
                    }

                    // Reads the field rather than the parameter. If a bridge message or cleanup
                    // has already completed the callback, this result is dropped instead of firing
                    // the callback twice.
                    ApiCallback callback = mStopCBCallback;
                    mStopCBCallback = null;

                    if (callback != null) {
                        if (errorCode == CBErrorCode.NO_ERROR) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(errorCode);
                        }
                    }
                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("stopCBConference failed with android SDK doesn't support webview executeJavascript");
            mStopCBCallback.onFailed(CBErrorCode.INVALID_PARAM);
            mStopCBCallback = null;
        }
    }

    @Override
    public void requestStopCBConference(ApiCallback callback) {
        outputServerClientLog("requestStopCBConference");
        if (callback == null) {
            outputServerClientLog("requestStopCBConference invalid callback");
            return;
        }

        if (mWebView == null) {
            outputServerClientLog("requestStopCBConference with mWebView == null");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        if (mRequestStopCBCallback != null) {
            outputServerClientLog("requestStopCBConference failed, request stop in progress");
            callback.onFailed(CBErrorCode.INVALID_STATE);
            return;
        }

        mRequestStopCBCallback = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String jsString = "window.requestStopCB();";
            mWebView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) {
                        return;
                    }
                    CBErrorCode errorCode = CBErrorCode.UNKOWN_ERROR;
                    try {
                        errorCode = CBErrorCode.valueOf(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        Log.e("webview", "parse error code error");
                        return;
                    }

                    if (errorCode == CBErrorCode.PENDING_CALL) {
                        return;
                    }

                    ApiCallback callback = mRequestStopCBCallback;
                    mRequestStopCBCallback = null;

                    if (callback != null) {
                        if (errorCode == CBErrorCode.NO_ERROR) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(errorCode);
                        }
                    }
                }
            });
        } else {
            // old android SDK doesn't support webview's executeJavascript
            // return back error
            outputServerClientLog("requestStopCBConference failed with android SDK doesn't support webview executeJavascript");
            mRequestStopCBCallback.onFailed(CBErrorCode.INVALID_PARAM);
            mRequestStopCBCallback = null;
        }
    }

    @Override
    public String getDsId() {
        String dsId = "";
        if (mCBConfig != null) {
            dsId = mCBConfig.dsId;
        }

        return dsId;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public String getCBController() {
        return mCBController;
    }

    /**
     * Makes the webview focusable only when the given controller is the local roster.
     */
    private void checkToSetFocusable(final String controller)
    {
        // Nothing changes when the config, the view or the controller is missing. For any other
        // roster, clearFocus also releases focus the view already holds, so keyboard input stops
        // going to it.
        if (mCBConfig != null && mWebView != null && controller != null)
        {
            if (mCBConfig.tpConfig.rosterId.equals(controller))
            {
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
            }
            else
            {
                mWebView.setFocusable(false);
                mWebView.setFocusableInTouchMode(false);
                mWebView.clearFocus();
            }
        }
    }

    /**
     * Handles a message posted from the JS bridge.
     */
    public void checkJSCallback(final JSONObject msgObj) {
        if (msgObj == null) {
            outputServerClientLog("empty message from webview");
            return;
        }
        // optString returns an empty string for a missing type; that matches no branch and is
        // logged as unhandled. When posted by JSBridgeCallback this runs on the main thread.
        String type = msgObj.optString("type");
        if (type.equals("cbStatus")) {
            // A missing or non-numeric status reads as 0 through optInt before it is mapped.
            CBStatus status = CBStatus.valueOf(msgObj.optInt("status"));
            if (mCBProviderCallback != null ) {
                mCBProviderCallback.onCBStatusNotification(this, status);
            }
        } else if (type.equals("cbConnecting")) {
            // cbConnecting sends true and cbConnected sends false to the same listener method, so
            // the flag means a connection is in progress.
            if (mCBProviderCallback != null) {
                mCBProviderCallback.onCBConnectionNotification(this, true);
            }
        } else if (type.equals("cbConnected")) {
            if (mCBProviderCallback != null) {
                mCBProviderCallback.onCBConnectionNotification(this, false);
            }
        } else if (type.equals("cbError")) {
            CBErrorCode code = CBErrorCode.valueOf(msgObj.optInt("code"));
            if (mCBProviderCallback != null) {
                mCBProviderCallback.onCBErrorNotification(this, code);
            }
        }  else if (type.equals("cbControllerChanged")) {
            String currentController = msgObj.optString("rosterId");
            // Stored before the focus update and the listener call, so getCBController already
            // returns the new value inside onCBControllerNotification. A missing rosterId stores
            // an empty string, which differs from any non-empty local roster id and so makes the
            // view unfocusable.
            mCBController = currentController;
            checkToSetFocusable(mCBController);

            if (mCBProviderCallback != null) {
                mCBProviderCallback.onCBControllerNotification(this, currentController);
            }
        } else if (type.equals("cbOpenUrl")) {
            if (mCBProviderCallback != null) {
                mCBProviderCallback.onCBOpenUrl(this);
            }
        } else if (type.equals("cbSwitchTool")) {
            String toolType = msgObj.optString("tool");
            // An empty or missing tool is ignored. getTypeFromString never returns null for
            // non-empty text, so an unknown name is reported as NONE.
            if (!toolType.isEmpty()) {
                CBToolType selected = getTypeFromString(toolType);
                if (mCBProviderCallback != null && selected != null) {
                    mCBProviderCallback.onCBSwitchTool(this, selected);
                }
            }
        } else if (type.equals("startCB")) {
            // Second completion path for start: the page posts the final code here when the direct
            // evaluateJavascript result was PENDING_CALL. If onPageFinished already completed the
            // callback, the field is null and the message is ignored.
            CBErrorCode errorCode = CBErrorCode.valueOf(msgObj.optInt("code"));
            if (errorCode == CBErrorCode.PENDING_CALL) {
                return;
            }
            if (mStartCBCallback == null) {
                return;
            }

            ApiCallback callback = mStartCBCallback;
            mStartCBCallback = null;
            if (errorCode == CBErrorCode.NO_ERROR) {
                callback.onSuccess();
            } else {
                callback.onFailed(errorCode);
            }
        } else if (type.equals("joinCB")) {
            // Same handling as startCB, applied to the pending join callback.
            CBErrorCode errorCode = CBErrorCode.valueOf(msgObj.optInt("code"));
            if (errorCode == CBErrorCode.PENDING_CALL) {
                return;
            }
            if (mJoinCBCallback == null) {
                return;
            }

            ApiCallback callback = mJoinCBCallback;
            mJoinCBCallback = null;
            if (errorCode == CBErrorCode.NO_ERROR) {
                callback.onSuccess();
            } else {
                callback.onFailed(errorCode);
            }
        } else if (type.equals("stopCB")) {
            // Completes a stop that window.stopCB left pending, and is ignored when the direct
            // result or cleanup already completed it.
            CBErrorCode errorCode = CBErrorCode.valueOf(msgObj.optInt("code"));
            if (errorCode == CBErrorCode.PENDING_CALL) {
                return;
            }
            if (mStopCBCallback == null) {
                return;
            }

            ApiCallback callback = mStopCBCallback;
            mStopCBCallback = null;
            if (errorCode == CBErrorCode.NO_ERROR) {
                callback.onSuccess();
            } else {
                callback.onFailed(errorCode);
            }

        } else if (type.equals("requestStopCB")) {
            // Completes a pending request-stop in the same way as stopCB.
            CBErrorCode errorCode = CBErrorCode.valueOf(msgObj.optInt("code"));
            if (errorCode == CBErrorCode.PENDING_CALL) {
                return;
            }
            if (mRequestStopCBCallback == null) {
                return;
            }

            ApiCallback callback = mRequestStopCBCallback;
            mRequestStopCBCallback = null;
            if (errorCode == CBErrorCode.NO_ERROR) {
                callback.onSuccess();
            } else {
                callback.onFailed(errorCode);
            }

        } else if (type.equals("cbUpdateTab")) {
            // Merges a batch of tab records into mTabs. Records without an index are skipped. For
            // an existing tab only the keys present overwrite fields, so {index:2, title:T}
            // changes just the title; a new tab takes empty strings and false for missing keys.
            JSONArray array = msgObj.optJSONArray("data");
            if (array == null || mTabs == null) {
                return;
            }

            if (array.length() == 0) {
                return;
            }

            for (int index = 0; index < array.length(); index++) {
                JSONObject data = null;
                try {
                    // getJSONObject throws for an element that is not an object; data stays null
                    // and that element is skipped.
                    data = array.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (data == null) {
                    continue;
                }

                // tab object
                if (!data.has("index")) {
                    continue;
                }
                // optInt turns a non-numeric index into 0, so such a record updates or creates tab
                // 0.
                int objIndex = data.optInt("index");
                String url = data.optString("url");
                String title = data.optString("title");
                boolean isActive = data.optBoolean("is_active");
                boolean isDeleted = data.optBoolean("is_deleted");
                String favicon = data.optString("favicon");
                CBTabObject tabObject = null;
                if (mTabs.get(String.valueOf(objIndex)) != null) {
                    tabObject = mTabs.get(String.valueOf(objIndex));
                }

                if (tabObject != null) {
                    if (data.has("url")) {
                        tabObject.setUrl(url);
                    }

                    if (data.has("title")) {
                        tabObject.setTitle(title);
                    }

                    if (data.has("favicon")) {
                        tabObject.setFavicon(favicon);
                    }

                    if (data.has("is_active")) {
                        tabObject.setActive(isActive);
                    }

                    if (data.has("is_deleted")) {
                        tabObject.setDeleted(isDeleted);
                    }
                } else {
                    tabObject = new CBTabObject(objIndex, url, title, favicon, isActive, isDeleted);
                }

                // The put stores new tabs; for an existing tab it stores the same object again.
                mTabs.put(String.valueOf(objIndex), tabObject);
            }

            // The listener is notified once per batch, after all records have been applied; the
            // result can be read through getTabs.
            if (mCBProviderCallback != null) {
                mCBProviderCallback.onCBTabUpdate(this);
            }
        } else {
            outputServerClientLog("unhandle message type from webview:" + type);
        }
    }
}
