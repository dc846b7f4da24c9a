/*
 * Pairs the file info view, which only displays a BinderFile, with a presenter whose initialize
 * takes that file.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The file info screen: name, uploader, type and creation time of one file.
 */
public interface FileInfoContract {

    interface View extends MvpView {
        void showFileInfo(BinderFile file);
    }

    interface Presenter extends MvpPresenter<View, BinderFile> {
    }
}
