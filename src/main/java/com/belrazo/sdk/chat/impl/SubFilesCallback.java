/*
 * Final step of fetchFiles: it receives the folder's BinderFiles from the subscription and hands
 * the caller FileImpl wrappers, converted by the repo's convertToFiles. On failure it maps the
 * binder error code to an SDK code and message before passing it on.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class SubFilesCallback implements Interactor.Callback<List<BinderFile>> {
    final FolderFilesCallback folderFilesCallback;
    SubFilesCallback(FolderFilesCallback callback) {
        this.folderFilesCallback = callback;
    }
    @Override
    public void onCompleted(List<BinderFile> files) {
        Log.i(FileRepoImpl.TAG, "fetchFiles success with file size = {}", files.size());
        // The conversion gives an empty list for a null result, but the log call above reads the
        // list's size first.
        folderFilesCallback.callback.onCompleted(folderFilesCallback.fileRepo.convertToFiles(files));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(FileRepoImpl.TAG, "fetchFiles() failed with errorCode={}, message={}", errorCode, message);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        folderFilesCallback.callback.onError(errorCode, message);
    }
}
