/*
 * Checked exception declared by TransferAPI.getFileList; it carries only a message.
 */
package com.belrazo.binder.ui.transfer;

/**
 * The file list of a file store could not be read.
 */
public class TransferGetFileListException extends Exception {

    public TransferGetFileListException(String message) {
        super(message);
    }
}
