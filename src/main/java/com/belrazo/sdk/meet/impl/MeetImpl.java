package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * @brief This class is the implementation of interface Meet
 */
public class MeetImpl implements Meet {
	/**
	 * Most fields are copied from the UserBinder when the object is built and do not follow later
	 * changes. getMembers, getPassword, getTags, isUCMeet and the has... methods read userBinder
	 * on each call.
	 */
	private final String sessionKey;
	private final String topic;
	private final User host;
	private final boolean inProgress;
	private final long startTime;
	private final long endTime;
	private final long scheduleStartTime;
	private final long scheduleEndTime;
	private final boolean recurrent;
	private final boolean accepted;
	private final String agenda;
	private final String meetRecordingUrl;
	private final String meetUrl;
	/**
	 * Revision is the only value that contentEquals compares.
	 */
	private long revision;
	private final String meetRecordingName;
	private final UserBinder userBinder;
	private final boolean missed;

	public MeetImpl(UserBinder userBinder) {
		this.revision = userBinder.getRevision();
		this.sessionKey = userBinder.getSessionKey();
		this.topic = userBinder.getName();
		this.host = new UserImpl(userBinder.getInnerBinder().getOwner());
		this.inProgress = userBinder.isMeetStarted();
		this.startTime = userBinder.getMeetStartTime();
		this.endTime = userBinder.getMeetEndTime();
		this.scheduleStartTime = userBinder.getScheduledStartTime();
		this.scheduleEndTime = userBinder.getScheduledEndTime();
		BinderResource meetRecordResource = userBinder.getMeetRecordResource();
		String meetRecordUrl = null;
		String meetRecordName = null;
		// With no recording resource, both the recording URL and the recording name stay null.
		if (meetRecordResource != null) {
			meetRecordUrl = meetRecordResource.getUrl();
			meetRecordName = meetRecordResource.getName();
		}
		this.meetRecordingUrl = meetRecordUrl;
		this.recurrent = userBinder.isRecurringMeet();
		// a meet that can no longer be accepted counts as accepted
		this.accepted = !BinderUtil.canAcceptMeet(userBinder);
		this.agenda = userBinder.getAgenda();
		this.meetUrl = userBinder.getMeetUrl();
		this.meetRecordingName = meetRecordName;
		this.missed = isMissedBinder(userBinder);
		this.userBinder = userBinder;
	}

	private boolean isMissedBinder(UserBinder meet) {
		// Binders with an access type other than 0 are never reported as missed.
		if (meet.getAccessType() != 0) {
			return false;
		}

		return (meet.getStatus() == 10);
	}

	@Override
	public boolean contentEquals(Meet meet) {
		if (meet instanceof MeetImpl) {
			// Only revisions are compared, and any Meet that is not a MeetImpl gives false.
			return (this.revision == ((MeetImpl)meet).revision);
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		if (!(o instanceof MeetImpl)) {
			return false;
		}

		MeetImpl meet = (MeetImpl) o;

		// Equality depends only on userBinder. hashCode hashes the same object, so equal meets get
		// equal hashes.
		return userBinder.equals(meet.userBinder);
	}

	/**
	 * Get the agenda.
	 * @return the agenda.
	 */
	@Override
	public String getAgenda() {
		return agenda;
	}

	/**
	 * Get the end time of the meet.
	 * @return the end time of the meet.
	 */
	@Override
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Get the initiator of the meet.
	 * @return the initiator of the meet.
	 */
	@Override
	public User getHost() {
		return host;
	}

	/**
	 * Get meet ID.
	 * @return the meet ID.
	 */
	@Override
	public String getID() {
		return sessionKey;
	}

	/**
	 * Get meet's detail info.
	 * @return the details info of this meet.
	 */
	@Override
	public MeetDetail getMeetDetail() {
		return new MeetDetailImpl(this);
	}

	/**
	 * Get meet's recording file name. Please call {@link #getMeetRecordingUrl} to retrieve the URL of the recording.
	 * @return the name of the recording.
	 */
	@Override
	public String getMeetRecordingName() {
		return meetRecordingName;
	}

	/**
	 * Get recording URL of the Meet.
	 * @return the URL of the recording.
	 */
	@Override
	public String getMeetRecordingUrl() {
		return meetRecordingUrl;
	}

	@Override
	public String getMeetUrl() {
		return meetUrl;
	}

	/**
	 * Get the participants of the Meet.
	 * @return the participants of the Meet.
	 */
	@Override
	public List<User> getMembers() {
		return DataMapper.getMembersFromUserBinder(getUserBinder());
	}

	@Override
	public String getPassword() {
		return userBinder == null ? null : userBinder.getMeetPassword();
	}

	/**
	 * Get the ScheduleEndTime of the meet.
	 * @return the ScheduleEndTime of the meet.
	 */
	@Override
	public long getScheduleEndTime() {
		return scheduleEndTime;
	}

	/**
	 * Get the scheduleStartTime of the meet.
	 * @return the scheduleStartTime of the meet.
	 */
	@Override
	public long getScheduleStartTime() {
		return scheduleStartTime;
	}

	/**
	 * Get the start time of the meet.
	 * @return the start time of the meet.
	 */
	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public Map<String, String> getTags() {
		Log.i("Meet", "getTags() called.");

		Map<String, String> tags = new HashMap<>();
		// An "API_" prefix is stripped, so "API_host_video_on" becomes "host_video_on", while
		// other names are kept whole. Tags with a null name or value are skipped. When two tags
		// end up with the same key, for example "API_x" and "x", the later one wins.
		for (BinderTag tag : userBinder.getTags()) {
			try {
				String key = tag.getName();
				if (key != null && key.startsWith("API_")) {
					key = key.substring(key.indexOf("API_") + 4);
				}
				String value = tag.getValue();
				if (key != null && value != null) {
					tags.put(key, value);
				}
			} catch (NullPointerException e) {
				Log.e("Meet", e.toString());
			}
		}
		return tags;
	}

	/**
	 * Get the topic of the meet.
	 * @return the topic of the meet.
	 */
	@Override
	public String getTopic() {
		return topic;
	}

	public UserBinder getUserBinder() {
		return userBinder;
	}

	/**
	 * Does client has host video on.
	 * @return true if host video is on.
	 */
	public boolean hasHostVideoOn() {
		List<BinderTag> tags = userBinder.getTags();
		for (BinderTag binderTag : tags) {
			// Only the exact value "1" counts as on. Any other value, such as "true", counts as
			// off.
			if (binderTag.getName().equals("API_host_video_on")) {
				if (binderTag.getValue().equals("1")) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasMuteParticipantOn() {
		List<BinderTag> tags = userBinder.getTags();
		// This check tolerates a null tag list and null entries.
		if (tags != null) {
			for (BinderTag binderTag : tags) {
				if (binderTag != null && "API_mute_participants_upon_entry".equals(binderTag.getName())) {
					if (binderTag.getValue().equals("1")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Does client has participant video on.
	 * @return true if participant video is on.
	 */
	public boolean hasParticipantVideoOn() {
		List<BinderTag> tags = userBinder.getTags();
		for (BinderTag binderTag : tags) {
			if (binderTag.getName().equals("API_participant_video_on")) {
				if (binderTag.getValue().equals("1")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasPassword() {
		return userBinder == null ? false : userBinder.isMeetPasswordProtected();
	}

	@Override
	public int hashCode() {
		return Objects.hash(userBinder);
	}

	/**
	 * Check if the client has accepted the Meet.
	 * @return true if the Meet has been accepted by current user.
	 */
	@Override
	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Check if the meet is in progress.
	 * @return true if the Meet is in progress.
	 */
	@Override
	public boolean isInProgress() {
		return inProgress;
	}

	@Override
	public boolean isMissed() {
		return missed;
	}

	/**
	 * Check if the meet is a recurrent meet.
	 * @return true if the Meet is recurrent.
	 */
	@Override
	public boolean isRecurrentMeet() {
		return recurrent;
	}

	@Override
	public boolean isUCMeet() {
		return getUserBinder().isUCMeet();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only the two ids are written to the parcel. createFromParcel must read them back in this
		// same order.
		parcel.writeString(this.userBinder.getId());
		parcel.writeString(this.userBinder.getObjectId());
	}

	public static final Parcelable.Creator<MeetImpl> CREATOR =
			new Parcelable.Creator<MeetImpl>() {

				public MeetImpl createFromParcel(Parcel in) {
					String userBinderId = in.readString();
					String binderObjectId = in.readString();
					// The rebuilt UserBinder holds only the two ids. The constructor derives every
					// other field from it.
					UserBinder userBinder = new UserBinder();
					userBinder.setId(userBinderId);
					userBinder.setObjectId(binderObjectId);

					return new MeetImpl(userBinder);
				}

				public MeetImpl[] newArray(int size) {
					return new MeetImpl[size];
				}
			};
}
