/*
 * First step of creating a signature file for a chosen user. The result is the name for the new
 * file. That name goes to createSignatureFile with the presenter's signWithAnnotation setting, and
 * the outcome goes to SignatureFileWithAssigneeCallback. Later callbacks read this object's fields
 * through parent references.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class SignNameWithAssigneeCallback implements Interactor.Callback<String> {
    final PagerPresenterImpl presenter;
    final BinderFile file;
    final UserObject assignee;
    /**
     * A null assignee means no signee request follows; the chain goes straight to the signing
     * step.
     */
    final boolean signNow;    SignNameWithAssigneeCallback(PagerPresenterImpl presenter, BinderFile file, UserObject assignee, boolean signNow) {
        this.presenter = presenter;
        this.file = file;
        this.assignee = assignee;
        this.signNow = signNow;
    }

    @Override
    public void onCompleted(String signName) {
        this.presenter.binderInteractor.createSignatureFile(this.file, this.presenter.signWithAnnotation,
                signName, new SignatureFileWithAssigneeCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(PagerPresenterImpl.logTag, "createSignatureFile() - find new name failed: errorCode = {}, message = {}", errorCode, message);
        // With no view the failure is only logged; otherwise progress is hidden before the error
        // is shown.
        if (this.presenter.view == null) return;
        this.presenter.view.hideProgress();
        this.presenter.view.showGenericError();
    }
}
