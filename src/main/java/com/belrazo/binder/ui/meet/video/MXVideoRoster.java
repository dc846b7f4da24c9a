/*
 * Holds a snapshot of one meeting participant's video state. It is built from a SessionRoster and
 * then changed through setters as video starts, stops, is blocked or changes size. There are two
 * comparisons: equals matches only the participant id, while trueEquals compares every displayed
 * field so callers can skip redundant view updates. updateWith copies all fields from another
 * snapshot and backs the copy constructor.
 */
package com.belrazo.binder.ui.meet.video;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.VideoTrack.VideoDimension;

public class MXVideoRoster {

	private String name;
	private String rosterId;
	private boolean videoStarted;
	private boolean videoBlocked;
	private boolean host;
	private boolean presenter;
	private boolean myRoster;
	private boolean activeUser;
	private VideoDimension videoDimension;

	/**
	 * videoBlocked and activeUser start false and videoDimension starts null; only the
	 * broadcasting flag, name, roles, self flag and id come from the session roster.
	 */
	public MXVideoRoster(SessionRoster roster) {
		this.videoStarted = roster.isVideoBroadcasting();
		this.name = roster.getName();
		this.host = roster.isHost();
		this.presenter = roster.isPresenter();
		this.myRoster = roster.isMyself();
		this.rosterId = roster.getParticipantId();
	}

	public MXVideoRoster(MXVideoRoster rhs) {
		this.updateWith(rhs);
	}

	/**
	 * Matches on participant id alone; if either id is null the result is false, so a roster with
	 * a null id is not equal even to itself.
	 */
	public boolean equals(MXVideoRoster rhs) {
		if (rhs == null)
			return false;

		String rosterId1 = getRosterId();
		String rosterId2 = rhs.getRosterId();
		if (rosterId1 != null && rosterId2 != null) {
			return rosterId1.equals(rosterId2);
		}
		return false;
	}

	public String getName() {
		return name;
	}

	public String getRosterId() {
		return rosterId;
	}

	public VideoDimension getVideoDimension() {
		return videoDimension;
	}

	public boolean isActiveUser() {
		return activeUser;
	}

	public boolean isHost() {
		return host;
	}

	public boolean isMyRoster() {
		return myRoster;
	}

	public boolean isPresenter() {
		return presenter;
	}

	public boolean isVideoBlocked() {
		return videoBlocked;
	}

	public boolean isVideoStarted() {
		return videoStarted;
	}

	public void setActiveUser(boolean s) {
		activeUser = s;
	}

	public void setVideoBlocked(boolean b) {
		this.videoBlocked = b;
	}

	public void setVideoDimension(VideoDimension videoDimension) {
		this.videoDimension = videoDimension;
	}

	public void setVideoStarted(boolean b) {
		this.videoStarted = b;
	}

	@Override
	public String toString() {
		return this.getName() + ":" + this.getRosterId() + " videoStart="
				+ this.isVideoStarted() + " isBlocked=" + this.videoBlocked
				+ " isPresenter=" + this.isPresenter();
	}

	/**
	 * Compares field by field: ids and names are null-safe, dimensions match when both are null or
	 * have the same width and height, and then all five flags must agree; myRoster is not
	 * compared.
	 */
	public boolean trueEquals(MXVideoRoster rhs) {
		if (rhs == null)
			return false;

		if (this.rosterId == null) {
			if (rhs.getRosterId() != null) {
				return false;
			}
		} else {
			if (!this.rosterId.equals(rhs.getRosterId())) {
				return false;
			}
		}

		if (this.name == null) {
			if (rhs.getName() != null) {
				return false;
			}
		} else {
			if (!this.name.equals(rhs.getName())) {
				return false;
			}
		}

		VideoDimension dim = rhs.getVideoDimension();
		if (this.videoDimension == null || dim == null) {
			if (this.videoDimension != null || dim != null) {
				return false;
			}
		} else if (this.videoDimension.width != dim.width
				|| this.videoDimension.height != dim.height) {
			return false;
		}

		return this.videoStarted == rhs.isVideoStarted()
				&& this.videoBlocked == rhs.isVideoBlocked()
				&& this.activeUser == rhs.isActiveUser()
				&& this.host == rhs.isHost() && this.presenter == rhs.isPresenter();
	}

	/**
	 * Refreshes only host and presenter; video state and identity stay as they were.
	 */
	public void updateRoleInfo(SessionRoster r) {
		this.host = r.isHost();
		this.presenter = r.isPresenter();
	}

	/**
	 * The VideoDimension reference is shared with rhs rather than duplicated, so later changes to
	 * its fields show in both snapshots.
	 */
	public void updateWith(MXVideoRoster rhs) {
		this.videoStarted = rhs.isVideoStarted();
		this.name = rhs.getName();
		this.host = rhs.isHost();
		this.presenter = rhs.isPresenter();
		this.myRoster = rhs.isMyRoster();
		this.rosterId = rhs.getRosterId();
		this.activeUser = rhs.isActiveUser();
		this.videoBlocked = rhs.isVideoBlocked();
		this.videoDimension = rhs.getVideoDimension();
	}
}
