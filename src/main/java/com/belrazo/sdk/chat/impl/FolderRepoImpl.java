/*
 * Runs folder operations on a chat's binder through a binder interactor and a file-folder
 * interactor, both obtained from InteractorFactory when the repo is built. Delete, rename, share
 * and fetch each load the chat's binder with UserBinderUtils.loadBinder first. Only then do they
 * re-initialise the file-folder interactor with the loaded binder and the shared
 * fileFolderCallback and send the request, with results reaching the caller's ApiCallback
 * asynchronously. fetchFolders hands its work to SubFoldersLoadCallback and SubFoldersCallback,
 * which read this repo's package-private fields directly. setOnChangedListener builds
 * fileFolderCallback, and cleanup releases both interactors.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FolderRepoImpl implements FolderRepo {
    /**
     * Package-private so SubFoldersCallback and SubFoldersLoadCallback log under the same tag as
     * this repo.
     */
    final static String TAG = FolderRepoImpl.class.getSimpleName();

    /**
     * Package-private, like the next two fields, because SubFoldersLoadCallback reads them
     * directly to run the fetchFolders steps.
     */
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor binderFileFolderInteractor;
    /**
     * Stays null until setOnChangedListener runs, and every operation passes whatever value it
     * holds at that moment to init, so the listener set last is the one that hears of folder
     * changes.
     */
    BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback;
    private final Chat chat;

    /**
     * The chat must be a ChatImpl, because every operation casts it to reach the user binder and
     * its id.
     */
    public FolderRepoImpl(Chat chat) {
        this.chat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void cleanup() {
        // The null checks make a second cleanup call do nothing; after cleanup both fields are
        // null, so the folder operations, which dereference them, must not be called.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
    }

    @Override
    public void deleteFolder(final Folder folder, final ApiCallback<Void> callback) {
        Log.i(TAG, "deleteFolders() called with file = {}, callback = {}", folder, callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "deleteFolders() and loadBinder() success!");
                // init must run after loadBinder so the delete acts on the binder just loaded. The
                // listener's callback is kept, so it still hears of folder changes.
                binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                binderFileFolderInteractor.deleteFolder(((FolderImpl) folder).getBinderFolder(), true, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteFolders() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteFolders(), errorCode={}, message={}", errorCode, message);
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                // The message is rebuilt from the converted code, so the raw message from
                // loadBinder survives only in the log line above.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void fetchFolders(final Folder folder, final ApiCallback<List<Folder>> callback) {
        Log.i(TAG, "fetchFolders() called with Folder = (), callback = {}", folder.getName(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new SubFoldersLoadCallback(this, folder, callback));
    }

    @Override
    public List<Folder> getList() {
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void renameFolder(final Folder folder, final String newName, final ApiCallback<Void> callback) {
        Log.i(TAG, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName, callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "renameFolder() and loadBinder() success!");
                BinderFolder binderFolder = ((FolderImpl) folder).getBinderFolder();
                binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                binderFileFolderInteractor.renameFolder(binderFolder, newName, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "renameFolder() success with name = {}", newName);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "renameFolder() failed with errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFolder() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Folder> listener) {
        fileFolderCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
            @Override
            public void onBinderFoldersCreated(List<BinderFolder> binderFolders) {
                Log.i(TAG, "onBinderFoldersCreated() with size = {}", binderFolders.size());
                // Each event list is wrapped as new FolderImpl objects in the same order; a null
                // list reaches the listener as an empty list.
                listener.onCreated(convertToFolders(binderFolders));
            }

            @Override
            public void onBinderFoldersDeleted(List<BinderFolder> binderFolders) {
                Log.i(TAG, "onBinderFoldersDeleted() with size = {}", binderFolders.size());
                listener.onDeleted(convertToFolders(binderFolders));
            }

            @Override
            public void onBinderFoldersUpdated(List<BinderFolder> binderFolders) {
                Log.i(TAG, "onBinderFoldersUpdated() with size = {}", binderFolders.size());
                listener.onUpdated(convertToFolders(binderFolders));
            }

            // File and page changes are ignored here
            @Override
            public void onBinderFilesCreated(List<BinderFile> binderFiles) {

            }

            @Override
            public void onBinderFilesDeleted(List<BinderFile> binderFiles) {

            }

            @Override
            public void onBinderFilesUpdated(List<BinderFile> binderFiles) {

            }

            @Override
            public void onBinderPagesCreated(List<BinderPage> binderPages) {

            }

            @Override
            public void onBinderPagesDeleted(List<BinderPage> binderPages) {

            }

            @Override
            public void onBinderPagesUpdated(List<BinderPage> binderPages) {

            }

            @Override
            public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

            }

            @Override
            public void onBinderPageOrderUpdated() {

            }
        };
        // Uses the chat's inner binder here, while the other operations re-initialise with the
        // binder returned by loadBinder, keeping this same callback.
        binderFileFolderInteractor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(), fileFolderCallback, null);
    }

    @Override
    public void shareFolders(final List<Folder> folders, final ApiCallback<ShareData> callback) {
        Log.i(TAG, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "shareFiles() and loadBinder() success!");
                binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                // toBinderFolders unwraps each Folder, so a list of two FolderImpl objects becomes
                // two BinderFolders in the same order.
                binderFileFolderInteractor.requestPublicViewUrl(toBinderFolders(folders), new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                        Log.e(TAG, "shareFiles requestPublicViewUrl(), code={}, message={}", errorCode, message);
                        callback.onError(errorCode, message);
                    }

                    @Override
                    public void onRequestPublicViewUrlSuccess(String passCode, String url, String downloadUrl) {
                        Log.i(TAG, "shareFiles() done with download url = {}", downloadUrl);
                        callback.onCompleted(new ShareData(url, downloadUrl));
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "shareFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Package-private so SubFoldersCallback can reuse it; a null input gives an empty list, and
     * each BinderFolder becomes a new FolderImpl in input order, so three folders in give three
     * Folders out.
     */
    final List<Folder> convertToFolders(List<BinderFolder> binderFolders) {
        List<Folder> list = new ArrayList<>();
        if (binderFolders != null) {
            for (BinderFolder binderFolder : binderFolders) {
                list.add(new FolderImpl(binderFolder));
            }
        }
        return list;
    }

    /**
     * Each element must be a FolderImpl or the cast throws ClassCastException; a null list gives
     * an empty list.
     */
    private List<BinderFolder> toBinderFolders(List<Folder> list) {
        List<BinderFolder> binderFolders = new ArrayList<>();
        if (list != null) {
            for (Folder folder : list) {
                binderFolders.add(((FolderImpl) folder).getBinderFolder());
            }
        }
        return binderFolders;
    }
}
