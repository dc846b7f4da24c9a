/*
 * Receives the copies made by copyFiles and records one content use for the source file. It reads
 * the file, folder and binder id from its CopyFileNameCallback parent.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class CopyFilesCallback implements Interactor.Callback<List<BinderFile>> {
    final CopyFileNameCallback parent;
    CopyFilesCallback(CopyFileNameCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(List<BinderFile> response) {
        // Passes the source file's object id and sequence along with the first returned copy. One
        // file was sent, so the list is expected to hold at least one entry.
        this.parent.presenter.increaseContentUseCount(this.parent.file.getObjectId(), "file", this.parent.file.getSequence(), response.get(0));
    }

    @Override
    public void onError(int errorCode, String message) {
        if (this.parent.presenter.view != null) {
            // Same rule as the other copy callbacks: error 3000 sets the flag, and no view means
            // no report.
            this.parent.presenter.view.copyFileFailed(this.parent.binderId, this.parent.folder, this.parent.file, errorCode == 3000);
        }
    }
}
