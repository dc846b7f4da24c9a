/*
 * Contract for call control: two ways to start a call, plus join, reject and cancel, all reporting
 * through an ApiCallback, with start and join delivering the CallSession. cancelCall finds the
 * pending request only by the hash code of the callback object that was passed to startCall or
 * joinCall, so a caller that wants to cancel must keep that same callback instance.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.data.MEPStartMeetOptions;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;

/**
 * Places, joins, rejects and cancels calls (a call is a meet started for it).
 */
public interface CallModel {

    /**
     * How a call is started.
     */
    class CallConfig {
        /**
         * The conversation the call belongs to; null to use (or create) the private chat with
         * the callee.
         */
        public UserBinder originalBinder;
        /**
         * Create the private chat with the callee when there is none.
         */
        public boolean autoCreateBinder;
        /**
         * Media state the call starts with.
         */
        public boolean isAudioOn;
        public boolean isVideoOn;
        public boolean isRecordOn;

        @Override
        public String toString() {
            // Used for logging; originalBinder is printed through its own toString.
            return "CallConfig{originalBinder=" + originalBinder + ", autoCreateBinder=" + autoCreateBinder
                    + ", isAudioOn=" + isAudioOn + ", isVideoOn=" + isVideoOn + ", isRecordOn=" + isRecordOn + '}';
        }
    }

    void startCall(UserBinder originalBinder, User user, String topic, CallConfig config, ApiCallback<CallSession> callback);

    /**
     * Starts from prebuilt meet options instead of a CallConfig and topic.
     */
    void startCall(MEPStartMeetOptions options, User user, ApiCallback<CallSession> callback);

    void joinCall(Meet meet, ApiCallback<CallSession> callback);

    void rejectCall(Meet meet, ApiCallback<Void> callback);

    /**
     * Cancels the start or join that was given the callback with this hash code.
     */
    void cancelCall(int callbackHash);
}
