/*
 * Adds two values to an EnhancedArrayAdapter: a folder entry of the list's element type and an
 * entry name. Each is held as given until it is replaced, and nothing here reads them apart from
 * the getters.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public abstract class FileBrowserAdapter<T> extends EnhancedArrayAdapter<T> {
    private T folderEntry;
    private String entryName;

    public FileBrowserAdapter(Context context) {
        super(context);
    }

    public T getFolderEntry() {
        return folderEntry;
    }

    public void setFolderEntry(T folderEntry) {
        this.folderEntry = folderEntry;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }
}
