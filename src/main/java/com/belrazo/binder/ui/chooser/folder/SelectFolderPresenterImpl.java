/*
 * Drives a folder picker over one binder's folder tree. initialize() must run before
 * onViewCreate(): it creates both interactors, registers on EventBus and stores the binder id, and
 * onViewCreate() then loads the binder and opens currentFolder once it is loaded or up to date.
 * openFolder() subscribes to the folder's subfolders and files; each subscription stores its list
 * in an atomic reference and pushes both lists to the view. onFolderSelected() packs the current
 * folder and its file names into the bundle and posts it as an ActionEvent. Teardown runs in
 * cleanup() unless lazyUnloadBoard is set, in which case it waits for action event 204 carrying
 * this binder's id.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class SelectFolderPresenterImpl extends MvpPresenterBase<SelectFolderView, BinderObject>
        implements SelectFolderPresenter, BinderFileFolderInteractor.OnBinderFileFolderCallback {

    private static final String TAG = SelectFolderPresenterImpl.class.getSimpleName();
    /**
     * When true, cleanup() leaves the interactors and the EventBus registration in place, and only
     * a matching 204 event releases them.
     */
    private final boolean lazyUnloadBoard;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private String binderObjectId;
    private BinderFolder currentFolder;
    /**
     * Latest children of currentFolder from each subscription; null means that list has not
     * arrived yet for this folder. Both are reset in openFolder() and unloadBoard(), and each
     * callback sends the pair to the view.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();

    public SelectFolderPresenterImpl(boolean lazyUnloadBoard) {
        this.lazyUnloadBoard = lazyUnloadBoard;
    }

    @Override
    public void cleanup() {
        super.cleanup();

        Log.i(TAG, "cleanup: mLazyUnloadBoard={}", lazyUnloadBoard);
        // With eager unloading the presenter also leaves EventBus here, so a later 204 event no
        // longer reaches it.
        if (!lazyUnloadBoard) {
            unloadBoard();
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void createFolder(String name) {
        // Does nothing before initialize() or after unloadBoard(), because the interactor is then
        // null. On success the view opens the new folder through loadFiles(); on error only the
        // progress indicator is hidden.
        if (fileFolderInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }

            fileFolderInteractor.createFolder(name, currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder folder) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.loadFiles(folder);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // Filters the caller's list in place, so it must be modifiable. The view is notified even
        // when every folder was removed, and then it receives an empty list.
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> iter = folders.iterator();
            while (iter.hasNext()) {
                BinderFolder folder = iter.next();
                if (!isChildOfCurrentFolder(folder)) {
                    iter.remove();
                }
            }
            if (mView != null) {
                mView.notifyFolderItemsAdded(folders);
            }
        }
    }

    @Override
    public void onFolderSelected(UserBinder binder, Bundle bundle) {
        // The same bundle is extended and becomes the event's arguments. A missing "action_id"
        // reads as 0.
        ActionEvent event = new ActionEvent(binder, bundle.getInt("action_id"));
        if (currentFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(currentFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        List<BinderFile> files = subFiles.get();
        // File names are added only after the files subscription has delivered a non-empty list;
        // otherwise "arg_file_list" is left absent.
        if (!CollectionUtil.isEmpty(files)) {
            ArrayList<String> nameList = new ArrayList<String>(files.size());
            for (BinderFile f : files) {
                nameList.add(f.getName());
            }
            bundle.putStringArrayList("arg_file_list", nameList);
        }
        event.setArguments(bundle);
        EventBus.getDefault().post(event);
    }

    @Subscribe
    public void onSubscribeActionEvent(ActionEvent actionEvent) {
        // Only id 204 is handled; every other action id falls through and is ignored.
        int actionId = actionEvent.getId();
        switch (actionId) {
            case 204:
                String binderObjectId = (String) actionEvent.getTag();
                // Unloads and unregisters only when the event names this presenter's binder.
                // After that, no further events reach this presenter.
                if (TextUtils.equals(this.binderObjectId, binderObjectId)) {
                    unloadBoard();
                    EventBus.getDefault().unregister(this);
                }
                break;
        }
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The view navigates before the lists are cleared, and clearing keeps children of the
        // previous folder from being paired with the new folder's data. This needs an initialized,
        // not yet unloaded fileFolderInteractor, since it is used without a null check.
        BinderFolder oldFolder = currentFolder;
        currentFolder = folder;
        if (mView != null) {
            mView.navigateTo(folder);
            mView.notifyFolderChanged(oldFolder, folder);
        }
        subFolders.set(null);
        subFiles.set(null);
        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> folders) {
                subFolders.set(folders);
                if (mView != null) {
                    mView.setListItems(subFolders.get(), subFiles.get());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errCode, errMsg);
            }
        });
        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                subFiles.set(files);
                if (mView != null) {
                    mView.setListItems(subFolders.get(), subFiles.get());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errCode, errMsg);
            }
        });

        // Pushes whatever the callbacks have stored by now. If neither has fired yet, both lists
        // are null.
        if (mView != null) {
            mView.hideProgress();
            mView.setListItems(subFolders.get(), subFiles.get());
        }
    }

    /**
     * Can be called repeatedly: interactors are cleaned up only once, and later calls just reset
     * the fields.
     */
    private void unloadBoard() {
        Log.i(TAG, "unloadBoard: ");
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        currentFolder = null;
        binderObjectId = null;
        subFolders.set(null);
        subFiles.set(null);
    }

    @Override
    public void initialize(BinderObject binderObject) {
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // Passing this as the callback routes the interactor's folder, file and page notifications
        // to the methods below.
        fileFolderInteractor.init(binderObject, this, null);

        EventBus.getDefault().register(this);

        binderInteractor = new BinderInteractorImpl();
        binderObjectId = binderObject.getObjectId();
    }

    @Override
    public void onViewCreate(SelectFolderView view) {
        super.onViewCreate(view);

        // mView is set by the super call. Progress stays visible until openFolder() hides it.
        mView.showProgress();
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean firstTime) {
                // Later successful loads do not reopen the folder, while every up-to-date signal
                // does, which resubscribes both lists.
                if (firstTime) {
                    openFolder(currentFolder);
                }
            }

            @Override
            public void onBinderUpToDate() {
                openFolder(currentFolder);
            }
        });
        binderInteractor.load(binderObjectId, null);
    }

    /**
     * Deletions, updates, file order and page changes are not acted on; only folder creation
     * reaches the view.
     */
    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder vo) {
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    private boolean isChildOfCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }
        BinderFolder parentFolder = folder.getParent();
        // The identity test also covers two nulls, so a folder with no parent counts as a child
        // while currentFolder is null.
        if (currentFolder == parentFolder) {
            return true;
        }

        return (parentFolder != null && parentFolder.equals(currentFolder));
    }

}
