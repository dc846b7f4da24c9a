/*
 * Drives a picker that lists the sub-folders and files of one binder folder and posts the user's
 * selection as an event. initialize must run before onViewCreate, because it builds the
 * file/folder interactor and records the binder id that onViewCreate then loads. After that load
 * succeeds, and again after every file, folder or page change the interactor reports,
 * loadFoldersAndFiles does the same four steps. It clears the two shared list references,
 * subscribes for the current folder's contents, and pushes the lists to the view. openFolder and
 * onBack change the current folder and reload.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

public class SelectFilesPresenterImpl extends MvpPresenterBase<SelectFilesView, BinderObject>
        implements SelectFilesPresenter, BinderFileFolderInteractor.OnBinderFileFolderCallback {
    private final static String TAG = "SelectFilesPresenterImpl";

    private String binderId;
    /**
     * Folder whose contents are listed; null until openFolder sets it, and cleared again by
     * cleanup.
     */
    private BinderFolder currentFolder = null;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    /**
     * Latest sub-folder and file lists stored by the subscription callbacks and read back when the
     * view is filled.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    private BinderObject binder;

    public SelectFilesPresenterImpl() {
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Each interactor is cleaned up and dropped; only initialize creates new ones, so it must
        // run again before this presenter is reused.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        binderId = null;
        folders.set(null);
        files.set(null);
    }

    @Override
    public boolean onBack() {
        // Moves up one level only when the current folder has a parent. The back press is always
        // reported as handled, even at the top level or before any folder is opened.
        if (currentFolder != null && currentFolder.getParent() != null) {
            openFolder(currentFolder.getParent());
        }
        return true;
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> binderFiles) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> binderFiles) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> binderFiles) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> binderFolders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> binderFolders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> binderFolders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle args) {
        // args must be non-null; the action id is read under "action_id" (0 if absent, per
        // Bundle.getInt), and the same bundle is attached as both tag and arguments before posting
        // on the default EventBus.
        ActionEvent ae = new ActionEvent(files, args.getInt("action_id"));
        ae.setTag(args);
        ae.setArguments(args);
        EventBus.getDefault().post(ae);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // Recorded so onBack can later walk to this folder's parent.
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    private void loadFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        if (mView != null) mView.showProgress();
        // clean folder and file reference
        folders.set(null);
        files.set(null);

        // 1. Subscribe for sub folders
        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> binderFolders) {
                folders.set(binderFolders);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });
        // 2. Subscribe for sub files
        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> binderFiles) {
                files.set(binderFiles);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });

        if (mView != null) {
            mView.hideProgress();

            // The view receives whatever the two callbacks have stored by this point; a list whose
            // callback has not completed, or has reported an error, is passed as null.
            mView.setListItems(folders.get(), files.get());
        }
    }

    /**
     * Package-private factory called by initialize; a subclass in this package can override it to
     * supply a different interactor.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(BinderObject domain) {
        this.binder = domain;
        fileFolderInteractor = createFileFolderInteractor();
        // Registers this presenter as the change callback, which routes every change event to
        // loadFoldersAndFiles.
        fileFolderInteractor.init(binder, this, null);

        binderInteractor = new BinderInteractorImpl();
        binderId = domain.getObjectId();
    }

    @Override
    public void onViewCreate(SelectFilesView view) {
        super.onViewCreate(view);

        // The first listing is requested only after the binder loads successfully; the other
        // callbacks keep the empty base behaviour.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean complete) {
                loadFoldersAndFiles();
            }
        });

        // Relies on initialize having run, since that created binderInteractor and set binderId.
        binderInteractor.load(binderId, null);
    }


}
