package com.belrazo.binder.ui.meet;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import org.greenrobot.eventbus.Subscribe;

/**
 * This class holds the audio, video and screen-share state of the current live session. It reacts
 * to the app moving between foreground and background and to the proximity sensor.
 */
public class LiveMeetManager implements Foreground.Listener, SensorEventListener {

    private static final String TAG = "LiveMeetManager";
    private static volatile LiveMeetManager instance = null;
    /**
     * This list is static, so one log list is shared by every instance.
     */
    private static final List<String> meetLogs = new ArrayList<>();
    MxSessionCoreImpl sessionCore;
    Foreground foreground;
    private AudioAutoJoiner hostJoinDelay;
    private MxVoipProvider voipProvider;
    private boolean isTelephonyJoined;
    private boolean audioRouted;
    private MXAudioManager audioManager2;
    private boolean screenShareHidden = false;
    private MXMainScreenView mainScreenView;
    private MxVideoProvider videoProvider;
    private boolean autoStartRequested;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    private MXVideoThumbsContainerView.E_ThumbsViewMode thumbsViewMode = MXVideoThumbsContainerView.E_ThumbsViewMode.COLLAPSED_MODE;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean wakeLockHeld;

    public interface OnMeetJoinCallback {
        void onPersonalRoomJoined(RoomStatus status);
        void onMeetJoined(String meetId);
        void onMeetJoinFailed(int errCode, String errMsg);
    }

    /**
     * Joining is set when a join starts and Joined when it succeeds. A failed join goes back to
     * Unspecified. Leaving goes to Left, and a disconnect sets Left directly.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    public void joinOrRefreshScreenShare(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (null != callback) callback.onFailed(SessionErrorImp.getError(274));
            return;
        }
        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) callback.onCompleted(null);
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");
            getSession().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + sessionError);
                    onScreenShareStopped2(sessionError);
                }

                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    onScreenShareStopped2((SessionError) null);
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");
                    if (callback != null) callback.onCompleted(null);
                    onScreenshareStarted(screenShareProvider);
                    // The share may have been hidden while this join was still in flight. The
                    // start is recorded first, and then the share is quit at once. The caller has
                    // already been told the join succeeded before the quit runs.
                    if (screenShareHidden) {
                        Log.i(TAG, "Screen share was blocked while joining; exiting to avoid race condition.");
                        quitScreenShare(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "Join screen failed and error code is " + sessionError.getErrorCode() +", error message is " + sessionError.getErrorMessage());
                    if (callback != null) callback.onFailed(sessionError);
                }
            });
            // If a provider already exists when the call returns, screenShareListener is set on it
            // in place of the inline listener above.
            if (getSession().getScreenShareProvider() != null) {
                getSession().getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinOthersAfterHostJoined() {
        // The delayed join runs at most once. Clearing the field makes repeated calls do nothing.
        if (hostJoinDelay != null) {
            hostJoinDelay.invoke();
            hostJoinDelay = null;
        }
    }

    public void joinPBXCall(Call call, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinPBXCall, call={}", call);
        // A null call is ignored, and the callback is not called.
        if (call != null) {
            ChatClientImpl.getInstance().joinCall(call, callback);
        }
    }

    public void joinScheduledMeet(UserBinder meet, final OnMeetJoinCallback callback) {
        if (meet != null) {
            // Check if already joined the meet
            if (meet.isMeetStarted() && Objects.equals(meet.getSessionKey(), getMeetId())) {
                Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                return;
            }

            String sessionKey = meet.getSessionKey();
            joinMeet(sessionKey, callback, null);
        } else {
            // A null meet is only logged, and the callback is not called.
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
        }
    }

    public void joinScreenShare(final ApiCallback<Void> callback) {
        // Apart from the postMeetLog calls, this follows the same steps as
        // joinOrRefreshScreenShare.
        postMeetLog(TAG, "joinScreenShare()");
        if (getSession() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (null != callback) callback.onFailed(SessionErrorImp.getError(274));
            return;
        }
        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) callback.onCompleted(null);
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");

            getSession().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + sessionError);
                    onScreenShareStopped2(sessionError);
                }

                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    onScreenShareStopped2((SessionError) null);
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");
                    postMeetLog(TAG, "joinScreenShare() onCompleted");
                    if (callback != null) callback.onCompleted(null);
                    onScreenshareStarted(screenShareProvider);
                    // The share may have been hidden while this join was still in flight. The
                    // start is recorded first, and then the share is quit at once. The caller has
                    // already been told the join succeeded before the quit runs.
                    if (screenShareHidden) {
                        Log.i(TAG, "Screen share was blocked while joining; exiting to avoid race condition.");
                        quitScreenShare(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "Join screen failed and error code is " + sessionError.getErrorCode() +", error message is " + sessionError.getErrorMessage());
                    postMeetLog(TAG, "joinScreenShare() onFailed, error={}", sessionError);
                    if (callback != null) callback.onFailed(sessionError);
                }
            });
            // If a provider already exists when the call returns, screenShareListener is set on it
            // in place of the inline listener above.
            if (getSession().getScreenShareProvider() != null) {
                getSession().getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Deprecated
    public void joinSessionAsAnonymousForApp(final String sessionKey, final String anonymousName, final OnMeetJoinCallback callback) {
        // This forwards to the full overload with null for the two extra arguments.
        joinSessionAsAnonymousForApp(sessionKey, anonymousName, null, null, callback);
    }

    public void joinVideo(final ApiCallback<Void> callback) {
        postMeetLog(TAG, "joinVideo()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (null != callback) callback.onFailed(SessionErrorImp.getError(274));
            return;
        }
        // If video is already joined, success is reported without joining again.
        if (isVideoSessionJoined() == false) {
            try {
                Log.d(TAG, "joinVideo...");
                // The status is set before the asynchronous join. Failure or an exception resets
                // it to Unspecified so that a later call can try again.
                videoStatus = VideoStatus.VideoStatusJoining;

                if (mainScreenView == null) {
                    mainScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
                }
                getSession().joinVideo(mainScreenView, new ApiCallback<VideoProvider>() {
                    @Override
                    public void onCompleted(VideoProvider provider) {
                        Log.d(TAG, "joinVideo successfully!");
                        postMeetLog(TAG, "joinVideo() onCompleted");
                        videoStatus = VideoStatus.VideoStatusJoined;

                        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                            MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                        }
                        // The cast assumes the session always hands back an MxVideoProvider.
                        videoProvider = (MxVideoProvider) provider;

                        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
                        event.param1 = true;
                        MxMeetBusProvider.post(event);
                        if (callback != null)
                            callback.onCompleted(null);

                        checkToJoinOrLeaveVideo();
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        Log.i(TAG, "joinVideo failed!");
                        postMeetLog(TAG, "joinVideo() onFailed, error={}", sessionError);
                        videoStatus = VideoStatus.VideoStatusUnspecified;
                        if (callback != null)
                            callback.onFailed(sessionError);
                    }
                });
            } catch (Exception e) {
                videoStatus = VideoStatus.VideoStatusUnspecified;

                e.printStackTrace();
            }
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void leaveAudio(final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveAudio");
        postMeetLog("leaveAudio callback="+callback);
        if (audioManager2 != null) {
            // The audio manager is stopped before VoIP is quit. The provider field is cleared as
            // soon as quitVoip is requested, not when its callback fires.
            audioManager2.stop();
            audioManager2 = null;
        }
        VoipProvider voipProvider = getVoipProvider();
        if (voipProvider != null) {
            voipProvider.quitVoip(callback);
            this.voipProvider = null;
            MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1795);
            MxMeetBusProvider.post(event);
        } else {
            // With no VoIP provider, leaving counts as an immediate success.
            if (callback != null) callback.onCompleted(null);
        }
    }

    public void leaveOrEndMeet(final ApiCallback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    public void leaveVideo() {
        postMeetLog(TAG, "quitVideo()");
        // The view is detached and dropped before the session checks. It is released even when
        // there is no session or video provider, and the next joinVideo builds a new one.
        if (mainScreenView != null) {
            mainScreenView.setOwnerView(null);
            mainScreenView = null;
        }
        if (getSession() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        }
        if (getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }
        // The status moves from Leaving to Left in the same call. quitVideo gets a null callback,
        // so its outcome is never waited on.
        videoStatus = VideoStatus.VideoStatusLeaving;
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.quitVideo(null);
        }
        this.videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        isTelephonyJoined = false;

        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
        event.param1 = false;
        MxMeetBusProvider.post(event);
    }

    public void lockMeet(Interactor.Callback<Void> callback) {
        // Without a session, the callback is never called.
        if (getSession() != null)
            getSession().lockMeet(callback);
    }

    public void lockWebEditor(BinderPage page, boolean lock,
                              Interactor.Callback<Void> callback) {
        if (page != null) {
            // A new interactor is made for each call. Locking requests the page editor and
            // unlocking removes it. A null page is only logged.
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(page, null);
            if (lock) {
                interactor.requestPageEditor(callback);
            } else {
                interactor.removePageEditor(callback);
            }
        } else {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
        }
    }

    public void muteAll(final ApiCallback<Void> callback) {

        postMeetLog(TAG, "muteAll()");
        // Without a session, this fails with error 259, while the join paths use 274.
        if (getSession() == null) {
            Log.w(TAG, "muteAll failed for session provider is null!");
            if (callback != null) callback.onFailed(SessionErrorImp.getError(259));
            return;
        }
        getSession().muteAllPeers(callback);

    }

    public void mutePeers(List<Participant> meetAttendees, final ApiCallback<Void> callback) {
        postMeetLog(TAG, "mutePeers()");
        // Without a session, this fails with error 259, while the join paths use 274.
        if (getSession() == null) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
            if (callback != null) callback.onFailed(SessionErrorImp.getError(259));
            return;
        }
        getSession().mutePeers(meetAttendees, callback);
    }

    public void notifySaveMeetFilesHandler(boolean result) {
        Log.i(TAG, "notifySaveMeetFilesHandler: result={}", result);
        if (getSession() != null) {
            LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
            if (interactor != null) {
                interactor.notifySaveMeetFilesHandler(result);
            }
        }
    }

    public void notifyVideoConnecting() {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Connecting));
    }

    public void notifyVideoDisconnected(SessionError sessionError) {
        Log.e(TAG, "VideoDisconnected and error is " + sessionError);
        // This applies the same state reset as leaveVideo but without calling quitVideo, and
        // mainScreenView is kept. The network toast appears only for error code 1286.
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;

        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        isTelephonyJoined = false;

        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
        event.param1 = false;
        MxMeetBusProvider.post(event);
        if (sessionError != null && sessionError.getErrorCode() == 1286) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Join_Video_Please_Check_Your_Network_Connectivity);
        }
    }

    @Override
    public void onBecameBackground() {
        Log.d(TAG, "onBecameBackground: ");
        postMeetLog(TAG, "onBecameBackground()");
        if (mainScreenView != null) {
            // The view mode is saved before leaveVideo clears mainScreenView. onBecameForeground
            // restores it once video is rejoined.
            thumbsViewMode = mainScreenView.getViewMode();
        }
        if (isVideoSessionJoined()) {
            // The capture source is recorded and the camera flag is set before video is left, so
            // the foreground path can reopen the same camera.
            if (isMyVideoStarted()) {
                setVideoCaptureSource(getCaptureSource());
                setCameraEnabled(true);
            }
            leaveVideo();
        }
        // The floating view is shown only for a meet in progress that is not a personal room
        // without a host.
        if (isMeetInProgress() && !isPersonalRoomWithoutHost()) {
            Log.d(TAG, "onBecameBackground showFloatView=");
            MeetFloatingViewMgr.getInstance().showFloatView();
        }
    }

    @Override
    public void onBecameForeground() {
        Log.d(TAG, "onBecameForeground: ");
        postMeetLog(TAG, "onBecameForeground()");
        // Video is rejoined if others are sending video or our own video can be resumed.
        if (isOtherVideoStarted() || canResumeVideo()) {
            if (!isVideoSessionJoined()) {
                joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (canResumeVideo() && getVideoCaptureSource() != null) {
                            turnOnMyVideo(getVideoCaptureSource(), new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {

                                }

                                @Override
                                public void onFailed(SessionError sessionError) {
                                    Log.e(TAG, "Reopen camera failed after switching from background");
                                }
                            });
                            // The flag is cleared as soon as the reopen is requested, whether
                            // turnOnMyVideo later succeeds or fails.
                            setCameraEnabled(false);
                        }
                        if (mainScreenView != null) {
                            mainScreenView.setViewMode(thumbsViewMode);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    }
                });
            }
        }
        // The floating view is destroyed only when audio has been routed.
        if (isMeetInProgress() && audioRouted) {
            MeetFloatingViewMgr.getInstance().destroyFloatView();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        Sensor sensor = sensorEvent.sensor;
        if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Android reports proximity as a distance in centimetres. An exact 0.0 turns the
            // screen off, and any other reading turns it back on. All other sensor types are
            // ignored.
            if (values[0] == 0.0) {
                turnoffScreen();
            } else {
                turnonScreen();
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only event id 167 is handled, and every other id is ignored.
        switch (event.getId()) {
            case 167:
                resetSessionWithNewProxy();
                break;
        }
    }

    public void pauseScreenShare(boolean notifyDSServer) {
        postMeetLog(TAG, "pauseScreenShare(), notifyDSServer={}", notifyDSServer);
        // This is a no-op without a session or when screen sharing has not started. notifyDSServer
        // is passed through unchanged.
        if (getSession() == null)
            return;

        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().pauseShare(notifyDSServer, null);
        }
    }

    public void queryMeetStatus(String sessionKey, final Interactor.Callback<Integer> callback) {
        if (!TextUtils.isEmpty(sessionKey)) {
            MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
            if (binderSdk != null) {
                JsonRequest req = new JsonRequest("READ_MEET_INFO");
                    // Every query carries a fresh random request id.
                    req.setRequestId(UUID.randomUUID().toString());
                    req.addDataItem("session_key", sessionKey);
                    Log.i(TAG, "getMeetInfo(), req={}", req);
                    binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String s) {
                            Log.i(TAG, "getMeetInfo, response={}", jsonResponse);
                            // On success with no data, the callback is never called. The same is
                            // true when the session key is empty or the binder SDK is null, where
                            // the case is only logged.
                            if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                                JsonResponseData datas = jsonResponse.getDatas();
                                if (datas != null) {
                                    int meetStatus = datas.intValueWithKey("meet_status");
                                    if (callback != null) {
                                        callback.onCompleted(meetStatus);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                                }
                            }
                        }
                    });
            } else {
                Log.e(TAG, "Binder SDK is not ");
            }
        } else {
            Log.w(TAG, "getMeetInfo(), <sessionKey> cannot be empty!");
        }
    }

}
