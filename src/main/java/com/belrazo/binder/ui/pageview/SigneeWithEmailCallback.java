/*
 * Last step when signing with an emailed signer. It stores the created signee's actor as the
 * assignee, then hides progress. It then opens immediate signing or field assignment for the
 * presenter's current sign file. Failures hide progress and show a generic error. It reaches the
 * presenter and flags through two parent references.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

class SigneeWithEmailCallback implements Interactor.Callback<BinderSignee> {
    final SignatureFileWithEmailCallback parent;
    SigneeWithEmailCallback(SignatureFileWithEmailCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(BinderSignee response) {
        // Runs before the view check, so AnnotationDataMgr gets the actor even when no view is
        // attached; this follows the setAssigneeEmail call made before the request.
        AnnotationDataMgr.getInstance().setAssignee(response.getActor());
        Log.i(PagerPresenterImpl.logTag, "createSignee - onCompleted() called with: response = {}", response);
        if (this.parent.parent.presenter.view == null) {
            return;
        }
        this.parent.parent.presenter.view.hideProgress();
        // The signNow flag set when the chain began decides the step; currentSignFile is read as
        // it is now.
        if (this.parent.parent.signNow) {
            this.parent.parent.presenter.view.startSignNow(this.parent.parent.presenter.currentSignFile);
        } else {
            this.parent.parent.presenter.view.startAssignFields(this.parent.parent.presenter.currentSignFile);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.i(PagerPresenterImpl.logTag, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
        // With no view the failure is only logged.
        if (this.parent.parent.presenter.view == null) {
            return;
        }
        this.parent.parent.presenter.view.hideProgress();
        this.parent.parent.presenter.view.showGenericError();
    }
}
