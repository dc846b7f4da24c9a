/*
 * Immutable carrier of an upload request built by one of two constructors; the two-argument form
 * always leaves fileUris null, so a receiver must check which list is set.
 */
package com.belrazo.sdk.chat.model;

import android.net.Uri;

import java.util.List;

/**
 * Files the user chose to upload to a chat, handed to the app instead of being uploaded: the
 * chat's used storage in bytes, and the files as paths or as URIs (the other list is null).
 */
public class UploadFilesData {
    /**
     * Taken as given; no check rejects zero or negative sizes.
     */
    private final long usedTotalSize;
    private final List<String> filePaths;
    private final List<Uri> fileUris;

    /**
     * Path-only form: delegates with a null URI list.
     */
    public UploadFilesData(long usedTotalSize, List<String> filePaths) {
        this(usedTotalSize, filePaths, null);
    }

    public UploadFilesData(long usedTotalSize, List<String> filePaths, List<Uri> fileUris) {
        this.usedTotalSize = usedTotalSize;
        this.filePaths = filePaths;
        this.fileUris = fileUris;
    }

    public long getUsedTotalSize() {
        return usedTotalSize;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public List<Uri> getFileUris() {
        return fileUris;
    }
}
