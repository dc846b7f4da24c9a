/*
 * Implements the SDK's MyProfile on UserImpl by forwarding avatar and name changes to the profile
 * interactor obtained when the object is built. Both methods report through the ApiCallback,
 * converting any internal error code to an SDK code and message first.
 */
package com.belrazo.sdk.common.impl;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

/*
 * implement "MyProfile" interface for SDK.
 */
public class MyProfileImpl extends UserImpl implements MyProfile {
    private static final String logTag = MyProfileImpl.class.getSimpleName();
    /**
     * The factory returns MyProfileInteractorImpl's shared instance, so every MyProfileImpl works
     * through the same interactor.
     */
    private final MyProfileInteractor myProfileInteractor = InteractorFactory.getInstance().makeMyProfileInteractor();

    public MyProfileImpl(UserObject user) {
        super(user);
    }

    @Override
    public void updateMyAvatar(Bitmap avatar, final ApiCallback<Void> callback) {
        Log.i(logTag, "updateMyAvatar() called with: avatar = {}, apiCallback = {}", avatar, callback);
        if (avatar != null) {
            // One bitmap is rendered at three sizes, and the names BitmapHelper returns are sent
            // together in a single profile picture update.
            String avatar1xFileName = BitmapHelper.create1xAvatar(avatar);
            String avatar2xFileName = BitmapHelper.create2xAvatar(avatar);
            String avatar4xFileName = BitmapHelper.create4xAvatar(avatar);
            myProfileInteractor.updateUserProfilePicture(avatar1xFileName, avatar2xFileName, avatar4xFileName, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(logTag, "updateMyAvatar: success");
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "updateMyAvatar: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, errorMessage);
                }
            });
        } else {
            Log.e(logTag, "updateMyAvatar: avatar is null!");
            // A null avatar fails at once with code 7 and its SDK message, without calling the
            // interactor.
            int errorCode = 7;
            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            callback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void updateMyProfile(String firstName, String lastName, final ApiCallback<Void> callback) {
        Log.i(logTag, "updateMyProfile() called with: firstName = {}, lastName = {}, apiCallback = {}", firstName, lastName, callback);

        // Null names become empty strings so the interactor always receives non-null values;
        // passing only a first name, for example, sends an empty last name.
        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }

        myProfileInteractor.updateUserInfo(firstName, lastName, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(logTag, "updateMyProfile: success without avatar");
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "updateMyProfile: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    // As in updateMyAvatar, the message comes from the converted code, so the
                    // interactor's own message is only logged.
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, errorMessage);
                }
            });
    }
}
