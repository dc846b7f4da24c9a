package com.belrazo.binder.ui.meet;
import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.CoBrowseProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the current meet session and the audio, file presenting, chat and co-browse providers
 * joined within it. Each join method needs an active session and treats an already stored provider
 * as joined.
 */
public class LiveMeetManager implements Foreground.Listener, SensorEventListener {
    private static final String TAG = "LiveMeetManager";
    private static final List<String> sStringList = new ArrayList<>();
    Application application;
    Foreground foreground;
    MxSessionCoreImpl sessionCore;
    private static volatile LiveMeetManager instance;
    private MXAudioManager audioManager2;
    private MxVoipProvider voipProvider;

    private AudioAutoJoiner hostJoinDelay;
    private boolean audioRouted;
    private boolean wakeLockHeld;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private CallModel callModel;
    private MxFilePresentingProvider filePresentingProvider;
    private ChatProvider chatProvider;

    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * Latest voice quality sample per participant id.
     */
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityData = new HashMap<>();

    /**
     * Counts received chat messages. It is atomic, so increments need no separate lock.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);
    private CoBrowseProvider coBrowseProvider;

    /**
     * onPersonalRoomJoined is used when a personal room is entered before its host is present.
     */
    public interface OnMeetJoinCallback {
        // Called if join meet success.
        void onMeetJoined(final String sessionId);
        // Called if join meet failed.
        void onMeetJoinFailed(final int errorCode, final String errorMsg);
        // Called when a personal room is joined.
        void onPersonalRoomJoined(final RoomStatus roomStatus);
    }

    public enum RoomStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED,
    }

    public interface OnAudioAutoJoinCallback {
        // Called when the audio is automatically joined
        void onAudioAutoJoined();

        // Called when the audio automatically join fails
        void onAudioAutoJoinFailed(SessionError error);
    }


    private enum VideoStatus {

        VideoStatusUnspecified,

        VideoStatusJoining,

        VideoStatusJoined,

        VideoStatusLeaving,


        VideoStatusLeft
    }

    public boolean isVideoSessionJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    public void joinAudio(boolean autoJoin, boolean speakerOn, final OnAudioAutoJoinCallback callback) {
        postMeetLog(TAG, "joinAudioWithVoip(), isMuted={}, speakOn={}", autoJoin, speakerOn);
        if (getSession() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");

            if (callback != null) {
                callback.onAudioAutoJoinFailed(SessionErrorImp.getError(1));
            }
            return;
        }

        // A repeat join is reported to the caller as success, not as failure.
        if (getVoipProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");

            if (callback != null) {
                callback.onAudioAutoJoined();
            }
            return;
        }

        Log.i(TAG, "joinAudio");
        try {
            getSession().joinAudioWithVoip(autoJoin, new VoipProvider.OnVoipEventListener() {
                @Override
                public void onVoipConnecting(VoipProvider voipProvider) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1800));
                }

                @Override
                public void onVoipConnected(VoipProvider voipProvider) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));
                }

                @Override
                public void onVoipDisconnected(VoipProvider voipProvider, SessionError error) {
                    Log.e(TAG, "onAudioLeft and error is " + error);
                    // The stored provider is cleared before the disconnect event is posted.
                    LiveMeetManager.this.voipProvider = null;
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1795);
                    event.param1 = error;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onActiveSpeakers(VoipProvider voipProvider, List<Participant> activeSpeakers) {
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1802);
                    event.setTag(activeSpeakers);
                    MxMeetBusProvider.post(event);
                    // The active-speaker event is always posted, and only the toast is skipped
                    // during a call.
                    if (isInCall()) {
                        return;
                    }
                    showSpeakingToast(activeSpeakers);
                }

                @Override
                public void onVoipQualityUpdated(VoipProvider voipProvider, List<VoipProvider.VoipQualityData> voipQualityData) {
                    // A null list is ignored. Entries are keyed by participant id, so a later
                    // update for the same participant replaces the earlier one, and entries are
                    // never removed here.
                    if (voipQualityData == null) {
                        return;
                    }

                    for (VoipProvider.VoipQualityData data : voipQualityData) {
                        LiveMeetManager.this.voipQualityData.put(data.participant.getParticipantId(), data);
                    }
                    // The event is posted only when the update carried at least one entry.
                    if (!voipQualityData.isEmpty()) {
                        MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1797);
                        event.setTag(voipQualityData);
                        MxMeetBusProvider.post(event);
                    }
                }
            }, new ApiCallback<VoipProvider>() {
                @Override
                public void onCompleted(VoipProvider voipProvider) {
                    postMeetLog(TAG, "joinAudioWithVoip() onCompleted");
                    // The permission result is only logged, and the join completes either way.
                    int checkSelfPermission = ContextCompat.checkSelfPermission(ApplicationDelegate.getContext(),
                            Manifest.permission.RECORD_AUDIO);
                    if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "joinAudio: RECORD_AUDIO granted");
                    } else {
                        Log.w(TAG, "joinAudio: RECORD_AUDIO denied!");
                    }
                    // Cleanup runs before the new provider is stored and the audio manager is
                    // rebuilt.
                    cleanupSession();

                    LiveMeetManager.this.voipProvider = (MxVoipProvider) voipProvider;

                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));

                    final MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.this.getMeetId(), "MeetSessionController");
                    // Any earlier audio manager is stopped before it is replaced, so the old one
                    // is not left running.
                    if (audioManager2 != null) {
                        audioManager2.stop();
                    }
                    audioManager2 = new MXAudioManager(ApplicationDelegate.getContext(), true, AndroidUtils.hasTelephony(ApplicationDelegate.getContext()));
                    // The proximity sensor listener is attached when no controller is registered
                    // for this meet id, or when its config enables proximity monitoring.
                    if (null == meetSessionController || meetSessionController.getMeetSessionConfig().isProximityMonitoringEnabled()) {
                        audioManager2.setSensorEventListener(LiveMeetManager.this);
                    }
                    audioManager2.setOnMXAudioStateListener(new MXAudioManager.OnMXAudioStateListener() {
                        @Override
                        public void onScoAudioStateUpdated(int state) {
                            postMeetLog("SCO Audio state updated: " + state);
                        }
                    });

                    // When the speaker is not wanted, it is forced off explicitly after start.
                    audioManager2.start(speakerOn);
                    if (!speakerOn) {
                        audioManager2.forceSpeakerOn(false);
                    }
                    if (callback != null) {
                        callback.onAudioAutoJoined();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinAudioWithVoip failed and error=" + error);
                    postMeetLog(TAG, "joinAudioWithVoip() onFailed, error={}", error);

                    cleanupSession();

                    if (callback != null) {
                        callback.onAudioAutoJoinFailed(error);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinAudioCall(Meet meet, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinAudioCall");
        // The call model is created on first use and reused for later calls.
        if (callModel == null) {
            callModel = new AudioCallModel();
        }
        callModel.joinCall(meet, callback);
    }

    public void joinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        postMeetLog(TAG, "joinFileShare()");
        if (getSession() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");

            if (callback != null) {
                final SessionError error = SessionErrorImp.getError(274);
                callback.onFailed(error);
            }
            return;
        }

        // An existing file presenting provider counts as success and completes with null.
        if (getFilePresentingProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSession().postServerLog(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            getSession().joinFilePresenting(new FilePresentingProvider.OnFilePresentingEventListener() {
                @Override
                public void onFilePresentingStopped(FilePresentingProvider filePresentingProvider) {
                    // Clearing the provider on stop lets the next joinFileShare go through its
                    // join path again.
                    LiveMeetManager.this.filePresentingProvider = null;
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(518));
                }

                @Override
                public void showFileUploadingDeniedAlert() {
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(530));
                }
            }, new ApiCallback<FilePresentingProvider>() {
                @Override
                public void onCompleted(FilePresentingProvider filePresentingProvider) {
                    Log.i(TAG, "Join file presenting successfully!");
                    LiveMeetManager.this.filePresentingProvider = (MxFilePresentingProvider) filePresentingProvider;
                    LiveMeetManager.this.filePresentingProvider.setOnIFilePresentingEventListener(filePresentingEventListener);
                    filePresentingProvider.getToolProvider().setOnToolsEventListener(toolsEventListener);
                    LiveMeetManager.this.filePresentingProvider.setChatContentFilteredListener(new OnChatContentFilteredListener() {
                        @Override
                        public void onChatContentFiltered(ChatContent chatContent, ChatContentFilter chatContentFilter) {
                            // A rejected content type tells the filter false and shows an alert.
                            // An accepted type tells it true. A null filter only skips that
                            // notification.
                            if (!AndroidUtils.isContentTypeAccepted(chatContent)) {
                                if (null != chatContentFilter) {
                                    chatContentFilter.handle(false);
                                }
                                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.file_type_not_allowed), new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {

                                    }
                                });
                            } else if (null != chatContentFilter) {
                                chatContentFilter.handle(true);
                            }
                        }
                    });

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join file presenting failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());

                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinChat() {
        postMeetLog(TAG, "joinChat()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        // A repeat chat join returns silently, with no callback to report it.
        if (chatProvider != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }

        try {
            getSession().joinChat(new ChatProvider.OnChatEventListener() {
                @Override
                public void onReceiveMessages(ChatProvider chatProvider, List<ChatMessage> chatMessages) {
                    // The unread count grows by one per received message. A null list adds nothing
                    // but still posts the event with a null param1.
                    if (chatMessages != null) {
                        for (ChatMessage msg : chatMessages) {
                            msg.getSender();
                            unreadMessageCount.incrementAndGet();
                        }
                    }
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(2058);
                    event.param1 = chatMessages;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onDeleteMessages(ChatProvider chatProvider, List<ChatMessage> chatMessages) {
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(2060);
                    event.param1 = chatMessages;
                    MxMeetBusProvider.post(event);
                }

            }, new ApiCallback<ChatProvider>() {
                @Override
                public void onCompleted(ChatProvider chatProvider) {
                    Log.i(TAG, "Join chat successfully!");
                    postMeetLog(TAG, "joinChat() onCompleted");
                    // The provider is stored only on success, so after a failure chatProvider
                    // stays null and joinChat can be tried again.
                    LiveMeetManager.this.chatProvider = chatProvider;
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join chat failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    postMeetLog(TAG, "joinChat() onFailed, error={}", error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinCoBrowse(final ApiCallback<Void> callback) {
        postMeetLog(TAG, "joinCoBrowse");
        MxSessionCoreImpl sessionCore = getSession();
        if (sessionCore == null) {
            Log.i(TAG, "join co-browse failed, not in session!");

            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        // An existing co-browse provider counts as success and completes with null.
        if (coBrowseProvider != null) {
            Log.i(TAG, "join co-browse failed, already in co-browse!");

            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join co-browse...");
            // The join config is built from my roster's full name and the org branding color.
            CoBrowseProvider.Config config = CoBrowseProvider.Config.forJoin(UserNameUtil.getActorFullName(LiveMeetManager.getInst().getMyRoster()),
                    OrgBranding.getInstance().getBrandingColor());

            sessionCore.joinCoBrowse(config, coBrowseConnectionListener, new ApiCallback<CoBrowseProvider>() {
                @Override
                public void onCompleted(CoBrowseProvider coBrowseProvider) {
                    Log.d(TAG, "join co-browse successfully!");
                    postMeetLog(TAG, "joinCoBrowse() onCompleted");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // The caller is told of completion before onCoBrowseStarted runs for the new
                    // provider.
                    onCoBrowseStarted(coBrowseProvider);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.i(TAG, "join co-browse failed, error=" + error);
                    postMeetLog(TAG, "joinCoBrowse() onFailed, error={}", error);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinMeet(String sessionId, OnMeetJoinCallback callback, OnAudioAutoJoinCallback audioAutoJoinCallback) {
        // Delegates to the five-argument overload with a null second argument and true.
        joinMeet(sessionId, null, true, callback, audioAutoJoinCallback);
    }

    public void joinMeetWithAccount(String sessionId, String password, boolean speakerOn, OnMeetJoinCallback callback, OnAudioAutoJoinCallback audioAutoJoinCallback) {
        postMeetLog(TAG, "joinMeetWithAccount(), meetId={}, speakOn={}", sessionId, speakerOn);

        // When the requested id is already the current meet, the floating view is switched to full
        // screen and the precondition check is skipped. The join below still runs in both cases.
        // For any other id, a non-null error from checkMeetPreconditions stops the join and goes
        // to onMeetJoinFailed.
        if (LiveMeetManager.instance.getMeetId().equals(sessionId)) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        } else {
            SessionError result = checkMeetPreconditions(null);
            if (result != null) {
                if (null != callback) {
                    callback.onMeetJoinFailed(result.getErrorCode(), result.getErrorMessage());
                }
                return;
            }
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = sessionId;
        config.password = password;

        try {
            Log.i(TAG, "joinMeetWithAccount begin!");
            MxSessionManager.getInstance().joinSessionWithAccountForApp(this.application, null, SdkFactory.getBinderSdk(), config, sessionEventListener, new ApiCallback<MxSessionCoreImpl>() {
                @Override
                public void onCompleted(MxSessionCoreImpl mxSessionCore) {
                    Log.i(TAG, "joinMeetWithAccount successfully!");
                    postMeetLog(TAG, "joinMeetWithAccount() onCompleted");
                    // The foreground listener is registered only after a successful join.
                    foreground.addListener(LiveMeetManager.this);
                    LiveMeetManager.this.sessionCore = mxSessionCore;
                    mxSessionCore.setOnRosterRoleChangedListener(rosterRoleChangedListener);
                    mxSessionCore.setMxSessionEventListener(mxSessionEventListener);
                    LiveMeetManager.this.setProximityEnabled(true);
                    OnMeetJoinCallback onMeetActionCallback = callback;
                    if (null != onMeetActionCallback) {
                        onMeetActionCallback.onMeetJoined(mxSessionCore.getSessionId());
                    }

                    // The auto joiner is built before the personal-room check so that the waiting
                    // path can keep it in hostJoinDelay instead of running it.
                    hostJoinDelay = new AudioAutoJoiner(mxSessionCore, callback, speakerOn, audioAutoJoinCallback);

                    MEPNotificationHelper.getInstance().cancelMeet(sessionId);
                    boolean isHostOnline = false;

                    // This reads the sessionCore field, so it depends on the assignment a few
                    // lines above happening first.
                    List<Participant> participants = sessionCore.getParticipants();
                    if (participants != null) {
                        for (Participant participant : participants) {
                            if (participant != null && ((SessionRoster) participant).isHost()) {
                                isHostOnline = true;
                                break;
                            }
                        }
                    }

                    // A personal room without its host waits for the host to join
                    BinderObject binderObject = mxSessionCore.getBinderObject();
                    // With no host among the participants, the caller gets WAITING and audio is
                    // not joined. hostJoinDelay stays set and MeetSelfEvent is not posted.
                    if (binderObject != null && binderObject.isPersonalRoom() && !isHostOnline) {
                        Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                        if (null != callback) {
                            callback.onPersonalRoomJoined(RoomStatus.WAITING);
                        }
                        return;
                    }

                    // When not waiting for a host, audio auto-join runs at once and the field is
                    // cleared. On this path hostJoinDelay stays set only in the waiting case.
                    hostJoinDelay.invoke();
                    hostJoinDelay = null;

                    MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(259);
                    event.param1 = sessionId;
                    MxMeetBusProvider.post(event);


                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "JoinSessionWithAccountForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    postMeetLog(TAG, "joinMeetWithAccount() onFailed, error={}", error);
                    cleanupSession();
                    resetVideoOnFlag();
                    // For a join limitation error only the progress HUD is dismissed and the
                    // callback is not told. Session cleanup and the video flag reset run for every
                    // failure.
                    if (UserCapUtil.checkJoinMeetLimitationErrorCode(sessionId, error.getErrorCode())) {
                        MXProgressHUD.dismiss();
                    } else if (null != callback) {
                        callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A co-browse disconnect is passed on as a stop with the given error.
     */
    private final CoBrowseProvider.OnConnectionListener coBrowseConnectionListener = new CoBrowseProvider.OnConnectionListener() {
        @Override
        public void onDisconnected(SessionError error) {
            onCoBrowseStopped(error);
        }
    };
}
