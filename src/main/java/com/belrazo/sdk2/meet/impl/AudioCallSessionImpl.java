/*
 * Runs a two-party audio call on top of a meet session and the binder behind its meet. The
 * constructor registers on the meet bus, works out the peer and loads the binder through
 * binderInteractor. Binder callbacks, meet roster events, reconnects and the host's call timer
 * then move callState and report each change to eventListener. A third participant turns the call
 * into a regular meet. onSessionEnded and releaseSession clear the state, drop the interactor and
 * unregister from the bus. Host-only logic covers the timer, decline detection and binder
 * invitations.
 */
package com.belrazo.sdk2.meet.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.eventbus.MessageEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioCallSessionImpl extends AbsCallSession {

    private final static String TAG = AudioCallSessionImpl.class.getSimpleName();

    /**
     * Created in the constructor and set to null by cleanupInteractor, which happens after
     * promotion to a meet, after the call flag is cleared, or on release; disableCallFlag returns
     * early once it is null.
     */
    private BinderInteractor binderInteractor;

    /**
     * Built with the no-argument Android constructor, so it posts to the looper of the thread that
     * constructs the session; onTimerExpired runs its check there.
     */
    private Handler handler = new Handler();

    /**
     * Null until something sets it: the host starts at null and waits for the timer or roster
     * events, other users start at CONNECTING, and releaseSession resets it to null.
     */
    private CallState callState;
    /**
     * Either the peer passed in, the first binder member that is not myself, or a binder member
     * swapped in after a binder invite when the original had no user id.
     */
    private User peer;
    private final Meet meet;

    private final UserBinder userBinder;

    /**
     * Makes releaseSession unregister from the meet bus at most once, even if it is called again.
     */
    private boolean registered;

    /**
     * Registering on the bus before the binder load starts means roster events posted from here on
     * reach onSubscribeEvent while the binder is still loading.
     */
    public AudioCallSessionImpl(User peer, Meet meet, MeetSession meetSession) {
        super(meetSession);

        this.meet = meet;
        MxMeetBusProvider.register(this);
        registered = true;

        userBinder = ((MeetImpl) meet).getUserBinder();

        // With no peer given, the first member that is not myself becomes the peer; if there is
        // none, peer stays null and sendInvitation later reports "invalid peer".
        if (peer == null) {
            List<BinderMember> memberList = userBinder.getInnerBinder().getMembers();
            if (memberList != null) {
                for (BinderMember bm : memberList) {
                    if (!bm.isMyself()) { // not myself
                        peer = new UserImpl(bm);
                        break;
                    }
                }
            }
        }
        this.peer = peer;

        binderInteractor = new BinderInteractorImpl();
        BinderInteractor.EmptyOnBinderCallback loadBinderCallback = new BinderInteractor.EmptyOnBinderCallback() {

            @Override
            public void onBinderLoadSuccess(boolean hasLocalCache) {
                // Both load paths check whether the peer already sits in a voip or telephony
                // channel, so a session joined late starts out CONNECTED.
                checkPeerJoined();

                // After a load from local cache, member updates are subscribed right away;
                // onBinderUpToDate subscribes in every case.
                if (hasLocalCache) {
                    binderInteractor.subscribeMembers(null);
                }
            }

            @Override
            public void onBinderUpToDate() {
                checkPeerJoined();

                binderInteractor.subscribeMembers(null);
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
                // Only the host detects a decline; other users leave these callbacks at once.
                if (!LiveMeetManager.getInst().isHost()) {
                    return;
                }
                // Fewer than MAX_PARTICIPANT_COUNT joined while still in the call is treated as a
                // decline. For example, when only the host has joined (count 1) and a member is
                // deleted, the peer is counted as having declined.
                if (countJoinedParticipants() < CallSession.MAX_PARTICIPANT_COUNT && isInCall()) {
                    handleUserDeclined();
                }
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (!LiveMeetManager.getInst().isHost()) {
                    return;
                }
                // Once both sides have joined, or the call is over, member updates can no longer
                // cause a decline.
                if (countJoinedParticipants() >= CallSession.MAX_PARTICIPANT_COUNT || !isInCall()) {
                    return;
                }

                // Only the first member that is not myself is checked; the break ends the loop
                // whether or not it matched. For example, [me, peer with AOSM 20] skips me, finds
                // the peer declined and calls handleUserDeclined.
                for (BinderMember bm : members) {
                    if (bm.isMyself()) {
                        continue;
                    }

                    // 20 is the declined RSVP status
                    if (bm.getAOSM() == 20) {
                        Log.d(TAG, "Peer AOSM updated to DECLINED");
                        handleUserDeclined();
                    }
                    break;
                }
            }

            @Override
            public void onBinderRSVPUpdated() {
                // The peer is cast to UserImpl to read its user id, so a null peer must leave
                // before that point.
                if (!LiveMeetManager.getInst().isHost() || AudioCallSessionImpl.this.peer == null) {
                    return;
                }

                final String userId = ((UserImpl) AudioCallSessionImpl.this.peer).getUserObject().getUserId();
                Log.d(TAG, "onBinderRSVPUpdated: userId={}", userId);
                // Asks for the RSVP status of the peer's user id only; the result map is keyed by
                // user id, and a missing entry is ignored.
                binderInteractor.retrieveMembersRSVPStatus(userBinder,
                        Arrays.asList(new String[] {userId}), false,
                        new Interactor.Callback<Map<String, Integer>>() {
                            @Override
                            public void onCompleted(Map<String, Integer> result) {
                                Log.d(TAG, "retrieveMembersRSVPStatus: {}", result);

                                Integer i = result.get(userId);
                                if (i != null) {
                                    checkRsvpStatus(i);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG,
                                        "retrieveMembersRSVPStatus: errorCode={}, message={}",
                                        errorCode, errorMsg);
                            }
                        });
            }

        };

        // init sets up loadBinderCallback before load runs, so the load results come back through
        // it.
        binderInteractor.init(loadBinderCallback, null);
        binderInteractor.load(userBinder, null);

        // Only the host starts the timer that can later end the call as NO_ANSWER; other users are
        // already answering, so they start at CONNECTING.
        if (LiveMeetManager.getInst().isHost()) {
            startCallTimer();
        } else {
            // only host starts timer
            this.callState = CallState.CONNECTING;
        }
    }

    /**
     * Writes the binder tag API_MXCallFlag as "false". The interactor is cleaned up only on
     * success; if the write fails, the interactor is kept.
     */
    private void disableCallFlag() {
        if (binderInteractor == null) {
            return;
        }

        Map<String, String> tags = new HashMap<>();
        tags.put("API_MXCallFlag", Boolean.FALSE.toString());
        binderInteractor.createUniqueTags(tags, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "switchToMeet: completed");
                cleanupInteractor();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Safe to call more than once, because the field is set to null after cleanup.
     */
    private void cleanupInteractor() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public User getPeer() {
        // The peer known to the base class wins; this.peer is used only when the base class
        // returns null.
        User user = super.getPeer();
        return user == null ? peer : user;
    }

    @Override
    public void hangup(final ApiCallback<String> callback) {
        // A host hanging up before the peer has joined (joined count 1 < 2) reports CANCELED
        // first. With two joined, no state is changed here and only the base hangup runs.
        if (LiveMeetManager.getInst().isHost() && countJoinedParticipants() < CallSession.MAX_PARTICIPANT_COUNT) {
            callState = CallState.CANCELED;
            if (eventListener != null) {
                eventListener.onCallStateChanged(callState);
            }
        }
        super.hangup(callback);
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);
        // Null, CONNECTED and CONNECTING all become ENDED. Terminal states such as DECLINED,
        // CANCELED and NO_ANSWER are kept, so listeners see why the call ended.
        if (callState == null || callState == CallState.CONNECTED
                || callState == CallState.CONNECTING) {
            callState = CallState.ENDED;
        }
        if (eventListener != null) {
            // NO_ANSWER is not sent again because onTimerExpired has already reported it.
            if (callState != CallState.NO_ANSWER) {
                eventListener.onCallStateChanged(callState);
            }
            eventListener.onCallSessionEnded(this);
        }
        // Runs last because releaseSession sets callState to null, which would otherwise hide the
        // final state from the listener calls above.
        releaseSession();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent meetRosterEvent) {
        switch (meetRosterEvent.getId()) {
            case 1025: { // Callback_onUserRosterEnter
                // Counted once per event, so both checks below see the same joined count.
                int joinedUserCount = countJoinedParticipants();
                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}",
                        joinedUserCount, meetRosterEvent.roster);

                if (eventListener != null && !meetRosterEvent.roster.isMyself()
                        && meetRosterEvent.roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                    // CONNECTING is set only when exactly two have joined and the entering roster
                    // is a joined peer other than the current user. For example, host plus peer
                    // gives a count of 2, so the state becomes CONNECTING.
                    if (joinedUserCount == CallSession.MAX_PARTICIPANT_COUNT && !TextUtils.equals(meetRosterEvent.roster.getUserId(),
                        MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                        callState = CallState.CONNECTING;
                        eventListener.onCallStateChanged(callState);
                    }
                }

                // switch to a regular meet once more than two participants are involved
                boolean waitOther = !meetRosterEvent.roster.isMyself() &&
                        meetRosterEvent.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                // Promotes when three or more have joined, or when a peer is still pending and the
                // participant count already exceeds two. For example, 2 joined plus 1 pending
                // gives 3 participants, so the call becomes a meet.
                if (joinedUserCount > CallSession.MAX_PARTICIPANT_COUNT
                        || (waitOther && getParticipantCount() > CallSession.MAX_PARTICIPANT_COUNT)) {
                    disableCallFlag();
                    notifyMeetStarted();
                }
                break;
            }
            case 1026: { // Callback_onUserRosterUpdated
                SessionRoster roster = meetRosterEvent.roster;
                // CONNECTING becomes CONNECTED only once the peer is in the voip or telephony
                // channel; in any other state the update is ignored, so CONNECTED is not sent
                // twice.
                boolean isVoipJoined = roster.isInVoipChannel();
                boolean isTelJoined = roster.isInTelephonyChannel();
                if (eventListener != null && !roster.isMyself() && callState == CallState.CONNECTING
                        && (isVoipJoined || isTelJoined)
                        && !TextUtils.equals(roster.getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}",
                            isVoipJoined, isTelJoined, callState, roster);
                    callState = CallState.CONNECTED;
                    eventListener.onCallStateChanged(callState);
                }
                break;
            }
            case 1027: { // roster left
                // The base class decides in tryEndMeet whether a departure ends the meet.
                tryEndMeet();
                break;
            }
        }
    }

    @Override
    public void sendDtmfCode(char code) {
        // Always throws for this session type, so callers must not send DTMF here.
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public void sendInvitation(final ApiCallback<Void> callback) {
        // Sends a binder invite only when the host runs an unscheduled binder (scheduled start
        // time 0); in all other cases the callback completes with null and nothing is sent.
        if (LiveMeetManager.getInst().isHost() && userBinder != null && userBinder.getScheduledStartTime() == 0) {
            // not scheduled, send binder invite
            sendBinderInvitation(peer, callback);
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void switchToMeet() {
        // The base class switches first; then the call flag is cleared on the binder.
        super.switchToMeet();
        disableCallFlag();
    }

    /**
     * Like the other callers, this inspects only the first participant that is not myself and
     * raises CONNECTED when that participant is in voip or telephony. Otherwise the state stays as
     * it is, and a null participant list changes nothing.
     */
    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }

        // Make sure the peer is not Me
        List<MeetParticipant> participantList = meetSession.getParticipants();
        if (participantList != null) {
            for (MeetParticipant mp  : participantList) {
                SessionRoster roster = ((MeetParticipantImpl) mp).getSessionRoster();
                if (roster != null && !roster.isMyself()) {
                    boolean isVoipJoined = roster.isInVoipChannel();
                    boolean isTelJoined = roster.isInTelephonyChannel();
                    Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", isVoipJoined, isTelJoined);
                    if (isVoipJoined || isTelJoined) {
                        callState = CallState.CONNECTED;
                        if (eventListener != null) {
                            eventListener.onCallStateChanged(callState);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Calls super.hangup and not this.hangup on purpose: the override would see host with fewer
     * than two joined and overwrite DECLINED with CANCELED. When the host has files to save and
     * the feature is enabled, message 5001 is posted instead of hanging up.
     */
    private void handleUserDeclined() {
        Log.d(TAG, "handleUserDeclined: ");
        callState = CallState.DECLINED;
        if (eventListener != null) {
            eventListener.onCallStateChanged(callState);
        }
        Log.i(TAG, "onBinderMembersDeleted: declined by peer");
        if (LiveMeetManager.getInst().isHost()
                && LiveMeetManager.getInst().hasFilesToSave()
                && MXUIFeatureConfig.hasSaveMeetFile()) {
            MessageEvent message = MessageEvent.obtain(5001);
            EventBus.getDefault().post(message);
        } else {
            super.hangup(null);
        }
    }

    @Override
    protected void releaseSession() {
        // The base class is released first, then local state, the interactor and the bus
        // registration.
        super.releaseSession();

        callState = null;

        cleanupInteractor();

        if(registered){
            MxMeetBusProvider.unregister(this);
            registered = false;
        }
    }

    @Override
    protected void notifyMeetStarted() {
        // After promotion the binder interactor is dropped, so binder callbacks no longer drive
        // call states for what is now a meet.
        super.notifyMeetStarted();

        cleanupInteractor();
    }

    @Override
    protected void onTimerExpired() {
        // Posting runs the no-answer check on the handler's looper thread rather than the thread
        // that reports the expiry.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, the host is still alone (count 1 < 2) and in the call, so the
                // result is NO_ANSWER. AudioCallSessionImpl.super.hangup skips the override so
                // that NO_ANSWER is not replaced by CANCELED.
                if (countJoinedParticipants() < CallSession.MAX_PARTICIPANT_COUNT && isInCall()) { // no answer
                    Log.i(TAG, "onTimeOut: no answer");
                    callState = CallState.NO_ANSWER;
                    if (eventListener != null) {
                        eventListener.onCallStateChanged(callState);
                    }

                    if (LiveMeetManager.getInst().isHost()
                            && LiveMeetManager.getInst().hasFilesToSave()
                            && MXUIFeatureConfig.hasSaveMeetFile()) {
                        MessageEvent message = MessageEvent.obtain(5001);
                        EventBus.getDefault().post(message);
                    } else {
                        AudioCallSessionImpl.super.hangup(null);
                    }
                }
            }
        });
    }

    @Override
    public void onEvent(MeetSession.ReconnectState evt) {
        super.onEvent(evt);
        // After a reconnect the peer's channel state is checked again, so the call can return to
        // CONNECTED.
        if (evt == MeetSession.ReconnectState.RECONNECTED) {
            checkPeerJoined();
        }
    }

    /**
     * Picks one peer identifier in a fixed order: user id, else email, else unique id. The unique
     * id goes in uniqueIds when the peer is in the current user's org, and otherwise under its org
     * id in uniqueIdsInOrgs. A null peer fails with code 2.
     */
    private void sendMeetInvitation(User peer, final ApiCallback<Void> callback) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);

        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            if (callback != null) {
                callback.onError(2, "invalid peer");
            }
            return;
        }

        UserObject userObject = ((UserImpl) peer).getUserObject();
        List<String> userIds = null;
        List<String> emails = null;
        List<String> uniqueIds = new ArrayList<String>();
        Map<String, List<String>> uniqueIdsInOrgs = new HashMap<String, List<String>>();
        if (!TextUtils.isEmpty(userObject.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(userObject.getUserId());
        } else if (!TextUtils.isEmpty(userObject.getEmail())) {
            emails = new ArrayList<>();
            emails.add(userObject.getEmail());
        } else {
            if (StringUtils.equals(
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgId(), peer.getOrgId())) {
                uniqueIds.add(peer.getUniqueId());
            } else {
                List<String> ids = new ArrayList<String>();
                ids.add(peer.getUniqueId());
                uniqueIdsInOrgs.put(peer.getOrgId(), ids);
            }
        }

        LiveMeetManager.getInst().invite(null, emails, userIds, uniqueIds, null, uniqueIdsInOrgs,
                null, new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "sendMeetInvitation: completed");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError errorInfo) {
                        Log.e(TAG, "sendMeetInvitation: error={}", errorInfo);
                        if (callback != null) {
                            callback.onError(errorInfo.getErrorCode(), errorInfo.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Uses the same identifier order as sendMeetInvitation, but puts a peer from another org into
     * organizations as an org_id plus unique_ids map. Whether the binder invite succeeds or fails,
     * the meet invite follows, and only that step reports to the callback.
     */
    private void sendBinderInvitation(final User peer, final ApiCallback<Void> callback) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);

        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            if (callback != null) {
                callback.onError(2, "invalid peer");
            }
            return;
        }

        UserObject userObject = ((UserImpl) peer).getUserObject();
        List<String> userIds = null;
        List<String> emails = null;
        List<String> uniqueIds = new ArrayList<String>();
        List<Map<String, Object>> organizations = new ArrayList<Map<String, Object>>();
        if (!TextUtils.isEmpty(userObject.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(userObject.getUserId());
        } else if (!TextUtils.isEmpty(userObject.getEmail())) {
            emails = new ArrayList<>();
            emails.add(userObject.getEmail());
        } else {
            if (StringUtils.equals(
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgId(), peer.getOrgId())) {
                uniqueIds.add(peer.getUniqueId());
            } else {
                Map<String, Object> orgInfo = new HashMap<String, Object>();
                orgInfo.put("org_id", peer.getOrgId());
                List<String> ids = new ArrayList<String>();
                ids.add(peer.getUniqueId());
                orgInfo.put("unique_ids", ids);
                organizations.add(orgInfo);
            }
        }
        binderInteractor.sendInvite(emails, userIds, uniqueIds, null, organizations,
                200, null, true, false, true,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        // When the peer was invited without a user id, the first member that is
                        // not myself in the refreshed binder replaces it, and listeners get
                        // onPeerUpdated.
                        binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                            @Override
                            public void onCompleted(List<BinderMember> result) {
                                // check the introduced user's user id
                                UserObject peerUserObj = ((UserImpl) (AudioCallSessionImpl.this.peer)).getUserObject();
                                if (result != null && TextUtils.isEmpty(peerUserObj.getUserId())) {
                                    for (BinderMember bm : result) {
                                        if (bm.isMyself()) {
                                            continue;
                                        }

                                        // Replace the peer with the peer has the user id in binder
                                        AudioCallSessionImpl.this.peer = new UserImpl(bm);
                                        if (eventListener != null) {
                                            eventListener.onPeerUpdated();
                                        }

                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {

                            }
                        });
                        sendMeetInvitation(peer, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}",
                                errorCode, errorMsg);
                        sendMeetInvitation(peer, callback);
                    }
                });
    }

    /**
     * Used for RSVP results from onBinderRSVPUpdated; any value other than 20 leaves the call
     * state as it is.
     */
    private void checkRsvpStatus(int rsvpStatus) {
        Log.d(TAG, "checkRSVPStatus: rsvpStatus={}", rsvpStatus);

        // 20 is the declined RSVP status
        if (rsvpStatus == 20) {
            handleUserDeclined();
        }
    }

    /**
     * Meet events about the current user go straight to the base class handler.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        onSubscribeMeetEvent(event);
    }
}
