/*
 * Holds a snapshot of the current user taken from MyProfileInteractorImpl at construction, pushes
 * it to the view when the view attaches, and on save sends only the changed parts through the
 * interactor. Changed text fields and new avatar paths each become one request, and both requests
 * share one callback that counts them down so that success is reported once all have completed.
 * Any error is passed straight to the view as an error dialog.
 */
package com.belrazo.mepsdk.profile.editor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.util.Log;

public final class EditProfilePresenter implements EditProfileContract.Presenter {

    private static final String TAG = "EditProfilePresenter";

    /**
     * Fetched once in the constructor; getMe and save both compare against this same object.
     */
    private final Me currentUser;
    private final MyProfileInteractor profileInteractor;

    /**
     * Number of requests from the latest save still awaiting a result, from 0 to 2.
     */
    private int pendingCount = 0;
    /**
     * Shared by both requests: with two pending, the first completion leaves 1 and does nothing,
     * and the second reaches 0 and reports success. onError leaves the count unchanged, so after
     * one failure the other request's completion cannot reach 0.
     */
    private final Interactor.Callback<Void> completionCallback = new Interactor.Callback<Void>() {
        @Override
        public void onCompleted(Void result) {
            --pendingCount;
            if (pendingCount <= 0) {
                // The view may have been detached by cleanup or onViewDestroy before a request
                // finishes, so results are then dropped.
                if (view != null) {
                    view.hideProgress();
                    view.onSaveSuccess();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.e(TAG, "save failed, code={}, msg={}", errorCode, errorMessage);
            if (view != null) {
                view.hideProgress();
                view.showErrorDialog(errorCode);
            }
        }
    };
    private EditProfileContract.View view;

    public EditProfilePresenter() {
        profileInteractor = MyProfileInteractorImpl.getInstance();
        currentUser = profileInteractor.getCurrentUser();
    }

    /**
     * Detaches the view.
     */
    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public Me getMe() {
        return currentUser;
    }

    @Override
    public void onViewCreate(@NonNull EditProfileContract.View view) {
        // Attaches the view and fills it immediately, which is what lets the fragment register its
        // watchers afterwards without them firing.
        this.view = view;
        view.showUserInfo(currentUser);
    }

    @Override
    public void initialize(Void param) {

    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void save(String firstName, String lastName, String title, String avatarPath1x,
                     String avatarPath2x, String avatarPath4x) {
        // Values equal to the stored ones become null, so only changed fields are non-null in the
        // update; all three arguments must be non-null because equals is called on them.
        firstName = firstName.equals(currentUser.getFirstName()) ? null : firstName;
        lastName = lastName.equals(currentUser.getLastName()) ? null : lastName;
        title = title.equals(currentUser.getJobTitle()) ? null : title;

        boolean avatarChanged =
                !TextUtils.isEmpty(avatarPath1x) || !TextUtils.isEmpty(avatarPath2x)
                        || !TextUtils.isEmpty(avatarPath4x);

        boolean userInfoChanged = firstName != null || lastName != null || title != null;

        pendingCount = 0;

        if (userInfoChanged) {
            ++pendingCount;
        }

        if (avatarChanged) {
            ++pendingCount;
        }

        // With nothing to send, success is reported at once without showing progress; the view is
        // used unchecked here, so it must still be attached.
        if (pendingCount == 0) {
            // nothing changes..
            view.onSaveSuccess();
            return;
        }

        // Both requests can be in flight at once, and pendingCount is already final before either
        // starts, so an early completion cannot reach 0 too soon.
        view.showProgress();
        if (userInfoChanged) {
            profileInteractor.updateUserInfo(
                    firstName,
                    lastName, title, null, null, completionCallback);
        }

        if (avatarChanged) {
            profileInteractor.updateUserProfilePicture(
                    avatarPath1x,
                    avatarPath2x,
                    avatarPath4x,
                    completionCallback);
        }
    }

}
