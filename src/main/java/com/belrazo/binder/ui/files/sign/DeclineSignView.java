/*
 * Outcomes reported back: success, a deleted file, a generic failure, or the file's deletion.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Presenter-to-fragment calls for the decline-signature screen.
 */
public interface DeclineSignView extends MvpView {
    void declineSignSuccess();

    void showFileWasDeletedError();

    void showGenericError();

    void onFileDeleted();
}
