/*
 * Contract initialized with a BinderObject: createFolder takes only a name, and onFolderSelected
 * reports the choice with the UserBinder and a Bundle of caller arguments.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Walks the folders of one binder, creates folders and hands the picked folder on.
 */
public interface SelectFolderPresenter extends MvpPresenter<SelectFolderView, BinderObject> {
    void createFolder(String name);

    void openFolder(BinderFolder folder);

    void onFolderSelected(UserBinder binder, Bundle bundle);
}
