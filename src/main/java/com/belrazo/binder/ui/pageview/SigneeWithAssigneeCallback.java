/*
 * Last step when signing with a chosen user. After the signee is created, it hides progress and
 * opens either immediate signing or field assignment for the presenter's current sign file. On
 * failure it hides progress and shows a generic error. It reaches the presenter and the signNow
 * flag through two parent references.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class SigneeWithAssigneeCallback implements Interactor.Callback<BinderSignee> {
    final SignatureFileWithAssigneeCallback parent;
    SigneeWithAssigneeCallback(SignatureFileWithAssigneeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(BinderSignee response) {
        Log.i(PagerPresenterImpl.logTag, "createSignee - onCompleted() called with: response = {}", response);
        if (this.parent.parent.presenter.view == null) {
            return;
        }
        this.parent.parent.presenter.view.hideProgress();
        if (this.parent.parent.signNow) {
            // Reads currentSignFile at this moment, so the file opened is whichever one the
            // presenter holds when the signee request finishes.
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
