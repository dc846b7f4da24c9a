/*
 * Holds one process-wide MeetFlags object of local meeting switches, which callers read and change
 * through getInstance().getMeetFlags(). getInstance creates the singleton on first call and the
 * flags object is created with it, so assignments to its public fields are seen by every later
 * reader. MXUIFeatureConfig reads some of these fields (shareScreenEnabled, shareDocumentEnabled,
 * inviteForAttendee, inviteViaSMS, meetLinkEnabled, enableAnnotateOfPartcipants,
 * participantPanelDisabled) and combines them with remote tag and session settings.
 */
package com.belrazo.binder.sdk;

public class MXUIFeatureCustomizeConfigure {

    private static MXUIFeatureCustomizeConfigure instance;
    /**
     * getMeetFlags returns this object itself, so callers change flags by assigning its fields
     * rather than replacing it.
     */
    private MeetFlags meetFlags = new MeetFlags();

    public static MXUIFeatureCustomizeConfigure getInstance() {
        if (instance == null) {
            instance = new MXUIFeatureCustomizeConfigure();
        }
        return instance;
    }

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    /**
     * Mutable holder with public fields. Most default to true; the schedule, auto-start,
     * join-muted and host or presenter unmute switches default to false, as do the negated ones
     * (chatDisabled, participantPanelDisabled, hideMeetID), so those features stay visible by
     * default.
     */
    public static class MeetFlags {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;

        /**
         * Private with no accessor in this class, so its value shows only through toString, like
         * inviteViaEmail.
         */
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;
        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;
        public boolean meetLinkEnabled = true;
        public boolean enableAnnotateOfPartcipants = true;

        /**
         * MXUIFeatureConfig.hasParticipantsList reads participantPanelDisabled, not this field.
         */
        @Deprecated
        public boolean hasParticipantsList = true;

        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;

        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean unMuteAttendeeForPresenter = false;

        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;

        public boolean chatDisabled = false;
        /**
         * Negated sense: true hides the participant panel, and hasParticipantsList inverts it.
         */
        public boolean participantPanelDisabled = false;

        public boolean ringCallEnabled = true;

        public boolean hideMeetID = false;

        @Override
        public String toString() {
            // Dumps all 28 fields in declaration order, the two private ones included, producing
            // text such as MeetFlags[telephonyEnabled=true,...,hideMeetID=false,] for logs.
            final StringBuilder sb = new StringBuilder(MeetFlags.class.getSimpleName() + "[");
            sb.append("telephonyEnabled=").append(telephonyEnabled);
            sb.append(",voiceIPEnabled=").append(voiceIPEnabled);
            sb.append(",videoEnabled=").append(videoEnabled);
            sb.append(",shareScreenEnabled=").append(shareScreenEnabled);
            sb.append(",shareDocumentEnabled=").append(shareDocumentEnabled);
            sb.append(",meetRecordingEnabled=").append(meetRecordingEnabled);
            sb.append(",scheduleMeetEnabled=").append(scheduleMeetEnabled);
            sb.append(",autoJoinVOIP=").append(autoJoinVOIP);
            sb.append(",autoStartVideo=").append(autoStartVideo);
            sb.append(",inviteParticipants=").append(inviteParticipants);
            sb.append(",inviteForAttendee=").append(inviteForAttendee);
            sb.append(",inviteViaSMS=").append(inviteViaSMS);
            sb.append(",inviteViaEmail=").append(inviteViaEmail);
            sb.append(",meetLinkEnabled=").append(meetLinkEnabled);
            sb.append(",enableAnnotateOfPartcipants=").append(enableAnnotateOfPartcipants);
            sb.append(",hasParticipantsList=").append(hasParticipantsList);
            sb.append(",attendeeJoinMeetMuted=").append(attendeeJoinMeetMuted);
            sb.append(",hasUnmuteForAttendee=").append(hasUnmuteForAttendee);
            sb.append(",hasVideoForAttendee=").append(hasVideoForAttendee);
            sb.append(",unMuteAttendeeForHostEnabled=").append(unMuteAttendeeForHostEnabled);
            sb.append(",unMuteAttendeeForPresenter=").append(unMuteAttendeeForPresenter);
            sb.append(",supportMeetFloatMode=").append(supportMeetFloatMode);
            sb.append(",clipMeetScreenEnabled=").append(clipMeetScreenEnabled);
            sb.append(",saveMeetFileEnabled=").append(saveMeetFileEnabled);
            sb.append(",chatDisabled=").append(chatDisabled);
            sb.append(",participantPanelDisabled=").append(participantPanelDisabled);
            sb.append(",ringCallEnabled=").append(ringCallEnabled);
            sb.append(",hideMeetID=").append(hideMeetID);
            sb.append(",]");
            return sb.toString();
        }
    }
}
