package com.belrazo.binder.ui.meet;
import android.app.Application;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.Toast;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.MEPStartMeetOptions;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.belrazo.util.MessageFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a single shared manager, with instance being volatile. It listens to foreground changes
 * only while a meet session is joined.
 */
public class LiveMeetManager implements Foreground.Listener, SensorEventListener
{
    private static final String TAG = "LiveMeetManager";
    private volatile static LiveMeetManager instance;
    private static final List<String> stringList = new ArrayList<>();

    private volatile boolean isActive = true;

    Application application;
    Foreground foreground;
    private Toast toast;
    private boolean coBrowseStarted = false;

    private enum VideoStatus
    {
        VideoStatusUnspecified, // not joined, not joining, just unspecified status
        VideoStatusJoining, // join initiated, not successfully joined yet
        VideoStatusJoined, // successfully joined
        VideoStatusLeaving, // leave initiated
        VideoStatusLeft, // left
    }

    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    private MXMainScreenView mainScreenView;
    private List<BinderTag> binderTags;
    /**
     * This is keyed by String and emptied in cleanup2.
     */
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityData = new HashMap<String, VoipProvider.VoipQualityData>();
    private boolean chatJoined = false;
    private boolean autoScreenOff = false;
    private CallModel callModel;
    private AudioAutoJoiner hostJoinDelay;
    private boolean audioJoinPending;
    private LiveSessionInteractor.OnSaveMeetFilesListener saveFilesListener;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean stateFlag;

    private ChatProvider chatProvider;
    private MxFilePresentingProvider filePresentingProvider;
    private MxVideoProvider videoProvider;
    private MxVoipProvider voipProvider;
    private MXAudioManager audioManager2;
    private MxScreenShareProvider screenShareProvider;
    private CoBrowseProvider coBrowseProvider;
    private boolean isTelephonyJoined;
    private boolean audioCallActive;
    private boolean isFileShareStarted;
    private boolean audioRouted;
    private CameraCapture.VideoCaptureSource videoCaptureSource;

    MxSessionCoreImpl sessionCore;

    private boolean isReconnecting = false;
    private Map<String, List<String>> identifierFilter = new HashMap<String, List<String>>();

    private static ActionListener<Meet> meetListener;

    /**
     * These are cleared back to null and 0 when a meet is cleaned up.
     */
    private String cachedMeetId = null;
    private long elapsedTime = 0;
    private long meetStartedTimestamp = 0;

    public interface OnMeetStartCallback
    {
        void onMeetStarted(String sessionId);

        void onMeetStartFailed(int errorCode, String errorMessage);
    }

    /**
     * This starts without invitees and uses the default speakerOn of true.
     */
    public void startMeet(String topic, String originalBinderId, boolean isAutoRecordEnabled, final OnMeetStartCallback callback)
    {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.autoRecordEnabled = isAutoRecordEnabled;
        sessionConfig.originalBinderId = originalBinderId;
        startMeet(sessionConfig, null, callback);
    }

    public void startAudioCall(MEPStartMeetOptions options, User user, com.belrazo.sdk.common.ApiCallback<CallSession> callback)
    {
        Log.i(TAG, "startAudioCall");
        initAudioCallModel(callback);
        callModel.startCall(options, user, callback);
    }

    /**
     * Locking and unlocking differ only in the log text of their callbacks. Neither callback
     * reports back to the caller.
     */
    public void lockWebEditor(BinderPage page, boolean lock)
    {
        lockWebEditor(page, lock, lock ? new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "requestPageEditor(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, message);
            }
        } : new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "removePageEditor(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Deprecated
    public void startMeet(String topic, List<String> invitees, String originalBinderId, final OnMeetStartCallback callback)
    {
        // This keeps the old signature with the personal room disabled.
        startMeet(topic, invitees, originalBinderId, false/*personalRoomEnabled*/, callback);
    }

    public void startMeet(String topic, List<String> invitees, String originalBinderId, boolean personalRoomEnabled, final OnMeetStartCallback callback)
    {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.originalBinderId = originalBinderId;
        // The personal room is set only when requested. Otherwise the config keeps its default.
        if(personalRoomEnabled)
            sessionConfig.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        startMeet(sessionConfig, invitees, callback);
    }

    public void startMeet(String topic, List<String> invitees, String originalBinderId, boolean personalRoomEnabled, boolean isAutoRecordingEnabled, boolean isAllVideoOn, final OnMeetStartCallback callback)
    {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.originalBinderId = originalBinderId;
        sessionConfig.autoRecordEnabled = isAutoRecordingEnabled;
            if(personalRoomEnabled)
            sessionConfig.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        sessionConfig.allVideoOn = isAllVideoOn;
        startMeet(sessionConfig, invitees, callback);
    }

    public void startMeet(MxSessionProvider.MxSessionConfig sessionConfig, List<String> invitees, final OnMeetStartCallback callback)
    {
        // The speaker is on by default for every start that does not pass speakerOn.
        startMeet(sessionConfig, invitees, true, callback);
    }

    /**
     * The options supply no invitees, and the personal room is never set from them.
     */
    public void startMeet(MEPStartMeetOptions options, OnMeetStartCallback callback)
    {
        Log.d(TAG, "startMeet: options={}", options);
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = options.getTopic();
        sessionConfig.originalBinderId = options.getChatID();
        sessionConfig.autoRecordEnabled = options.isAutoRecordingEnabled();
        sessionConfig.hideRecordingCtrl = options.hideRecordingCtrl();
        startMeet(sessionConfig, null, callback);
    }

    /**
     * This overload does the real work. It overwrites isVideoDisabled from the ACL manager
     * whatever the caller set, and it changes the caller's config object in place.
     */
    public void startMeet(final MxSessionProvider.MxSessionConfig sessionConfig, List<String> invitees, final boolean speakerOn, final OnMeetStartCallback callback)
    {
        sessionConfig.isVideoDisabled = !MEPCoreManager.getInstance().getACLManager().showMeetVideo();

        Log.d(TAG, "startMeet: config={}", sessionConfig);

        // The start goes ahead whether the user-cap fetch completes or fails, so a failed fetch
        // never blocks a meet. It only means the caps may not have been refreshed.
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                startMeetSession(sessionConfig, speakerOn, callback);
            }

            @Override
            public void onError(int errorCode, String error) {
                startMeetSession(sessionConfig, speakerOn, callback);
            }
        });
    }

    /**
     * An existing call model is reused. The callback's hash code is recorded with the audio call
     * manager, so only non-null callbacks are tracked.
     */
    private void initAudioCallModel(com.belrazo.sdk.common.ApiCallback<CallSession> callback)
    {
        if (callModel == null) {
            callModel = new AudioCallModel();
        }
        if (callback != null) {
            MXAudioCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", callback.hashCode());
        }
    }

    private void startMeetSession(MxSessionProvider.MxSessionConfig sessionConfig, final boolean speakerOn, final OnMeetStartCallback callback) {
        postMeetLog(TAG, "startSession(), mxSessionConfig={}, speakerOn={}", sessionConfig, speakerOn);

        // The preconditions are checked before anything joins. On failure the callback gets the
        // error and nothing else is touched. With a null callback the failure is silent.
        SessionError error = checkMeetPreconditions(null);
        if (error != null)
        {
            if (callback != null)
                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());

            return;
        }
        // The global auto-recording setting can turn recording on, but it can never turn off a
        // request from the caller.
        boolean autoRecording = sessionConfig.autoRecordEnabled || MXUIFeatureConfig.isAutoRecordingEnabled();

        sessionConfig.autoRecordEnabled = autoRecording;

        Log.i(TAG, "startSession begin");
        try
        {
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application,
                    null/*sessionUUID*/,
                    SdkFactory.getBinderSdk(),
                    sessionConfig,
                    sessionListener,
                    new ApiCallback<MxSessionCoreImpl>()
                    {

                        @Override
                        public void onCompleted(MxSessionCoreImpl session)
                        {
                            Log.i(TAG, "startSession successfully!");
                            postMeetLog(TAG, "startSession(), onCompleted");

                            // The foreground listener is registered only after a successful join.
                            // cleanup2 removes it again.
                            foreground.addListener(LiveMeetManager.this);

                            // The session and its listeners are attached before the proximity, tag
                            // and chat steps that follow. The start callback fires only after all
                            // of them.
                            sessionCore = session;
                            session.setMxSessionEventListener(sessionEventListener);
                            session.setOnRosterRoleChangedListener(rosterRoleListener);

                            setProximityEnabled(true);
                            // update the meet tags when hosting
                            if (isHost()) {
                                updateMeetTags();
                            }

                            joinChat();

                            String currentMeetId = session.getSessionId();

                            if (callback != null)
                                callback.onMeetStarted(currentMeetId);

                            // The result of the owner-cap fetch is ignored both ways, so it never
                            // affects the meet start.
                            UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(currentMeetId, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void data) { }

                                @Override
                                public void onError(int errorCode, String error) { }
                            });
                            MEPNotificationHelper.getInstance().cancelMeet(currentMeetId);
                            // The start event is posted last, after the caller has been told and
                            // any pending meet notification has been cancelled.
                            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(259);
                            event.param1 = currentMeetId;
                            MxMeetBusProvider.post(event);

                        }

                        @Override
                        public void onFailed(SessionError error)
                        {
                            postMeetLog(TAG, "startSession(), onFailed, error={}", error);

                            // The limitation check runs before the caller is told of the failure.
                            // Session cleanup runs after it.
                            UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());

                            Log.e(TAG, "Start session failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());

                            if (callback != null)
                                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());

                            cleanupSession();
                            resetVideoOnFlag();
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void forceEndMeet2(final ApiCallback<Void> callback)
    {
        // If no meet is in progress this returns without ever calling the callback, so callers
        // must not wait on it.
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
            return;
        }
        Log.i(TAG, "forceEndMeet");
        postMeetLog(TAG, "forceEndMeet()");
        MxSessionCoreImpl session = getInst().getSession();
        // The id is captured before the async call because cleanup2 clears sessionCore. This keeps
        // the id valid for the end event that cleanup2 is followed by.
        final String sessionId = session.getSessionId();
        session.forceEndSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "End meet successfully!");
                postMeetLog(TAG, "forceEndMeet() onCompleted");
                // The PBX call session is marked ENDED before local state is torn down.
                CallSession callSession = PBXCallManager.getInstance().getCallSession();
                if (callSession instanceof CallSessionImpl) {
                    CallSessionImpl.updateCallStatus(((CallSessionImpl) callSession).getCall(), CallState.ENDED, null);
                }
                cleanup2();
                MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                event.param1 = sessionId;
                MxMeetBusProvider.post(event);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "End meet failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                postMeetLog(TAG, "forceEndMeet() onFailed, error={}", error);
                // An error code of 403 is still handled as an ended meet locally: state is cleaned
                // up and the end event is posted. The callback still receives onFailed.
                if (error.getErrorCode() == 403) {
                    cleanup2();
                    MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                    event.param1 = sessionId;
                    MxMeetBusProvider.post(event);
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    private void endMeet(final ApiCallback<Void> callback)
    {
        // Non-hosts are rejected here without the callback being called.
        if (!isHost())
        {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
            return;
        }


        Log.i(TAG, "End meet begin");
        forceEndMeet2(callback);

    }

    private void onScreenShareStopped2(SessionError error) {
        // A null provider means the stop was already handled, so repeated stop notifications do
        // nothing. The provider is cleared before the event is posted.
        if (screenShareProvider == null)
            return;
        screenShareProvider = null;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(520));

        Log.i(TAG, "screenshareStopped: mIsPresenter={}", coBrowseStarted);
        if (coBrowseStarted) {
            Log.i(TAG, "screenshareStopped: meet ended? " + !LiveMeetManager.isMeetInProgress());
            switchToFullScreenIfNeeded();
        }
        if (error != null) {
            if (522 == error.getErrorCode()) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Screen_Share_Please_Check_Your_Network_Connectivity);
            }
        }
        // The presenter flag is reset on every real stop, including stops that carry an error.
        coBrowseStarted = false;
    }

    /**
     * This is a no-op when there is no manager instance or getSession() returns null, so messages
     * logged before a session exists are dropped.
     */
    public static void postMeetLog(String tag, String message) {
        if (instance == null) {
            return;
        }

        MxSessionCoreImpl core = instance.getSession();
        if (core != null) {
            core.postServerLog(tag, message);
        }
    }

    /**
     * The message uses {} placeholders. Formatting happens only once a session exists to receive
     * it.
     */
    public static void postMeetLog(String tag, String message, Object... args) {
        if (instance == null) {
            return;
        }

        MxSessionCoreImpl core = instance.getSession();
        if (core != null) {
            core.postServerLog(tag, MessageFormatter.arrayFormat(message, args).getMessage());
        }
    }

    public void startShareVideoFile(final String filePath, final String fileName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        // A true result rejects the file, with error 772, before the session is even checked.
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        // File sharing is joined on first use. If that join fails, the caller receives the join's
        // error and no share is attempted.
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    shareVideoFile2(filePath, fileName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareVideoFile2(filePath, fileName, callback);
        }
    }

    public void startShareWithFile(final Uri uri, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile() uri=" + uri);
        // This follows the same order as video sharing: the size check, then the session, then a
        // lazy join of file sharing.
        if (UserCapUtil.checkFileSize(FileInfo.fromUri(ApplicationDelegate.getContext(), uri))) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFileUri(uri, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareFileUri(uri, callback);
        }
    }

    public void retrieveMeetBinder(String binderId, boolean force, Interactor.Callback<UserBinder> callback) {
        retrieveMeetBinder2(binderId, force, false, callback);
    }

    /**
     * Video is joined when someone else has started video and we are neither joined nor joining.
     * It is left only when nobody, including us, has video and we are joined. If only our own
     * video runs, nothing changes.
     */
    private void checkToJoinOrLeaveVideo()
    {
        Log.d(TAG, "checkToJoinOrLeaveVideo");
        if (isOtherVideoStarted()) /* video exist */ {
            if (!isVideoSessionJoined() && !isVideoSessionJoining()) {
                MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1030);
                event.roster = null;
                MxMeetBusProvider.post(event);
            }
        } else if (!isMyVideoStarted()) {
            Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
            if (isVideoSessionJoined()) {
                MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1031);
                event.roster = null;
                MxMeetBusProvider.post(event);
            }
        } else {
            Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
        }
    }

     /**
      * This resets every per-meet field so the next meet starts from defaults. Counters go to 0,
      * ids and providers go to null, and the capture source goes back to Front.
      */
     private void cleanup2() {
        Log.i(TAG, "cleanup");
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

         meetStartedTimestamp = 0;
         elapsedTime = 0;


        cachedMeetId = null;

        if (mainScreenView != null) {
            mainScreenView.setOwnerView(null);
            mainScreenView = null;
        }
        if (callModel != null) {
            callModel = null;
        }

        // The video-on flag is reset before the session itself is cleaned up.
        resetVideoOnFlag();

        cleanupSession();
        stopScreenShareService();
        // The meet service is stopped only when its feature flag is enabled. The screen-share
        // service is always stopped.
        boolean enableMeetService = Flaggr.getInstance().isEnabled(R.bool.enable_meet_service);
        if (enableMeetService) {
            stopMeetService();
        }

        isTelephonyJoined = false;
        isFileShareStarted = false;

        audioRouted = false;

        meetFlags = null;
        binderTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        voipQualityData.clear();
        videoStatus = VideoStatus.VideoStatusUnspecified;
        autoScreenOff = false;
        chatJoined = false;
        chatProvider = null;
        voipProvider = null;
        if (audioManager2 != null) {
            audioManager2.stop();
            audioManager2 = null;
        }
        turnonScreen();
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
        coBrowseProvider = null;
        audioCallActive = false;
        videoCaptureSource = CameraCapture.VideoCaptureSource.Front;
        sessionCore = null;
        // foreground must be non-null here even if no listener was added.
        foreground.removeListener(this);
        hostJoinDelay = null;
        this.toggleAutoScreenOff(false);
        resetUnreadMessageCount();

        identifierFilter.clear();

        // The wake lock reference is cleared in finally, so a failing release still leaves no
        // stale lock behind.
        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable e) {
                Log.e(TAG, "failed to release wake lock: e={}", e);
            }finally {
                wakeLock = null;
            }
        }

        powerManager = null;

        isActive = true;
        audioJoinPending = false;

        isActive = false;
        isReconnecting = false;

        saveFilesListener = null;

        getInst().mIsMuteAtFirstTime = false;
    }

}
