/*
 * First step of creating a signature file for a signer given by email address. The result is the
 * name for the new file. That name goes to createSignatureFile with the presenter's
 * signWithAnnotation setting, and the outcome goes to SignatureFileWithEmailCallback, which reads
 * email and signNow from here.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class SignNameWithEmailCallback implements Interactor.Callback<String> {
    final PagerPresenterImpl presenter;
    final BinderFile file;
    final String email;
    /**
     * A null or empty email means no signee request follows.
     */
    final boolean signNow;    SignNameWithEmailCallback(PagerPresenterImpl presenter, BinderFile file, String email, boolean signNow) {
        this.presenter = presenter;
        this.file = file;
        this.email = email;
        this.signNow = signNow;
    }

    @Override
    public void onCompleted(String signName) {
        this.presenter.binderInteractor.createSignatureFile(this.file, this.presenter.signWithAnnotation,
                signName, new SignatureFileWithEmailCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(PagerPresenterImpl.logTag, "createSignatureFile() - find new name failed: errorCode = {}, message = {}", errorCode, message);
        // With no view the failure is only logged; otherwise progress is hidden first.
        if (this.presenter.view == null) return;
        this.presenter.view.hideProgress();
        this.presenter.view.showGenericError();
    }
}
