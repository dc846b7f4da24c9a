/*
 * Wraps the live meet held by LiveMeetManager as a MeetSession. Calls such as leaving, inviting,
 * VoIP join and leave, muting, sharing and starting video are passed to that manager, and its
 * asynchronous results come back as ApiCallback success or error calls, mostly after mapping error
 * codes through ErrorCodeUtils. In the other direction, the instance subscribes to
 * MxMeetBusProvider events and maps the ids of audio, roster, share and self events onto the one
 * listener stored for each kind of event. The constructor stores each instance in
 * ActionListenerManager under its meet id with the tag "MeetSession" and registers it on the bus.
 * cleanup removes it from both and drops every listener, and checkup puts a cleaned-up instance
 * back. The Parcelable form carries only the binder's id and object id, and reading it back reuses
 * a cached instance when the registry holds one.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class MeetSessionImpl implements MeetSession {
    /**
     * Tag passed as the first argument of every Log call in this class.
     */
    private static final String logTag = "MeetSessionImpl";

    /**
     * Built once in the constructor as a MeetImpl around the binder; writeToParcel relies on that
     * concrete type when it casts.
     */
    private final Meet                           meet;
    /**
     * Each listener field holds at most one listener: a set call replaces the previous one,
     * passing null clears it, and cleanup nulls all twelve.
     */
    private EventListener<Void>                  meetEndedListener;
    private EventListener<List<User>>            usersInvitedListener;
    private EventListener<MeetParticipant>       participantUpdatedListener;
    private EventListener<MeetSession.ReconnectState>  reconnectListener;
    private EventListener<MeetParticipant>             participantLeftListener;
    private EventListener<MeetSession.VoIPState>       voipStateListener;
    private EventListener<MeetParticipant>             participantJoinedListener;
    private EventListener<Integer> meetExpiredListener;
    private EventListener<MeetSession.VideoState>      videoStateListener;
    private EventListener<MeetSession.ScreenShareState>screenShareStateListener;
    private EventListener<String>                      recordingUrlReadyListener;
    private EventListener<MeetExpiredData>             meetWillExpiredListener;

    /**
     * Set to true by cleanup; checkup reads it to decide whether to register again with the
     * registry and the bus.
     */
    private boolean cleanedUp = false;

    /**
     * Parcelable implementation
     */
    public final static Parcelable.Creator<MeetSession> CREATOR = new Parcelable.Creator<MeetSession>() {

        @Override
        public MeetSession createFromParcel(Parcel source) {
            // Reads must follow the write order of writeToParcel, id first and object id second,
            // or the two values swap.
            String id = source.readString();
            String objectId = source.readString();
            // Only these two fields are set on the fresh binder before obtainSession uses its
            // session key to look up a cached instance.
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(objectId);
            // May return an already cached session instead of a new one, so two unparcelings can
            // give back the same object.
            return obtainSession(userBinder);
        }

        @Override
        public MeetSession[] newArray(int size) {
            return new MeetSession[size];
        }
    };

    public MeetSessionImpl(UserBinder meetBinder) {
        meet = new MeetImpl(meetBinder);
        ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
        MxMeetBusProvider.register(this);
        cleanedUp = false;
    }

    /**
     * A null binder gives null. Otherwise the registry is asked for an object stored under the
     * binder's session key and the "MeetSession" tag. A hit is returned as it is, and a miss
     * builds and registers a new instance through the constructor. The cast assumes that anything
     * stored under that tag is a MeetSessionImpl.
     */
    private static MeetSessionImpl obtainSession(UserBinder meetBinder) {
        if (meetBinder == null)
            return null;

        MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance()
                .getObject(meetBinder.getSessionKey(), "MeetSession");

        if (meetSession != null) {
            //if the instance is cached, return it.
            return meetSession;
        } else {
            return new MeetSessionImpl(meetBinder);
        }
    }

    /**
     * Redoes the registration half of cleanup for an instance used again after cleanup. Listeners
     * are not restored, so callers must set them again. Does nothing when cleanup has not run.
     */
    public void checkup() {
        if (cleanedUp) {
            ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
            MxMeetBusProvider.register(this);
        }
    }

    /**
     * Also called by the meet-ended self event handler, after that event's listener has been
     * notified.
     */
    @Override
    public void cleanup() {
        setOnMeetEndedEventListener(null);
        setOnMeetExpiredEventListener(null);
        setOnMeetWillExpiredEventListener(null);
        setOnReconnectEventListener(null);
        setOnRecordingUrlReadyEventListener(null);
        setOnScreenShareStateEventListener(null);
        setOnVideoStateEventListener(null);
        setOnVoIPStateEventListener(null);
        setOnUsersInvitedEventListener(null);
        setOnParticipantUpdatedEventListener(null);
        setOnParticipantJoinedEventListener(null);
        setOnParticipantLeftEventListener(null);
        // After unregistering, new bus events no longer reach the handlers here, and the registry
        // entry made by the constructor or checkup is removed.
        MxMeetBusProvider.unregister(this);
        ActionListenerManager.getInstance().removeObject(meet.getID(), "MeetSession");
        cleanedUp = true;
    }

    @Override
    public void endOrLeaveMeet(final ApiCallback<String> apiCallback) {
        Log.i(logTag, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        // Captured before the asynchronous call, so the success callback reports the id read when
        // leaving began, not whatever the manager holds when the callback runs.
        final String meetId = LiveMeetManager.getInst().getMeetId();

        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "endOrLeaveMeet: onFailed() called with: error = {}", error);
                if (apiCallback != null) {
                    // The session error is first mapped to an SDK error code, and the message is
                    // looked up from that mapped code rather than taken from the session error.
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                    String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void forceEndMeet(final ApiCallback<String> apiCallback) {
        Log.i(logTag, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        final String meetId = LiveMeetManager.getInst().getMeetId();

        LiveMeetManager.getInst().leaveOrEndMeet(true, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "endOrLeaveMeet: onFailed() called with: error = {}", error);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                    String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    /**
     * Returns the stored listener as it is, which is null before any set call and after cleanup.
     */
    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return meetExpiredListener;
    }

    /**
     * Null before the matching setter runs and again after cleanup.
     */
    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return meetWillExpiredListener;
    }

    public EventListener<String> getOnRecordingUrlReady() {
        return recordingUrlReadyListener;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return usersInvitedListener;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        // Gives null rather than an empty list when the manager has no participant list; see
        // toParticipants.
        return toParticipants(LiveMeetManager.getInst().getAllParticipants());
    }

    /**
     * Invites every given unique id under a single org key, after checking the session member cap.
     * Failures from the cap fetch, the cap check or the invite all go to apiCallback.onError, and
     * success calls onCompleted(null). A null apiCallback is allowed throughout.
     */
    @Override
    public void inviteParticipants(final String orgId, final List<String> uniqueIDs, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}",
                orgId, uniqueIDs, apiCallback);

        final LiveMeetManager meetManager = LiveMeetManager.getInst();
        final String meetId = meetManager.getMeetId();
        final InteractorFactory factory = InteractorFactory.getInstance();
        // The member limit is read only inside this completion, after fetchSessionOwnerCap reports
        // success. A fetch error goes to onError below, and nothing is invited.
        factory.makeUserCapInteractor().fetchSessionOwnerCap(meetId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                long maxValue = UserCapUtil.getSessionUserMaxValue();
                // count starts at the number of ids to invite and adds one for each participant
                // whose invite state is JOINED. Null entries and entries that are not
                // SessionRoster are skipped, and a null participant list leaves count at the
                // invite size.
                int count = uniqueIDs.size();
                List<Participant> participants = meetManager.getAllParticipants();
                if (participants != null)
                for (Participant p : participants) {
                    if (p == null || !(p instanceof SessionRoster))
                        continue;

                    SessionRoster sessionMember = (SessionRoster)p;
                    if (sessionMember.getInvitedState() == SessionRoster.InviteState.JOINED) {
                        count++;
                    }
                }

                // A maxValue of zero or less skips the check. Example: with maxValue 10, 7 joined
                // members and 4 ids, count is 11, which is over 10, so the error is reported and
                // no invite is sent. With 3 ids, count is 10 and the invite goes ahead.
                if (maxValue > 0 && (count > maxValue)) {
                    Log.e(logTag, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        // This fixed code is used directly as the SDK code without
                        // convertToSDKErrorCode; only its message is looked up.
                        int errCode = 4;
                        String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        apiCallback.onError(errCode, errorMsg);
                    }
                    return;
                }

                Map<String, List<String>> contactsMap = new HashMap<>();
                // TextUtils.isEmpty treats null and empty alike, so either falls back to the org
                // id of the caller's own roster. The whole id list goes under that one key.
                contactsMap.put(TextUtils.isEmpty(orgId) ?
                        meetManager.getMyRoster().getOrgId() : orgId, uniqueIDs);
                // Only the contacts map and an empty string are filled in; every other argument is
                // null.
                LiveMeetManager.getInst().invite(
                        null,
                        null,
                        null, null,
                        null,
                        contactsMap,
                        "",
                        new com.belrazo.meetsdk.ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                Log.i(logTag, "inviteParticipants: success");
                                if (apiCallback != null) {
                                    apiCallback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onFailed(SessionError error) {
                                Log.e(logTag, "inviteParticipants: onFailed() called with: error = {}", error);
                                if (apiCallback != null) {
                                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                                    String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                    apiCallback.onError(errorCode, errorMsg);
                                }
                            }
                        });
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                Log.e(logTag, "inviteParticipants: onError() called with: errorCode = {}, message = {}",
                        errCode, errorMsg);
                if (apiCallback != null) {
                    // Here the interactor's plain int code is converted, while the other failure
                    // paths convert a SessionError.
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void joinVoIP(boolean forceMuted, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "joinVoIP() called with: status = {}, apiCallback = {}", forceMuted, apiCallback);
        LiveMeetManager.getInst().joinAudio(forceMuted, true, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                Log.e(logTag, "joinVoIP(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                apiCallback.onError(error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onAudioAutoJoined() {
                Log.i(logTag, "joinVoIP() called success.");
                apiCallback.onCompleted(null);
            }
        });
    }

    @Override
    public void leaveVoIP() {
        Log.i(logTag, "leaveVoIP() called.");
        // Both callbacks are empty, so the outcome of leaveAudio never reaches the caller.
        LiveMeetManager.getInst().leaveAudio(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onFailed(SessionError err) {
            }
        });
    }

    /**
     * A status of true asks for mute and false asks for unmute. The listener may be null, and
     * every path checks for that before calling it.
     */
    public void mute(boolean status, final ApiCallback<Void> listener) {
        Log.i(logTag, "mute() called with mute = {}, listener = {}", status, listener);
        SessionRoster roster = LiveMeetManager.getInst().getMyRoster();
        // Without the caller's own roster there is no mute state to compare, so the listener gets
        // error code 0 and the method returns.
        if (roster == null) {
            Log.e(logTag, "mute failed with my roster null.");
            if (listener != null)
                listener.onError(0, "");
            return;
        }

        // The mute state can only be changed through the VoIP provider while the roster is in the
        // VoIP channel. Otherwise the outer else branch reports error code 0 and logs both
        // conditions.
        if (roster.isInVoipChannel() && LiveMeetManager.getInst().getVoipProvider() != null) {
            final com.belrazo.meetsdk.ApiCallback<Void> apiCallback =
                    new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(logTag, "mute() success.");
                            if (listener != null)
                                listener.onCompleted(aVoid);
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(logTag, "mute() failed with errorCode = {} and errorMessage = {}",
                                    error.getErrorCode(), error.getErrorMessage());
                            if (listener != null)
                                listener.onError(error.getErrorCode(), error.getErrorMessage());
                        }
                    };

            // The provider is called only when the requested state differs from isVoipMuted.
            // Example: status true with the roster already muted falls to the else branch and
            // completes at once with no provider call, while status false on a muted roster calls
            // unmuteSelf.
            if (!status && roster.isVoipMuted()) {
                LiveMeetManager.getInst().getVoipProvider().unmuteSelf(apiCallback);
            } else if (status && !roster.isVoipMuted()) {
                LiveMeetManager.getInst().getVoipProvider().muteSelf(apiCallback);
            } else {
                Log.i(logTag, "mute() done, already in {} status.", status ? "mute" : "unmute");
                if (listener != null)
                    listener.onCompleted(null);
            }
        } else {
            Log.e(logTag, "mute failed : VOIP channel {} and VOIP provider is {}.",
                    roster.isInVoipChannel(), LiveMeetManager.getInst().getVoipProvider());
            if (listener != null)
                listener.onError(0, "");
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        // Ids other than the two below are ignored, and the VoIP listener is notified only when it
        // is set.
        switch (event.getId()) {
            case 1794: // voip joined
                if (voipStateListener != null) {
                    voipStateListener.onEvent(VoIPState.VoIP_JOINED);
                }
                break;
            case 1795: // voip left
                if (voipStateListener != null) {
                    voipStateListener.onEvent(VoIPState.VoIP_LEFT);
                }
                break;
        }
    }

    @Subscribe
    public void onRosterEvent(MxMeetBusProvider.MeetRosterEvent rosterEvent) {
        // Each handled roster event wraps the event's roster in a new MeetParticipantImpl, so
        // listeners get a fresh object for each notification.
        switch (rosterEvent.getId()) {
            case 1026: // member changed
                if (participantUpdatedListener != null) {
                    SessionRoster roster = rosterEvent.roster;
                    MeetParticipant participant = new MeetParticipantImpl(roster);
                    participantUpdatedListener.onEvent(participant);
                }
                break;
            case 1025: // member joined
                // Unlike the other cases, the roster is read and its invite state is checked
                // before the listener null check, so joins are reported only for rosters already
                // in the JOINED state.
                SessionRoster roster = rosterEvent.roster;
                if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                    if (this.participantJoinedListener != null) {
                        MeetParticipant participant = new MeetParticipantImpl(roster);
                        this.participantJoinedListener.onEvent(participant);
                    }
                }
                break;
            case 1027: // member left
                if (participantLeftListener != null) {
                    // Reuses the roster variable declared in case 1025. Java scopes that
                    // declaration to the whole switch block, but it is not initialized when
                    // control jumps here, so it is assigned first.
                    roster = rosterEvent.roster;
                    MeetParticipant participant = new MeetParticipantImpl(roster);
                    participantLeftListener.onEvent(participant);
                }
                break;
            case 1033: // video started or stopped
                if (videoStateListener != null) {
                    // Boolean.TRUE.equals is false for a null or non-Boolean param1, so those
                    // values count as VIDEO_STOPPED.
                    videoStateListener.onEvent(Boolean.TRUE.equals(rosterEvent.param1)
                            ? VideoState.VIDEO_STARTED : VideoState.VIDEO_STOPPED);
                }
                break;
        }
    }

    @Subscribe
    public void onShareEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()) {
            // screen sharing event.
            case 519: {
                // The listener is notified only if set; share ids other than these two are
                // ignored.
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(
                            ScreenShareState.SCREEN_SHARE_STARTED);
                }
            }
            break;
            case 520: {
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(
                            ScreenShareState.SCREEN_SHARE_STOPPED);
                }
            }
            break;

        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 257: { // meet ended
                // The listener must be called before cleanup, because cleanup sets
                // meetEndedListener to null. After cleanup the instance is off the bus, so no
                // further events reach it.
                if (meetEndedListener != null) {
                    meetEndedListener.onEvent(null);
                }
                cleanup();
                break;
            }

            case 265: // reconnecting
                // Each of the four reconnect ids maps to one ReconnectState value for the same
                // listener; the state is not stored here.
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTING);
                }
                break;
            case 264: // reconnected
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTED);
                }
                break;
            case 263: // reconnect failed
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_FAILED);
                }
                break;

            case 266: // reconnect timeout
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_TIMEOUT);
                }
                break;
        }
    }

    /**
     * Each setter replaces the stored listener rather than adding one, so only the latest listener
     * gets events, and null turns notification off.
     */
    @Override
    public void setOnMeetEndedEventListener(EventListener<Void> listener) {
        this.meetEndedListener = listener;
    }

    @Override
    public void setOnMeetExpiredEventListener(EventListener<Integer> listener) {
        meetExpiredListener = listener;
    }

    @Override
    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener) {
        meetWillExpiredListener = listener;
    }


    @Override
    public void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener) {
        this.participantJoinedListener = listener;
    }

    @Override
    public void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener) {
        this.participantLeftListener = listener;
    }

    @Override
    public void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener) {
        this.participantUpdatedListener = listener;
    }

    @Override
    public void setOnReconnectEventListener(EventListener<MeetSession.ReconnectState> listener) {
        this.reconnectListener = listener;
    }

    @Override
    public void setOnRecordingUrlReadyEventListener(EventListener<String> listener) {
        recordingUrlReadyListener = listener;
    }

    @Override
    public void setOnScreenShareStateEventListener(EventListener<MeetSession.ScreenShareState> listener) {
        this.screenShareStateListener = listener;
    }

    @Override
    public void setOnUsersInvitedEventListener(EventListener<List<User>> listener) {
        this.usersInvitedListener = listener;
    }

    @Override
    public void setOnVideoStateEventListener(EventListener<MeetSession.VideoState> listener) {
        this.videoStateListener = listener;
    }

    @Override
    public void setOnVoIPStateEventListener(EventListener<MeetSession.VoIPState> listener) {
        this.voipStateListener = listener;
    }

    /**
     * Success and failure both call apiCallback without a null check, so a non-null callback is
     * needed. Failures map the session error through ErrorCodeUtils before reporting it.
     */
    @Override
    public void startFileSharing(String filePath, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "startFileSharing() called with filePath = {}, callback = {}.", filePath, apiCallback);
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "startFileSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "startFileSharing(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errorMessage);
            }
        });
    }

    @Override
    public void startScreenSharing(final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "startScreenSharing() called with callback = {}.", apiCallback);
        // Passes null as the first argument of startScreenShare; the callback handling matches
        // startFileSharing.
        LiveMeetManager.getInst().startScreenShare(null, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "startScreenSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "startScreenSharing(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errorMessage);
            }
        });
    }

    @Override
    public void startVideo(int cameraId, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "startVideo() called with cameraId = {}, callback = {}.", cameraId, apiCallback);
        // cameraId is passed on unchanged; results come back in the same way as in
        // startFileSharing.
        LiveMeetManager.getInst().startVideo(cameraId, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "startVideo() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "startVideo(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errorMessage);
            }
        });
    }

    @Override
    public void startWhiteBoardSharing(String fileName, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "startWhiteBoardSharing() called with filename = {}, callback = {}.", fileName, apiCallback);
        LiveMeetManager.getInst().startShareWhiteBoard(fileName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "startWhiteBoardSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "startWhiteBoardSharing(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                // Unlike the file, screen and video starters, this failure reports the session
                // error's own code and message without ErrorCodeUtils.
                apiCallback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }


    @Override
    public void turnOnSpeaker(boolean speakerPhoneOn) {
        Log.i(logTag, "turnOnSpeaker() called with speakerOn = {}.", speakerPhoneOn);
        // When the manager has no audio manager, the call does nothing and gives no feedback to
        // the caller.
        MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (audioManager != null) {
            audioManager.forceSpeakerOn(speakerPhoneOn);
        }
    }

    @Override
    public int describeContents() {
        // Nothing special, such as a file descriptor, is written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cast holds because meet is final and the constructor only ever assigns it a
        // MeetImpl. The write order must match the reads in CREATOR.
        dest.writeString(((MeetImpl) meet).getUserBinder().getId());
        dest.writeString(((MeetImpl) meet).getUserBinder().getObjectId());
    }

    /**
     * Null input gives null output. Otherwise each element is cast to SessionRoster, so a list
     * holding any other Participant type throws ClassCastException.
     */
    private List<MeetParticipant> toParticipants(List<Participant> list) {
        List<MeetParticipant> participantList = null;
        if (list != null) {
            participantList = new ArrayList<>();
            for (Participant p : list) {
                SessionRoster roster = (SessionRoster) p;
                MeetParticipant participant = new MeetParticipantImpl(roster);
                participantList.add(participant);
            }

        }
        return participantList;
    }

    /**
     * Uses the same cap check as the overload that takes an org and ids, but first groups the
     * users by org id before inviting them.
     */
    @Override
    public void inviteParticipants(final List<User> users, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "inviteParticipants() called with: users。size = {}, apiCallback = {}", users.size(), apiCallback);

        final LiveMeetManager meetManager = LiveMeetManager.getInst();
        final String meetId = meetManager.getMeetId();
        final InteractorFactory factory = InteractorFactory.getInstance();
        factory.makeUserCapInteractor().fetchSessionOwnerCap(meetId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                long maxValue = UserCapUtil.getSessionUserMaxValue();
                // The cap count uses users.size(), which also includes users with no org id who go
                // into the separate id list below.
                int count = users.size();
                List<Participant> participants = meetManager.getAllParticipants();
                if (participants != null)
                for (Participant p : participants) {
                    if (p == null || !(p instanceof SessionRoster))
                        continue;

                    SessionRoster sessionMember = (SessionRoster)p;
                    if (sessionMember.getInvitedState() == SessionRoster.InviteState.JOINED) {
                        ++count;
                    }
                }

                if (maxValue > 0 && (count > maxValue)) {
                    Log.e(logTag, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        int errCode = 4;
                        String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        apiCallback.onError(errCode, errorMsg);
                    }
                    return;
                }

                Map<String, List<String>> contactsMap = new HashMap<>();
                List<String> uniqueIDs = new ArrayList<>();
                // Example: users A and B in org1, C with an empty org and D in org2 give the map
                // org1 to A and B, org2 to D, and the list with C only; within each org the
                // original order is kept.
                for(User user : users) {
                    // A null or empty org id never becomes a key. The first such user fails the
                    // contains check and StringUtils.isEmpty sends it to uniqueIDs, and every
                    // later one does the same.
                    if (contactsMap.keySet().contains(user.getOrgId())) {
                        contactsMap.get(user.getOrgId()).add(user.getUniqueId());
                    } else if (StringUtils.isEmpty(user.getOrgId())){
                        uniqueIDs.add(user.getUniqueId());
                    } else {
                        List<String> contacts = new ArrayList<>();
                        contacts.add(user.getUniqueId());
                        contactsMap.put(user.getOrgId(), contacts);
                    }
                }
                // uniqueIDs goes in the fourth argument, which the other overload leaves null, and
                // the grouped map goes in the sixth. Either one may be empty.
                LiveMeetManager.getInst().invite(
                        null,
                        null,
                        null, uniqueIDs,
                        null,
                        contactsMap,
                        "",
                        new com.belrazo.meetsdk.ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                Log.i(logTag, "inviteParticipants: success");
                                if (apiCallback != null) {
                                    apiCallback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onFailed(SessionError error) {
                                Log.e(logTag, "inviteParticipants: onFailed() called with: error = {}", error);
                                if (apiCallback != null) {
                                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                                    String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                    apiCallback.onError(errorCode, errorMsg);
                                }
                            }
                        });
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                Log.e(logTag, "inviteParticipants: onError() called with: errorCode = {}, message = {}",
                        errCode, errorMsg);
                if (apiCallback != null) {
                    // As in the other overload, a cap-fetch error is converted from its int code
                    // before the message is looked up, and nothing is invited.
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
