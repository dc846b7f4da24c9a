package com.belrazo.sdk.common.model;

/**
 * A RelationUser represents a contact of the current login user.
 */
public interface RelationUser extends User {

	/**
	 * UserStatus Values.
	 */
	enum UserStatus {
		/**
		 * Unknown is declared first, so its ordinal is 0. Reordering these constants changes every
		 * ordinal.
		 */
		Unknown,
		Online,
		Busy,
		Offline,
		OutOfOffice,
	}

	/**
	 * Subscribe the presence of this user.
	 */
	void subscribeUserStatus();

	/**
	 * @return the presence status of this user.
	 */
	UserStatus getStatus();

	/**
	 * Get user's presence status message.
	 * @return the status message of this user.
	 */
	String getStatusMessage();

	/**
	 * Get user's presence status title.
	 * @return the status title of this user.
	 */
	String getStatusTitle();
}
