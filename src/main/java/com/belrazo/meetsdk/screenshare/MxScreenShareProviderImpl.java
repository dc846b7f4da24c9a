/*
 * Connects a live session's desktop-share conference to the SDK's screen-share provider API,
 * acting as presenter through startScreenShare or as attendee through joinScreenShare. A
 * DSProvider singleton, fetched lazily by ensureDSProvider, runs the conference, and buildConfig
 * and buildProxy read its settings from binder properties at request time. The status field is the
 * shared state: conference callbacks and DS status notifications set it to Started, pause and
 * resume move it between Paused and Resumed, and stopSharing, handleDSError and cleanup set it to
 * Stopped. isComponentValid gates most public calls on status not being Stopped. Session events
 * and DS notifications both lead into stopSharing, which tells the listeners and releases the
 * provider.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxds.MXDSConfConfig;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MxScreenShareProviderImpl implements MxScreenShareProvider, MxComponent {
    private static final String TAG = "MxScreenShareProviderImpl";
    public static final boolean NEWDS_MODE = true;
    Context context;
    private Activity topActivity;
    private MxBinderSdk binderSdk;
    private DSProvider dsProvider;
    private MxDSPageContainerView attendeeContainer;
    private ScreenShareProvider.OnScreenShareEventListener screenShareListener;
    private MxOnScreenShareEventListener mxScreenShareListener;
    private OnLifeCycleEventListener lifeCycleListener;
    private LiveSessionEvents liveSessionEvents;
    private LiveSessionInteractor liveSessionInteractor;
    /**
     * Kept here because setIgnoreViews can run before any provider exists; startScreenShare hands
     * the stored list to the provider once view capture begins.
     */
    private List<String> ignoredViews;
    /**
     * Starts as Stopped, so every call gated by isComponentValid fails with error 260 until a
     * start or join succeeds or a DS status notification reports a started share.
     */
    private ScreenShareStatus status = ScreenShareStatus.Stopped;
    /**
     * Only stored and returned here; annotation commands go through annoElement and the provider,
     * not through this object.
     */
    private IMxScreenShareAnnotator annotator = null;

    /**
     * Only stores the collaborators; the activity listener and the session event subscription are
     * set up later in init.
     */
    public MxScreenShareProviderImpl(Context context, MxBinderSdk sdk, LiveSessionInteractor session) {
        this.context = context;
        binderSdk = sdk;
        liveSessionInteractor = session;
    }

    @Override
    public void init() {
        // When no activity monitor exists, topActivity stays null, and view-capture sharing in
        // startScreenShare then has no activity window to read.
        if (null != MxActivityMonitor.getInstance()) {
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onActivityChanged(boolean isBackground, Activity topActivity) {
                    Log.w(TAG, "onActivityChanged isAppBackground=" + isBackground + " topActivity=" + topActivity);
                    postLogToServer("onActivityChanged isAppBackground=" + isBackground + " topActivity=" + topActivity);
                    // Tracks the latest foreground activity so that view capture, which starts
                    // when startScreenShare gets no projection, records that activity's decor
                    // view.
                    MxScreenShareProviderImpl.this.topActivity = topActivity;
                }

                @Override
                public void onAppStateChanged(boolean isBackground, Activity topActivity) {

                }
            });
            // Seeds the field with the current top activity so a value exists before any change
            // callback arrives.
            this.topActivity = MxActivityMonitor.getInstance().getTopActivity();
        }
        // The null check keeps repeated init calls from subscribing to session events a second
        // time; only cleanup resets this field.
        if (null == liveSessionEvents) {
            liveSessionEvents = new LiveSessionEvents(binderSdk, liveSessionInteractor.getBinderId());
            liveSessionEvents.setOnScreenShareEventCallback(liveSessionScreenShareListener);
            liveSessionEvents.subscribeEvents();
        }
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        postLogToServer("cleanup");
        status = ScreenShareStatus.Stopped;
        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
        if (dsProvider != null) {
            if (isComponentValid()) {
                dsProvider.stopDSConference(null);
            }
            // The reference is dropped and the singleton released so that a later ensureDSProvider
            // call creates a fresh provider.
            dsProvider = null;
            DSProvider.releaseInstance();
        }
        // Clears the activity, listeners, interactor and SDK references so nothing is held past
        // the component's life; postLogToServer then falls back to local logging.
        topActivity = null;
        ignoredViews = null;
        attendeeContainer = null;
        screenShareListener = null;
        mxScreenShareListener = null;
        lifeCycleListener = null;
        liveSessionInteractor = null;
        binderSdk = null;
    }

    @Override
    public boolean isComponentValid() {
        // Paused and Resumed count as valid too; only Stopped makes the component invalid.
        return status != ScreenShareStatus.Stopped;
    }

    @Override
    public void setScreenShareEventListener(MxOnScreenShareEventListener listener) {
        mxScreenShareListener = listener;
    }

    @Override
    public void setOnLifeCycleEventListener(OnLifeCycleEventListener listener) {
        this.lifeCycleListener = listener;
    }

    public ScreenShareStatus getScreenShareStatus() {
        return status;
    }

    @Override
    public void setIgnoreViews(List<String> views) {
        postLogToServer("setIgnoreViews views = " + views);
        ignoredViews = views;
        // Applied at once when a provider exists; otherwise the stored list is passed on when
        // startScreenShare begins view capture.
        if (null != dsProvider) {
            dsProvider.setIgnoredViews(views);
        }
    }

    @Override
    public void pauseShare(boolean stopCap, ApiCallback<Void> callback) {
        // Checks run in a fixed order and stop at the first failure: status not Stopped (260),
        // local user is presenter (516), provider exists (261).
        Log.w(TAG, "pauseShare callback=" + callback);
        postLogToServer("pauseShare mComponentValid=" + isComponentValid());
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        if (!liveSessionInteractor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
            return;
        }
        if (dsProvider != null) {
            // Capture is paused whatever stopCap says; stopCap only decides whether status records
            // Paused.
            dsProvider.pauseCapture(true);
            if (callback != null) {
                callback.onCompleted(null);
            }
            // Only Started or Resumed move to Paused, so a second pause leaves Paused as it is;
            // the callback has already completed before status changes.
            if (stopCap && (ScreenShareStatus.Started == status || ScreenShareStatus.Resumed == status)) {
                status = ScreenShareStatus.Paused;
            }
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
        }
    }

    @Override
    public void resumeShare(boolean startCap, ApiCallback<Void> callback) {
        // Uses the same checks and error codes as pauseShare.
        Log.w(TAG, "resumeShare callback=" + callback);
        postLogToServer("resumeShare mComponentValid=" + isComponentValid());
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        if (!liveSessionInteractor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
            return;
        }
        if (dsProvider != null) {
            // Capture restarts whatever startCap says; for example, resumeShare(false) restarts
            // capture but leaves status Paused, so a later resumeShare(true) still moves it to
            // Resumed.
            dsProvider.pauseCapture(false);
            if (callback != null) {
                callback.onCompleted(null);
            }
            if (startCap && ScreenShareStatus.Paused == status) {
                status = ScreenShareStatus.Resumed;
            }
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
        }
    }

    @Override
    public void postLogToServer(String text) {
        // Sends the text to the server log through the interactor when one exists; otherwise, for
        // example after cleanup, it is only written to the local log under the same tag.
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog("ScreenShareProviderImpl", text);
        } else {
            Log.w("ScreenShareProviderImpl", text);
        }
    }

    @Override
    public void onSessionReconnecting() {
        // The reconnect hooks only log; status and the provider are not touched.
        postLogToServer("onSessionReconnecting");
    }

    @Override
    public void onSessionReconnected() {
        postLogToServer("onSessionReconnected");
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout");
    }

    public boolean isScreenSharePageCreated() {
        // True only when an interactor exists, it has a sharing page, and that page is marked as a
        // screen share.
        if (liveSessionInteractor == null) {
            return false;
        }
        if (liveSessionInteractor.getSharingPage() == null) {
            return false;
        }
        return liveSessionInteractor.getSharingPage().isScreenShare();
    }

    @Override
    public void refreshSharingInfo() {
        postLogToServer("refreshSharingInfo mDSModel= " + dsProvider);
        // With no provider this only logs.
        if (dsProvider != null) {
            dsProvider.refreshSharing();
        }
    }

    @Override
    public Fragment createScreenShareFragment() {
        postLogToServer("createScreenShareFragment mComponentValid = " + isComponentValid());
        // Returns null while invalid; when the session has no sharing page, a fragment is still
        // returned but without object or page ids.
        if (!isComponentValid()) {
            Log.e(TAG,"Component invalid return null fragment!");
            return null;
        }
        SharingPageFragment sharingPageFragment = new com.belrazo.meetsdk.share.SharingPageFragment();
        sharingPageFragment.setIsFileShare(false);
        EntityBase page = liveSessionInteractor.getSharingPage();
        if (page != null) {
            sharingPageFragment.setObjectId(page.getObjectId());
            sharingPageFragment.setSharingPageId(page.getId());
        } else {
            Log.e(TAG, "createScreenShareFragment sharing Page is null!");
            postLogToServer("createScreenShareFragment sharing Page is null!");
        }
        return sharingPageFragment;
    }

    @Override
    public ViewGroup createScreenShareView(Context context) {
        if (!isComponentValid()) {
            return null;
        }
        // The new view is also registered as the container, so the provider draws into it when one
        // exists.
        MxDSPageContainerView attendeeView = new com.belrazo.meetsdk.screenshare.MxDSPageContainerView(context);
        setAttendeeViewContainer(attendeeView);
        return attendeeView;
    }

    @Override
    public void setAttendeeViewContainer(ViewGroup viewGroup) {
        // The cast means a ViewGroup passed in must be an MxDSPageContainerView, or a
        // ClassCastException is thrown; null clears the container.
        attendeeContainer = (MxDSPageContainerView) viewGroup;
        if (dsProvider != null && attendeeContainer != null) {
            // Pushes the container to an existing provider and refreshes so the current share is
            // drawn into the new view at once.
            dsProvider.setViewContainer(attendeeContainer);
            dsProvider.refreshSharing();
        }
    }

    @Override
    public Bitmap getMonitorBitmap() {
        Bitmap bitmap = null;
        // Returns null when no provider exists.
        if (dsProvider != null) {
            bitmap = dsProvider.getAttendeeBitmap();
        }
        return bitmap;
    }

    @Override
    public void quitShare(ApiCallback<Void> callback) {
        postLogToServer("quitShare");
        if (!isComponentValid()) {
            Log.i(TAG, "quitShare failed: invalid component!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "quitShare, callback=" + callback);
        // The caller's callback reports the outcome of the conference stop request, which arrives
        // asynchronously.
        DSProvider.ApiCallback dsCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(TAG, "quitShare, StopDSConference failed, errorCode={}", errorCode);
                if (null != callback) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "quitShare, StopDSConference successfully");
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }
        };
        dsProvider.stopDSConference(dsCallback);
        // stopSharing runs right after the request rather than in the callback, so status becomes
        // Stopped, the listeners are told and the provider reference is dropped before the stop
        // result arrives.
        stopSharing();
    }

    @Override
    public void forceEndShare(ApiCallback<Void> callback) {
        postLogToServer("forceEndShare");
        if (!isComponentValid()) {
            Log.w(TAG, "forceEndShare failed: invalid component!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "forceEndShare, callback=" + callback);
        // The interactor is checked only after the status check, and a null interactor reports the
        // same error 260.
        if (null == liveSessionInteractor) {
            Log.w(TAG, "forceEndShare failed: invalid interactor!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        // The interactor callback is always built; the caller's callback is told only if present.
        Interactor.Callback<Boolean> interactorCallback = new Interactor.Callback<Boolean>() {

            @Override
            public void onCompleted(Boolean success) {
                if (null != callback) {
                    callback.onCompleted(null);
                }
                stopSharing();
            }

            @Override
            public void onError(int code, String message) {
                if (null != callback) {
                    callback.onFailed(SessionErrorImp.getError(516));
                }
            }
        };

        // A presenter completes at once and stops locally without a server call; any other
        // participant first asks the interactor to clear the presenter role.
        if (liveSessionInteractor.isPresenter()) {
            if (null != callback) {
                callback.onCompleted(null);
            }
            stopSharing();
        } else {
            liveSessionInteractor.setPresenterToSelf(false, interactorCallback);
        }
    }

    @Override
    public void forceEndShareByHost(final ApiCallback<Void> callback) {
        postLogToServer("forceEndShareByHost");
        if (!isComponentValid()) {
            Log.i(TAG, "forceEndShareByHost failed: invalid component!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "forceEndShareByHost, callback=" + callback);
        // Unlike quitShare, local state changes only after the host's stop-presenter request
        // succeeds; on failure status and the provider stay as they were.
        DSProvider.ApiCallback dsCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(TAG, "forceEndShareByHost, requestStopPresenter failed, errorCode={}", errorCode);
                if (null != callback) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "forceEndShareByHost, requestStopPresenter successfully");
                // Stops locally before completing, so the caller sees status Stopped when
                // onCompleted runs.
                stopSharing();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        };
        dsProvider.requestStopPresenter(dsCallback);
    }

    @Override
    public boolean isSupportRemoteControl() {
        // False when no provider exists.
        return dsProvider != null && dsProvider.isSupportRemoteControl();
    }

    @Override
    public boolean isSupportAnnotation() {
        return dsProvider != null && dsProvider.isSupportAnnotation();
    }

    @Override
    public IMxScreenShareAnnotator getAnnotator() {
        return annotator;
    }

    @Override
    public void setAnnotator(IMxScreenShareAnnotator annotator) {
        this.annotator = annotator;
    }

    @Override
    public void annoIndicator(Point point, int argb) {

        // An indicator carries one point and the given colour, with weight 0.
        List<Point> points = new ArrayList<>();
        points.add(point);
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_INDICATOR, argb, 0, points);
    }

    @Override
    public void annoEraser(Point point) {
        // An eraser sends one point with colour and weight both 0.
        List<Point> points = new ArrayList<>();
        points.add(point);
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_ERASER, 0, 0, points);
    }

    @Override
    public void annoClear() {
        // Clear, undo and redo send an empty list rather than null, with colour and weight 0.
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_CLEAR, 0, 0, new ArrayList<Point>());
    }

    @Override
    public void annoUndo() {
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_UNDO, 0, 0, new ArrayList<Point>());
    }

    @Override
    public void annoRedo() {
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_REDO, 0, 0, new ArrayList<Point>());
    }

    @Override
    public void annoElement(DSAnnotationType type, int argb, int weight, List<Point> pointList) {
        Log.d(TAG, "annoElement: " + type + ", argb=" + Integer.toHexString(argb) + ", weight=" + weight + ", " + pointList);
        // Commands are dropped without notice unless both a provider and an attendee container
        // exist, so annotation needs a container set first.
        if (dsProvider != null && attendeeContainer != null) {
            // swap the red and blue channels: ARGB -> ABGR
            int abgr = (argb & 0xff0000) >> 16;
            // The mask 0x00ff keeps the low blue byte and moves it up 16 bits; the last step keeps
            // alpha and green in place, and because the three parts share no bits, addition acts
            // as OR even when alpha sets the sign bit.
            abgr += (argb & 0x00ff) << 16;
            // Worked example: argb 0x80FF8000 gives 0xFF from red, 0 from blue and 0x80008000 from
            // alpha and green, so abgr is 0x800080FF.
            abgr += (argb & 0xff00ff00);
            dsProvider.sendAnnotationCommand(type.getValue(), abgr, weight, pointList);
        }
    }

    /**
     * Receives session-level share events; each ends in logging, a listener call or stopSharing,
     * and none sets status to Started.
     */
    private final LiveSessionEvents.OnScreenShareEventListener liveSessionScreenShareListener = new LiveSessionEvents.OnScreenShareEventListener() {
        public void onScreenShareStopped(String screenShareId) {
            // Attendees stop on this session event; a presenter ignores it and waits for the DS
            // PresenterOrAttendeeStopped notification instead.
            if (liveSessionInteractor != null && !liveSessionInteractor.isPresenter()) {
                Log.d(TAG, "onScreenShareStopped");
                stopSharing();
            } else {
                Log.d(TAG, "onScreenShareStopped, ignore and wait DS notification");
            }
            postLogToServer("onScreenShareStopped pageItemId=" + screenShareId);
        }

        // Empty: attendees join only through an explicit joinScreenShare call.
        public void onScreenShareStarted(String screenShareId) {

        }

        public void onScreenSharePaused() {
            // Pause and resume events go only to the listener; status is not changed here.
            postLogToServer("onScreenSharePaused");
            if (null != mxScreenShareListener) {
                mxScreenShareListener.onScreenSharePaused(MxScreenShareProviderImpl.this);
            }
        }

        public void onScreenShareResumed() {
            postLogToServer("onScreenShareResumed");
            if (null != mxScreenShareListener) {
                mxScreenShareListener.onScreenShareResumed(MxScreenShareProviderImpl.this);
            }
        }

        public void onScreenShareConfStarted() {
            // Conference start and update events are only logged.
            postLogToServer("ScreenShareProvider");
        }

        public void onScreenShareConfUpdated() {
            postLogToServer("onScreenShareConfUpdated");
        }

        public void onScreenShareConfEnded() {
            postLogToServer("onScreenShareConfEnded");
            // A conference end stops sharing for every role, unlike onScreenShareStopped.
            stopSharing();
        }
    };

    /**
     * Registered with the provider when ensureDSProvider creates it, so these callbacks only come
     * from a provider obtained through that method.
     */
    private final DSProvider.OnDSEventListener dsEventListener = new DSProvider.OnDSEventListener() {
        public void onDSErrorNotification(DSProvider model, DSProvider.DSErrorCode errCode) {
            Log.i(TAG, "onDSErrorNotification, errorCode={}", errCode);
            // Every DS error is handled in handleDSError, which stops sharing and releases the
            // provider.
            handleDSError(errCode);
        }

        public void onDSStatusNotification(DSProvider model, DSProvider.DSStatus state) {
            Log.d(TAG, "onDSStatusNotification, state={}", state);
            switch (state) {
                // A presenter start and an attendee join both set Started, so status can become
                // Started from a notification alone.
                case PresenterStarted:
                case AttendeeJoined:
                    status = ScreenShareStatus.Started;
                    break;
                // Goes through stopSharing, so listeners are told once even if a session event
                // also stopped the share.
                case PresenterOrAttendeeStopped:
                    stopSharing();
                    break;
                case NetworkConnecting:
                    if (null != mxScreenShareListener) {
                        mxScreenShareListener.onScreenShareConnecting(MxScreenShareProviderImpl.this);
                    }
                    break;
                // Without a break this case falls through to default, which only breaks.
                case NetworkConnected:
                    if (null != mxScreenShareListener) {
                        mxScreenShareListener.onScreenShareConnected(MxScreenShareProviderImpl.this);
                    }
                default:
                    break;
            }
        }

        public void OnDSAttendeeSize(DSProvider model, int w, int h) {
            // Passes the shared frame size to the container for layout; the size is dropped when
            // no container is set.
            Log.e(TAG, "OnDSAttendeeSize: width:" + w + " height:" + h);
            if (attendeeContainer != null) {
                attendeeContainer.OnPageSize(new Size(w, h));
            }
        }
    };

    private MXDSConfConfig buildConfig() {
        // Every setting is read from binder properties keyed by the session's binder id, so a
        // missing property yields whatever the SDK returns for it.
        String addr = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "desktop_share_conf_address");
        String url = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "desktop_share_conf_url");

        // The long property is narrowed to int; values above Integer.MAX_VALUE wrap around.
        int port = (int) binderSdk.getPropertyLongValue(liveSessionInteractor.getBinderId(), "", "desktop_share_conf_port");
        String dsToken = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "desktop_share_conf_token");


        MXDSConfConfig dsConfig = new MXDSConfConfig();
        dsConfig.dsId = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "desktop_share_id");
        dsConfig.tpConfig.meetId = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "desktop_share_conf_id");
        // Requires the interactor to return a roster for the local user.
        dsConfig.tpConfig.rosterId = liveSessionInteractor.getMyRoster().getParticipantId();
        dsConfig.tpConfig.serverAddr = String.format("wss://%s/ds", addr);
        dsConfig.tpConfig.serverUrl = url;
        // The token combines the meeting id and the share token, so meetId "m1" and token "t" give
        // "MDS m1:t".
        dsConfig.tpConfig.token = "MDS " + dsConfig.tpConfig.meetId + ":" + dsToken;
        dsConfig.tpConfig.tcpPort = port;
        return dsConfig;
    }
    private static NetworkProxy buildProxy() {
        // Copies the shared proxy settings into a new object only when a proxy host string is set;
        // otherwise null is passed to the provider.
        NetworkProxy mProxy = MXProxyInfoUtil.getInstance().getProxy();
        NetworkProxy proxy = null;
        if (null != mProxy && !TextUtils.isEmpty(mProxy.proxy)) {
            proxy = new NetworkProxy();
            proxy.proxy = mProxy.proxy;
            proxy.port = mProxy.port;
            proxy.authorization = mProxy.authorization;
            proxy.name = mProxy.name;
            proxy.pass = mProxy.pass;
            proxy.httpEnabled = mProxy.httpEnabled;
            proxy.httpsEnabled = mProxy.httpsEnabled;
            proxy.socket5Enabled = mProxy.socket5Enabled;
        }
        return proxy;
    }
    /**
     * A null projection selects capture of the top activity's window; a non-null one is treated as
     * a MediaProjection for full-screen capture.
     */
    public void startScreenShare(final Object projection,
                                 ScreenShareProvider.OnScreenShareEventListener listener,
                                 final ApiCallback<Void> callback) {
        postLogToServer("startScreenShare listener=" + listener);
        // The listener is stored before any check, so it is replaced even when the start fails.
        screenShareListener = listener;

        // Fails with 261 when the provider cannot be created.
        if (!ensureDSProvider()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
            return;
        }
        DSProvider.ApiCallback dsCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.d(TAG, "startScreenShare, StartDSConference failed, code={}", errorCode);
                if (null != callback) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "startScreenShare, StartDSConference successfully.");
                if (projection == null) {
                    // Needs topActivity from init or the activity monitor; the ignored views are
                    // applied only after capture has begun.
                    dsProvider.startCaptureView(topActivity.getWindow().getDecorView());
                    dsProvider.setIgnoredViews(ignoredViews);
                    status = ScreenShareStatus.Started;
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // A false return from the provider is reported as generic error 1 and
                        // status stays as it was.
                        if (dsProvider.startMediaProjection((MediaProjection) projection)) {
                            Log.d(TAG, "startScreenShare, fullscreen sharing successfully.");
                            status = ScreenShareStatus.Started;
                            if (null != callback) {
                                callback.onCompleted(null);
                            }
                        } else {
                            Log.d(TAG, "startScreenShare, fullscreen sharing failed.");
                            if (null != callback) {
                                callback.onFailed(SessionErrorImp.getError(1));
                            }
                        }
                    }
                }
            }
        };
        // Config and proxy are built now from the current binder properties, not cached.
        dsProvider.startDSConference(buildConfig(), buildProxy(), dsCallback);
    }

    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<Void> callback) {
        postLogToServer("joinScreenShare listener=" + listener);
        this.screenShareListener = listener;

        // Checks run in order: a share must be in progress per the binder property (515), then a
        // provider must be available (261).
        if (!isDesktopShareInProgress()) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(515));
            }
            Log.e(TAG, "Join screen share failed because of no screen share in progress!");
            postLogToServer("Join screen share failed because of no screen share in progress!");
            return;
        }

        if (!ensureDSProvider()) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
            return;
        }

        joinShare(callback);
    }

    private boolean hasSessionInteractor() {
        return null != this.liveSessionInteractor;
    }

    /**
     * Creates the provider only once and registers dsEventListener with it; any exception is
     * printed and turned into false, which callers report as 261.
     */
    private boolean ensureDSProvider() {
        if (null == dsProvider) {
            try {
                dsProvider = DSProvider.getInstance(context, dsEventListener);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private boolean isDesktopShareInProgress() {
        // False when the SDK or interactor has been cleared, for example after cleanup.
        return binderSdk != null &&
                liveSessionInteractor != null &&
                binderSdk.getPropertyBoolValue(liveSessionInteractor.getBinderId(), "", "desktop_share_is_in_progress");
    }

    private void stopSharing() {
        // Listeners are told only on the move away from a non-Stopped status, so repeated calls
        // from session events and DS notifications notify once.
        if (status != ScreenShareStatus.Stopped) {
            status = ScreenShareStatus.Stopped;
            if (screenShareListener != null) {
                screenShareListener.onScreenShareStopped(MxScreenShareProviderImpl.this);
            }
            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
            }
        }
        // Teardown runs whenever a provider exists, even when status was already Stopped.
        if (dsProvider != null) {
            // Only attendees send a stop request here; presenters do not.
            if (!liveSessionInteractor.isPresenter()) {
                DSProvider.ApiCallback dsCallback = new DSProvider.ApiCallback() {
                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(TAG, "onStopped, stopDSConference fail, errorCode={}", errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onStopped, stopDSConference successfully.");
                    }
                };
                dsProvider.stopDSConference(dsCallback);
            }
            // Dropping and releasing the singleton makes the next start or join create a new
            // provider through ensureDSProvider.
            dsProvider = null;
            DSProvider.releaseInstance();
        }
    }

    private void joinShare(final ApiCallback<Void> callback) {
        Log.w(TAG, "joinShare");
        // Fails with 513 when no interactor is held.
        if (!hasSessionInteractor()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(513, "There isn't sharing page!"));
            }
            Log.e(TAG, "joinShare fail to init attendee View");
            return;
        }

        DSProvider.ApiCallback dsCallback = new DSProvider.ApiCallback() {
            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.d(TAG, "joinShare, JoinDSConference failed, errorCode={}", errorCode);
                if (null != callback) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "joinShare, JoinDSConference successfully!");
                // Only a successful join sets Started; a failure leaves status unchanged.
                status = ScreenShareStatus.Started;
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }
        };
        dsProvider.joinDSConference(buildConfig(), buildProxy(), dsCallback);
    }

    private void handleDSError(DSProvider.DSErrorCode errCode) {
        if (status != ScreenShareStatus.Stopped) {
            status = ScreenShareStatus.Stopped;
        }
        // Unlike stopSharing, the listeners are told on every error, even when status was already
        // Stopped, and through onScreenShareDisconnected with the mapped error.
        if (screenShareListener != null) {
            screenShareListener.onScreenShareDisconnected(this, SessionErrorImp.fromDSErrorCode(errCode));
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onScreenShareStopped();
        }
        // Provider teardown matches stopSharing: attendees send a stop request, then the reference
        // is dropped and the singleton released.
        if (dsProvider != null) {
            if (!liveSessionInteractor.isPresenter()) {
                DSProvider.ApiCallback dsCallback = new DSProvider.ApiCallback() {
                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(TAG, "onError, stopDSConference fail, errorCode={}", errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onError, stopDSConference successfully.");
                    }
                };
                dsProvider.stopDSConference(dsCallback);
            }
            dsProvider = null;
            DSProvider.releaseInstance();
        }
    }
}
