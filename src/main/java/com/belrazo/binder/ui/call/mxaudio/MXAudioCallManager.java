/*
 * Process-wide holder for the single active CallSession and the hash of the callback that started
 * it; AudioCallFragment reads this holder to find its meet and state. setCallSession makes this
 * manager the session's event listener. The manager turns meet start, state changes, peer updates
 * and session end into CallSessionEvent posts on the default EventBus. On session end it detaches
 * the listener and clears the stored session and hash before posting ENDED.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.EventBus;

public class MXAudioCallManager implements CallSession.EventListener {
    /**
     * volatile lets the double-checked creation in getInstance hand a fully built instance to
     * other threads.
     */
    private volatile static MXAudioCallManager instance = null;
    private CallSession callSession;
    private int callbackHash;

    private MXAudioCallManager() {

    }

    /**
     * Detaches the listener before dropping the reference so the old session stops calling back
     * here. The hash returns to 0 even when no session was set.
     */
    private void resetCallSession() {
        if (callSession != null) {
            callSession.setEventListener(null);
            callSession = null;
        }
        callbackHash = 0;
    }

    public static MXAudioCallManager getInstance() {
        if (instance == null) {
            synchronized (MXAudioCallManager.class) {
                if (instance == null) {
                    instance = new MXAudioCallManager();
                }
            }
        }
        return instance;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    @Override
    public void onCallSessionEnded(CallSession callSession) {
        // The event carries the session passed in, because the field is already null at this
        // point.
        resetCallSession();
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.ENDED);
        EventBus.getDefault().post(event);
    }

    /**
     * Reconnecting, reconnected and reconnect-failed events are not forwarded to the bus.
     */
    @Override
    public void onCallSessionReconnected(CallSession callSession) {

    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {

    }

    @Override
    public void onCallStateChanged(CallState callState) {
        // The new state goes into the event's data; the other event types leave data null.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.CALL_STATE_CHANGED);
        event.setData(callState);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {

    }

    @Override
    public void onPeerUpdated() {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.PEER_UPDATED);
        EventBus.getDefault().post(event);
    }

    /**
     * A null argument only clears the field; the stored callback hash is left unchanged.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (callSession != null) {
            callSession.setEventListener(this);
        }
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED,
        PEER_UPDATED
    }

    /**
     * Message posted on the default EventBus. It holds the session, the kind of change, and the
     * new CallState in data for CALL_STATE_CHANGED.
     */
    public static class CallSessionEvent {
        private CallSession callSession;
        private CallSessionEventType eventType;
        private Object data;

        public CallSessionEvent(CallSession callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public CallSession getCallSession() {
            return callSession;
        }

        public Object getData() {
            return data;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
