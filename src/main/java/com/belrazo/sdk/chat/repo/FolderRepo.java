/*
 * One chat's folder contract, walked one level at a time by passing a parent folder to
 * fetchFolders; every call reports through ApiCallback.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The folders of one chat. Folders are only delivered through fetchFolders().
 */
public interface FolderRepo extends BaseRepo<Folder> {

    /**
     * Fetches the sub folders of the folder.
     */
    void fetchFolders(Folder folder, ApiCallback<List<Folder>> callback);

    /**
     * Deletes one folder per call, whereas sharing takes a list.
     */
    void deleteFolder(Folder folder, ApiCallback<Void> callback);

    void renameFolder(Folder folder, String newName, ApiCallback<Void> callback);

    /**
     * Makes a public link to the folders.
     */
    void shareFolders(List<Folder> folders, ApiCallback<ShareData> callback);
}
