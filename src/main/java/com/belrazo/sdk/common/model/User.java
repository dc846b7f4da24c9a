package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * A User represents a user object.
 */
public interface User extends Parcelable {

	/**
	 * Get user's unique ID.
	 * @return the unique ID of this user.
	 */
	String getUniqueId();

	/**
	 * Get user's first name.
	 * @return the first name of this user.
	 */
	String getFirstName();

	/**
	 * Get user's last name.
	 * @return the last name of this user.
	 */
	String getLastName();

	/**
	 * Get user's email address.
	 * @return the email address of this user.
	 */
	String getEmail();

	/**
	 * Get user's title.
	 * @return the title of this user.
	 */
	String getTitle();

	/**
	 * Check if this user is myself.
	 * @return true if this is the user logged in.
	 */
	boolean isMyself();

	/**
	 * Get the organization ID of this user.
	 * @return the organization ID of this user.
	 */
	String getOrgId();

	/**
	 * Fetch the thumbnail URI of this user.
	 * @param fetchCallback if the operation is successful, the thumbnail URI will be passed to this call back function.
	 */
	void fetchAvatar(ApiCallback<String> fetchCallback);

	/**
	 * Get shared chats of this user, with myself.
	 * @param callback returns all shared chats with current login user.
	 */
	void getSharedChats(ApiCallback<List<Chat>> callback);

	/**
	 * Check if the passed in user is the same user as this.
	 * @param user - one user.
	 * @return true if two users have same content.
	 */
	boolean contentEquals(User user);
}
