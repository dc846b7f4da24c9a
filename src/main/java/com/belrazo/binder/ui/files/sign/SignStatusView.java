/*
 * Callbacks the sign status presenter uses to update its screen.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.ui.base.MvpView;

public interface SignStatusView extends MvpView {
    void showActivity();

    void showFileWasDeletedError();

}
