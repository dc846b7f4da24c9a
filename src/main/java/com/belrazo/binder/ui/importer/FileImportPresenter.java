/*
 * Extends the MvpPresenter contract for FileImportView with the list of available entries and
 * removal of an entry by id.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

public interface FileImportPresenter extends MvpPresenter<FileImportView, String> {
    List<FileImportEntry> getAvailableEntries();

    void removeFileImportEntry(int entryId);
}
