/*
 * Listener contract for PBX call events: a single CallEventListener receives calls in batches, new
 * ringing ones separately from ones already known.
 */
package com.belrazo.sdk2.chat;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * The unified-communications (PBX) call events of the chat client.
 */
public interface ChatClientUCCallEx {

    /**
     * Both methods receive lists, so one notification may carry several calls at once.
     */
    interface CallEventListener {
        /**
         * New incoming calls that started ringing.
         */
        void onCallsReceived(List<Call> calls);

        /**
         * Known calls whose state changed.
         */
        void onCallsUpdated(List<Call> calls);
    }

    /**
     * Starts (or, with null, stops) following my call logs and telling the listener about calls.
     */
    void setCallEventListener(CallEventListener listener);
}
