/*
 * Parcelable view of one meet participant: its identifiers, join state, VoIP, video and telephony
 * flags, and the kind of update last reported. The two nested enums turn integer values into
 * constants and fall back to a default for unknown input.
 */
package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

public interface MeetParticipant extends Parcelable {
    boolean isPureTelephony();

    String getOrgId();

    String getUniqueId();

    String getParticipantId();

    MeetParticipantState getState();

    boolean isCameraOn();

    boolean isVoipMuted();

    boolean isTelephonyMuted();

    MeetParticipantUpdateType getUpdateType();

    boolean isInVoIP();

    boolean isInVideo();

    boolean isInTelephony();

    enum MeetParticipantState {
        INVITED, NO_RESPONSE, JOINED, LEFT;

        /**
         * Matches on ordinal, so the declaration order is the mapping: 2 gives JOINED. Any value
         * outside 0 to 3, such as -1, falls back to INVITED, so reordering the constants changes
         * results.
         */
        public static MeetParticipantState valueOf(int value) {
            for (MeetParticipantState state : values()) {
                if (state.ordinal() == value) {
                    return state;
                }
            }
            return INVITED;
        }
    }

    enum MeetParticipantUpdateType {
        NONE(0), VoIP(1), TELEPHONY(2), VIDEO(3);

        private int code;

        MeetParticipantUpdateType(int code) {
            this.code = code;
        }

        /**
         * Matches the explicit code field rather than the ordinal: 3 gives VIDEO, and an unknown
         * code such as 9 gives NONE.
         */
        public static MeetParticipantUpdateType valueOf(int value) {
            for (MeetParticipantUpdateType type : values()) {
                if (type.code == value) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
