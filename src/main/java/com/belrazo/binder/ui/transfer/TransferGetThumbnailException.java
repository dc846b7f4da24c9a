/*
 * Checked exception declared by TransferAPI.getThumbnail; it carries only a message and no cause.
 */
package com.belrazo.binder.ui.transfer;

/**
 * A thumbnail could not be fetched from a file store.
 */
public class TransferGetThumbnailException extends Exception {

    public TransferGetThumbnailException(String message) {
        super(message);
    }
}
