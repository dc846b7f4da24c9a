/*
 * Exposes one chat's file operations (delete, list a folder's files, rename, share, and change
 * notifications) by converting SDK File and Folder wrappers to binder entities and back. Each
 * request first loads the chat's binder through binderInteractor. It then re-initialises
 * binderFileFolderInteractor with the loaded binder and the listener bridge stored by
 * setOnChangedListener, and only then issues the file call. Results return asynchronously through
 * ApiCallback, and binder error codes are mapped to SDK codes. Folder listing is handed to
 * FolderFilesCallback and SubFilesCallback, which read this class's package-private fields.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FileRepoImpl implements FileRepo {
    /**
     * Package-private so the folder-listing callbacks log under the same tag as this repo.
     */
    static final String TAG = "FileRepoImpl";

    private final Chat chat;
    /**
     * Shared by every request and by FolderFilesCallback; cleanup releases it and sets it to null.
     */
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor binderFileFolderInteractor;
    /**
     * Bridge to the listener given to setOnChangedListener, null until that call. It is passed on
     * every re-init so change events keep flowing after a request re-initialises the interactor.
     */
    BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback;

    /**
     * Both interactors come from the InteractorFactory singleton. The chat must be a ChatImpl
     * because every request casts it to reach its UserBinder.
     */
    public FileRepoImpl(Chat chat) {
        this.chat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void cleanup() {
        // The null checks let cleanup run twice; the second call finds both fields null and does
        // nothing.
        if(binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if(binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
    }

    @Override
    public void deleteFiles(final List<File> files, final ApiCallback<Void> callback) {
        Log.i(TAG, "deleteFiles() called with file.size = {}, callback = {}", files.size(), callback);

        // Only the binder id is read here; the binder itself is loaded asynchronously, and the
        // delete happens in the completion callback.
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        UserBinderUtils.loadBinder(binderInteractor, userBinder.getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "deleteFiles() and loadBinder() success!");
                // The loaded binder is only available once loadBinder completes, so the interactor
                // is bound to it here, just before the delete.
                binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                binderFileFolderInteractor.deleteFiles(convertToBinderFiles(files), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "deleteFiles() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                        // The code is converted first and the message is rebuilt from the
                        // converted code, so the caller sees the SDK message and the binder
                        // message appears only in the log.
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void fetchFiles(Folder folder, ApiCallback<List<File>> callback) {
        Log.i(TAG, "fetchFiles() called with Folder = {}, callback = {}", folder.getName(), callback);
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        // FolderFilesCallback carries this repo, the folder and the caller's callback through both
        // asynchronous steps: loading the binder, then subscribing to the folder's files.
        UserBinderUtils.loadBinder(binderInteractor, userBinder.getBinderId(), new FolderFilesCallback(this, folder, callback));
    }

    @Override
    public List<File> getList() {
        // No synchronous listing is offered; files are only delivered asynchronously through
        // fetchFiles.
        throw new UnsupportedOperationException("Use API fetchFiles() instead.");
    }

    @Override
    public void renameFile(final File file, final String name, final ApiCallback<Void> callback) {
        Log.i(TAG, "renameFile() called with file = {}, newName = {}, callback = {}", file.getName(), name, callback);

        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        UserBinderUtils.loadBinder(binderInteractor, userBinder.getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "renameFile() and loadBinder() success!");
                // The file must be a FileImpl, since its underlying BinderFile is what gets
                // renamed.
                BinderFile binderFile = ((FileImpl) file).getBinderFile();
                String newName = name;
                // The caller passes a name without extension, and the stored extension is
                // re-attached. For example, name "report" with extension "pdf" becomes
                // "report.pdf". A null or empty extension leaves the name unchanged.
                if (!StringUtils.isEmpty(binderFile.getExtension())) {
                    newName = name + "." + binderFile.getExtension();
                }
                binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                binderFileFolderInteractor.renameFile(binderFile, newName, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "renameFile() success with name = {}", name);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "renameFile() failed with errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
            }
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFile() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<File> listener) {
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        // Only file create, update and delete events reach the listener. Page, folder and order
        // events are received and dropped.
        fileFolderCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {

            @Override
            public void onBinderPagesCreated(List<BinderPage> pages) {
            }

            @Override
            public void onBinderFoldersCreated(List<BinderFolder> folders) {
            }

            @Override
            public void onBinderFilesCreated(List<BinderFile> files) {
                Log.i(TAG, "onBinderFilesCreated() with size = {}", files.size());
                // Each BinderFile is wrapped in a FileImpl before it reaches the listener.
                listener.onCreated(convertToFiles(files));
            }

            @Override
            public void onBinderPagesUpdated(List<BinderPage> pages) {
            }

            @Override
            public void onBinderFoldersUpdated(List<BinderFolder> folders) {
            }

            @Override
            public void onBinderFilesUpdated(List<BinderFile> files) {
                Log.i(TAG, "onBinderFilesUpdated() with size = {}", files.size());
                listener.onUpdated(convertToFiles(files));
            }

            @Override
            public void onBinderPagesDeleted(List<BinderPage> pages) {
            }

            @Override
            public void onBinderFoldersDeleted(List<BinderFolder> folders) {
            }

            @Override
            public void onBinderFilesDeleted(List<BinderFile> files) {
                Log.i(TAG, "onBinderFilesDeleted() with size = {}", files.size());
                listener.onDeleted(convertToFiles(files));
            }

            @Override
            public void onBinderPageOrderUpdated() {
            }

            @Override
            public void onBinderFileOrderUpdated(BinderFolder folder) {
            }
        };
        // Binds at once to the chat's inner binder so events can arrive before any request. Later
        // requests re-init with the loaded binder but keep this same callback.
        binderFileFolderInteractor.init(userBinder.getInnerBinder(), fileFolderCallback, null);
    }

    @Override
    public void shareFiles(final List<File> files, final ApiCallback<ShareData> callback) {
        Log.i(TAG, "shareFiles() called with files size = {}, newName = {}, callback = {}", files.size(), callback);

        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        UserBinderUtils.loadBinder(binderInteractor, userBinder.getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "shareFiles() and loadBinder() success!");
                binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                // All given files are converted to their BinderFiles and sent in one request, and
                // one URL result covers the whole set.
                binderFileFolderInteractor.requestPublicViewUrl(convertToBinderFiles(files), null, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlFailed(int errorcode, String message) {
                        Log.e(TAG,"shareFiles requestPublicViewUrl(), code={}, message={}", errorcode, message);
                        errorcode = ErrorCodeUtils.convertToSDKErrorCode(errorcode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorcode);
                        callback.onError(errorcode, message);
                    }

                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String title, String downloadUrl) {
                        Log.i(TAG,"shareFiles() done with download url = {}", downloadUrl);
                        // The caller receives the title and the download URL.
                        ShareData data = new ShareData(title, downloadUrl);
                        callback.onCompleted(data);

                    }
                });

            }
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "shareFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Returns a new list with one FileImpl per BinderFile, in the same order; null input gives an
     * empty list. Package-private so SubFilesCallback can convert fetched files.
     */
    final List<File> convertToFiles(List<BinderFile> files) {
        List<File> sFiles = new ArrayList<>();
        if(files != null) {
            for(BinderFile file : files) {
                sFiles.add(new FileImpl(file));
            }
        }
        return sFiles;
    }

    /**
     * Reverse of convertToFiles, unwrapping each File's BinderFile. Every element must be a
     * FileImpl or the cast fails; null input gives an empty list.
     */
    private List<BinderFile> convertToBinderFiles(List<File> files) {
        List<BinderFile> bFiles = new ArrayList<>();
        if(files != null) {
            for(File file : files) {
                bFiles.add(((FileImpl) file).getBinderFile());
            }
        }
        return bFiles;
    }
}
