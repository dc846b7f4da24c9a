/*
 * Holder class with no state or behaviour of its own, only a nested enum and a listener interface
 * shared by file lists.
 */
package com.belrazo.binder.ui.chooser.file;

import android.view.View;

/**
 * The types file lists share: how a file row is laid out and what a row reports when tapped.
 */
public class FilesAdapter {

    public enum FileViewMode {
        LIST,
        TILE
    }

    public interface OnFileItemClickListener {
        /**
         * Row callbacks identify a row by adapter position and item id; the two sign callbacks
         * take the position alone.
         */
        void onFileCellClick(View view, int position, long itemId);

        void onFileCellSelected(View view, int position, long itemId, boolean isSelected);

        void onFileInfoClick(View view, int position, long itemId);

        void onFileUploadCanceled(View view, int position, long itemId);

        void onViewModeClick(View view, int position, long itemId);

        void signFile(int position);

        void declineSignFile(int position);
    }
}
