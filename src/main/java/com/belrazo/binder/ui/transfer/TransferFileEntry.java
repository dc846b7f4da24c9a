/*
 * Holder with public fields, passed between a file store and its callers.
 */
package com.belrazo.binder.ui.transfer;

/**
 * A file of a file store: its name and, once fetched, the local path of its thumbnail.
 */
public class TransferFileEntry {
    public String mFileName;
    public String mThumbnail;
}
