/*
 * Stores the file from initialize and hands it to mView after calling the base onViewCreate, so
 * initialize has to come before the view is created.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * Shows the file given to initialize once the view is attached; a null file shows nothing.
 */
public class FileInfoPresenterImpl extends MvpPresenterBase<FileInfoContract.View, BinderFile> implements FileInfoContract.Presenter {
    private BinderFile file;

    @Override
    public void initialize(BinderFile file) {
        this.file = file;
    }

    @Override
    public void onViewCreate(FileInfoContract.View view) {
        super.onViewCreate(view);
        if (file != null) {
            mView.showFileInfo(file);
        }
    }
}
