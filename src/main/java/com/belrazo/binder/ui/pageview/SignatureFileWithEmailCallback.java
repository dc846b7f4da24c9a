/*
 * Handles the newly created signature file by storing it as the presenter's currentSignFile. If an
 * email is given, it registers that address as a signee on the file's first page. Otherwise it
 * goes straight to the signing step. The signNow flag chooses that step: startSignNow or
 * startAssignFields. SigneeWithEmailCallback makes the same choice once the signee exists.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

class SignatureFileWithEmailCallback implements Interactor.Callback<SignatureFile> {
    final SignNameWithEmailCallback parent;    SignatureFileWithEmailCallback(SignNameWithEmailCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(SignatureFile response) {
        Log.i(PagerPresenterImpl.logTag, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // Stored before the view check, so the presenter keeps the file even when the view is
        // gone; later steps read this field.
        this.parent.presenter.currentSignFile = response;
        if (this.parent.presenter.view == null) {
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so either one skips the signee request.
        if (!TextUtils.isEmpty(this.parent.email)) {
            // Records the email in the AnnotationDataMgr singleton before the request;
            // SigneeWithEmailCallback later also sets an assignee there.
            AnnotationDataMgr.getInstance().setAssigneeEmail(this.parent.email);
            PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
            pageProfileInteractor.init(this.parent.presenter.currentSignFile.getFirstPage(), null);
            pageProfileInteractor.createSignee(this.parent.email, new SigneeWithEmailCallback(this));
        } else {
            // No further request follows on this branch, so progress is hidden here.
            this.parent.presenter.view.hideProgress();
            if (this.parent.signNow) {
                this.parent.presenter.view.startSignNow(this.parent.presenter.currentSignFile);
            } else {
                this.parent.presenter.view.startAssignFields(this.parent.presenter.currentSignFile);
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(PagerPresenterImpl.logTag, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, message);
        // With no view the failure is only logged.
        if (this.parent.presenter.view == null) return;
        this.parent.presenter.view.hideProgress();
        this.parent.presenter.view.showGenericError();
    }
}
