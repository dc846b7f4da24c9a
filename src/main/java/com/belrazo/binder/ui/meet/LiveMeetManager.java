package com.belrazo.binder.ui.meet;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.MEPParticipant;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide holder of the live meet session, its providers and meet UI state. The listeners
 * below turn SDK session callbacks into MxMeetBusProvider events identified by numeric codes, so
 * subscribers depend on those codes staying stable.
 */
public class LiveMeetManager implements Foreground.Listener, SensorEventListener {
    /**
     * Volatile so a published instance is fully visible to every thread that reads it.
     */
    private volatile static LiveMeetManager instance;

    private static final List<String> floatViewClassNames = new ArrayList<>();

    private static ActionListener<Meet> meetListener;

    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;

    MxSessionCoreImpl sessionCore;
    // Provider
    private ChatProvider chatProvider;
    private MxFilePresentingProvider filePresentingProvider;
    private MxVideoProvider videoProvider;
    private MxVoipProvider voipProvider;
    private MXAudioManager audioManager2;
    private MxScreenShareProvider screenShareProvider;
    private CoBrowseProvider coBrowseProvider;

    private CameraCapture.VideoCaptureSource videoCaptureSource;
    // 0.不知道
    // 1.正在加入视频会议
    // 2.已加入视频会议
    // 3.正在离开视频会议
    // 4.已离开视频会议
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    Foreground foreground;
    private volatile boolean isActive = true;
    private CallModel callModel;
    private Toast toast;
    private AudioAutoJoiner hostJoinDelay;
    /**
     * "audio" is the Context.AUDIO_SERVICE name; it is read at construction, so the application
     * context must already be available.
     */
    private AudioManager audioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService("audio");
    private MXMainScreenView mainScreenView;
    private List<BinderTag> binderTags;
    private boolean isSavingMeetFiles;
    private LiveSessionInteractor.OnSaveMeetFilesListener saveMeetFilesListener;
    private boolean isTelephonyJoined;
    private boolean audioCallActive;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean wakeLockHeld;
    private boolean autoStartRequested;
    private boolean audioRouted;
    private boolean isSpeakerOn;
    private boolean isProximityNear;
    private boolean coBrowseStarted = false;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityData = new HashMap<>();
    private Object lock = new Object();
    /**
     * Atomic because the unread count can be touched from more than one thread without holding
     * lock.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);
    private boolean chatJoined = false;
    private boolean autoScreenOff = false;
    private boolean isReconnecting = false;
    private boolean isFileShareStarted = false;
    private MXVideoThumbsContainerView.E_ThumbsViewMode thumbsViewMode = MXVideoThumbsContainerView.E_ThumbsViewMode.COLLAPSED_MODE;
    /**
     * Keys are org ids, or "key_no_org" for rosters without one; values list the identify ids
     * allowed to trigger the invited callback.
     */
    private Map<String, List<String>> identifierFilter = new HashMap<>();

    MxSessionProvider.MxSessionEventListener sessionEventListener = new MxSessionProvider.MxSessionEventListener() {

        @Override
        public void onSessionExpired(MxSession session) {
            // The expired notice is guarded by autoScreenOff so listeners hear it once, while the
            // host still calls endMeet on every expiry callback below.
            if (isHost() && !autoScreenOff) {
                //check duration settings
                long screenOffDurationMs = UserCapUtil.getMeetDurationMax();
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnMeetExpiredEventListener() != null) {
                    // The duration is reported in whole minutes, e.g. 3600000 ms becomes 60.
                    meetSession.getOnMeetExpiredEventListener().onEvent((int) screenOffDurationMs / 60000);
                }
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onMeetExpired(getMeetId(), screenOffDurationMs);
                }
                autoScreenOff = true;
            }
            if (isHost()) {
                // The id is captured before endMeet so the completion event carries the id of the
                // meet being ended.
                final String meetId = getMeetId();
                endMeet(new ApiCallback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        Log.i("LiveMeetManager", "End meet because of expiration successfully!");
                        MxMeetBusProvider.MeetSelfEvent mainevent = new MxMeetBusProvider.MeetSelfEvent(257);
                        mainevent.param1 = meetId;
                        MxMeetBusProvider.post(mainevent);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e("LiveMeetManager",
                                "End meet because of expiration failed and error code is " + error.getErrorCode()
                                        + ", error message is " + error.getErrorMessage());
                    }
                });
            }
        }

        @Override
        public void onSessionTimeElapsed(MxSession session, long elapsedTime) {
            // The host checks against its own duration cap, everyone else against the owner's cap
            // value; only the host branch below acts on the result.
            final long maxDuration = isHost() ? UserCapUtil.getMeetDurationMax() :
                    UserCapUtil.getMeetOwnerDurationValue();
            // A zero cap stops the check here, so no will-expire notice is computed or sent for
            // it.
            if (maxDuration == 0)
                return;
            long left = maxDuration - elapsedTime;

            if (isHost()) {
                // Sends the will-expire notice at most once, and only in the last five minutes (0
                // < left < 300000 ms); chatJoined is the one-shot guard set right after the
                // callbacks. Example: maxDuration 3600000 and elapsedTime 3420000 give left
                // 180000, so MeetExpiredData gets 60 and 3 minutes.
                if (!chatJoined && left > 0 && left < 300000L) {
                    MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                    if (meetSession != null && meetSession.getOnMeetWillExpiredEventListener() != null) {
                        MeetExpiredData data = new MeetExpiredData(maxDuration / 60000, left / 60000);
                        meetSession.getOnMeetWillExpiredEventListener().onEvent(data);
                    }
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(getMeetId(), left, maxDuration);
                    }
                    chatJoined = true;
                }
            }
        }

        @Override
        public void onSessionUpToDate(MxSession session) {
            Log.d("LiveMeetManager", "onSessionUpToDate");
        }
    };

    MxSession.OnSessionEventListener sessionListener = new MxSession.OnSessionEventListener() {

        @Override
        public void onComponentStarted(MxSession session, MxSession.ComponentType component) {
            Log.d("LiveMeetManager", "onComponentStarted type = " + component);
            // Event 531 is posted for every component start, before the type-specific join.
            MxMeetBusProvider.MeetShareEvent mainevent = new MxMeetBusProvider.MeetShareEvent(531);
            MxMeetBusProvider.post(mainevent);
            if (component == MxSession.ComponentType.ScreenShare) {
                checkToJoinScreenShare();
            } else if (component == MxSession.ComponentType.FilePresenting) {
                checkToJoinFileShare(null);
            } else if (component == MxSession.ComponentType.CoBrowse) {
                checkToJoinCoBrowse();
            }
        }

        @Override
        public void onComponentStopped(MxSession session, MxSession.ComponentType component) {
            Log.d("LiveMeetManager", "onComponentStopped type = " + component);
            if (component == MxSession.ComponentType.ScreenShare) {
                MxMeetBusProvider.MeetShareEvent mainevent = new MxMeetBusProvider.MeetShareEvent(520);
                MxMeetBusProvider.post(mainevent);
            } else if (component == MxSession.ComponentType.CoBrowse) {
                // A null error marks a normal stop; the same handler takes the error on
                // disconnect.
                onCoBrowseStopped((SessionError) null);
            }
        }

        @Override
        public void onParticipantJoined(MxSession session, Participant roster) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + roster.getParticipantId());
            MxMeetBusProvider.MeetRosterEvent event1 = new MxMeetBusProvider.MeetRosterEvent(1025);
            event1.roster = (SessionRoster) roster;
            MxMeetBusProvider.post(event1);
            checkToJoinOrLeaveVideo();
            toastRosterJoined((SessionRoster) roster);
            if (getVideoScreenView() != null) {
                getVideoScreenView().addParticipant((SessionRoster) roster);
            }
            // Participants without an identify id never trigger the invited callback.
            if(TextUtils.isEmpty(((SessionRoster) roster).getIdentifyId()))
                return;

            // With a non-empty filter, only rosters whose identify id is listed under their org
            // pass; an empty org is looked up as "key_no_org". A null or empty filter lets every
            // roster through.
            if(identifierFilter !=null &&  !identifierFilter.isEmpty()) {
                String orgId =  TextUtils.isEmpty(((SessionRoster) roster).getOrgId()) ? "key_no_org" : ((SessionRoster) roster).getOrgId();
                // The stored lists must be ArrayList instances, or this cast throws.
                ArrayList<String> identifyIds = (ArrayList<String>) identifierFilter.get(orgId);
                if(identifyIds == null || !identifyIds.contains(((SessionRoster) roster).getIdentifyId()))
                    return;
            }


            // Send invited callback
            MeetSession meetSession = (MeetSession) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
            if (meetSession != null) {
                MeetSessionImpl impl = (MeetSessionImpl) meetSession;
                if (impl.getOnUsersInvitedEventListener() != null) {
                    UserImpl user = new UserImpl((SessionRoster) roster);
                    // One event is sent per joining participant, as a single-element list.
                    impl.getOnUsersInvitedEventListener().onEvent(Arrays.asList((User)user));
                }
            }
        }

        @Override
        public void onParticipantLeft(MxSession session, Participant roster) {
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1027);
            event.roster = (SessionRoster) roster;
            MxMeetBusProvider.post(event);
            checkToJoinOrLeaveVideo();
            toastRosterLeft((SessionRoster) roster);
            if (getVideoScreenView() != null) {
                getVideoScreenView().removeParticipant((SessionRoster) roster);
            }
        }

        @Override
        public void onParticipantUpdated(MxSession session, Participant roster) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + roster.getParticipantId()
                    + ", the audio status is " + roster.getVoipStatus());
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1026);
            event.roster = (SessionRoster) roster;
            MxMeetBusProvider.post(event);
            checkToJoinOrLeaveVideo();
            if (getVideoScreenView() != null) {
                getVideoScreenView().updateParticipant((SessionRoster) roster);
                getVideoScreenView().updateRoleInfo((SessionRoster) roster);
            }
            // When my own roster is on VoIP and on a call-in line at the same time, VoIP is left
            // so only the telephony path remains.
            if (roster.isMyself() && roster.getVoipStatus() != Participant.VoipStatus.None && roster.getCallInStatus() != Participant.CallInStatus.None) {
                LiveMeetManager.postMeetLog("Quit audio because of telephony joined");
                LiveMeetManager.getInst().leaveAudio(null);
            }
            showAudioStateToast((SessionRoster) roster);
        }

        @Override
        public void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus status) {
            MxMeetBusProvider.MeetRecordEvent event = new MxMeetBusProvider.MeetRecordEvent(1281);
            event.setTag(status);
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onSessionEnded(MxSession session) {
            Log.d("LiveMeetManager", "onSessionEnded");
            // Reconnect state is cleared and the reconnecting view hidden before cleanup, so
            // subscribers to event 257 do not see a pending reconnect.
            isReconnecting = false;
            MeetFloatingViewMgr.getInstance().hideReconnectingView();
            cleanup2();
            MxMeetBusProvider.MeetSelfEvent mainevent = new MxMeetBusProvider.MeetSelfEvent(257);
            mainevent.param1 = getMeetId();
            MxMeetBusProvider.post(mainevent);
        }

        @Override
        public void onSessionLockStateChange(final boolean isLock) {
            // lock or unlock
            MxMeetBusProvider.MeetSelfEvent mainevent = new MxMeetBusProvider.MeetSelfEvent(267);
            mainevent.param1 = isLock;
            MxMeetBusProvider.post(mainevent);
        }

        @Override
        public void onSessionReconnectTimeout(MxSession sessionCore) {
            isReconnecting = false;
            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(266);
            MxMeetBusProvider.post(event);

            // Force to leave
            leaveMeet2((ApiCallback) null);
        }

        @Override
        public void onSessionReconnected(MxSession session) {
            Log.i("LiveMeetManager", "onSessionReconnected");
            isReconnecting = false;
            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(264);
            MxMeetBusProvider.post(event);

            MeetFloatingViewMgr.getInstance().hideReconnectingView();
            // Rejoin screen sharing
            if (isScreenSharingStarted() && getScreenShareProvider() == null) {
                checkToJoinScreenShare();
            }
            // Rejoin cobrowser
            if (isCoBrowseStarted() && coBrowseProvider == null) {
                checkToJoinCoBrowse();
            }
            // Reclaim host if no host is present and I own the meet
            SessionRoster myself = getMyRoster();
            if (myself != null && myself.isInTelephonyChannel() && getHostRoster() == null) {
                BinderObject meet = getBinderObject();
                if (meet != null) {
                    BinderMember owner = meet.getOwner();
                    if (owner != null && owner.isMyself()) {
                        reclaimHost(null);
                    }
                }
            }
        }

        @Override
        public void onSessionStartReconnecting(MxSession session) {
            isReconnecting = true;

            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(265);
            MxMeetBusProvider.post(event);

            Log.w("LiveMeetManager", "onSessionStartReconnecting");
            MeetFloatingViewMgr.getInstance().showReconnectingView();
        }
    };

    MxSessionProvider.OnRosterRoleChangedListener rosterRoleListener = new MxSessionProvider.OnRosterRoleChangedListener() {

        @Override
        public void onHostChanged() {
            Log.d("LiveMeetManager", "onHostChanged isHost=" + isHost());
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1034));

            // Requires the client delegate to be an MEPClientDelegateImpl, or the cast throws.
            final MEPClientDelegate.OnHostChangedListener hostChangedListener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getHostChangedListener();
            if (hostChangedListener != null) {
                Log.d("LiveMeetManager", "onHostChanged: callback to 3rd-party APP");
                UserBinder userBinder = getSession().getUserBinder();
                // The participant is built before any async lookup, so the callback reports the
                // host as it was at this change even if the binder query returns later.
                final MEPParticipant participant = new MEPParticipant(getHostRoster());
                if (userBinder != null) {
                    Log.d("LiveMeetManager", "onHostChanged: I'm invited");
                    // If I'm invited
                    hostChangedListener.onHostChanged(new MeetImpl(userBinder), participant);
                } else {
                    Log.d("LiveMeetManager", "onHostChanged: I'm not invited");
                    // If I'm not invited by attending binder
                    retrieveMeetBinder(getMeetId(), true, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder getBinder) {
                            Log.i("LiveMeetManager", "queryMeet: onCompleted");
                            if (hostChangedListener != null) {
                                hostChangedListener.onHostChanged(getBinder == null ? null : new MeetImpl(getBinder), participant);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e("LiveMeetManager", "queryMeet: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                            if (hostChangedListener != null) {
                                hostChangedListener.onHostChanged(null, participant);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onPresenterChanged() {
            Log.d("LiveMeetManager", "onPresenterChanged isPresenter=" + isPresenter());
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1028));
        }
    };

    private final MxScreenShareProvider.MxOnScreenShareEventListener screenShareListener = new MxScreenShareProvider.MxOnScreenShareEventListener() {
        @Override
        public void onScreenShareConnecting(ScreenShareProvider screenShare) {
            // The connecting toast appears only once sharing has started, so the initial connect
            // shows no message.
            if (isScreenSharingStarted()) {
                // only display the "connecting" message when screen sharing is started
                UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Connecting));
            }
        }

        @Override
        public void onScreenShareConnected(ScreenShareProvider screenShare) {

        }

        @Override
        public void onScreenSharePaused(ScreenShareProvider screenShare) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onScreenShareResumed(ScreenShareProvider screenShare) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
        }
    };

    private final CoBrowseProvider.OnConnectionListener coBrowseConnectionListener = new CoBrowseProvider.OnConnectionListener() {
        @Override
        public void onDisconnected(SessionError error) {
            onCoBrowseStopped(error);
        }
    };

    private String lastToastMessage = null;
    private long lastToastTime = 0L;
    public boolean mIsMuteAtFirstTime = false;
}
