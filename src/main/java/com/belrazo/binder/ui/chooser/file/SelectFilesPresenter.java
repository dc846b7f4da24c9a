/*
 * Contract initialized with a BinderObject: openFolder moves into a folder, onBack returns a
 * boolean to its caller, and onFilesSelected receives the picked files with a Bundle of extra
 * arguments.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

/**
 * Walks the folders of one binder and hands the picked files on.
 */
public interface SelectFilesPresenter extends MvpPresenter<SelectFilesView, BinderObject> {
    boolean onBack();

    void openFolder(BinderFolder folder);

    void onFilesSelected(List<DecoratedFile> files, Bundle args);
}
