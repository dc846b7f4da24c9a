/*
 * setListItems gives the sub folders and files of the open folder as two separate lists, and
 * closeView ends the chooser.
 */
package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The file chooser screen: the sub folders and files of the open folder.
 */
public interface SelectFilesView extends MvpView {
    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    void closeView();
}
