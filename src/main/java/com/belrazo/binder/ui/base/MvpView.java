/*
 * Minimal view contract called by MvpPresenterBase's helpers, and only while a view is attached.
 */
package com.belrazo.binder.ui.base;

/**
 * The view side of a screen's presenter: the progress indicator and error display every screen
 * offers.
 */
public interface MvpView {

    void hideProgress();

    void showProgress();

    void showError(String errorMessage);
}
