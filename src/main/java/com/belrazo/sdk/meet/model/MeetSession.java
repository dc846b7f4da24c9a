/*
 * Contract of a meet session: getters for the meet and its participants, asynchronous actions that
 * report through ApiCallback, and one setter per event type. Every event setter takes an
 * EventListener typed to that event's payload, and four of them use the nested state enums below
 * as that payload. Because it is both Parcelable and a BaseController, a session can be handed to
 * another component in an Intent or Bundle and still be the object on which cleanup() is called.
 */
package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * A live meet session: its meet, participants, audio/video/sharing actions and the events it
 * reports. It is Parcelable so it can be passed in an Intent or Bundle; cleanup() stops its events.
 */
public interface MeetSession extends Parcelable, BaseController {

    /**
     * Payload of the listener set with setOnReconnectEventListener.
     */
    enum ReconnectState {
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        RECONNECT_TIMEOUT
    }

    /**
     * Payload of the listener set with setOnVoIPStateEventListener, reporting whether VoIP was
     * joined or left.
     */
    enum VoIPState {
        VoIP_JOINED,
        VoIP_LEFT
    }

    /**
     * Payload of the listener set with setOnVideoStateEventListener.
     */
    enum VideoState {
        VIDEO_STARTED,
        VIDEO_STOPPED
    }

    /**
     * Payload of the listener set with setOnScreenShareStateEventListener.
     */
    enum ScreenShareState {
        SCREEN_SHARE_STARTED,
        SCREEN_SHARE_STOPPED
    }

    /**
     * Ends the meet when the current user is its host, otherwise leaves it. The callback gets the
     * meet ID.
     */
    void endOrLeaveMeet(ApiCallback<String> apiCallback);

    /**
     * Ends the meet for everyone. The callback gets the meet ID.
     */
    void forceEndMeet(ApiCallback<String> apiCallback);

    Meet getMeet();

    List<MeetParticipant> getParticipants();

    /**
     * Invites the users with these unique IDs of the org orgId (the current user's org when empty).
     */
    void inviteParticipants(String orgId, List<String> uniqueIDs, ApiCallback<Void> apiCallback);

    /**
     * Same invitation as the overload above, but the users are given as User objects instead of an
     * org and a list of unique IDs.
     */
    void inviteParticipants(List<User> users, ApiCallback<Void> apiCallback);

    void joinVoIP(boolean forceMuted, ApiCallback<Void> apiCallback);

    void leaveVoIP();

    void setOnMeetEndedEventListener(EventListener<Void> listener);

    void setOnMeetExpiredEventListener(EventListener<Integer> listener);

    /**
     * The listener receives a MeetExpiredData whose two values are both in minutes.
     */
    void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener);

    void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener);

    void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener);

    void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener);

    void setOnReconnectEventListener(EventListener<ReconnectState> listener);

    void setOnRecordingUrlReadyEventListener(EventListener<String> listener);

    void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener);

    /**
     * The listener receives the invited users as a List of User.
     */
    void setOnUsersInvitedEventListener(EventListener<List<User>> listener);

    void setOnVideoStateEventListener(EventListener<VideoState> listener);

    void setOnVoIPStateEventListener(EventListener<VoIPState> listener);

    void startFileSharing(String filePath, ApiCallback<Void> apiCallback);

    void startScreenSharing(ApiCallback<Void> apiCallback);

    void startVideo(int cameraId, ApiCallback<Void> apiCallback);

    void startWhiteBoardSharing(String fileName, ApiCallback<Void> apiCallback);

    void turnOnSpeaker(boolean speakerPhoneOn);
}
