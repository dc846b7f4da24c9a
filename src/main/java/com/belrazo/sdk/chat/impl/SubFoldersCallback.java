/*
 * Final step of fetchFolders: it receives the sub-folders from subscribeSubFolders, converts them
 * with the repo's convertToFolders and passes them to the caller's callback, which it reaches
 * through the SubFoldersLoadCallback it holds. Failures are logged under FolderRepoImpl's tag and
 * mapped to SDK error codes first.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class SubFoldersCallback implements Interactor.Callback<List<BinderFolder>> {
    final SubFoldersLoadCallback loadCallback;

    SubFoldersCallback(SubFoldersLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(List<BinderFolder> binderFolders) {
        Log.i(FolderRepoImpl.TAG, "fetchFolders() success with file size = {}", binderFolders.size());
        // convertToFolders wraps each BinderFolder in a new FolderImpl in the same order, so the
        // caller gets a List of Folder.
        loadCallback.callback.onCompleted(loadCallback.repo.convertToFolders(binderFolders));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.TAG, "fetchFolders() failed, errorCode={}, message={}", errorCode, message);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        // The message comes from the converted code, so the original message appears only in the
        // log.
        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
        loadCallback.callback.onError(errorCode, message);
    }

}
