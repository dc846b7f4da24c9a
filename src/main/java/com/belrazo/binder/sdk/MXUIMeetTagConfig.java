/*
 * Turns meeting settings into per-feature tri-state flags (enable, disable or not set) for the
 * meeting UI. Before a live meeting is in progress, the flags come from the SDK session
 * controller's config. While one is in progress, they come from the meeting's tag strings held by
 * LiveMeetManager. A lazily created shared instance keeps one flags object that each in-progress
 * read overwrites and returns, so every caller of that instance sees the same object, and cleanup
 * drops the shared instance so the next getInstance builds a fresh one.
 */
package com.belrazo.binder.sdk;

import android.text.TextUtils;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MXUIMeetTagConfig {
    public static final String HIDE_AUDIO = "MEET_WITHOUT_AUDIO";
    public static final String HIDE_VIDEO = "MEET_WITHOUT_VIDEO";
    public static final String HIDE_SHARING = "MEET_WITHOUT_SHARING";
    public static final String HIDE_SHARING_FILE = "MEET_WITHOUT_SHARE_FILE";
    public static final String HIDE_INVITE = "MEET_WITHOUT_INVITE";
    public static final String DISABLE_ATTENDEE_ANNOTATE = "MEET_ATTENDEE_WITHOUT_ANNOTATE";
    public static final String HIDE_ATTENDEE_INVITE = "MEET_ATTENDEE_WITHOUT_INVITE";
    public static final String HIDE_PARTICIPANT = "MEET_WITHOUT_PARTICIPANT";
    /**
     * The tag strings getMeetSettingsByTag compares against: a tag equal to the given value maps
     * to TAG_ENABLE, so with "0" a HIDE_AUDIO value of "0" means enabled, and with "1" an
     * AUTO_JOIN_MEET value of "1" means enabled.
     */
    public static final String TAG_DEFAULT_VALUE_ONE = "1";
    public static final String TAG_DEFAULT_VALUE_ZERO = "0";
    public static final String AUTO_JOIN_MEET = "MEET_AUTO_JOIN_AUDIO";
    public static final String HAS_UNMUTE_FOR_ATTENDEE = "MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE";
    public static final String MUTED_WHEN_JOIN_AUDIO = "MEET_ATTENDEE_AUDIO_MUTEONENTRY";
    public static final String DISABLE_VIDEO_FOR_ATTENDEE = "MEET_ATTENDEE_WITHOUT_VIDEO";
    public static final String UNMUTE_ATTENDEE_FOR_HOST = "MEET_HOST_ENABLE_UNMUTE_ALL";
    public static final String UNMUTE_ATTENDEE_FOR_PRESENTER = "MEET_PRESENTER_ENABLE_UNMUTE_ALL";

    /**
     * Created on the first getInstance call and set back to null by cleanup.
     */
    private static MXUIMeetTagConfig sharedInstance;

    /**
     * Reused across calls; each in-progress read overwrites every field it sets and returns this
     * same object, so callers holding it see later updates.
     */
    private MeetTagsFlags remoteTagFlags;

    public MXUIMeetTagConfig() {

    }

    /**
     * The constructor is public, so instances besides this shared one can exist, each with its own
     * remoteTagFlags.
     */
    public static MXUIMeetTagConfig getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MXUIMeetTagConfig();
        }
        return sharedInstance;
    }

    /**
     * Clears only the static shared reference, whichever instance it is called on; the old
     * instance and its cached flags stay usable by anyone still holding them.
     */
    public void cleanup() {
        sharedInstance = null;
    }

    //get flags from the SDK meet session controller
    public MeetTagsFlags getLocalMeetTagFlags() {
        // Any field not set below keeps TAG_NOT_SET, including hasSharing and hasSharingFiles, and
        // all fields stay not set when no controller or config is found.
        MeetTagsFlags flags = new MeetTagsFlags();
        // Looks up the controller registered under the current meet id with the key
        // "MeetSessionController"; the cast requires the registered object to be that
        // implementation class.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null && controller.getMeetSessionConfig() != null) {
            MeetSessionConfig config = controller.getMeetSessionConfig();
            // Audio counts as disabled only when both telephony and VoIP are off; telephony off
            // with VoIP on gives TAG_ENABLE.
            flags.hasAudio = !config.isTelephonyEnabled() && !config.isVoIPEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;
            flags.hasVideo = !config.isVideoEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;
            flags.hasInviteParticipants = !config.isInviteParticipantEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;

            flags.hasAutoJoinMeet = !config.isAutoJoinVoIPEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;
            flags.hasUnmuteForAttendee = !config.isUnmuteByAttendeeEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;
            flags.attendeeJoinMeetMuted = !config.isAttendeeJoinVoIPMutedEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;
            flags.unMuteAttendeeForHost = !config.isUnmuteByHostEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;
            flags.unMuteAttendeeForPresenter = !config.isUnmuteByPresenterEnabled() ? MeetTagsFlags.TAG_DISABLE : MeetTagsFlags.TAG_ENABLE;
        }

        return flags;
    }

    public MeetTagsFlags getRemoteMeetTagFlags() {
        //get flags from live meet manager
        //1.if not start live meet yet, get the default flags(local flags are default)
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            // Returns a new object built from the session config, not the cached remoteTagFlags.
            return getLocalMeetTagFlags();
        }

        //2.get flags from tags while the meet is in progress
        if (remoteTagFlags == null) {
            remoteTagFlags = new MeetTagsFlags();
        }
        remoteTagFlags.hasAudio = getMeetSettingsByTag(HIDE_AUDIO);
        remoteTagFlags.hasVideo = getMeetSettingsByTag(HIDE_VIDEO);
        remoteTagFlags.hasSharing = getMeetSettingsByTag(HIDE_SHARING);
        remoteTagFlags.hasSharingFiles = getMeetSettingsByTag(HIDE_SHARING_FILE);
        remoteTagFlags.hasInviteParticipants = getMeetSettingsByTag(HIDE_INVITE);
        remoteTagFlags.enableAttendeeAnnotate = getMeetSettingsByTag(DISABLE_ATTENDEE_ANNOTATE);
        remoteTagFlags.hasInviteForAttendee = getMeetSettingsByTag(HIDE_ATTENDEE_INVITE);
        // These five tags pass "1" as the enable value, so "1" gives TAG_ENABLE and "0" gives
        // TAG_DISABLE; the rest use "0", so for them "1" gives TAG_DISABLE.
        remoteTagFlags.participantPanelDisabled = getMeetSettingsByTag(HIDE_PARTICIPANT, TAG_DEFAULT_VALUE_ONE);
        remoteTagFlags.hasAutoJoinMeet = getMeetSettingsByTag(AUTO_JOIN_MEET, TAG_DEFAULT_VALUE_ONE);
        remoteTagFlags.hasUnmuteForAttendee = getMeetSettingsByTag(HAS_UNMUTE_FOR_ATTENDEE);
        remoteTagFlags.attendeeJoinMeetMuted = getMeetSettingsByTag(MUTED_WHEN_JOIN_AUDIO, TAG_DEFAULT_VALUE_ONE);
        remoteTagFlags.hasVideoForAttendee = getMeetSettingsByTag(DISABLE_VIDEO_FOR_ATTENDEE);
        remoteTagFlags.unMuteAttendeeForHost = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_HOST, TAG_DEFAULT_VALUE_ONE);
        remoteTagFlags.unMuteAttendeeForPresenter = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_PRESENTER, TAG_DEFAULT_VALUE_ONE);
        return remoteTagFlags;

    }

    public int getMeetSettingsByTag(String tag) {
        return getMeetSettingsByTag(tag, TAG_DEFAULT_VALUE_ZERO);
    }

    /**
     * Missing or empty tag gives TAG_NOT_SET, a value equal to defaultValue gives TAG_ENABLE, and
     * any other string, such as "2", gives TAG_DISABLE; defaultValue must not be null because
     * equals is called on it.
     */
    public int getMeetSettingsByTag(String tag, String defaultValue) {
        String value = LiveMeetManager.getInst().getTagValue(tag, null);
        if (TextUtils.isEmpty(value))
            return MeetTagsFlags.TAG_NOT_SET;
        if (defaultValue.equals(value)) {
            return MeetTagsFlags.TAG_ENABLE;
        }
        return MeetTagsFlags.TAG_DISABLE;
    }

    /**
     * Every field starts as TAG_NOT_SET (2); TAG_ENABLE is 0 and TAG_DISABLE is 1, so any nonzero
     * value means the feature is not plainly enabled.
     */
    public static class MeetTagsFlags {
        public static final int TAG_NOT_SET = 2;
        public static final int TAG_ENABLE = 0;
        public static final int TAG_DISABLE = 1;

        public int hasAudio = TAG_NOT_SET;
        public int hasVideo = TAG_NOT_SET;
        public int hasSharing = TAG_NOT_SET;
        public int hasSharingFiles = TAG_NOT_SET;
        public int hasInviteParticipants = TAG_NOT_SET;
        public int hasInviteForAttendee = TAG_NOT_SET;
        public int enableAttendeeAnnotate = TAG_NOT_SET;
        public int participantPanelDisabled = TAG_NOT_SET;
        public int hasAutoJoinMeet = TAG_NOT_SET;
        public int attendeeJoinMeetMuted = TAG_NOT_SET;
        public int hasUnmuteForAttendee = TAG_NOT_SET;
        public int hasVideoForAttendee = TAG_NOT_SET;
        public int unMuteAttendeeForHost = TAG_NOT_SET;
        public int unMuteAttendeeForPresenter = TAG_NOT_SET;
    }

}
