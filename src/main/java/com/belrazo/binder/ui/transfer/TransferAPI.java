/*
 * Abstraction over a file store. Callers first ask the mode methods how each operation behaves.
 * They then either use getFileList's return value or wait for the listener's callbacks, which
 * carry an id. Failures come out as the two checked exceptions.
 */
package com.belrazo.binder.ui.transfer;

import java.util.ArrayList;

/**
 * A file store files are browsed and fetched from. Each operation is either synchronous (it
 * returns the result, and is run off the main thread by its task) or asynchronous (it reports
 * through its listener).
 */
public interface TransferAPI {

    enum TransferAPIMode {
        Synchronous,
        Asynchronous
    }

    interface OnDownloadListener {
        /**
         * Reports bytes received so far against the total size.
         */
        void onProgressUpdate(String id, long bytesTransfered, long totalSize);

        void onComplete(String id, String localPath);

        void onError(String id, int errCode, String error);
    }

    /**
     * The mode in which getFileList works.
     */
    TransferAPIMode getFileListModel();

    /**
     * The mode in which getThumbnail works.
     */
    TransferAPIMode getThumbnailModel();

    /**
     * The entries of the folder (binderId); in asynchronous mode the result may be null.
     */
    ArrayList<TransferFileEntry> getFileList(String binderId, Object owner) throws TransferGetFileListException;

    /**
     * Fetches the thumbnail of the entry to localPath (synchronous) or to a path given to the
     * listener (asynchronous).
     */
    void getThumbnail(TransferFileEntry entry, String localPath, OnDownloadListener listener) throws TransferGetThumbnailException;
}
