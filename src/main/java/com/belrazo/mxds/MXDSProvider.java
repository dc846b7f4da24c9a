/*
 * Bridges a client to a native DS provider object reached through mNativeProviderHandle. Client
 * calls to start, join, stop or request a presenter stop go to native methods, and when those
 * return PENDING_CALL the ApiCallback is held in one of three fields until a public method that
 * the code's own comment marks as called from native (start, stop, request-stop, status or error)
 * resolves it. Outgoing frames come from an MXDSCaptureProvider, are posted to the main looper and
 * are passed to NCaptureData. Incoming sharing begins with onDSConferenceSharingInfo, which
 * creates the MXDSAttendeeView that later monitor and cursor calls draw into. cleanup zeroes the
 * handle, and every method that tests it skips native work from then on.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class MXDSProvider extends DSProvider {

    private static final String TAG = MXDSProvider.class.getSimpleName();

    private Context mContext;
    private ViewGroup mViewContainer;
    /**
     * Zero means the native object was never created or has been destroyed by cleanup; several
     * methods test it before calling native code.
     */
    private long mNativeProviderHandle;

    /**
     * Receives attendee size, status and error notifications; cleanup sets it to null, after which
     * those notifications are dropped.
     */
    private OnDSEventListener mDSProviderCallback;
    /**
     * Config from the latest start or join; getDsId reads its dsId, which onDSConferenceStartDS
     * fills in on a successful start or join.
     */
    private MXDSConfConfig mDSConfConfig;
    /**
     * Created on the first onDSConferenceSharingInfo and then reused, including when
     * setViewContainer moves it to a new container.
     */
    private MXDSAttendeeView mAttendeeView;

    /**
     * Non-null while a capture is running; both capture start methods return false while it is
     * set, and stopDSConference clears it.
     */
    private MXDSCaptureProvider mCaptureProvider;
    /**
     * Main-looper handler created on the first captured frame and shared by both capture paths.
     */
    private Handler mCaptureHandler;

    /**
     * Pending callbacks. Start, join and requestStopPresenter refuse to run while any of the three
     * is set, but stopDSConference only refuses while a stop is pending.
     */
    private ApiCallback mStartJoinApiCallback;
    private ApiCallback mStopApiCallback;
    private ApiCallback mRequestStopApiCallback;

    /**
     * Receives the directory that holds libmxds.so; the constructor treats a returned 0 as
     * failure.
     */
    private native long NCreateNativeProvider(Context context, String nativeLib);
    private native void NDestroyNativeProvider(long handle);

    private native int NStartDS(long handle, MXDSConfConfig config, NetworkProxy proxy);
    private native int NStopDS(long handle);

    private native int NRequestStopDS(long handle);
    private native boolean NIsSupportAnnotation(long handle);
    private native boolean NIsSupportRemoteControl(long handle);
    private native boolean NSDSsendAnnotation(long handle, int commandId, int xOri, int yOri,
                                              List<Point> plist);
    private native boolean NCaptureData(long handle, int nWidth, int nHeight, ByteBuffer imageData);

    private void outputServerClientLog(String log) {
        MXTracer.outputServerLog(TAG, log);
    }

    private void outputClientLog(String log) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, log);
    }

    /**
     *
     * @param context           The context from the client
     * @param callback          The callback the client need get from provider
     * @throws Exception        Exception when context is invalid or native provider is fail to create
     */
    public MXDSProvider(Context context, OnDSEventListener callback) throws Exception {

        mContext = context;
        mDSProviderCallback = callback;

        // findLibrary is only available on BaseDexClassLoader, so any other loader is rejected
        // before the native library path can be looked up.
        ClassLoader classLoader = context.getClassLoader();
        if (!(classLoader instanceof BaseDexClassLoader)) {
            throw new Exception("Class loader not BaseDexClassLoader");
        }

        BaseDexClassLoader loader = (BaseDexClassLoader) classLoader;
        // findLibrary maps the name "mxds" to the platform file name libmxds.so and returns null
        // when no such library is packaged.
        String libPath = loader.findLibrary("mxds");
        if (null == libPath) {
            throw new Exception("Can not find libmxds.so!");
        }

        File libMxds = new File(libPath);
        outputClientLog("path of libmxds.so=" + libMxds.getPath());

        mNativeProviderHandle = NCreateNativeProvider(context, libMxds.getParent());
        // Throwing here means a constructed provider never starts with a zero handle.
        if (0 == mNativeProviderHandle) {
            Log.e(TAG, "Can't create Native DSProivder Object");
            throw new Exception("Can't create Native DSProivder Object");
        }
    }

    /**
     * Resolves every pending ApiCallback with errorCode and returns true if at least one was
     * resolved. The requestStopPresenter, start/join and stop fields are read and cleared before any
     * callback runs, so a callback that starts a new operation is not rejected as already in
     * progress.
     */
    private boolean clearPendingApiCallbacks(DSErrorCode errorCode) {

        outputClientLog("clearPendingApiCallbacks errorCode=" + errorCode);
        outputServerClientLog("clearPendingApiCallbacks errorCode=" + errorCode);

        boolean bRet = false;
        ApiCallback requestStopPresenterCallback = mRequestStopApiCallback;
        ApiCallback startJoinCallback = mStartJoinApiCallback;
        ApiCallback stopCallback = mStopApiCallback;

        mStartJoinApiCallback = null;
        mStopApiCallback = null;
        mRequestStopApiCallback = null;

        // Order of resolution is request-stop, then start/join, then stop; each non-null callback
        // sets bRet.
        if (null != requestStopPresenterCallback) {
            bRet = true;
            //Resolve the pending requestStopPresenter() with the given result
            if (errorCode == DSErrorCode.NO_ERROR)
                requestStopPresenterCallback.onSuccess();
            else
                requestStopPresenterCallback.onFailed(errorCode);
        }
        if (null != startJoinCallback) {
            bRet = true;
            if (errorCode == DSErrorCode.NO_ERROR)
                startJoinCallback.onSuccess();
            else
                startJoinCallback.onFailed(errorCode);
        }
        if (null != stopCallback) {
            bRet = true;
            if (errorCode == DSErrorCode.NO_ERROR)
                stopCallback.onSuccess();
            else
                stopCallback.onFailed(errorCode);
        }
        outputServerClientLog("clearPendingApiCallbacks bRet=" + bRet);
        // onDSConferenceErrorNotification uses this result to decide whether the error still goes
        // to the listener.
        return bRet;
    }

    @Override
    public void cleanup() {

        outputServerClientLog("cleanup start this=" + this + " mNativeProviderHandle=" + mNativeProviderHandle);

        if (0 == mNativeProviderHandle) {
            outputClientLog("cleanup already called, return directly");
            return;
        }
        // The field is zeroed once the conference is stopped and before the native object is
        // destroyed. A second cleanup call returns at the check above, and every method and posted
        // capture task that tests the handle sees zero from here on.
        stopDSConference(null);
        long handle = mNativeProviderHandle;
        mNativeProviderHandle = 0;

        // The native object is destroyed only after the field is zeroed, so posted capture tasks
        // that check the field skip NCaptureData.
        NDestroyNativeProvider(handle);
        // Fails a still-pending start/join or an earlier stop with INVALID_STATE; a pending
        // request-stop was already failed inside stopDSConference.
        clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        // Cleared after the callbacks run, so the provider holds no references to the client or to
        // views after cleanup.
        mDSProviderCallback = null;
        mCaptureProvider = null;
        mViewContainer = null;
        mCaptureHandler = null;

        outputServerClientLog("cleanup end this=" + this);

        System.gc();
    }

    @Override
    public void startDSConference(final MXDSConfConfig config, final NetworkProxy proxy,
                                  final ApiCallback callback) {

        // config is dereferenced here before any check, so a null config throws
        // NullPointerException.
        outputServerClientLog("startDSConference config=" + config.toString());

        // A null callback returns before any native call, so nothing is started.
        if (null == callback) {
            outputServerClientLog("startDSConference invalid callback");
            return;
        }

        // Any pending operation blocks a start, and the new callback is failed at once with
        // INVALID_STATE.
        if (null != mStartJoinApiCallback || null != mStopApiCallback || null != mRequestStopApiCallback) {
            outputServerClientLog("startDSConference failed, other operation in progress");
            callback.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // Marks this as a start and clears dsId to an empty string; onDSConferenceStartDS stores
        // the real id on success.
        config.isStartDS = true;
        config.dsId = "";
        mDSConfConfig = config;

        // Only PENDING_CALL stores the callback for a later native reply; every other result,
        // NO_ERROR included, goes to onFailed right away.
        DSErrorCode err = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, config, proxy));
        if (err == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = callback;
            return;
        }
        outputServerClientLog("startDSConference failed with error=" + err);
        callback.onFailed(err);
    }

    @Override
    public void joinDSConference(final MXDSConfConfig config, final NetworkProxy proxy,
                                 final ApiCallback callback) {

        outputServerClientLog("joinDSConference config=" + config.toString());

        if (null == callback) {
            outputServerClientLog("joinDSConference invalid callback");
            return;
        }

        if (null != mStartJoinApiCallback || null != mStopApiCallback || null != mRequestStopApiCallback) {
            outputServerClientLog("joinDSConference failed, other operation in progress");
            callback.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // Marks this as a join; dsId keeps whatever value the caller put in the config, and
        // getDsId returns it until a successful reply replaces it.
        config.isStartDS = false;
        mDSConfConfig = config;

        // Same native entry as start, so isStartDS is the only thing that tells the two requests
        // apart.
        DSErrorCode err = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, config, proxy));
        if (err == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = callback;
            return;
        }
        outputServerClientLog("joinDSConference failed with error=" + err);
        callback.onFailed(err);
    }

    @Override
    public void stopDSConference(ApiCallback callback) {

        outputServerClientLog("stopDSConference callback=" + callback);

        // Only an earlier pending stop blocks this call; a pending start or join does not.
        if (null != mStopApiCallback) {
            outputServerClientLog("stopDSConference failed, other operation in progress");
            if (null != callback)
                callback.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // A pending request-stop is failed here so it cannot stay pending next to the stop.
        if (mRequestStopApiCallback != null) {
            outputServerClientLog("stopDSConference resolve the pending requestStopPresenter");
            mRequestStopApiCallback.onFailed(DSErrorCode.INVALID_STATE);
            mRequestStopApiCallback = null;
        }

        // Capture is stopped before the native stop. Clearing the handler makes the next capture
        // create a new one, and tasks already posted still check the handle.
        if (null != mCaptureProvider) {
            mCaptureProvider.stopCapture();
            mCaptureHandler = null;
            mCaptureProvider = null;
        }

        // NStopDS runs even with a null callback, which is how cleanup stops the conference.
        DSErrorCode err = DSErrorCode.valueOf(NStopDS(mNativeProviderHandle));
        // With no callback the native result is only logged, and mStopApiCallback stays null.
        if (null == callback) {
            outputServerClientLog("stopDSConference no ApiCallback and err=" + err);
            return;
        }
        if (err == DSErrorCode.PENDING_CALL) {
            mStopApiCallback = callback;
            return;
        }
        outputServerClientLog("stopDSConference failed err=" + err);
        callback.onFailed(err);
    }

    @Override
    public void requestStopPresenter(ApiCallback callback) {

        outputServerClientLog("requestStopPresenter ");

        if (null == callback) {
            outputServerClientLog("requestStopPresenter invalid callback");
            return;
        }

        //If another operation is still pending, invoke the onFailed callback directly with INVALID_STATE
        if (null != mStopApiCallback || null != mRequestStopApiCallback || null != mStartJoinApiCallback) {
            outputServerClientLog("requestStopPresenter failed, other operation in progress");
            callback.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // As with start, only PENDING_CALL keeps the callback, and it is resolved later by
        // onDSConferenceRequestStop or clearPendingApiCallbacks.
        DSErrorCode err = DSErrorCode.valueOf(NRequestStopDS(mNativeProviderHandle));
        if (err == DSErrorCode.PENDING_CALL) {
            mRequestStopApiCallback = callback;
            return;
        }
        outputServerClientLog("requestStopPresenter failed err=" + err);
        callback.onFailed(err);
    }

    @Override
    public String getDsId() {

        // Returns an empty string before any start or join has stored a config.
        return null != mDSConfConfig ? mDSConfConfig.dsId : "";
    }

    @Override
    public boolean isSupportAnnotation() {

        if (mNativeProviderHandle != 0)
            return NIsSupportAnnotation(mNativeProviderHandle);
        //No native provider then do not support any features.
        return false;
    }

    @Override
    public boolean isSupportRemoteControl() {

        if (mNativeProviderHandle != 0)
            return NIsSupportRemoteControl(mNativeProviderHandle);
        //No native provider then do not support any features.
        return false;
    }

    @Override
    public boolean startCaptureView(View sharedView) {

        outputServerClientLog("startCaptureView  sharedView=" + sharedView);

        // Only one capture at a time; a second start returns false until stopDSConference clears
        // mCaptureProvider.
        if (null != mCaptureProvider) {
            Log.w(TAG, "startCaptureView failed, already started.");
            return false;
        }

        if (mNativeProviderHandle == 0) {
            outputServerClientLog("startCaptureView failed, native not initialized.");
            return false;
        }

        // The listener hands each frame to the main looper instead of calling native code
        // directly.
        mCaptureProvider = new MXDSCaptureProvider(mContext,
                new MXDSCaptureProvider.OnDSCaptureEventListener() {
                    @Override
                    public void OnScreenCaptured(final int width, final int height, final ByteBuffer imageData) {

                        Log.w(TAG, "OnScreenCaptured new buffer: width=" + width + ", height=" + height);

                        // Frames that arrive after cleanup are dropped before a task is posted.
                        if (mNativeProviderHandle == 0) {
                            return;
                        }
                        if (mCaptureHandler == null) {
                            mCaptureHandler = new Handler(Looper.getMainLooper());
                        }
                        mCaptureHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Checked again inside the task, because cleanup can zero the
                                // handle between the post and the run.
                                if (mNativeProviderHandle != 0) {
                                    NCaptureData(mNativeProviderHandle, width, height, imageData);
                                }
                            }
                        });
                    }
                });

        // Returns true once the capture provider has been told to start; its own result is not
        // checked.
        mCaptureProvider.startCaptureView(sharedView);
        return true;
    }

    @Override
    public boolean startMediaProjection(MediaProjection projection) {
        outputServerClientLog("startMediaProjection  project");

        // Same rules and frame path as startCaptureView, with a MediaProjection as the source.
        if (null != mCaptureProvider) {
            Log.w(TAG, "startCaptureView failed, already started.");
            return false;
        }
        if (mNativeProviderHandle == 0) {
            outputServerClientLog("startCaptureView failed, native not initialized.");
            return false;
        }

        mCaptureProvider = new MXDSCaptureProvider(mContext,
                new MXDSCaptureProvider.OnDSCaptureEventListener() {
                    @Override
                    public void OnScreenCaptured(final int width, final int height, final ByteBuffer imageData) {
                        Log.w(TAG, "OnScreenCaptured new buffer: width=" + width + ", height=" + height);
                        if (mNativeProviderHandle == 0) {
                            return;
                        }
                        if (mCaptureHandler == null) {
                            mCaptureHandler = new Handler(Looper.getMainLooper());
                        }
                        mCaptureHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (mNativeProviderHandle != 0) {
                                    NCaptureData(mNativeProviderHandle, width, height, imageData);
                                }
                            }
                        });
                    }
                });
        // Frames from the projection go through the same listener path to NCaptureData on the main
        // looper.
        mCaptureProvider.startMediaProjection(projection);
        return true;
    }

    @Override
    public void setViewContainer(ViewGroup container) {

        Log.w(TAG, "setViewContainer set attendee view container");

        // Every child of the old container is removed, not just the attendee view, before the new
        // container is stored.
        if (null != mViewContainer) {
            mViewContainer.removeAllViews();
            mViewContainer = null;
        }
        mViewContainer = container;

        // If sharing has already started, the existing attendee view moves into the new container;
        // a null container simply detaches it.
        if (null != mAttendeeView && null != mViewContainer) {
            mViewContainer.addView(mAttendeeView);
            mAttendeeView.recheckChild();
            mViewContainer.requestLayout();
        }
    }

    @Override
    public void pauseCapture(boolean paused) {

        outputServerClientLog("pauseCapture  pause=" + paused);
        // Does nothing when no capture is running; the paused state is not stored for a later
        // capture.
        if (null != mCaptureProvider) {
            mCaptureProvider.setCapturePaused(paused);
        }
    }

    @Override
    public void setIgnoredViews(List<String> viewClasses) {

        String strLog = "";
        // Builds a colon-terminated log string, so ["a","b"] logs "a:b:"; a null list throws
        // NullPointerException here.
        for (String viewClass : viewClasses) {

            strLog += viewClass + ":";
        }
        outputServerClientLog("setIgnoredViews  viewClasses=" + strLog);
        // The list is only forwarded to a running capture and is not kept for one started later.
        if (null != mCaptureProvider) {
            mCaptureProvider.setIgnoredViews(viewClasses);
        }
    }

    @Override
    public void refreshSharing() {

        Log.w(TAG, "refreshSharing");
        // Re-sends the current attendee view size to the listener; does nothing before sharing
        // starts or after cleanup.
        if (null != mAttendeeView && null != mDSProviderCallback) {
            mDSProviderCallback.OnDSAttendeeSize(this,
                    mAttendeeView.getAttendeeViewWidth(),
                    mAttendeeView.getAttendeeViewHeight());
        }
    }

    @Override
    public Bitmap getAttendeeBitmap() {

        Log.w(TAG, "getAttendeeBitmap");
        // Returns null until onDSConferenceSharingInfo has created the attendee view.
        if (null != mAttendeeView) {
            return mAttendeeView.getAttendeeBitmap();
        }
        return null;
    }

    @Override
    public void sendAnnotationCommand(int commandId, int xOri, int yOri,
                                      List<Point> pointList) {

        // Skipped after cleanup; the boolean result from native code is discarded.
        if (mNativeProviderHandle != 0) {
            NSDSsendAnnotation(mNativeProviderHandle, commandId, xOri, yOri, pointList);
        }
    }

    /**
     * The DS capture data percent notification
     *
     * @param nPercent       data capturing percent
     */

    // APIs from native call
    public void onDSConferenceDataPercent(int nPercent) {

        // Progress reported before the attendee view exists is dropped.
        if (null != mAttendeeView) {
            mAttendeeView.OnDSDataPercent(nPercent);
        }
    }

    public void onDSNetworkBufferedSize(int nPercent) {

        // Forwards the value to the running capture provider; dropped when no capture is active.
        if (null != mCaptureProvider) {
            mCaptureProvider.setNetworkBufferedSize(nPercent);
        }
    }
    /**
     * The DS captured data notification
     *
     * @param width       the original shared width
     * @param height      the original shared height
     */
    public ByteBuffer onDSConferenceSharingInfo(int width, int height) {

        // Several calls may arrive; only the first creates the view, and each one reports the size
        // and returns a new buffer.
        outputServerClientLog("onDSConferenceSharingInfo width=" + width + " height=" + height);

        //Sharing start.
        if (null == mAttendeeView) {
            mAttendeeView = new MXDSAttendeeView(mContext);
            //Just make the monitor fill the view container as what we know the original shared size
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT makes the view fill whatever container it is added to now or later via
            // setViewContainer.
            mAttendeeView.setLayoutParams(layout);
            // With no container yet, the view is kept unattached until setViewContainer adds it.
            if (null != mViewContainer) {
                mViewContainer.addView(mAttendeeView);
                mViewContainer.requestLayout();
            }

        }
        if (null != mDSProviderCallback)
            mDSProviderCallback.OnDSAttendeeSize(this, width, height);
        // The buffer the attendee view creates for these dimensions is handed back to the native
        // caller.
        return mAttendeeView.createMonitorBuffer(width, height);
    }

    public void onDSConferenceMonitorUpdated(int nLeft, int nTop, int nWidth, int nHeight) {

        if (null != mAttendeeView) {
            // Width and height become right and bottom, so (10, 20, 100, 50) renders Rect(10, 20,
            // 110, 70).
            mAttendeeView.renderMonitorRect(new Rect(nLeft, nTop, nLeft + nWidth, nTop + nHeight));
        }
    }

    public Bitmap onDSConferenceCursorInfo(byte[] cursorData, int newCursorId) {

        if (null != mAttendeeView) {
            // Returns null when no attendee view exists yet.
            return mAttendeeView.createCursorBuffer(cursorData, newCursorId);
        }
        return null;
    }

    public void onDSConferenceMouseInfo(int nLeft, int nTop, int nWidth, int nHeight) {

        Log.w(TAG, "onDSConferenceMouseInfo mouse {" + nLeft + "," + nTop + ",[" + nWidth + "," + nHeight + "]}");
        if (null != mAttendeeView) {
            // Same conversion as the monitor update: (5, 5, 16, 16) moves the cursor to Rect(5, 5,
            // 21, 21).
            mAttendeeView.moveCursorRect(new Rect(nLeft, nTop, nLeft + nWidth, nTop + nHeight));
        }
    }

    public void onDSConferenceStatusNotification(int newStatus) {

        DSStatus newState = DSStatus.valueOf(newStatus);
        outputServerClientLog("onDSConferenceStatusNotification newState=" + newState);

        // A stop status fails every pending callback with INVALID_STATE before the listener hears
        // about it.
        if (newState == DSStatus.PresenterOrAttendeeStopped) {
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        }

        if (null != mDSProviderCallback)
            mDSProviderCallback.onDSStatusNotification(this, newState);
    }

    public void onDSConferenceErrorNotification(int errCode) {

        outputServerClientLog("onDSConferenceErrorNotification errCode=" + errCode);

        DSErrorCode error = DSErrorCode.valueOf(errCode);
        // If any callback was pending, the error goes only to those callbacks and the listener is
        // not told; for example, a pending start gets onFailed(error) and onDSErrorNotification is
        // skipped.
        if (clearPendingApiCallbacks(error)) {
            outputServerClientLog("onDSConferenceErrorNotification error is swallowed by ApiCallback");
            return;
        }
        if (null != mDSProviderCallback) {
            mDSProviderCallback.onDSErrorNotification(this, error);
        }
    }

    public void onDSConferenceStartDS(boolean bStart, int errCode, String dsId) {

        DSErrorCode err = DSErrorCode.valueOf(errCode);
        outputServerClientLog("onDSConferenceStartDS iStart=" + bStart +
                " err=" + err + " dsId=" + dsId);

        // Cleared before the callback runs, so the callback may begin a new start or join without
        // being rejected.
        ApiCallback startJoinCallback = mStartJoinApiCallback;
        mStartJoinApiCallback = null;
        if (null != startJoinCallback) {
            if (err == DSErrorCode.NO_ERROR) {
                // dsId is stored only on success and only while a start or join was pending.
                mDSConfConfig.dsId = dsId;
                startJoinCallback.onSuccess();
            } else
                startJoinCallback.onFailed(err);
        } else {
            // A reply with no pending start or join is only logged; bStart does not change the
            // outcome.
            outputServerClientLog("onDSConferenceStartDS no ");
        }
    }

    public void onDSConferenceRequestStop(int errCode, String dsId) {

        outputServerClientLog("onDSConferenceRequestStop code=" + errCode + " dsId=" + dsId);

        ApiCallback requestStopCallback = mRequestStopApiCallback;
        // With no pending request, the reply is handled as a stop status, which fails other
        // pending callbacks and notifies the listener.
        if (null == requestStopCallback) {
            outputServerClientLog("onDSConferenceRequestStop mRequestStopApiCallback has been reset!!!");
            //Will imply a stopping event indeed.
            onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
            return;
        }
        mRequestStopApiCallback = null;
        // Compares the raw native code with NO_ERROR's value before converting it.
        if (errCode == DSErrorCode.NO_ERROR.getValue()) {
            requestStopCallback.onSuccess();
            // After a successful request-stop, any other pending callback is failed with
            // INVALID_STATE.
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        } else {
            requestStopCallback.onFailed(DSErrorCode.valueOf(errCode));
        }
    }

    public void onDSConferenceStop(int errCode, String dsId) {

        outputServerClientLog("onDSConferenceStop code=" + errCode + " dsId=" + dsId);

        DSErrorCode err = DSErrorCode.valueOf(errCode);

        ApiCallback stopCallback = mStopApiCallback;
        // A stop reply with no stored callback, such as one from cleanup's stop, is handled as a
        // stop status.
        if (null == stopCallback) {
            outputServerClientLog("onDSConferenceStop mStopApiCallback has been reset!!!");
            //Will imply a stopping event indeed.
            onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
            return;
        }
        mStopApiCallback = null;
        if (err == DSErrorCode.NO_ERROR) {
            stopCallback.onSuccess();
            // As with request-stop, success fails any other pending callback with INVALID_STATE
            // after the stop callback has run.
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        } else {
            stopCallback.onFailed(err);
        }
    }
}
