/*
 * Starts the copy-to-binder chain. This callback uses its string result as a binder id and queries
 * that binder, and BinderQueryCallback continues from there. Errors go to the view's
 * copyFileFailed with the id this callback was built with.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

class CopyFileToBinderCallback implements Interactor.Callback<String> {
    final PagerPresenterImpl presenter;
    final String binderId;
    final BinderFolder folder;
    /**
     * binderId keeps the id given here for error reports and the switch event; the id used for the
     * copy comes from onCompleted's result.
     */
    final BinderFile file;    CopyFileToBinderCallback(PagerPresenterImpl presenter, String s, BinderFolder folder, BinderFile file) {
        this.presenter = presenter;
        this.binderId = s;
        this.folder = folder;
        this.file = file;
    }

    @Override
    public void onCompleted(String response) {
        // BinderQueryCallback gets this object as parent so that it can reach the presenter,
        // folder and file.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(response, new BinderQueryCallback(this, response));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(PagerPresenterImpl.logTag, "errorCode=" + errorCode + ", message==" + message);
        if (this.presenter.view != null) {
            // Error 3000 sets the flag; when the view is null the error is only logged.
            this.presenter.view.copyFileFailed(this.binderId, this.folder, this.file, errorCode == 3000);
        }
    }
}
