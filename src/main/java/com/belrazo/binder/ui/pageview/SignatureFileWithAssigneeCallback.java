/*
 * Handles the newly created signature file by storing it as the presenter's currentSignFile. If an
 * assignee is set, it registers that user as a signee on the file's first page. Otherwise it goes
 * straight to the signing step. The signNow flag chooses that step: startSignNow or
 * startAssignFields. SigneeWithAssigneeCallback makes the same choice after the signee request.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

class SignatureFileWithAssigneeCallback implements Interactor.Callback<SignatureFile> {
    final SignNameWithAssigneeCallback parent;    SignatureFileWithAssigneeCallback(SignNameWithAssigneeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(SignatureFile response) {
        Log.i(PagerPresenterImpl.logTag, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // Stored before the view check, so the presenter keeps the file even when the view is
        // gone; later steps read this field, not the response.
        this.parent.presenter.currentSignFile = response;
        if (this.parent.presenter.view == null) {
            return;
        }
        if (this.parent.assignee != null) {
            // Records the assignee in the AnnotationDataMgr singleton before the signee request,
            // so it is set whatever that request returns.
            AnnotationDataMgr.getInstance().setAssignee(this.parent.assignee);
            PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
            // Binds the interactor to the first page of the new file; the signee is created
            // against that page.
            pageProfileInteractor.init(this.parent.presenter.currentSignFile.getFirstPage(), null);
            pageProfileInteractor.createSignee(this.parent.assignee, new SigneeWithAssigneeCallback(this));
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
