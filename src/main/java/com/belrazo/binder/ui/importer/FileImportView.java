/*
 * View contract for the import row, which receives the full ordered list of entries to show.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The row of import sources.
 */
public interface FileImportView extends MvpView {
    void setListItems(List<FileImportEntry> entries);
}
