/*
 * First step of fetchFolders, run when loadBinder finishes. It re-initialises the repo's
 * file-folder interactor with the loaded binder and the repo's change callback, then subscribes to
 * the requested folder's sub-folders. The SubFoldersCallback it passes points back here for the
 * repo and the caller's callback.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class SubFoldersLoadCallback implements ApiCallback<BinderObject> {
    final FolderRepoImpl repo;
    final Folder folder;
    /**
     * Raw type: it is the caller's ApiCallback, and SubFoldersCallback completes it with a List of
     * Folder.
     */
    final ApiCallback callback;

    SubFoldersLoadCallback(FolderRepoImpl repo, Folder folder, ApiCallback callback) {
        this.repo = repo;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject binder) {
        // The init must come before subscribeSubFolders so the subscription works on the binder
        // just loaded; the repo's fileFolderCallback is passed along and is null if no listener
        // was set.
        repo.binderFileFolderInteractor.init(repo.binderInteractor.getBinder(), repo.fileFolderCallback, null);
        // The folder must be a FolderImpl, because the subscription needs its wrapped
        // BinderFolder.
        repo.binderFileFolderInteractor.subscribeSubFolders(((FolderImpl) folder).getBinderFolder(), new SubFoldersCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.TAG, "fetchFolders() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        // Only loadBinder failures reach this method, and they are mapped to SDK codes; failures
        // of the subscription itself go to SubFoldersCallback.onError.
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        callback.onError(errorCode, message);
    }
}
