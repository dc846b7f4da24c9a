/*
 * Default presenter. initialize and cleanup are empty, onViewCreate and onViewDestroy set and
 * clear mView, and getCallbackWithHideProgressOnly builds an Interactor callback that ends a
 * request by hiding progress.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Keeps the view between onViewCreate and onViewDestroy in mView; the progress and error helpers
 * do nothing while no view is attached.
 */
public abstract class MvpPresenterBase<V extends MvpView, T> implements MvpPresenter<V, T> {
    private static final String TAG = MvpPresenterBase.class.getSimpleName();

    /**
     * Public and mutable. It is null before onViewCreate and after onViewDestroy, so code outside
     * the helpers must null-check it itself.
     */
    public V mView;

    @Override
    public void initialize(T data) {
    }

    @Override
    public void onViewCreate(V view) {
        mView = view;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
    }

    /**
     * Protected, while hideProgress and showError are public, so outside code can hide progress or
     * report errors but cannot start progress.
     */
    protected void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    public void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    public void showError(String errorMessage) {
        if (mView != null) {
            mView.showError(errorMessage);
        }
    }

    /**
     * A callback that only hides the progress when the request ends, either way; an error is
     * logged under the given tag.
     */
    protected <R> Interactor.Callback<R> getCallbackWithHideProgressOnly(Class<R> clazz, final String tag) {
        // The callback captures this presenter, so a result that arrives after onViewDestroy calls
        // hideProgress, which finds mView null and does nothing.
        return new Interactor.Callback<R>() {
            @Override
            public void onCompleted(R result) {
                // The result is discarded; only the progress indicator is touched.
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A null tag falls back to this class's simple name.
                Log.e(tag != null ? tag : TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                hideProgress();
            }
        };
    }
}
