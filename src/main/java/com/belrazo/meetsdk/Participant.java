package com.belrazo.meetsdk;

/**
 * Read-only view of one session member. Call-in, VoIP and video states are reported separately,
 * because a member can be on the phone and in VoIP at once. The org and identity ids are null for
 * pure call-in users.
 */
public interface Participant {

    enum CallInStatus
    {
        None,
        Mute,
        Unmute
    }

    /**
     * NotIn means not in video at all. InCameraOff means in video with the camera off, so the two
     * are not the same.
     */
    enum VideoStatus
    {
        NotIn,	//UI indicates this participant is not in the video mode
        InCameraOn,	// UI indicates this participant is in video mode, and in camera-on mode.
        InCameraOff	// UI indicates this participant is in video mode, but in camera-off mode
    }

    /**
     * Has the same constants as CallInStatus but is a separate type, so values cannot be compared
     * across the two.
     */
    enum VoipStatus
    {
        None,
        Mute,
        Unmute
    }

    /**
     * Get ID of current participant
     *
     * @return return this participant's participant            ID
     * @fn getParticipantID
     */
    String getParticipantId();

    /**
     * Check whether current user is host of this session.
     *
     * @return true: is host of this session, false : not
     */
    boolean isHost();


    /**
     *  If current user is myself, return true.
     */
    boolean isMyself();

    /**
     * If this is a pure-callin user. (A callin user does not have identityid and orgid because he no need to have an account.)
     */
    boolean isPureCallinUser();

    /**
     * Get and set UI tag of current participant
     *
     * @return return this user's display in the participant list
     */
    int getTag();

    /**
     * Get org ID of current participant
     *
     * @return return this participant's orgID, callin user(p) return null
     */
    String getOrgId();

    /**
     * Get identify ID of current participant
     *
     * @return return this participant's identify ID, callin user(p) return null
     */
    String getIdentifyId();

    /**
     * Get CallIn status of this participant
     */
    CallInStatus getCallInStatus();

    /**
     * Get VoIP status of this participant
     */
    VoipStatus getVoipStatus();

    /**
     * Get video status of this participant
     */
    VideoStatus getVideoStatus();

}
