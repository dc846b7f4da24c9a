/*
 * Second step of fetchFiles: once the chat's binder has loaded, it binds the repo's shared
 * file-folder interactor to that binder and subscribes to the target folder's files.
 * SubFilesCallback then delivers the result. A load failure is logged, mapped to an SDK error code
 * and message, and passed to the caller.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class FolderFilesCallback implements ApiCallback<BinderObject> {
    final FileRepoImpl fileRepo;
    final Folder folder;
    final ApiCallback callback;

    FolderFilesCallback(FileRepoImpl fileRepo, Folder folder, ApiCallback callback) {
        this.fileRepo = fileRepo;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject binderObject) {
        // Re-init keeps the repo's listener bridge, so change notifications still reach the
        // listener after this fetch.
        fileRepo.binderFileFolderInteractor.init(fileRepo.binderInteractor.getBinder(), fileRepo.fileFolderCallback, null);
        // The folder must be a FolderImpl to reach its BinderFolder.
        fileRepo.binderFileFolderInteractor.subscribeSubFiles(((FolderImpl)folder).getBinderFolder(), new SubFilesCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(FileRepoImpl.TAG, "fetchFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        callback.onError(errorCode, message);
    }
}
