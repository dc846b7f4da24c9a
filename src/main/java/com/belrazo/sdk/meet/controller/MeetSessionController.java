package com.belrazo.sdk.meet.controller;

import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Controller for the UI of one Meet session. The Fragment comes from createMeetFragment(), and the
 * listeners set here receive the actions taken in it. The speaker and audio callbacks receive each
 * ImageButton once it has been created, so callers can adjust it. The 2FA listener is handed an
 * ApiCallback<Boolean>, which it must complete with the outcome. The listener for member profiles
 * receives the User that was chosen.
 */
public interface MeetSessionController extends BaseController {
	/**
	 * Set add sharing files action listener.
	 * @param actionListener - the callback function of action listener.
	 */
	void setAddSharingFilesActionListener(ActionListener<Void> actionListener);

	/**
	 * Set the details of a Meet Session.
	 * @param meetSessionInstance The target Meet Session config.
	 */
	void setMeetSessionConfig(MeetSessionConfig meetSessionInstance);

	/**
	 * Create a Meet Fragment.
	 * @return the Fragment object of the Meet Session.
	 */
	Fragment createMeetFragment();

	/**
	 * Get Meet Session object.
	 * @return the current MeetSession object.
	 */
	MeetSession getMeetSession();

	/**
	 * Set Invite Member action listener.
	 * @param actionListener - the callback function of action listener.
	 */
	void setInviteMemberActionListener(ActionListener<Void> actionListener);

	/**
	 * Set End or Leave Meet action listener.
	 * @param actionListener - the callback function of action listener.
	 */
	void setEndOrLeaveMeetActionListener(ActionListener<Void> actionListener);

	/**
	 * Set callback for more files.
	 * @param actionListener the callback function for action listener.
	 */
	void setMoreFilesActionListener(ActionListener<Void> actionListener);

	/**
	 * Set speaker button created callback
	 * @param onSpeakerButtonCreatedCallback the callback function for speaker button created callback.
	 */
	void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> onSpeakerButtonCreatedCallback);

	/**
	 * Set audio button created callback
	 * @param onAudioButtonCreatedCallback the callback function for audio button created callback.
	 */
	void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> onAudioButtonCreatedCallback);

	/**
	 * Set 2FA action listener.
	 * @param actionListener the callback function for action listener.
	 */
	void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

	/**
	 * Set the callback action when switch to floating view is called.
	 * @param actionListener the callback.
	 */
	void setSwitchToFloatingViewActionListener(ActionListener<Void> actionListener);

	/**
	 * Set the callback action when switch to normal view is called.
	 * @param actionListener the callback.
	 */
	void setSwitchToNormalViewActionListener(ActionListener<Void> actionListener);

	/**
	 * Set the callback action when member profile is called.
	 * @param actionListener the callback.
	 */
	void setMemberProfileActionListener(ActionListener<User> actionListener);
}
