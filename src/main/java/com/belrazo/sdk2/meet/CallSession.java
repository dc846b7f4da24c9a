package com.belrazo.sdk2.meet;

import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

import java.util.List;

/**
 * The interface of calling session.
 *
 */
public interface CallSession {

    /**
     * A call is one-to-one. In AudioCallSessionImpl, fewer joined participants than this means the
     * call is not yet answered, and more means the call becomes a regular meet.
     */
    int MAX_PARTICIPANT_COUNT = 2;

    int CALL_TYPE_AUDIO = 0;
    /**
     * The call types are consecutive: AUDIO is 0, PBX is 1 and NONE is 2. A type inserted before
     * NONE shifts NONE's value.
     */
    int CALL_TYPE_PBX = CALL_TYPE_AUDIO + 1;
    int CALL_TYPE_NONE = CALL_TYPE_PBX + 1;

    /**
     * Listener interface for call event notification
     */
    interface EventListener {
        /**
         * In AudioCallSessionImpl, NO_ANSWER is reported here once, when the timer expires, and is
         * not repeated when the session ends.
         */
        void onCallStateChanged(CallState callState);

        /**
         * Fired after the peer object has been replaced, for example when a binder invite resolves
         * a peer that had no user id. Call getPeer() again to get the new peer.
         */
        void onPeerUpdated();

        /**
         * In AudioCallSessionImpl, this fires before the session is released, so the call state is
         * still readable here.
         */
        void onCallSessionEnded(CallSession callSession);

        /**
         * Called when the {@link MeetSession} is started.
         *
         * @param callSession the current call session
         * @param meetSession the meet session started
         */
        void onMeetStarted(CallSession callSession, MeetSession meetSession);

        void onCallSessionReconnecting(CallSession callSession);

        void onCallSessionReconnected(CallSession callSession);

        void onCallSessionReconnectFailed(CallSession callSession);
    }

    /**
     * get call session state {@link CallState}
     *
     * @return the state of the call session
     */
    CallState getCallState();

    /**
     * get meet of calling session
     *
     * @return meet of calling session
     */
    Meet getMeet();

    /**
     * get meet session of calling session
     *
     * @return meet session of calling session
     */
    MeetSession getMeetSession();

    /**
     * Get the peer user who make call to or accept call from or is in same call.
     *
     * @return the peer user
     */
    User getPeer();


    /**
     * Hangup or cancel or reject or end the call
     *
     * @param callback The status callback, will be called when success or error occurred.
     */
    void hangup(ApiCallback<String> callback);

    /**
     * Check whether it is in the call
     *
     * @return true if it is in the call
     */
    boolean isInCall();

    /**
     * mute/unmute audio of current user
     *
     * @param isMute   true means mute, false means unmute
     * @param callback The status callback, will be called when success or error occurred.
     *
     */
    void mute(boolean isMute, ApiCallback<Void> callback);

    /**
     * send DTMF code
     *
     * @param code the DTMF code
     */
    void sendDtmfCode(char code);

    /**
     * Send invitation to peer(s)
     *
     * @param callback The status callback, will be called when success or error occurred.
     */
    void sendInvitation(ApiCallback<Void> callback);

    /**
     * Set the event listener for the calling session events
     *
     * @param listener the event listener
     */

    void setEventListener(EventListener listener);

    /**
     * add peers to the current call session.
     *
     * @param users. the peer (user) list.
     * @param callback. The status callback, will be called when success or error occurred. MeetSession will be returned.
     */
    void addUsers(List<User> users, ApiCallback<MeetSession> callback);

    /**
     * start file sharing with the {@code fileId}
     *
     * @param fileId   the file id to be shared
     * @param callback The status callback, will be called when success or error occurred. MeetSession will be returned.
     */
    void startFileSharing(String fileId, ApiCallback<MeetSession> callback);

    /**
     * start to share screen shot of the user
     *
     * @param callback the status callback, will be called when success or error occurred. MeetSession will be returned.
     */
    void startScreenSharing(ApiCallback<MeetSession> callback);

    /**
     * start to share the whiteboard aka BoardSharing
     *
     * @param callback the status callback, will be called when success or error occurred. MeetSession will be returned.
     *
     */
    void startWhiteboardSharing(ApiCallback<MeetSession> callback);

    /**
     * start to share user camera video
     *
     * @param source   the video capture source
     * @param callback the status callback, will be called when success or error occurred. MeetSession will be returned.
     */
    void startMyVideo(CameraCapture.VideoCaptureSource source, ApiCallback<MeetSession> callback);

    /**
     * switch to the Meet UI
     */
    void switchToMeet();


}
