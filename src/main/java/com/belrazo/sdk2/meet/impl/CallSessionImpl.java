/*
 * Runs a meet session as a one-to-one call: it holds the call, listens on the meet event bus, and
 * writes the call log's status as the call times out, connects, hangs up, ends or grows into a
 * full meet. The constructor registers on the bus and loads a binder interactor for the current
 * meet binder, and the host also starts the call timer. That interactor invites the peer and
 * clears the call flag tag, and cleanupInteractor releases it once the call becomes a meet or the
 * session is released; after that, both steps do nothing. releaseSession drops the listener and
 * unregisters from the bus. Static helpers find or create a private conversation with a peer and
 * push status changes to the call log.
 */
package com.belrazo.sdk2.meet.impl;

import android.os.Handler;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallModelHelper;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class CallSessionImpl extends AbsCallSession {
    private static final String TAG = "CallSessionImpl";
    private final UserCallLog callLog;
    private CallSession.EventListener eventListener;
    private Call call;

    /**
     * Set in the constructor and nulled by cleanupInteractor; every user checks for null, so
     * invite and flag-clearing calls made after cleanup are silently skipped.
     */
    private BinderInteractorImpl binderInteractor;

    /**
     * A Handler built without a Looper binds to the looper of the constructing thread, so timer
     * work posted here runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Guards unregistering so releaseSession can run more than once without unregistering from the
     * bus twice.
     */
    private boolean registered;

    public CallSessionImpl(Call call, MeetSession meetSession) {
        super(meetSession);
        this.call = call;
        this.callLog = CallModelHelper.getCallLog(call);
        MxMeetBusProvider.register(this);
        registered = true;

        binderInteractor = new BinderInteractorImpl();
        // The interactor is initialised and loaded with the current meet binder before any invite
        // or tag request uses it.
        binderInteractor.init(null, null);
        binderInteractor.load(LiveMeetManager.getInst().getMeetBinderId(), null);
        // Only the host runs the timer; onTimerExpired then moves a still-unanswered call to
        // NO_ANSWER or FAILED.
        if (LiveMeetManager.getInst().isHost()) {
            startCallTimer();
        }
    }

    /**
     * Outcomes reach the callback in four ways: a null peer gives onError(404); a retrieval error
     * is passed on to onError; an existing conversation is returned; and no conversation without
     * creation, or a failed creation, gives onCompleted(null). Callers must therefore handle a
     * null binder as well as onError.
     */
    public static void checkPrivateChatExisting(User peer, final boolean createIfNotExist, final Interactor.Callback<UserBinder> callback) {
        if (peer == null) {
            Log.w(TAG, "checkPrivateChatExisting(), <peer> cannot be empty!");
            if (callback != null) {
                callback.onError(404, "invalid peer user");
            }
            return;
        }
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        String myUserId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        final InviteesVO invitees = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        // The current user's id is added only when it is non-empty.
        if (StringUtils.isNotEmpty(myUserId)) {
            userIds.add(myUserId);
        }
        // The peer is matched by user id first, then by unique id keyed under its org id, then by
        // email, and only one of these is set. The list holding the current user's id is attached
        // only in the user-id branch. A peer that is not a UserImpl leaves the invitees empty
        // before retrieval.
        if (peer instanceof UserImpl) {
            String peerUserId = ((UserImpl) peer).getUserObject().getUserId();
            if (StringUtils.isNotEmpty(peerUserId)) {
                userIds.add(peerUserId);
                invitees.setUserIds(userIds);
            } else if (StringUtils.isNotEmpty(peer.getUniqueId())) {
                Map<String, List<String>> orgIds = new HashMap<>();
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(peer.getUniqueId());
                orgIds.put(peer.getOrgId(), uniqueIds);
                Log.i(TAG, "checkPrivateChatExisting: orgIds={}", orgIds);
                invitees.setOrgIds(orgIds);
            } else if (StringUtils.isNotEmpty(peer.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(peer.getEmail());
                invitees.setEmails(emails);
            }
        }
        interactor.retrieveConversations(invitees, new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                if (binders != null && !binders.isEmpty()) {
                    // When several conversations match, only the first is used.
                    UserBinder binder = binders.get(0);
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else if (createIfNotExist) {
                    interactor.startConversation(invitees, false, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder binder) {
                            if (callback != null) {
                                callback.onCompleted(binder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                            if (callback != null) {
                                // A failed creation is reported as onCompleted(null), not as
                                // onError.
                                callback.onCompleted(null);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    public Call getCall() {
        return call;
    }

    @Override
    public CallState getCallState() {
        return call != null ? call.getState() : null;
    }

    @Override
    public Meet getMeet() {
        return meetSession != null ? meetSession.getMeet() : null;
    }

    @Override
    public User getPeer() {
        return call != null ? call.getPeer() : super.getPeer();
    }

    @Override
    protected void onTimerExpired() {
        // The null checks run inside the posted task, so they see the state at the time the task
        // runs rather than when the timer fired.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (meetSession == null || call == null) {
                    return;
                }
                Log.w(TAG, "startTimer: timeout, the call will be auto ended");
                CallState callState = call.getState();
                // RINGING becomes NO_ANSWER and INITIALIZED becomes FAILED; a call already
                // CONNECTING, CONNECTED or ended is left alone, so answering before the timer
                // fires keeps its status.
                if (callState == CallState.RINGING) {
                    updateCallStatus(call, CallState.NO_ANSWER, null);
                } else if (callState == CallState.INITIALIZED) {
                    updateCallStatus(call, CallState.FAILED, null);
                } else {
                    Log.w(TAG, "startTimer: {} is ignoring", callState);
                }
            }
        });
    }

    @Override
    protected boolean tryEndMeet() {
        // The status changes only when the base class reports that the meet ended and the call was
        // CONNECTED; any other state keeps its status.
        boolean ended = super.tryEndMeet();
        if (ended && call != null) {
            CallState old = call.getState();
            Log.i(TAG, "onRosterLeft: old state={}", old);
            if (old == CallState.CONNECTED) {
                updateCallStatus(call, CallState.ENDED, null);
            }
        }
        return ended;
    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
        // The invite must go out before cleanupInteractor, because invitePeerToMeet needs the
        // interactor and skips the invite once it is null.
        if (LiveMeetManager.getInst().isHost()) {
            invitePeerToMeet();
        }
        cleanupInteractor();
    }

    private void invitePeerToMeet() {
        Log.i(TAG, "invitePeerToMeet");
        if (call == null) {
            return;
        }
        String peerUserId = call.getPeerUserId();
        Log.i(TAG, "invitePeerToMeet: peerUserId={}", peerUserId);
        // Without a peer id, or after the interactor has been released, no invite is sent.
        if (StringUtils.isEmpty(peerUserId) || binderInteractor == null) {
            return;
        }
        // The result is only logged; neither success nor failure reaches any caller.
        binderInteractor.sendInvite(null, Arrays.asList(peerUserId), null, null, null, 200, null, false, false, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "invitePeerToMeet: onCompleted");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "invitePeerToMeet: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void clearCallFlag() {
        if (binderInteractor != null) {
            Map<String, String> map = new HashMap<>();
            // Writes the tag with the value "false" on the meet binder; only on success is the
            // interactor released, and on error it is kept.
            map.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderInteractor.createUniqueTags(map, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "switchToMeet: completed");

                    cleanupInteractor();

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void doSwitchCallToMeet() {
        Log.i(TAG, "switchCall: switching");
        // On success the flag-clearing request and the host's invite are both issued before the
        // interactor is released. On failure the error is only logged.
        LiveMeetManager.getInst().switchCallToMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "switchCallToMeet: completed");
                clearCallFlag();
                if (LiveMeetManager.getInst().isHost()) {
                    invitePeerToMeet();
                }
                cleanupInteractor();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "switchCallToMeet: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void switchToMeet() {
        // The base class handles the switch first, then the call is switched to a meet through
        // LiveMeetManager.
        super.switchToMeet();
        doSwitchCallToMeet();
    }

    @Override
    public void hangup(final ApiCallback<String> callback) {
        Log.i(TAG, "hangup() called with listener = {}", callback);
        // With no call, the method returns without invoking the callback or super.hangup.
        if (call == null) {
            Log.w(TAG, "hangup: invalid call");
            return;
        }
        // The host marks a connected call ENDED, or an unconnected one CANCELED, and leaves other
        // states alone. A non-host marks ENDED only while still in the call. Both then hand the
        // callback to super.hangup.
        hangingUp = true;
        CallState old = this.call.getState();
        Log.i(TAG, "hangup: old state={}", old);
        if (LiveMeetManager.getInst().isHost()) {
            if (old == CallState.CONNECTED) {
                updateCallStatus(call, CallState.ENDED, null);
            }
            if (old == CallState.INITIALIZED || old == CallState.RINGING || old == CallState.CONNECTING) {
                updateCallStatus(call, CallState.CANCELED, null);
            }
        } else {
            if (old == CallState.CONNECTED && isInCall()) {
                updateCallStatus(call, CallState.ENDED, null);
            }
        }
        super.hangup(callback);
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        // Id 1794 turns automatic screen-off on and id 1795 turns it off; other ids are ignored.
        switch (event.getId()) {
            case 1794:
                LiveMeetManager.getInst().toggleAutoScreenOff(true);
                break;
            case 1795:
                LiveMeetManager.getInst().toggleAutoScreenOff(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded");
        // The listener receives null rather than this session; releaseSession then clears the
        // listener and unregisters, so no later events are delivered.
        if (eventListener != null) {
            eventListener.onCallSessionEnded(null);
        }
        releaseSession();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        event.getId();
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        super.onEvent(state);
        // The base class handles the state first. RECONNECT_FAILED and RECONNECT_TIMEOUT both map
        // to onCallSessionReconnectFailed.
        switch (state) {
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                if (eventListener != null) {
                    eventListener.onCallSessionReconnectFailed(this);
                }
                break;
            case RECONNECTED:
                if (eventListener != null) {
                    eventListener.onCallSessionReconnected(this);
                }
                break;
            case RECONNECTING:
                if (eventListener != null) {
                    eventListener.onCallSessionReconnecting(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void sendDtmfCode(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        // The DTMF code goes straight to LiveMeetManager with no check on the character.
        LiveMeetManager.getInst().sendDtmfCode(code);
    }

    @Override
    public void setEventListener(CallSession.EventListener eventListener) {
        // Only one listener is kept; setting a new one replaces the old, and releaseSession clears
        // it.
        this.eventListener = eventListener;
    }

    @Override
    public void sendInvitation(ApiCallback<Void> callback) {}

    @Override
    protected void releaseSession() {
        // After the base release, the listener is cleared first so that no further callbacks fire,
        // then the interactor is released, then the bus registration is removed once.
        super.releaseSession();

        eventListener = null;

        cleanupInteractor();

        if (registered) {
            MxMeetBusProvider.unregister(this);
            registered = false;
        }
    }

    private void cleanupInteractor() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    /**
     * The call log is looked up from the call on each update. A null call, a missing log or a null
     * status only logs and returns without invoking the callback, so a caller waiting on it hears
     * nothing. Otherwise the status is sent as newStatus.getValue().
     */
    public static void updateCallStatus(Call call, CallState newStatus, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        UserCallLog callLog = null;
        if (call != null) {
            callLog = CallModelHelper.getCallLog(call);
        }
        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }
        InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, newStatus.getValue(), callback);
    }

    /**
     * Same as above, but the meet's session key and binder id are recorded with the status.
     */
    public static void updateCallStatus(Call call, CallState newStatus, String sessionKey, String meetBinderId, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        UserCallLog callLog = null;
        if (call != null) {
            callLog = CallModelHelper.getCallLog(call);
        }
        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }
        InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, newStatus.getValue(), sessionKey, meetBinderId, callback);
    }

    public static void sendCallFeed(Call call, CallState status) {

    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1025:
                // Example: with three joined participants the count is 3 > 2 and the call becomes
                // a meet. With two joined and another roster not mine still in WAIT_FOR_RESPONSE,
                // the switch happens only if getParticipantCount() exceeds 2.
                int participantCount = countJoinedParticipants();
                boolean invited = !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                // more than two parties turn the call into a meet
                if (participantCount > 2 || (invited && getParticipantCount() > 2)) {
                    // The flag must be cleared before notifyMeetStarted, because that call
                    // releases the interactor that clearCallFlag needs, and the flag would then be
                    // left unchanged.
                    clearCallFlag();
                    notifyMeetStarted();
                }
                break;

            case 1027:
                // Id 1027 hands off to tryEndMeet, which marks a CONNECTED call ENDED once the
                // base class ends the meet.
                tryEndMeet();
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // Self events are handled entirely by the base class's onSubscribeMeetEvent.
        onSubscribeMeetEvent(event);
    }
}
