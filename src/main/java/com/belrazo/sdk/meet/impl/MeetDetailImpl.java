/*
 * Changes a meet's topic or agenda by working through the meet's underlying binder. Each update
 * first loads that binder with binderInteractor and then calls userMeetsInteractor.updateMeet with
 * only the changed field filled in. The meet's current auto-recording setting, read from the
 * loaded binder, is passed along with it. On success the caller gets a new MeetImpl built from the
 * returned UserBinder. On failure at either step, the error code and message are converted to SDK
 * values first. cleanup releases both interactors.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

/**
 * @brief This class is the implementation of interface MeetDetail
 */
public class MeetDetailImpl implements MeetDetail {

	private static final String TAG = "MeetDetailImpl";
	/**
	 * Both interactors are created per instance in the constructor and belong to it, so cleanup
	 * must be called when this object is no longer needed.
	 */
	private final UserMeetsInteractor userMeetsInteractor;
	private final BinderInteractor binderInteractor;
	/**
	 * The update methods cast this to MeetImpl to reach its UserBinder, so any other Meet
	 * implementation throws ClassCastException there.
	 */
	private final Meet meet;

	/**
	 * Constructor
	 * @param meet - the implementation of Meet.
	 */
	public MeetDetailImpl(Meet meet) {
		this.meet = meet;
		this.userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
		this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
	}

	@Override
	public void cleanup() {
		if (binderInteractor != null) {
			binderInteractor.cleanup();
		}

		if (userMeetsInteractor != null) {
			userMeetsInteractor.cleanup();
		}
	}

	@Override
	public void updateMeetAgenda(final String agenda, final ApiCallback<Meet> apiCallback) {
		Log.i(TAG, "updateMeetAgenda() called with: meetID = {}, new agenda = {}, apiCallback = {}",
				meet.getID(), agenda, apiCallback);

		// The binder is loaded before updating so that binderInteractor can report
		// isMeetAutoRecordingEnabled for this meet.
		final String binderId = ((MeetImpl)meet).getUserBinder().getBinderId();
		UserBinderUtils.loadBinder(binderInteractor, binderId, new ApiCallback<BinderObject>() {

			@Override
			public void onCompleted(BinderObject result) {
				Log.i(TAG, "updateMeetAgenda() loadBinder() success!");
				if (userMeetsInteractor != null) {
					// The agenda goes in its own slot while name, times and the other fields are
					// passed as null or 0.
					userMeetsInteractor.updateMeet(((MeetImpl)meet).getUserBinder(),
							null, 0, 0, null, agenda, binderInteractor.isMeetAutoRecordingEnabled(), null, null, null,
							new Interactor.Callback<UserBinder>() {
						@Override
						public void onCompleted(UserBinder result) {
							Log.i(TAG, "updateMeetAgenda() success!");
							// The caller receives a fresh MeetImpl built from the updated
							// UserBinder, not the meet held by this object.
							apiCallback.onCompleted(new MeetImpl(result));
						}

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG, "updateMeetAgenda() failed with errorCode = {}, error message = {}",
									errorCode, message);
							// The code is converted first and the message is derived from the
							// converted code, so the interactor's own message only reaches the
							// log.
							errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
							message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
							apiCallback.onError(errorCode, message);
						}
					});
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "updateMeetAgenda() loadBinder() failed, errorCode={}, message={}", errorCode, message);
				// Load failures go through the same conversion, so callers see one error scheme
				// for both steps.
				errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
				message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
				apiCallback.onError(errorCode, message);
			}
		});
	}

	@Override
	public void updateMeetTopic(final String name, final ApiCallback<Meet> apiCallback) {
		Log.i(TAG, "updateMeetTopic() called with: meetID = {}, new topic = {}, apiCallback = {}",
				meet.getID(), name, apiCallback);
		final String binderId = ((MeetImpl)meet).getUserBinder().getBinderId();
		UserBinderUtils.loadBinder(binderInteractor, binderId, new ApiCallback<BinderObject>() {

			@Override
			public void onCompleted(BinderObject result) {
				Log.i(TAG, "updateMeetTopic() loadBinder() success!");
				if (userMeetsInteractor != null) {
					// The new topic goes in the name slot right after the UserBinder, and the
					// agenda slot is null.
					userMeetsInteractor.updateMeet(((MeetImpl)meet).getUserBinder(),
							name, 0, 0, null, null, binderInteractor.isMeetAutoRecordingEnabled(), null, null, null,
							new Interactor.Callback<UserBinder>() {
								@Override
								public void onCompleted(UserBinder result) {
									Log.i(TAG, "updateMeetTopic() success!");
									apiCallback.onCompleted(new MeetImpl(result));
								}

								@Override
								public void onError(int errorCode, String message) {
									Log.e(TAG, "updateMeetTopic() failed with errorCode = {}, error message = {}",
											errorCode, message);
									errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
									message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
									apiCallback.onError(errorCode, message);
								}
							});
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "updateMeetTopic() loadBinder() failed, errorCode={}, message={}", errorCode, message);
				errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
				message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
				apiCallback.onError(errorCode, message);
			}
		});
	}

}
