/*
 * Presents one participant of a live session as a read-through view over properties held by the
 * SDK. Nearly every getter fetches a named property from the inherited store on each call, so
 * values follow the latest update without caching. A few values live only in this object: the
 * active-speaker and speaking flags, an RSVP code, and a locally set VoIP status. Once that status
 * is set through updateAudioComponentStatus, it takes precedence over server properties in
 * getVoipStatus and isInVoipChannel. Derived audio and video statuses combine several boolean
 * properties, and getUpdatedType reduces a bit mask of changes to one reported kind.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

public class SessionRoster extends UserObject implements Participant {

    /**
     * The single change kind reported by getUpdatedType; each value other than None matches one
     * bit of the update_types mask.
     */
    public enum UpdatedType {
        None,
        Voip,
        Telephony,
        Video,
        Tag;
    }

    /**
     * activeSpeaker, speaking and rsvpStatus are held only on this instance and change only
     * through their setters; they default to false, false and 0.
     */
    private boolean activeSpeaker;
    private boolean speaking;
    private UserTeam team;
    private int rsvpStatus = 0;
    /**
     * Local audio override; while null, getVoipStatus and isInVoipChannel fall back to server
     * properties.
     */
    private VoipStatus voipStatus = null;

    public SessionRoster(MxBinderSdk binderSdk, String objectId, String id) {
        super(objectId, id);
    }

    /**
     * Looks up the id property of the given item, and returns null without calling the SDK when
     * any of the three arguments is null.
     */
    public static String itemId2ParticipantId(MxBinderSdk binderSdk, String sessionUserId, String entityId) {
        if (binderSdk != null && sessionUserId != null && entityId != null) {
            return binderSdk.getPropertyStringValue(sessionUserId, entityId, "id");
        }
        return null;
    }

    /**
     * Two rosters are equal when they are the same class and their participant id properties
     * match; StringUtils.equals also treats two null ids as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionRoster that = (SessionRoster) o;

        return StringUtils.equals(that.getParticipantId(), this.getParticipantId());
    }

    public String getAvatar() {
        return getProperty("picture");
    }

    public String getAvatar2x() {
        return getProperty("picture2x");
    }

    public String getAvatar4x() {
        return getProperty("picture4x");
    }

    /**
     * Outside the telephony channel the result is None whatever the mute flag says; inside it, the
     * telephone mute property picks Mute or Unmute.
     */
    @Override
    public CallInStatus getCallInStatus() {
        if (!isInTelephonyChannel()) {
            return CallInStatus.None;
        }
        return isTelephonyMuted() ? CallInStatus.Mute : CallInStatus.Unmute;
    }

    /**
     * Prefers the email property and falls back to display_email only when email is null or empty;
     * getDisplayPhoneNum follows the same pattern with the phone properties.
     */
    @Override
    public String getDisplayEmail() {
        String email = getEmail();
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        return super.getProperty("display_email");
    }

    @Override
    public String getDisplayPhoneNum() {
        String phoneNum = getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {
            return phoneNum;
        }
        return super.getProperty("display_phone_number");
    }

    @Override
    public String getEmail() {
        return getProperty("email");
    }

    @Override
    public String getFirstName() {
        return getProperty("first_name");
    }

    @Override
    public String getIdentifyId() {
        return getProperty("unique_id");
    }

    public InviteState getInvitedState() {
        int statusValue = getPropertyIntValue("invite_response");
        return InviteState.valueOf(statusValue);
    }

    @Override
    public String getLastName() {
        return getProperty("last_name");
    }

    /**
     * When this roster has no item id, an empty string replaces the raw name; CoreStringUtil
     * composes the final name from the names, email and phone.
     */
    @Override
    public String getName() {
        String email = getEmail();
        String phoneNumber = getPhoneNum();
        String name = android.text.TextUtils.isEmpty(mId) ? "" : getRawName();
        return CoreStringUtil.getFullNameForSessionRoster(getFirstName(), getLastName(), email, phoneNumber, name);
    }

    @Override
    public String getOrgId() {
        return getProperty("org_id");
    }

    @Override
    public String getParticipantId() {
        return getProperty("id");
    }

    public long getParticipantNum() {
        return super.getPropertyLongValue("participant_number");
    }

    @Override
    public String getPhoneNum() { return getProperty("phone_number"); }

    @Override
    public String getRawName() { return getProperty("name"); }

    public int getRsvpStatus() {
        return rsvpStatus;
    }

    public long getSsrc() {
        return getPropertyLongValue("ssrc");
    }

    /**
     * Parses roster_tag as a decimal int. A missing or non-numeric value makes parseInt throw
     * NumberFormatException, which is swallowed so the result is 0; for example "3" gives 3 and
     * "abc" gives 0.
     */
    @Override
    public int getTag() {
        String tag = getProperty("roster_tag");
        try {
            return Integer.parseInt(tag);
        } catch (NumberFormatException e) {
        }

        return 0;
    }

    /**
     * Keeps one UserTeam and rebuilds it only when the team property changes, so repeated calls
     * with the same id return the same object; an empty id clears it and returns null. The team's
     * object id is the SDK's current user id.
     */
    public UserTeam getTeam() {
        String teamId = super.getProperty("team");
        if (TextUtils.isEmpty(teamId)) {
            team = null;
        } else if (team == null || !teamId.equals(team.getId())) {
            team = new UserTeam();
            team.setId(teamId);
            team.setObjectId(mBinderSdk.getUserId());
        }
        return team;
    }

    public String getTimeZone() {
        return getProperty("time_zone");
    }

    /**
     * Bits are tested from lowest to highest and the first set bit wins, so only one kind is
     * reported. A mask of 6 (Telephony and Video bits) returns Telephony, and a mask with only
     * higher bits, such as 16, returns None.
     */
    public UpdatedType getUpdatedType() {
        int type = getPropertyIntValue("update_types");
        if (type == 0) {
            return UpdatedType.None;
        }
        if ((type & 0x01) == 0x01) {
            return UpdatedType.Voip;
        }
        if ((type & 0x02) == 0x02) {
            return UpdatedType.Telephony;
        }
        if ((type & 0x04) == 0x04) {
            return UpdatedType.Video;
        }
        if ((type & 0x08) == 0x08) {
            return UpdatedType.Tag;
        }
        return UpdatedType.None;
    }

    /**
     * Camera on or off is reported only while in the video channel; outside it the broadcast flag
     * is ignored.
     */
    @Override
    public VideoStatus getVideoStatus() {
        if (isInVideoChannel()) {
            return isVideoBroadcasting() ? VideoStatus.InCameraOn : VideoStatus.InCameraOff;
        }
        return VideoStatus.NotIn;
    }

    /**
     * Checks run in this order: a local override set through updateAudioComponentStatus wins, then
     * the current user gets None, and only other participants read is_voip_muted.
     */
    @Override
    public VoipStatus getVoipStatus() {
        if (voipStatus != null) {
            // status local edit
            return voipStatus;
        }

        if (isMyself() == true) {
            return VoipStatus.None;
        }
        return getPropertyBoolValue("is_voip_muted") ? VoipStatus.Mute : VoipStatus.Unmute;

    }

    public Constants.WaitingStatus getWaitingStatus() {
        int state = super.getPropertyIntValue("waiting_room_status");
        return Constants.WaitingStatus.valueOf(state);
    }

    public boolean isActiveSpeaker() {
        return activeSpeaker;
    }

    /**
     * Anonymous when the inherited user id is null or empty.
     */
    public boolean isAnonymous() {
        return android.text.TextUtils.isEmpty(getUserId());
    }

    /**
     * True only when Voip or Telephony is the single reported kind; because those bits are checked
     * before Video, a mask of 6 still counts as an audio change.
     */
    public boolean isAudioStateChanged() {
        UpdatedType type = getUpdatedType();
        return type == UpdatedType.Voip || type == UpdatedType.Telephony;
    }

    @Override
    public boolean isHost() {
        return getPropertyBoolValue("is_host");
    }

    public boolean isInTelephonyChannel() {
        return getPropertyBoolValue("is_in_telephony_Session");
    }

    public boolean isInVideoChannel() {
        return getPropertyBoolValue("is_in_video_session");
    }

    /**
     * With a local override, the override decides only for the current user or for a participant
     * outside telephony: in VoIP unless the override is None. A participant who is also in
     * telephony is reported as not in VoIP. Without an override, the current user gets false and
     * others read is_in_voip_session. Each branch writes a log line.
     */
    public boolean isInVoipChannel() {
        if (voipStatus != null) {
            Log.d("SessionRoster", "isInVoipChannel: isInTelephonyChannel() = " + isInTelephonyChannel() + " isMyself() = " + isMyself());
            if (isMyself() || !isInTelephonyChannel()) {
                return voipStatus != VoipStatus.None;
            } else {
                return false;
            }
        }

        if (isMyself()) {
            Log.i("SessionRoster", "isInVoipChannel: false");
            return false;
        }
        boolean is_in_voip_session = getPropertyBoolValue("is_in_voip_session");
        Log.i("SessionRoster", "isInVoipChannel is_in_voip_session: " + is_in_voip_session);
        return is_in_voip_session;
    }

    @Override
    public boolean isMyself() {
        return getPropertyBoolValue("is_myself");
    }

    @Override
    public boolean isOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isPresenter() {
        return getPropertyBoolValue("is_presenter");
    }

    @Override
    public boolean isPureCallinUser() {
        return getPropertyBoolValue("is_pure_telephony_roster");
    }

    public boolean isRosterDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    public boolean isRosterOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isTeamRoster() {
        return getPropertyBoolValue("is_team");
    }

    public boolean isTelephonyMuted() {
        return getPropertyBoolValue("is_telephone_muted");
    }

    public boolean isVideoBroadcasting() {
        return getPropertyBoolValue("is_broadcast");
    }

    /**
     * Goes through getVoipStatus, so the local override and the None result for the current user
     * both apply here.
     */
    public boolean isVoipMuted() {
        return getVoipStatus() == VoipStatus.Mute;
    }

    public void setActiveSpeaker(boolean is_active_speaker) {
        this.activeSpeaker = is_active_speaker;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }

    public void setSpeaking(boolean isSpeaking) {
        this.speaking = isSpeaking;
    }

    /**
     * Calls isInVoipChannel and getVoipStatus, so building this string also writes their log lines
     * and reflects any local audio override.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("RosterId=").append(getParticipantId());
        builder.append(", identityId=").append(getIdentifyId());
        builder.append(", email=").append(getEmail());
        builder.append(", isPresenter=").append(isPresenter());
        builder.append(", isHost=").append(isHost());
        builder.append(", inviteState=").append(getInvitedState());
        builder.append(", orgId=").append(getOrgId());
        builder.append(", ssrc=").append(getSsrc());
        builder.append(",isInVoip=").append(isInVoipChannel());
        builder.append(", audioStatus=").append(getVoipStatus());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Passing null removes the override and returns both audio getters to server-backed values.
     */
    public void updateAudioComponentStatus(VoipStatus voipStatus) {
        this.voipStatus = voipStatus;
        Log.d("SessionRoster", "updateAudioComponentStatus mAudioComponentStatus=" + this.voipStatus);
    }

    public enum InviteState {

        WAIT_FOR_RESPONSE(0), NO_RESPONSE(1), JOINED(2), LEFT(3);
        int state;

        InviteState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Searches the declared states in order; any code other than 0 to 3 falls back to
         * WAIT_FOR_RESPONSE, so 7 and -1 both map there. This adds an int overload beside the
         * generated valueOf(String).
         */
        public static InviteState valueOf(int state) {
            InviteState[] states = InviteState.values();
            for (InviteState stat : states) {
                if (stat.getState() == state) {
                    return stat;
                }
            }

            return WAIT_FOR_RESPONSE;
        }

    }


}
