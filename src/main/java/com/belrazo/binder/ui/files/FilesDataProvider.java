/*
 * Lets a file list ask which folder it should show.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * Gives the folder a file list shows; null at the binder's root.
 */
public interface FilesDataProvider {

    BinderFolder getCurrentFolder();
}
