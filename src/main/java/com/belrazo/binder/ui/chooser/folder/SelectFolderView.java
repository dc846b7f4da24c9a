/*
 * Callbacks for the folder chooser: setListItems fills in folders and files,
 * notifyFolderItemsAdded adds new folders, and notifyFolderChanged reports moving from one parent
 * folder to another.
 */
package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The folder chooser screen.
 */
public interface SelectFolderView extends MvpView {
    void loadFiles(BinderFolder parent);

    void navigateTo(BinderFolder folder);

    void notifyFolderChanged(BinderFolder oldParent, BinderFolder newParent);

    void notifyFolderItemsAdded(List<BinderFolder> items);

    void setListItems(List<BinderFolder> folderItems, List<BinderFile> fileItems);
}
