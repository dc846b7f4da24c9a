package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * Wraps a SessionRoster. The ids and org ID are captured when the object is built, and the other
 * getters read the roster on each call.
 */
public class MeetParticipantImpl implements MeetParticipant {

	private final SessionRoster sessionRoster;
	private final String uniqueId;
	private final String participantId;
	private final String orgId;
	private MeetParticipantState state;

	public MeetParticipantImpl(SessionRoster sessionRoster) {
		this.participantId = sessionRoster.getParticipantId();
		this.uniqueId = sessionRoster.getUniqueId();
		this.orgId = sessionRoster.getOrgId();
		// The state is mapped by ordinal, so MeetParticipantState must keep the same constant
		// order as the roster's invited-state enum.
		this.state = MeetParticipantState.valueOf(sessionRoster.getInvitedState().ordinal());
		this.sessionRoster = sessionRoster;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		MeetParticipantImpl that = (MeetParticipantImpl) o;

		// Equality and hashCode both delegate to the SessionRoster, which keeps them consistent
		// with each other.
		return sessionRoster.equals(that.sessionRoster);
	}

	/**
	 * Get user's org ID.
	 * @return user's org ID.
	 */
	@Override
	public String getOrgId() {
		return orgId;
	}

	/**
	 * Get ID of the participant.
	 * @return the ID of the participant.
	 */
	@Override
	public String getParticipantId() {
		return participantId;
	}

	/**
	 * Get the internal object of this participant.
	 * @return the SessionRoster object of this participant.
	 */
	public SessionRoster getSessionRoster() {
		return sessionRoster;
	}

	/**
	 * Get participant's state.
	 *
	 * @return participant's state.
	 * @see #getUpdateType
	 */
	@Override
	public MeetParticipantState getState() {
		// This is recomputed on each call, so it follows changes to the roster's invited state.
		return MeetParticipantState.valueOf(sessionRoster.getInvitedState().ordinal());
	}

	/**
	 * Get user's unique ID.
	 * @return the unique ID of this user.
	 */
	@Override
	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * Get participant's update type.
	 * @return the update type of this user.
	 */
	@Override
	public MeetParticipantUpdateType getUpdateType() {
		// This is also mapped by ordinal, so both enums must list their constants in matching
		// order.
		return MeetParticipantUpdateType.valueOf(sessionRoster.getUpdatedType().ordinal());
	}

	@Override
	public int hashCode() {
		return sessionRoster.hashCode();
	}

	/**
	 * Check if the user's camera is on.
	 * @return true if user's camera is on.
	 */
	@Override
	public boolean isCameraOn() {
		// Only InCameraOn counts as on. Every other video status returns false.
		return sessionRoster.getVideoStatus() == Participant.VideoStatus.InCameraOn;
	}

	/**
	 * Check if the Phone call is connected or not.
	 * @return true if the calling phone has connected.
	 */
	@Override
	public boolean isInTelephony() {
		return sessionRoster.isInTelephonyChannel();
	}

	/**
	 * Check if the video channel is connected or not.
	 * @return true if the video channel has connected.
	 */
	@Override
	public boolean isInVideo() {
		return sessionRoster.isInVideoChannel();
	}

	/**
	 * Check if the VoIP is connected or not.
	 * @return true if the VoIP channel has connected.
	 */
	@Override
	public boolean isInVoIP() {
		return sessionRoster.isInVoipChannel();
	}

	/**
	 * Check if the participant is a pure call-in user.
	 * @return true if the participant is a pure call-in user.
	 */
	@Override
	public boolean isPureTelephony() {
		return sessionRoster.isPureCallinUser();
	}

	/**
	 * Check if user's phone call is mute.
	 * @return true if the phone call is mute.
	 */
	@Override
	public boolean isTelephonyMuted() {
		return sessionRoster.isTelephonyMuted();
	}

	/**
	 * Check if VoIP is mute.
	 * @return true if VoIP is mute.
	 */
	@Override
	public boolean isVoipMuted() {
		return sessionRoster.isVoipMuted();
	}

	@Override
	public String toString() {
		return "User{" + "mUniqueID='" + uniqueId + '\'' + ", mParticipantId='" + participantId + '\'' + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only the two roster ids are written to the parcel. createFromParcel reads them back in
		// this order.
		parcel.writeString(this.sessionRoster.getId());
		parcel.writeString(this.sessionRoster.getObjectId());
	}

	public static final Parcelable.Creator<MeetParticipantImpl> CREATOR =
			new Parcelable.Creator<MeetParticipantImpl>() {

				public MeetParticipantImpl createFromParcel(Parcel in) {
					String sessionRosterId = in.readString();
					String rosterObjectId = in.readString();
					// The recreated roster carries only the two ids. Any other participant data is
					// absent until the roster obtains it again.
					SessionRoster sessionRoster = new SessionRoster(null, sessionRosterId, rosterObjectId);

					return new MeetParticipantImpl(sessionRoster);
				}

				public MeetParticipantImpl[] newArray(int size) {
					return new MeetParticipantImpl[size];
				}
			};
}
