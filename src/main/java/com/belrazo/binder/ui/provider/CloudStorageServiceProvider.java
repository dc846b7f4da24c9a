/*
 * Contract for a cloud storage source offered when adding files. It lists its menu entries, gives
 * each entry's icon and label by action, and opens the chooser for a picked action.
 */
package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * A partner's cloud storage that files can be added from: its entries in the add-file menu and
 * the chooser each entry opens.
 */
public interface CloudStorageServiceProvider {

    /**
     * Opens the chooser of the entry (action); args carry the download folder ("downloads"), the
     * requesting screen ("REQUEST_FROM") and "flattened".
     */
    void startFileChooser(Context context, int action, Bundle args);

    /**
     * The entries this provider adds to the add-file menu; their actions are the values passed to
     * the other methods.
     */
    List<FileImportEntry> getExtEntries();

    /**
     * Resource ids for the icon and label of the entry with this action.
     */
    int getIconRes(int action);

    int getLabelRes(int action);
}
