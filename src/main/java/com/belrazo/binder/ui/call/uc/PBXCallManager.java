/*
 * Lazily created singleton that the current CallSession points its event listener at. It turns
 * each session callback into a CallSessionEvent, and each batch of received or updated calls into
 * one CallEvent per call, on the default EventBus. setCallSession must be called before a
 * session's events reach here. When the session ends, the manager detaches itself and clears the
 * session and the cancel hash before posting ENDED. Reconnecting and reconnected are dropped; only
 * a failed reconnect is posted.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Process-wide holder of the current PBX (phone) call session and of the call that is ringing.
 * It reposts the session's events as CallSessionEvent, and the chat client's call updates as
 * CallEvent, to the default EventBus.
 */
public class PBXCallManager implements CallSession.EventListener, ChatClientUCCallEx.CallEventListener {
    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private volatile static PBXCallManager instance = null;
    /**
     * Null when no PBX session is set; cleared by onCallSessionEnded.
     */
    private CallSession callSession;
    private Call lastRingCall;
    /**
     * Starts at 0 and is set back to 0 when the session ends.
     */
    private int callbackHash;

    private PBXCallManager() {
    }

    public static PBXCallManager getInstance() {
        if (instance == null) {
            synchronized (PBXCallManager.class) {
                if (instance == null) {
                    instance = new PBXCallManager();
                }
            }
        }
        return instance;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    /**
     * Registers this manager as the new session's listener. Passing null only clears the field.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (callSession != null) {
            callSession.setEventListener(this);
        }
    }

    /**
     * The call whose ringing screen is shown, or null.
     */
    public Call getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(Call call) {
        this.lastRingCall = call;
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    /**
     * The hash code of the callback of the PBX call being started, so the call can be cancelled.
     */
    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    private void resetCallSession() {
        if (callSession != null) {
            // Detached before the field is cleared, so later events from the ended session no
            // longer reach this manager.
            callSession.setEventListener(null);
            callSession = null;
        }
        callbackHash = 0;
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        // Uses the stored field, not a parameter, so the event carries whatever session is
        // currently set.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.CALL_STATE_CHANGED);
        // The new CallState travels as the event's untyped data, and subscribers must cast it.
        event.setData(callState);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPeerUpdated() {
        EventBus.getDefault().post(new CallSessionEvent(callSession, CallSessionEventType.PEER_UPDATED));
    }

    @Override
    public void onCallSessionEnded(CallSession callSession) {
        // Reset comes first, so subscribers handling ENDED already see getCallSession() return
        // null and a zero callback hash. The event carries the ended session from the parameter,
        // which shadows the now-cleared field.
        resetCallSession();
        EventBus.getDefault().post(new CallSessionEvent(callSession, CallSessionEventType.ENDED));
    }

    @Override
    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        // Uses the parameter session; the MeetSession is not forwarded.
        EventBus.getDefault().post(new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED));
    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {
    }

    @Override
    public void onCallSessionReconnected(CallSession callSession) {
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {
        EventBus.getDefault().post(new CallSessionEvent(callSession, CallSessionEventType.RECONNECT_FAILED));
    }

    @Override
    public void onCallsReceived(List<Call> calls) {
        postCallEvents(calls, CallEventType.RECEIVED);
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        postCallEvents(calls, CallEventType.UPDATE);
    }

    private static void postCallEvents(List<Call> calls, CallEventType type) {
        // A null batch posts nothing, and so does an empty one through the loop.
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            // One event per call, in list order, so a batch of three calls gives three posts of
            // the same type.
            EventBus.getDefault().post(new CallEvent(call, type));
        }
    }

    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED,
        PEER_UPDATED,
        RECONNECT_FAILED
    }

    /**
     * data is set only for CALL_STATE_CHANGED, where it holds the CallState; for other types it
     * stays null.
     */
    public static class CallSessionEvent {
        private final CallSession callSession;
        private final CallSessionEventType eventType;
        private Object data;

        public CallSessionEvent(CallSession callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public CallSession getCallSession() {
            return callSession;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

    public enum CallEventType {
        RECEIVED,
        UPDATE
    }

    /**
     * A PBX call that came in (RECEIVED) or changed (UPDATE).
     */
    public static class CallEvent {
        private final Call call;
        private final CallEventType eventType;

        public CallEvent(Call call, CallEventType eventType) {
            this.call = call;
            this.eventType = eventType;
        }

        public Call getCall() {
            return call;
        }

        public CallEventType getEventType() {
            return eventType;
        }
    }
}
