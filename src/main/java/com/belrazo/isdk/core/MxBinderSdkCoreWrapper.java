/*
 * Connects Java callers to a native SDK core through JNI. init stores the handle from nativeInit
 * in nativePointer, every native call is given that handle, and cleanup releases it and sets it
 * back to zero; until init succeeds, property reads and requests return their invalid defaults.
 * sendRequest turns the native "[code]response" string into a CoreRequestResult, and later replies
 * arrive through onResponse, which routes them to listeners keyed by request id. The remaining
 * public methods hand recurrence expansion and database password storage to injected IcalParser
 * and MxBinderSDKDB implementations, and resolve file descriptors through the Android content
 * resolver.
 */
package com.belrazo.isdk.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class MxBinderSdkCoreWrapper implements MxBinderSdkCore {
    private static final String TAG = "MxBinderSdkCoreWrapper";

    /**
     * One listener per request id; a second registration for the same id replaces the first. The
     * map is emptied by cleanup and loses entries through unregisterOnResponseListener.
     */
    private HashMap<String, OnCoreResponseListener> responseListeners = new HashMap<>();
    /**
     * Static, so one listener is shared by every instance. cleanup sets it to null after notifying
     * it, so it must be set again after any cleanup.
     */
    private static OnRequestChangeListener requestChangeListener;
    private MxBinderSDKDB binderSdkDb;
    private IcalParser icalParser;

    /**
     * Zero means there is no native instance. Each native-backed method checks this before calling
     * into native code and returns its invalid default instead.
     */
    private long nativePointer = 0;

    /**
     * Kept from init only so that GetFileDescriptor can reach the content resolver. While it is
     * null, descriptor lookup yields an empty string, which is then reported as "error".
     */
    private Context context;

    public static void setOnRequestChangeListener(OnRequestChangeListener listener) {
        Log.d(TAG, "setOnRequestChangeListener: listener={}", listener);
        MxBinderSdkCoreWrapper.requestChangeListener = listener;
    }

    @Override
    public void cleanup() {
        com.belrazo.isdk.util.Log.d(TAG, "cleanup mNativePointer=" + nativePointer);

        // The guard keeps nativeUninit from running twice. Resetting to zero sends every later
        // call down its invalid-pointer branch instead of passing a released handle.
        if (nativePointer != 0) {
            nativeUninit(nativePointer);
            nativePointer = 0;
        }

        responseListeners.clear();
        // The listener is told the request list is gone and is then dropped.
        if (requestChangeListener != null) {
            requestChangeListener.onRequestListCleared();
            requestChangeListener = null;
        }
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String sub_id,
                                        String strPropName) {

        // Bad arguments and a missing native handle both return false, so a caller cannot tell
        // them apart from a real false property value.
        if (strPropName == null || objectId == null) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
            return false;
        }

        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyBoolValue invalid native pointer");
            return false;
        }

        // A null sub id becomes an empty string, so the native side always receives a string. The
        // same normalisation is repeated in each property getter.
        if (sub_id == null) {
            sub_id = "";
        }
        return nativeGetPropertyBoolValue(nativePointer, objectId, sub_id, strPropName);
    }

    @Override
    public int getPropertyIntValue(String objectId, String sub_id, String strPropName) {
        // -1 is the error sentinel here, so a property whose real value is -1 looks the same as a
        // failure.
        if (strPropName == null || objectId == null) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyIntValue invalid objectId or propertyName!");
            return -1;
        }

        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyIntValue invalid native pointer");
            return -1;
        }

        if (sub_id == null) {
            sub_id = "";
        }
        return nativeGetPropertyIntValue(nativePointer, objectId, sub_id, strPropName);
    }

    @Override
    public long getPropertyLongValue(String objectId, String sub_id, String strPropName) {
        if (strPropName == null || objectId == null) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyLongValue invalid objectId or propertyName!");
            return -1;
        }

        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyLongValue invalid native pointer");
            return -1;
        }

        if (sub_id == null) {
            sub_id = "";
        }
        // Reads through the native UInt64 getter and returns -1 on bad input, just as the int
        // getter does.
        return nativeGetPropertyUInt64Value(nativePointer, objectId, sub_id, strPropName);
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String sub_id,
                                                         String strPropName) {
        if (strPropName == null || objectId == null) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyStringArrayValue invalid objectId or propertyName!");
            return null;
        }

        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyStringArrayValue invalid native pointer");
            return null;
        }

        if (sub_id == null) {
            sub_id = "";
        }
        String[] retS = nativeGetPropertyStringArrayValue(nativePointer, objectId, sub_id,
                                                          strPropName);
        // Arrays.asList gives a fixed-size view, so the elements are copied into a new ArrayList
        // that callers may resize.
        ArrayList<String> retList = new ArrayList<String>(Arrays.asList(retS));
        return retList;
    }

    @Override
    public String getPropertyStringValue(String objectId, String sub_id, String strPropName) {
        if (strPropName == null || objectId == null) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyStringValue invalid objectId or propertyName!");
            return null;
        }

        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "getPropertyStringValue invalid native pointer");
            return null;
        }

        if (sub_id == null) {
            sub_id = "";
        }
        return nativeGetPropertyStringValue(nativePointer, objectId, sub_id, strPropName);
    }

    @Override
    public boolean init(Context ctx, BinderSdkConfig sdkConfig) {
        com.belrazo.isdk.util.Log.d(TAG, "config=" + sdkConfig +", context="+ctx);
        context = ctx;
        // The context is stored before native initialisation. The result is true only when
        // nativeInit returned a nonzero handle.
        nativePointer = nativeInit(sdkConfig);
        return nativePointer != 0;
    }

    public long[] onGetRecurrenceEvents(String timeZone, long start, String rrule, String exdate,
                                        long startTime, long endTime, boolean bAll4Update) {
        com.belrazo.isdk.util.Log.d(TAG,
                  "onGetRecurrenceEvents timezone=" + timeZone +
                  " start=" + start +
                  " rrule=" + rrule +
                  " exDates=" + exdate +
                  " periodStart=" + startTime +
                  " periodEnd=" + endTime +
                  " includeDTSTart=" + bAll4Update);

        long[] retval = null;
        // Returns null when no IcalParser has been injected through setIcalParserImpl.
        if (icalParser != null) {
            // The parser takes its arguments in a different order from this method: rrule and
            // exdate come before start, and bAll4Update is passed last.
            retval = icalParser.parse(timeZone, rrule, exdate, start, startTime, endTime,
                                      bAll4Update);
        }
        return retval;
    }

    public void onResponse(String response, String requestID) {
        com.belrazo.isdk.util.Log.d(TAG, "onResponse response=" + response + " requestId=" + requestID);
        // A reply whose id has no registered listener, such as one arriving after unregistering,
        // is dropped without notice.
        OnCoreResponseListener listener = responseListeners.get(requestID);
        if (listener != null) {
            listener.onResponse(response, requestID);
        }
    }

    @Override
    public long reconnectWithProxy(boolean bIPV6, boolean bHttp, boolean bWebSocket,
                                   boolean bSSLCheck, boolean bIsProxyOpen, int proxyType,
                                   String strProxyHost, int nProxyPort, boolean bNeedsProxyAuth,
                                   String strProxyAuthUsername, String strProxyAuthPassword) {
        // Returns the RET_INVALID code widened to long and does not call native code. The log text
        // names sendRequest, not this method.
        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "sendRequest invalid native pointer");
            return CoreRetCode.RET_INVALID.getValue();
        }

        return nativeReconnectWithProxy(nativePointer, bIPV6, bHttp, bWebSocket, bSSLCheck,
                                        bIsProxyOpen, proxyType, strProxyHost, nProxyPort,
                                        bNeedsProxyAuth, strProxyAuthUsername, strProxyAuthPassword);
    }

    @Override
    public void registerOnResponseListener(String requestID, OnCoreResponseListener listener) {
        // Null and empty ids are rejected, so no listener is ever stored under an empty key.
        if (TextUtils.isEmpty(requestID)) {
            com.belrazo.isdk.util.Log.w(TAG, "registerOnResponseListener invalid requestId=" + requestID);
            return;
        }

        Log.d(TAG, "registerOnResponseListener add requestId={}", requestID);

        responseListeners.put(requestID, listener);
    }

    @Override
    public CoreRequestResult sendRequest(JsonRequest req, boolean ifBinaryFrame) {
        Log.d(TAG, "sendRequest: request={}", req);

        // A request without an id is rejected because the id is the key that later ties native
        // replies to listeners.
        if (req == null || TextUtils.isEmpty(req.getRequestId())) {
            com.belrazo.isdk.util.Log.e(TAG, "sendRequest invalid Request or requestId");
            return new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        }

        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "sendRequest invalid native pointer");
            return new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        }

        String strreq = req.toString();
        String result;
        // Text frames pass the JSON string as it is. Binary frames pass its bytes in the platform
        // default charset, which is UTF-8 on Android.
        if (!ifBinaryFrame) {
            result = nativeSendRequest(nativePointer, strreq, req.getRequestId());
        } else {
            byte[] arry = strreq.getBytes();
            result = nativeSendBinaryRequest(nativePointer, arry, req.getRequestId());
        }

        // Observers are told the request was added after the native send returns, whatever code
        // the native side reported.
        if (requestChangeListener != null) {
            requestChangeListener.onRequestAdded(req);
        }

        // The native result has the form "[code]response".
        int code_index = result.indexOf("]");
        // Only the first ']' matters. For example "[0]{\"ok\":1}" gives code_index 2, retcode "0"
        // and response "{\"ok\":1}"; "[-3]" gives code "-3" and an empty response.
        String retcode = result.substring(1, code_index);
        String response = result.substring(code_index + 1);
        long ret = Long.parseLong(retcode);

        // The code is parsed as a long and then narrowed to int, so values outside the int range
        // wrap.
        return new CoreRequestResult((int)ret, response);
    }

    @Override
    public void setIcalParserImpl(IcalParser iface) {
        // Passing null is accepted; onGetRecurrenceEvents then returns null.
        icalParser = iface;
    }

    @Override
    public void setMxBinderSdbDbImpl(MxBinderSDKDB iface) {
        // Passing null makes the keychain methods fall back to an empty password or false.
        binderSdkDb = iface;
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
        com.belrazo.isdk.util.Log.d(TAG, "setOnNativeLogListener listener=" + listener);
    }

    @Override
    public boolean setReachabilityNetworkStatus(int nettype) {
        if (nativePointer == 0) {
            com.belrazo.isdk.util.Log.e(TAG, "setReachabilityNetworkStatus invalid native pointer");
            return false;
        }
        long ret = nativeSetReachabilityNetworkStatus(nativePointer, nettype);

        // Only a native result of -1 counts as failure; any other value, including 0, gives true.
        return (ret != -1);
    }

    @Override
    public void unregisterOnResponseListener(String requestID) {
        if (TextUtils.isEmpty(requestID)) {
            com.belrazo.isdk.util.Log.w(TAG, "unregisterOnResponseListener invalid requestId=" + requestID);
            return;
        }
        Log.d(TAG, "unregisterOnResponseListener remove requestId={}", requestID);

        // onRequestRemoved fires even when no listener was stored for this id.
        responseListeners.remove(requestID);
        if (requestChangeListener != null) {
            requestChangeListener.onRequestRemoved(requestID);
        }
    }

    public String GetDBPassFromKeyChain(String dbName) {
        com.belrazo.isdk.util.Log.d(TAG, "GetDBPassFromKeyChain start");
        // An empty string is returned when no MxBinderSDKDB implementation has been set.
        String pass = "";
        if (binderSdkDb != null) {
            pass = binderSdkDb.GetDBPassFromKeyChain(dbName);
        }

        return pass;
    }

    /**
     * The lookup runs on an IO thread and this method returns an empty string at once. The real
     * descriptor, or "error", is sent back later as a SET_FILE_DESCRIPTOR request through
     * setFileDescriptor.
     */
    public String GetFileDescriptor(final String path, final String boardId, final String reqId) {
        ThreadHelper.executeByIo(new ThreadHelper.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                Log.d(TAG, "GetFileDescriptor(), path={}, boardId={}, reqId={}", path, boardId, reqId);

                String fd = "";
                Uri uri = Uri.parse(path);
                if (context != null) {
                    ParcelFileDescriptor parcelFileDescriptor = null;
                    try {
                        parcelFileDescriptor = context.getContentResolver()
                                .openFileDescriptor(uri, "r");
                        if (parcelFileDescriptor != null) {
                            // detachFd takes ownership of the raw descriptor, which is passed on
                            // as its decimal number. Closing the ParcelFileDescriptor in finally
                            // then leaves that descriptor open.
                            fd = String.valueOf(parcelFileDescriptor.detachFd());
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        IOUtilsCompat.closeQuietly(parcelFileDescriptor);
                    }

                    // Falls back to an asset descriptor when the plain open threw
                    // FileNotFoundException or returned null.
                    if (TextUtils.isEmpty(fd)) {
                        Log.i(TAG, "GetFileDescriptor(), try to open with asset");
                        AssetFileDescriptor assetFileDescriptor = null;
                        try {
                            assetFileDescriptor = context.getContentResolver()
                                    .openAssetFileDescriptor(uri, "r");
                            if (assetFileDescriptor != null && assetFileDescriptor.getParcelFileDescriptor() != null) {
                                // Detached in the same way, so closing the AssetFileDescriptor
                                // afterwards does not close the number being returned.
                                fd = String.valueOf(assetFileDescriptor.getParcelFileDescriptor().detachFd());
                            }
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, e.getMessage());
                        } finally {
                            IOUtilsCompat.closeQuietly(assetFileDescriptor);
                        }
                    }
                }

                Log.d(TAG, "GetFileDescriptor(), return={}", fd);

                return fd;
            }

            @Override
            public void onSuccess(String result) {
                String fd = result;
                // An empty result, meaning no context or both opens failed, is sent as "error" so
                // the requester always gets an answer.
                if (TextUtils.isEmpty(fd)) {
                    fd = "error";
                }

                setFileDescriptor(path, fd, boardId, reqId);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "GetFileDescriptor(), onCancel");
            }

            @Override
            public void onFail(Throwable t) {
                // A thrown failure is reported the same way as an empty result. Cancellation sends
                // nothing back.
                setFileDescriptor(path, "error", boardId, reqId);

                Log.d(TAG, "GetFileDescriptor(), onFail = {} ", t.getMessage());
                t.printStackTrace();
            }
        });

        return "";
    }

    public boolean RemoveDBPassFromKeyChain(String dbName) {
        boolean ret = false;
        com.belrazo.isdk.util.Log.d(TAG, "RemoveDBPassFromKeyChain start");
        if (binderSdkDb != null) {
            // Returns false when no database implementation is set, the same value as a failed
            // removal.
            ret = binderSdkDb.RemoveDBPassFromKeyChain(dbName);
        }

        return ret;
    }

    public boolean SetDBPassToKeyChain(String dbName, String password) {
        boolean ret = false;
        com.belrazo.isdk.util.Log.d(TAG, "SetDBPassToKeyChain start");
        if (binderSdkDb != null) {
            // Returns false when no database implementation is set; otherwise it reports what the
            // implementation returned.
            ret = binderSdkDb.SetDBPassToKeyChain(dbName, password);
        }

        return ret;
    }

    /**
     * Returns the handle later passed to every other native method; zero means initialisation
     * failed.
     */
    private native long nativeInit(BinderSdkConfig sdkConfig);

    private native long nativeSetReachabilityNetworkStatus(long pointer, int status);

    private native String nativeSendRequest(long pointer, String req, String reqId);

    private native String nativeSendBinaryRequest(long pointer, byte[] buffer, String reqId);

    private native void nativeUninit(long pointer);

    private native boolean nativeGetPropertyBoolValue(long pointer, String objectId, String sub_id,
                                                     String strPropName);

    private native String nativeGetPropertyStringValue(long pointer, String objectId,
                                                      String sub_id, String strPropName);

    private native int nativeGetPropertyIntValue(long pointer, String objectId, String sub_id,
                                                 String strPropName);

    private native long nativeGetPropertyUInt64Value(long pointer, String objectId,
                                                    String sub_id, String strPropName);

    private native String[] nativeGetPropertyStringArrayValue(
            long pointer, String objectId, String sub_id,
            String strPropName);

    private native long nativeReconnectWithProxy(long pointer, boolean bIPV6, boolean bHttp,
                                                 boolean bWebSocket, boolean bSSLCheck,
                                                 boolean bIsProxyOpen, int proxyType,
                                                 String strProxyHost, int nProxyPort,
                                                 boolean bNeedsProxyAuth,
                                                 String strProxyAuthUsername,
                                                 String strProxyAuthPassword);

    private void setFileDescriptor(String uri, String fd, String boardId, String reqId) {
        Log.d(TAG, "setFileDescriptor(), uri={}, fd={}, boardId={}, reqId={}", uri, fd, boardId, reqId);

        // The request gets a fresh UUID as its own id. The id of the request that asked for the
        // descriptor travels in the "request_id" data item, so the native side can match the
        // answer to it.
        JsonRequest req = new JsonRequest("SET_FILE_DESCRIPTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(boardId);
        req.addDataItem("path", uri);
        req.addDataItem("fd", fd);
        req.addDataItem("request_id", reqId);

        // The reply is only logged; nothing depends on its outcome.
        sendRequestWithCallback(req, false, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String str_request_id) {
                Log.d(TAG, "setFileDescriptor(), response={}", response);
            }
        });
    }

    /**
     * Sends a request and delivers every outcome to one MxBinderSdk.OnResponseListener, whether
     * the answer comes back in sendRequest's synchronous result or later through onResponse. A
     * finished request gets one callback and its listener removed; a pending one gets progress
     * callbacks only when the request asks for progress.
     */
    private JsonResponse sendRequestWithCallback(final JsonRequest req, boolean ifBinaryFrame,
                                                 final MxBinderSdk.OnResponseListener callback) {
        Log.d(TAG, "sendRequest: request={}", req);

        // Registered before sending, so a reply that arrives while the native send is still
        // running already finds its listener.
        registerOnResponseListener(req.getRequestId(), new MxBinderSdkCore.OnCoreResponseListener() {
            @Override
            public void onResponse(String response, String request_id) {
                Log.d(TAG, "sendRequest: response={}", response);

                JsonResponse rsp = new JsonResponse(response);
                // On the asynchronous path the listener removes itself once the request is done.
                // Pending replies keep it registered for the next update.
                if (rsp.isRequestDone()) {
                    if (callback != null) {
                        callback.onResponse(rsp, request_id);
                    }
                    unregisterOnResponseListener(request_id);
                } else if (rsp.isRequestPending()) {
                    if (callback != null && req.isReportProgress()) {
                        callback.onResponse(rsp, req.getRequestId());
                    }
                }
            }
        });

        // A synchronous error or completion is handled below by the same done or pending rules,
        // which also removes the listener registered above.
        CoreRequestResult result = sendRequest(req, ifBinaryFrame);
        JsonResponse ret = new JsonResponse(result.getCode().getValue(), result.getResponse());
        if (ret.isRequestDone()) {
            if (callback != null) {
                callback.onResponse(ret, req.getRequestId());
            }
            unregisterOnResponseListener(req.getRequestId());
        } else if (ret.isRequestPending()) {
            if (callback != null && req.isReportProgress()) {
                callback.onResponse(ret, req.getRequestId());
            }
        }

        // The synchronous response is returned as well, though setFileDescriptor does not use it.
        return ret;
    }

}
