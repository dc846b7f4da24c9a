/*
 * One chat's file contract: fetch, delete and rename report through ApiCallback, and sharing
 * returns a ShareData holding a title and link.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The files of one chat. Files are only delivered through fetchFiles().
 */
public interface FileRepo extends BaseRepo<File> {

    /**
     * Fetches the files in the folder.
     */
    void fetchFiles(Folder folder, ApiCallback<List<File>> callback);

    /**
     * Takes a list so several files go in one call; success carries no value.
     */
    void deleteFiles(List<File> files, ApiCallback<Void> callback);

    void renameFile(File file, String name, ApiCallback<Void> callback);

    /**
     * Makes a public link to the files.
     */
    void shareFiles(List<File> files, ApiCallback<ShareData> callback);
}
