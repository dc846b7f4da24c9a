package com.belrazo.binder.ui.meet;

import android.hardware.SensorEventListener;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.MessageEvent;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// This section covers meet joining and leaving, starting scheduled meets, audio calls,
// file and video sharing, and the meet tag and web note updates.
public class LiveMeetManager implements Foreground.Listener, SensorEventListener {
    private static final String TAG = "LiveMeetManager";

    private static final List<String> floatViewClassNames = new ArrayList<>();
    private static ActionListener<Meet> meetListener;

    /**
     * Result of starting a meet: the new meet id, or an error code and message.
     */
    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);
        void onMeetStartFailed(int error, String errorMsg);
    }

    /**
     * Result of joining a meet; onPersonalRoomJoined reports the room status for personal rooms.
     */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int error, String errorMsg);

        void onPersonalRoomJoined(RoomStatus status);
    }

    /**
     * Outcome of joining audio automatically after a meet join.
     */
    public interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(SessionError sessionError);
    }

    private static volatile LiveMeetManager instance;

    Foreground foreground;
    MxSessionCoreImpl sessionCore;
    private boolean autoStartRequested;
    private boolean audioJoinPending2;

    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    private CallModel callModel;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean wakeLockHeld;
    private boolean isTelephonyJoined;
    private boolean audioCallActive;
    private boolean isFileShareStarted;
    private CameraCapture.VideoCaptureSource videoCaptureSource;
    /**
     * Identifier lists from invites, keyed by identifier type.
     */
    private Map<String, List<String>> identifierFilter = new HashMap<>();


    public void turnOnMyVideo(CameraCapture.VideoCaptureSource videoCaptureSource, final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOnMyVideo begin");
        postMeetLog(TAG, "turnOnMyVideo(), videoCaptureSource={}", videoCaptureSource);
        // Each precondition failure is reported through the callback, if there is one, and nothing
        // else happens.
        if (getSession() == null) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getVideoProvider() == null) {
            Log.e(TAG, "Has not joined video yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.getCameraCapture().switchOnCamera(videoCaptureSource, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo successfully!");
                    postMeetLog(TAG, "turnOnMyVideo() onCompleted");
                    // Posted only after the camera has switched on, with param1 true.
                    MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1032);
                    event.param1 = true;
                    MxMeetBusProvider.post(event);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "turnOnMyVideo failed" + " and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    postMeetLog(TAG, "turnOnMyVideo() onFailed, error={}", sessionError);
                    isTelephonyJoined = false;
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            });
            // The flag is set as soon as the request is issued, before the outcome is known;
            // onFailed clears it again.
            isTelephonyJoined = true;
        }
    }

    public void turnoffScreen() {
        // Acquires only when not already held, so repeated calls do not stack references.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void turnonScreen() {
        if (wakeLock != null) {
            // Reference counting is turned off first, so one release frees the lock however many
            // times it was acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        // Without a session this does nothing, and the callback is never invoked.
        if (getSession() != null) {
            getSession().unlockMeet(callback);
        }
    }

    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        postMeetLog(TAG, "unmutePeers()");
        // Without a session the callback gets an error instead of being skipped.
        if (getSession() == null) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }
        getSession().unmutePeers(participants, callback);
    }

    public void updateMeetTags() {
        if (getSession() == null) {
            return;
        }
        BinderObject binderObject = getSession().getBinderObject();
        BinderInteractor interactor = new BinderInteractorImpl(binderObject);
        MXUIMeetTagConfig.MeetTagsFlags flags = MXUIMeetTagConfig.getInstance().getLocalMeetTagFlags();
        HashMap<String, String> meetTags = new HashMap<>();
        // A flag value of 2 leaves its tag out; any other value writes "1" or "0". For these first
        // seven tags, 1 gives "1".
        if (flags.hasSharingFiles != 2) {
            meetTags.put("MEET_WITHOUT_SHARE_FILE", flags.hasSharingFiles == 1 ? "1" : "0");
        }
        if (flags.hasSharing != 2) {
            meetTags.put("MEET_WITHOUT_SHARING", flags.hasSharing == 1 ? "1" : "0");
        }
        if (flags.enableAttendeeAnnotate != 2) {
            meetTags.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", flags.enableAttendeeAnnotate == 1 ? "1" : "0");
        }
        if (flags.hasInviteParticipants != 2) {
            meetTags.put("MEET_WITHOUT_INVITE", flags.hasInviteParticipants == 1 ? "1" : "0");
        }
        if (flags.hasVideo != 2) {
            meetTags.put("MEET_WITHOUT_VIDEO", flags.hasVideo == 1 ? "1" : "0");
        }
        if (flags.hasAudio != 2) {
            meetTags.put("MEET_WITHOUT_AUDIO", flags.hasAudio == 1 ? "1" : "0");
        }
        if (flags.hasInviteForAttendee != 2) {
            meetTags.put("MEET_ATTENDEE_WITHOUT_INVITE", flags.hasInviteForAttendee == 1 ? "1" : "0");
        }
        if (flags.participantPanelDisabled != 2) {
            // From here the mapping is inverted for some tags: a flag of 0 gives "1" and 1 gives
            // "0". This applies to this tag and to MEET_AUTO_JOIN_AUDIO,
            // MEET_ATTENDEE_AUDIO_MUTEONENTRY and both UNMUTE_ALL tags.
            meetTags.put("MEET_WITHOUT_PARTICIPANT", flags.participantPanelDisabled == 0 ? "1" : "0");
        }
        if (flags.hasAutoJoinMeet != 2) {
            meetTags.put("MEET_AUTO_JOIN_AUDIO", flags.hasAutoJoinMeet == 0 ? "1" : "0");
        }
        if (flags.hasUnmuteForAttendee != 2) {
            meetTags.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", flags.hasUnmuteForAttendee == 1 ? "1" : "0");
        }
        if (flags.attendeeJoinMeetMuted != 2) {
            meetTags.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", flags.attendeeJoinMeetMuted == 0 ? "1" : "0");
        }
        if (flags.hasVideoForAttendee != 2) {
            meetTags.put("MEET_ATTENDEE_WITHOUT_VIDEO", flags.hasVideoForAttendee == 1 ? "1" : "0");
        }
        if (flags.unMuteAttendeeForHost != 2) {
            meetTags.put("MEET_HOST_ENABLE_UNMUTE_ALL", flags.unMuteAttendeeForHost == 0 ? "1" : "0");
        }
        if (flags.unMuteAttendeeForPresenter != 2) {
            meetTags.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", flags.unMuteAttendeeForPresenter == 0 ? "1" : "0");
        }
        // When every flag is 2, no request is sent. Success and error are both ignored, so a
        // failed tag write goes unnoticed.
        if (meetTags.size() > 0) {
            interactor.createTags(meetTags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    public void updateWebNote(BinderPage page, String vector) {
        // Rejects a null page or an empty vector without any callback. The result of the update is
        // only logged.
        if (page == null || TextUtils.isEmpty(vector)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(vector, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    public boolean videoNeedAutoStart() {
        // Per-meet flags, once set, override the global feature setting.
        return meetFlags != null ? meetFlags.autoStartVideo : MXUIFeatureConfig.hasAutoStartVideo();
    }

    private boolean isPersonalRoomWithoutHost() {
        MxSessionCoreImpl MxSessionCore = sessionCore;
        if (MxSessionCore != null) {
            BinderObject binderObject = MxSessionCore.getBinderObject();
            List<Participant> participants = sessionCore.getParticipants();
            // True only for a personal room whose participants include no host. An empty
            // participant list also counts as hostless. Each participant is cast to SessionRoster.
            if (binderObject != null && participants != null && binderObject.isPersonalRoom()) {
                for (Participant participant : participants) {
                    if (((SessionRoster) participant).isHost()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void postMeetShareEvent() {
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
    }

    private void cleanupSession() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            // Clears the audio-on request so a later session does not inherit it.
            meetFlags.autoJoinVOIP = false;
        }
    }

    private void resetSessionWithNewProxy() {
        Log.i(TAG, "resetSessionWithNewProxy");
        if (sessionCore == null) {
            return;
        }
        // Screen share is quit before it is rejoined, and video is left before it is rejoined or
        // left again. This way both streams restart on the new proxy.
        quitScreenShare(null);
        checkToJoinScreenShare();
        leaveVideo();
        checkToJoinOrLeaveVideo();
    }

    public void joinMeet(String sessionKey, String password, OnMeetJoinCallback joinCallback, OnAudioAutoJoinCallback audioCallback) {
        joinMeet(sessionKey, password, true, joinCallback, audioCallback);
    }

    public void joinSessionAsAnonymousForApp(final String sessionKey, final String nickname, final String email, final String password, final OnMeetJoinCallback callback) {
        postMeetLog(TAG, "joinSessionAsAnonymousForApp(), meetId={}, userName={}, email={}", sessionKey, nickname, email);
        // Only one meet at a time: a join during a meet fails at once with error 258.
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
            return;
        }
        // The owner's capabilities are fetched before joining. A failure here is passed to the
        // caller with its own code and message.
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(sessionKey, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                joinAnonymousSession(sessionKey, nickname, email, password, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onMeetJoinFailed(errorCode, errorMessage);
                }
            }
        });
    }

    public void leaveOrEndMeet(boolean showSummary, final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", showSummary);
        if (isMeetInProgress()) {
            // A host ends the meet for everyone. Otherwise showSummary selects a forced end over a
            // plain leave.
            if (instance.isHost()) {
                endMeet(callback);
            } else if (showSummary) {
                forceEndMeet2(callback);
            } else {
                leaveMeet2(callback);
            }
        } else {
            // With no meet running, the caller still gets onCompleted.
            if (callback != null) {
                callback.onCompleted(null);
            }
            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }
    }

    public void startScheduledMeet(UserBinder binder, final MxSessionProvider.MxSessionConfig meetConfig, final boolean autoReconnect, final OnMeetStartCallback callback) {
        // A null or non-meet binder fails with error 0.
        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }
            return;
        }

        final BinderInteractor interactor = new BinderInteractorImpl();
        // Starts the meet once the meet binder has been loaded.
        interactor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoaded() {
                doStartMeet(meetConfig, autoReconnect, callback);
            }
        });
        // init registers the loaded callback before load starts, so doStartMeet cannot be missed.
        interactor.load(binder, null);
    }

    private CameraCapture.VideoCaptureSource getVideoCaptureSource() {
        return videoCaptureSource;
    }

    private boolean canResumeVideo() {
        // Video may resume only while an audio call is active.
        return audioCallActive;
    }

    private MxSessionCoreImpl getSession() {
        return sessionCore;
    }

    public void joinMeet(String digits, boolean inSameOrganization, OnMeetJoinCallback joinCallback, OnAudioAutoJoinCallback audioCallback) {
        // Joining by digits uses no password.
        joinMeet(digits, null, inSameOrganization, joinCallback, audioCallback);
    }

    public void startAudioCall(UserBinder binder, User user, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "startAudioCall");
        // prepareCallModel runs first because callModel is used on the next line.
        prepareCallModel(callback);
        callModel.startCall(binder, user, null, null, callback);
    }

    private void leaveCoBrowse(final ApiCallback<Void> callback) {
        postMeetLog(TAG, "shareExistedFile()");
        // The caller's callback runs before the share event is posted.
        getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                postMeetLog(TAG, "shareExistedFile() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postMeetShareEvent();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "shareExistedFile() onFailed, error={}", sessionError);
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    public void invite(List<String> userIds, List<String> orgEmails, List<String> orgTeamIds, List<String> externalEmails, List<String> orgRoleIds, Map<String, List<String>> identifiers, String description, ApiCallback<Void> callback) {

        postMeetLog(TAG, "inviteToMeet()");
        // Without a session the invite is dropped and the callback is never invoked.
        if (getSession() == null) {
            Log.w(TAG, "Invite to meet failed for session provider is null!");
            return;
        }

        if (externalEmails != null && !externalEmails.isEmpty()) {
            // External emails are kept under "key_no_org". Entries in identifierFilter build up
            // across invites, and a repeated key replaces the earlier list.
            identifierFilter.put("key_no_org", externalEmails);
        }

        if (identifiers != null && !identifiers.isEmpty()) {
            identifierFilter.putAll(identifiers);
        }

        getSession().inviteToMeet(userIds, orgEmails, orgTeamIds, externalEmails, orgRoleIds, identifiers, description, callback);

    }

    /**
     * Join a meet
     */
    public void joinMeet(String sessionKey, String password, boolean autoConnect, final OnMeetJoinCallback joinCallback, final OnAudioAutoJoinCallback audioCallback) {
        // Joins with autoConnect, after first looking up the meet binder to learn whether its
        // owner is in the same org.
        final String meetId = sessionKey;
        Interactor.Callback<UserBinder> callback = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                // The meet counts as same-org only when the owner's org id equals the current
                // group id.
                boolean isInSameOrg = false;
                if (binder != null && binder.getOwner() != null) {
                    isInSameOrg = TextUtils.equals(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getGroupId(), binder.getOwner().getOrgId());
                }
                Log.i(TAG, "retrieveMeetBinder: inSameOrg={}", isInSameOrg);
                fetchOwnerCapAndJoin(meetId, password, autoConnect, joinCallback, isInSameOrg, audioCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", errorCode, errorMessage);
                // A failed binder lookup does not block the join; it goes ahead as not in the same
                // org.
                fetchOwnerCapAndJoin(meetId, password, autoConnect, joinCallback, false, audioCallback);
            }
        };
        retrieveMeetBinder2(sessionKey, false, true, callback);
    }

    /**
     * Start a new meet
     *
     * @param topic             the meet topic
     * @param autoRecordEnabled whether the meet is recorded automatically
     * @param callback          the start meet callback
     */
    public void startMeet(String topic, List<String> list, boolean autoRecordEnabled, final OnMeetStartCallback callback) {
        // Only topic and auto-record are set; everything else keeps the MxSessionConfig defaults.
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecordEnabled;
        startMeet(config, list, callback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(MessageEvent event) {
        if (event.what == 5001) {
            // A sticky copy is posted after switching to full screen. This subscriber receives
            // that copy too, and the sticky check stops it from handling its own repost in a loop.
            if (!isFileShareStarted && LiveMeetManager.isMeetInProgress() && !event.sticky) {
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                MessageEvent stickyEvent = MessageEvent.obtain(5001);
                stickyEvent.sticky = true;
                EventBus.getDefault().postSticky(stickyEvent);
            }
        }
    }

    private void leaveMeet2(final ApiCallback<Void> callback) {
        // With no meet in progress this returns without calling the callback.
        if (!isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
            return;
        }
        Log.i(TAG, "Leave meet begin");
        postMeetLog(TAG, "leaveMeet()");
        MxSessionCoreImpl session = getSession();
        // The id is captured before quitting, so the leave event carries the id of the meet being
        // left whatever cleanup2 resets.
        final String sessionId = getMeetId();
        session.quitSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                cleanup2();
                MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                event.param1 = sessionId;
                MxMeetBusProvider.post(event);
                Log.i(TAG, "Leave meet successfully!");
                postMeetLog(TAG, "leaveMeet() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                postMeetLog(TAG, "leaveMeet() onFailed, error={}", sessionError);
                // A failed quit gets the same local cleanup and leave event as a successful one.
                // The caller is still told the leave completed.
                cleanup2();
                MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(257);
                event.param1 = sessionId;
                MxMeetBusProvider.post(event);
                Log.i(TAG, "Leave meet failed and error is " + sessionError);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    public void startAudioCall(String meetId, User user, CallModel.CallConfig config, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "startAudioCall");
        prepareCallModel(callback);
        // Starts a call into an existing meet by id, with no binder.
        callModel.startCall(null, user, meetId, config, callback);
    }
}
