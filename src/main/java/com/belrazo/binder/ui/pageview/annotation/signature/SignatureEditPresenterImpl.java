/*
 * Presenter for the signature or initials editor; initialize must run first, because it creates
 * the profile interactor and sets the mode from its Boolean. onViewCreate then picks what the view
 * shows: the stored initials path, a cached signature file, the interactor's signature, or null.
 * Deletes show progress, hide it on either outcome, show any error and forward the result to the
 * caller's callback. Saves show no progress; a successful save starts a download of the new
 * signature or initials, and the download listener only logs the outcome.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class SignatureEditPresenterImpl extends MvpPresenterBase<SignatureEditView, Boolean> implements SignatureEditPresenter  {
    private static final String TAG = "SignatureEditPresenterImpl";

    /**
     * Set in initialize; true makes onViewCreate show initials, false makes it show the signature.
     */
    private boolean initialsMode;
    /**
     * Assigned in initialize through createInteractor and null before then, so every other method
     * needs initialize to have run.
     */
    MyProfileInteractor interactor;

    @Override
    public void deleteInitials(final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteInitials() called with: callback = {}", callback);
        // The progress shown here is hidden in both callbacks, so the caller's callback always
        // runs after it is gone.
        showProgress();
        interactor.clearUserInitials(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "deleteInitials - onCompleted() called with: response = {}", aVoid);
                hideProgress();
                // The caller's callback is invoked without a null check, so callers must pass one.
                callback.onCompleted(aVoid);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                // The error is shown on the view and also forwarded to the caller, so callers
                // should not show it a second time.
                showError(errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void deleteSignature(final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteSignature() called with: callback = {}", callback);
        showProgress();
        interactor.clearUserSignature(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "deleteSignature - onCompleted() called with: response = {}", aVoid);
                hideProgress();
                callback.onCompleted(aVoid);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                // Same pattern as deleteInitials: show the error, then pass it on to the caller.
                showError(errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    public void downloadMyInitials() {
        // The listener ignores progress updates and only logs completion or failure.
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytesRead, long totalSize) {
            }

            @Override
            public void onComplete(String requestId, final String filePath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, filePath);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }

    public void downloadMySignature() {
        // Same as downloadMyInitials: progress is ignored and the result is only logged.
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytesRead, long totalSize) {
            }

            @Override
            public void onComplete(String requestId, final String filePath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, filePath);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void saveInitials(String initials) {
        // Unlike the delete methods, no progress indicator is shown while the save runs.
        interactor.updateUserInitials(initials, "", new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateUserInitials - onCompleted() called with: response = {}", aVoid);
                // Success triggers a download of the initials. Save failures are logged and shown
                // as an error on the view, with no progress.
                downloadMyInitials();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void saveSignature(String signature, int filledColor) {
        // The chosen ink color is sent to the interactor together with the signature data.
        interactor.updateUserSignature(signature, filledColor,new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateUserSignature - onCompleted() called with: response = {}", aVoid);
                // Like saveInitials: success triggers a signature download, failure is logged
                // and shown on the view.
                downloadMySignature();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void initialize(Boolean data) {
        interactor = createInteractor();
        // Unboxing the Boolean means a null value throws a NullPointerException here.
        initialsMode = data;
    }

    @Override
    public void onViewCreate(SignatureEditView view) {
        super.onViewCreate(view);

        // Initials are shown when the user has some or anonymous signing is on; otherwise the view
        // gets null. Each call checks mView for null first.
        if (initialsMode) {
            if (interactor.hasInitials() || AnnotationDataMgr.getInstance().isAnonymousSign()) {
                if (null != mView)
                    mView.showSignature(AnnotationDataMgr.getInstance().getMyInitialPath());

            } else {
                if (null != mView)
                    mView.showSignature(null);
            }
        } else {
            if (interactor.hasSignature() || AnnotationDataMgr.getInstance().isAnonymousSign()) {
                // Prefer the cached signature file when one exists.
                if (TextUtils.isEmpty(AnnotationDataMgr.getInstance().getMySignaturePath())) {
                    if (null != mView)
                        mView.showSignature(interactor.getSignature());
                } else {
                    if (null != mView)
                        mView.showSignature(AnnotationDataMgr.getInstance().getMySignaturePath());
                }
            } else {
                if (null != mView)
                    mView.showSignature(null);
            }
        }
    }

    /**
     * Package-private hook that returns the shared singleton; a subclass can override it to supply
     * another interactor.
     */
    MyProfileInteractor createInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

}
