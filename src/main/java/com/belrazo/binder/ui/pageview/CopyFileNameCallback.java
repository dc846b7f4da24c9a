/*
 * Copies one file into a chosen binder folder once a name for the copy is known. The name arrives
 * as this callback's string result. CopyFilesCallback then records a content use through the
 * presenter. Every failure on this path reaches the view's copyFileFailed under the same
 * error-code rule.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.mepsdk.R;

import java.util.Collections;

class CopyFileNameCallback implements Interactor.Callback<String> {
    final PagerPresenterImpl presenter;
    final BinderFile file;
    final String binderId;
    /**
     * Holds the file, target binder id and folder for the whole copy; CopyFilesCallback reads them
     * through its parent reference.
     */
    final BinderFolder folder;    CopyFileNameCallback(PagerPresenterImpl presenter, BinderFile file, String binderId, BinderFolder binderFolder) {
        this.presenter = presenter;
        this.file = file;
        this.binderId = binderId;
        this.folder = binderFolder;
    }

    @Override
    public void onCompleted(String response) {
        // Reads the feature flag when the name arrives and passes it to copyFiles.
        boolean enableSuppressFeedForCopyFile = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        // Creates a new interactor for each copy and binds it to the presenter's current binder.
        interactor.init(this.presenter.binder, null, null);
        // TextUtils.isEmpty is true for both null and "", so copyFiles never gets an empty name;
        // the copy then keeps the source file's own name.
        if (TextUtils.isEmpty(response)) {
            response = this.file.getName();
        }
        // Files and names are one-element lists matched by position; the result goes to
        // CopyFilesCallback, which keeps this object as its parent.
        interactor.copyFiles(Collections.singletonList(this.file), this.binderId, this.folder, Collections.singletonList(response), enableSuppressFeedForCopyFile, false, new CopyFilesCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        if (this.presenter.view != null) {
            // Error 3000 alone sets the last argument to true; without a view the error is
            // dropped.
            this.presenter.view.copyFileFailed(this.binderId, this.folder, this.file, errorCode == 3000);
        }
    }
}
