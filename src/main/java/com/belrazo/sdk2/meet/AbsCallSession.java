/*
 * Wraps a MeetSession as a call that can later turn into a meet, and forwards invite, sharing,
 * video and mute requests to the LiveMeetManager singleton. Those requests report success with the
 * current meetSession, or failure with the SessionError code and message. The inCall flag starts
 * true and is cleared by switchToMeet, a successful invite or notifyMeetStarted. While it is set,
 * hangup may force-end the meet and tryEndMeet ends a meet left nearly empty. Reconnect states
 * reach onEvent, and a notifyMeetStarted during reconnecting is stored and replayed on
 * RECONNECTED. A 90-second timer calls the subclass's onTimerExpired, and releaseSession stops it
 * and drops the session.
 */
package com.belrazo.sdk2.meet;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.MessageEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsCallSession implements CallSession, com.belrazo.sdk.common.EventListener<MeetSession.ReconnectState> {
    /**
     * Package-visible so JoinVideoCallback and TurnOnVideoCallback log under the same tag.
     */
    static final String TAG = AbsCallSession.class.getSimpleName();

    /**
     * Used as both the timer's delay and its period, in milliseconds: 90 × 1000 = 90,000 ms, so
     * onTimerExpired runs 90 seconds after a start.
     */
    public static final int TIMEOUT = 90 * 1000;

    /**
     * Created lazily by startTimer and nulled by stopTimer; a non-null value means a timeout may
     * be pending.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Work to run once on the next RECONNECTED event. It is set by checkReconnecting and cleared
     * after it runs or when notifyMeetStarted completes.
     */
    protected Runnable reconnectAction;
    /**
     * Set by hangup so that tryEndMeet does not send its own endOrLeaveMeet while the user's
     * hangup is already leaving or ending the meet.
     */
    protected boolean hangingUp;

    /**
     * Set to null by releaseSession; after that the count methods return 0, getPeer returns null
     * and hangup completes at once.
     */
    protected MeetSession meetSession;
    protected CallSession.EventListener eventListener;
    /**
     * True from construction until the session becomes a meet; it gates the call-only paths in
     * hangup, tryEndMeet and notifyMeetStarted.
     */
    private boolean inCall;
    /**
     * Driven by onEvent: it is true between RECONNECTING and a RECONNECTED, RECONNECT_FAILED or
     * RECONNECT_TIMEOUT event, and releaseSession also resets it.
     */
    protected boolean reconnecting;
    /**
     * Set when screen sharing is requested and reset only if that request fails.
     */
    protected boolean screenSharing;

    /**
     * Every session starts as a call; inCall is cleared later, when it becomes a meet.
     */
    public AbsCallSession(MeetSession session) {
        this.meetSession = session;
        this.inCall = true;
    }

    /**
     * Arms the timeout, reusing the Timer and TimerTask if they exist and creating them otherwise.
     */
    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if (timer == null) {
            timer = new Timer("call_session_timer");
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Stopping first cancels the periodic schedule, so expiry runs once per start.
                    // It also nulls both objects, so onTimerExpired can start a new timer.
                    stopTimer();
                    onTimerExpired();
                }
            };
        }

        // A cancelled Timer or TimerTask cannot be scheduled again. stopTimer() therefore nulls
        // both so that the next start creates fresh ones.
        timer.schedule(timerTask, TIMEOUT, TIMEOUT);
    }

    /**
     * Cancels and drops both objects; a field that is already null is skipped.
     */
    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void addUsers(List<User> users, ApiCallback<MeetSession> listener) {
        Log.i(TAG, "addUsers() called with users size = {}, listener = {}", users.size(), listener);
        inviteUsers(users, null, null, null, false, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "inviteUsers() success.");
                // Adding people turns the call into a meet, so inCall is cleared before success is
                // reported.
                switchToMeet();
                listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "inviteUsers() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
            }
        });
    }

    /**
     *  While reconnecting, defers notifyMeetStarted() until the session is reconnected.
     *
     */
    protected boolean checkReconnecting() {
        // Returns true when the caller must stop because the start has been deferred; a later call
        // replaces any earlier pending action.
        if(reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            reconnectAction = new Runnable() {
                @Override
                public void run() {
                    notifyMeetStarted();
                }
            };
            return true;
        }
        return false;
    }

    /**
     *  Release session object.
     */
    protected void releaseSession() {
        // The timer is stopped first so onTimerExpired cannot fire after the session has been
        // released.
        stopTimer();
        if(this.meetSession != null) {
            this.meetSession.cleanup();
            this.meetSession = null;
        }
        // Cleared so that checkReconnecting no longer defers work after release.
        reconnecting = false;
    }

    /**
     * Counts only participants in the JOINED state, and returns 0 without a session or participant
     * list. Example: three participants, two of them JOINED, gives 2.
     */
    protected int countJoinedParticipants() {
        if(meetSession == null)
            return 0;
        int count = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if(participants != null) {
            for(MeetParticipant meetParticipant : participants) {
                if(meetParticipant.getState() == MeetParticipant.MeetParticipantState.JOINED)
                    count++;
            }
        }
        return count;
    }

    /**
     * Unlike countJoinedParticipants, counts participants in any state, so the example above would
     * give 3.
     */
    protected int getParticipantCount() {
        if(meetSession == null) {
            return 0;
        }
        List<MeetParticipant> participants = meetSession.getParticipants();
        if(participants != null) {
            return participants.size();
        }
        return 0;
    }

    /**
     * Switches the call to a meet once. It returns early if it is already a meet and defers while
     * reconnecting; otherwise it clears the pending action and inCall.
     */
    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", isInCall());
        if(!isInCall()) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }

        if(checkReconnecting()) {
            return;
        }

        // Dropping the pending action keeps a later RECONNECTED from running this method again
        // after it has completed.
        reconnectAction = null;
        inCall = false;
    }

    /**
     * Returns true only when it asked the session to end or leave: in call mode, with fewer than
     * two joined participants and no hangup in progress. Example: inCall true, one JOINED
     * participant, not the host with files to save, calls endOrLeaveMeet(null) and returns true.
     */
    protected boolean tryEndMeet() {
        if(meetSession != null) {
            if(inCall && countJoinedParticipants() < 2) {
                // if I am not end meet, and there is only me in the meet, then end meet
                if(!hangingUp) {
                    // For a host with files to save, when saving meet files is enabled, an event
                    // is posted on the default EventBus instead. The meet is not ended here, so
                    // the method returns false.
                    if (LiveMeetManager.getInst().isHost() && LiveMeetManager.getInst().hasFilesToSave() && MXUIFeatureConfig.hasSaveMeetFile()) {
                        MessageEvent messageEvent = MessageEvent.obtain(5001);
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        meetSession.endOrLeaveMeet(null);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get the internally managed session
     */
    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public User getPeer() {
        // Returns the first participant whose roster entry is not the current user, wrapped as a
        // UserImpl. It returns null without a session, a participant list or such a participant,
        // and assumes each participant is a MeetParticipantImpl.
        if(meetSession == null)
            return null;
        List<MeetParticipant> participantList = meetSession.getParticipants();
        if(participantList != null) {
            for(MeetParticipant participant : participantList) {
                SessionRoster roster = ((MeetParticipantImpl)participant).getSessionRoster();
                if(roster != null) {
                    // Get who is not current user
                    if(!roster.isMyself()) {
                        User user = new UserImpl(roster);
                        return user;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Hangup the current MeetSession
     * @param listener
     */
    @Override
    public void hangup(ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        // With no session there is nothing to end, so a non-null listener is completed at once
        // with null.
        if(meetSession == null) {
            Log.w(TAG, "hangup: invalid meet session");
            if(listener != null)
                listener.onCompleted(null);
            return;
        }

        // Marked before the request, so a tryEndMeet triggered as participants leave does not end
        // the meet a second time.
        hangingUp = true;

        // In call mode with exactly two participants known to LiveMeetManager, the meet is
        // force-ended. Otherwise, for example with three participants or once it is a meet, only
        // endOrLeaveMeet is called.
        if(inCall && LiveMeetManager.getInst().getAllParticipants().size() == 2) { // End the call for everyone
            meetSession.forceEndMeet(listener);
        } else {
            // Leave the call or meet
            meetSession.endOrLeaveMeet(listener);
        }
    }

    /**
     * Subclasses start the timeout through this wrapper because startTimer is private.
     */
    protected void startCallTimer() {
        startTimer();
    }

    /**
     * Called from onSubscribeMeetEvent for one bus event id.
     */
    public abstract void onSessionEnded();
    /**
     * Runs on the java.util.Timer thread after stopTimer, once per started timer.
     */
    protected abstract void onTimerExpired();

    @Override
    public boolean isInCall() {
        return inCall;
    }

    /**
     * Mute or unmute current user audio stream
     *
     * @param mute
     */
    @Override
    public void mute(boolean mute, ApiCallback<Void> listener) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", mute, listener);
        // Without a session the request is dropped and the listener is not called; otherwise the
        // session is assumed to be a MeetSessionImpl.
        if (meetSession != null) {
            ((MeetSessionImpl)meetSession).mute(mute, listener);
        }
    }

    public void onSubscribeMeetEvent(MxMeetBusProvider.MeetSelfEvent meeting_event) {
        // Maps bus event ids either to the session-ended hook or to the matching ReconnectState
        // handled by onEvent; any other id is ignored.
        switch (meeting_event.getId()) {
            case 257:
                onSessionEnded();
                break;
            case 264:
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 266:
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
            case 263:
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 265:
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
        }
    }

    @Override
    public void setEventListener(CallSession.EventListener listener) {
        // A null listener releases the session. A non-null listener with more than two joined
        // participants, for example three, triggers notifyMeetStarted; with two or fewer nothing
        // else changes.
        eventListener = listener;
        if (listener == null) {
            releaseSession();
        } else if(countJoinedParticipants() > 2){
            // Someone has joined meet
            // Switch to meet
            notifyMeetStarted();
        }
    }

    /**
     * The sharing methods below share one shape: forward the request to LiveMeetManager, then
     * report meetSession on success or the error code and message on failure. Most of them skip a
     * null listener.
     */
    public void startBinderFilesSharing(String binderId, List<BinderFile> files, final ApiCallback<MeetSession> listener) {
        LiveMeetManager.getInst().startShareBinderFiles(binderId, files, new com.belrazo.meetsdk.ApiCallback<Void> () {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if (listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Shares the entry through the given agent via LiveMeetManager.startShareAgentFiles.
     */
    public void startDesktopFileSharing(XeAgent xeAgent, Entry fileObject, UserBinder boundBinder, final ApiCallback<MeetSession> listener) {
        LiveMeetManager.getInst().startShareAgentFiles(xeAgent, fileObject, new com.belrazo.meetsdk.ApiCallback<Void> () {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if (listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Start file sharing by giving a local file path.
     *
     * @param path A file path to be shared
     * @param listener callback
     */
    @Override
    public void startFileSharing(String path, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startFileSharing() called with path = {}, listener = {}", path, listener);
        // Unlike most sharing methods, the listener is called here without a null check, so one
        // must be supplied.
        LiveMeetManager.getInst().startShareWithFile(path, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startFileSharing() success.");
                listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startFileSharing() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
            }
        });
    }

    /**
     * Start sharing location on map.
     *
     */
    public void startLocationSharing(String binderId, String binderName, long latitude, long longitude, String address, Map<String, String> addressMap, final ApiCallback<MeetSession> listener) {
        // The coordinates, address text and address map are passed to startShareGeoLocation as
        // given.
        LiveMeetManager.getInst().startShareGeoLocation(binderId, binderName, latitude, longitude, address, addressMap, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startLocationSharing() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if (listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startMyVideo(CameraCapture.VideoCaptureSource source, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startMyVideo() called with VideoCaptureSource = {}, listener = {}", source != null ? source.getValue() : null, listener);
        // A null source fails at once with error code 0 and a null message, without touching
        // LiveMeetManager.
        if (source == null) {
            if (listener != null) {
                listener.onError(0, null);
            }
            return;
        }
        // If the video session is already joined, video is turned on directly. Otherwise joinVideo
        // runs first and JoinVideoCallback turns video on after the join.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            LiveMeetManager.getInst().turnOnMyVideo(source, new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                    listener.onCompleted(meetSession);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            });
            return;
        }

        LiveMeetManager.getInst().joinVideo(new JoinVideoCallback(this, source, listener));
    }

    @Override
    public void startScreenSharing(final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startScreenSharing() called with listener = {}", listener);
        // Set before the request; onFailed resets it, so it stays true only while a start is
        // pending or has succeeded.
        screenSharing = true;
        LiveMeetManager.getInst().startScreenShare(null, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startScreenSharing() success");
                if(listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startScreenSharing() failed with errorCode = {}, errorMessage = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                AbsCallSession.this.screenSharing = false;
                if(listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Start video file sharing by giving a local file path.
     *
     */
    public void startVideoFileSharing(String path, String name, long thumbnailWidth, long thumbnailHeight, String thumbnailPath, String status, long duration, final ApiCallback<MeetSession> listener) {
        // Only the path and name are passed to startShareVideoFile.
        LiveMeetManager.getInst().startShareVideoFile(path, name, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startVideoFileSharing() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if (listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Start web note sharing by giving a file path and name.
     */
    public void startWebNoteSharing(String path, String name, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startWebNoteSharing() called with path = {}, fileName = {}", path, name);
        // The path and name are passed to startShareWebNote.
        LiveMeetManager.getInst().startShareWebNote(path, name, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWebNoteSharing() success.");
                if(listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startWebNoteSharing() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if(listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Start url sharing by giving a url.
     */
    public void startWebUrlSharing(String url, String fileName, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startWebUrlSharing: url={}, fileName={}", url, fileName);
        // The url and fileName are passed to startShareUrlFile.
        LiveMeetManager.getInst().startShareUrlFile(url, fileName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startWebUrlSharing() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if (listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Start whiteboard page sharing.
     */
    @Override
    public void startWhiteboardSharing(final ApiCallback<MeetSession> listener) {
        // The whiteboard is named from the localized Whiteboard string, an underscore and the
        // local date-time string.
        String fileName = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(ApplicationDelegate.getContext());
        Log.i(TAG, "startWhiteboardSharing() called with listener = {}, filename = {}", listener, fileName);

        LiveMeetManager.getInst().startShareWhiteBoard(fileName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWhiteboardSharing() success");
                if(listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startWhiteboardSharing() failed with errorCode = {}, errorMessage = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if(listener != null) {
                    listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void switchToMeet() {
        // Only clears inCall; within this class the flag is set to true only by the constructor.
        inCall = false;
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        // Failure and timeout only clear the flag and leave any pending action stored;
        // RECONNECTING sets the flag.
        switch(state) {
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                reconnecting = false;
                break;
            case RECONNECTING:
                reconnecting = true;
                break;
            case RECONNECTED:
                // The flag is cleared before the action runs because the action calls
                // notifyMeetStarted, which would otherwise defer itself again through
                // checkReconnecting. The action runs once and is then dropped.
                reconnecting = false;
                if(reconnectAction != null) {
                    reconnectAction.run();
                    reconnectAction = null;
                }
                break;
        }
    }

    /**
     * Builds one InviteesVO and sends it through LiveMeetManager.invite. Each user lands in
     * exactly one list, by priority email, then user ID, then unique ID; a user with none of these
     * is left out. The explicit emails, user IDs and team IDs are appended after them. Example:
     * one user with no email but user ID u1, plus one explicit email, gives one email and userIds
     * [u1].
     */
    private void inviteUsers(List<User> users, List<String> emails, List<String> userIds,
                             List<String> teamIds, boolean bTranscript, final com.belrazo.meetsdk.ApiCallback<Void> l) {
        List<String> emailList = new ArrayList<>();
        List<String> userIdList = new ArrayList<>();
        List<String> teamIdList = new ArrayList<>();
        List<String> uniqueIdList = new ArrayList<>();
        InviteesVO inviteesVO = new InviteesVO();
        if (users != null) {
            for (User user : users) {
                // Assumes every User passed in is a UserImpl.
                UserObject userObject = ((UserImpl) user).getUserObject();
                String email = userObject.getEmail();
                String userId = userObject.getUserId();
                String uniqueId = userObject.getUniqueId();
                if (!TextUtils.isEmpty(email)) {
                    emailList.add(email);
                } else {
                    if (!TextUtils.isEmpty(userId)) {
                        userIdList.add(userId);
                    } else {
                        if (!TextUtils.isEmpty(uniqueId)) {
                            uniqueIdList.add(uniqueId);
                        }
                    }
                }
            }
        }
        if (emails != null && emails.size() > 0) {
            emailList.addAll(emails);
        }
        if (userIds != null && userIds.size() > 0) {
            userIdList.addAll(userIds);
        }
        if (teamIds != null && teamIds.size() > 0) {
            teamIdList.addAll(teamIds);
        }

        inviteesVO.setEmails(emailList);
        inviteesVO.setUserIds(userIdList);
        inviteesVO.setTeamIds(teamIdList);
        inviteesVO.setUniqueIds(uniqueIdList);

        // The caller's callback receives the invite result directly.
        LiveMeetManager.getInst().invite(inviteesVO, null, l);
    }

    /** Add multiple users to the call session
     *
     * @param emails emails of the users to be added
     * @param userIds userIds of the users to be added
     * @param teamIds teamIds of the team to be added
     * @param listener - Response callback
     */
    public void addUsers(List<String> emails,List<String> userIds,List<String> teamIds,  ApiCallback<MeetSession> listener) {
        // The sizes of all three lists are logged, so each must be non-null even though
        // inviteUsers accepts null lists. No User objects are sent, so the unique-ID list stays
        // empty.
        Log.i(TAG, "addUsers() called with emails size = {}, userIds size = {}, teamIds size = {}, listener = {}", emails.size(), userIds.size(), teamIds.size(), listener);
        inviteUsers(null, emails, userIds, teamIds, false, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "inviteUsers() success.");
                switchToMeet();
                listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "inviteUsers() failed with errorCode = {}, errorMessage = {}.", sessionError.getErrorCode(), sessionError.getErrorMessage());
                listener.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
            }
        });
    }
}
