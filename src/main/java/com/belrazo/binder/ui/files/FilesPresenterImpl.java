package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.PinManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Acts as the file/folder, signature-file and tag callback target of its own interactors, and as
 * the data provider the view queries for page elements and file lists.
 */
public class FilesPresenterImpl
        extends MvpPresenterBase<FilesView, BinderObject>
        implements
        FilesPresenter,
        PageElementsDataProvider,
        FilesDataProvider,
        BinderFileFolderInteractor.OnBinderFileFolderCallback,
        BinderFileFolderInteractor.OnSignatureFileCallback,
        BinderInteractor.OnBinderTagCallback {
    private static final String TAG = FilesPresenterImpl.class.getSimpleName();
    /**
     * Set by onViewCreate and cleared by onViewDestroy, so every asynchronous callback has to
     * check it before touching the view.
     */
    private FilesView view;
    private BinderObject binder;
    private String boardId;
    /**
     * Long-lived interactor registered with this presenter as callback target; it drives
     * openFolder's subscriptions and the change callbacks, and is null after cleanup.
     */
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    /**
     * Folder whose contents are listed; null means the binder root, and the isXInCurrentFolder
     * helpers depend on that convention.
     */
    private BinderFolder currentFolder;
    /**
     * Files staged by setCopiedFiles and consumed by copyClipboardFiles when the matching action
     * event arrives; reset to null once that attempt ends or is skipped.
     */
    private List<BinderFile> copiedFiles;
    private List<BinderFile> movedFiles;
    private PinManager pinManager;
    /**
     * Converted PDF of the signature file last passed to shareFile, kept so a later email-link
     * event can send its public link; cleared when that email request finishes.
     */
    private BinderResource resource;
    /**
     * Recomputed by each openFolder call; only a root-level open can set it to true, and the value
     * is passed to the view with the listing.
     */
    private boolean hasPendingSignatures;
    private boolean hasPendingSignatureForMe;
    private long latestSignatureUpdateTime;
    /**
     * Set as soon as a local-board sync is started, so repeated createFolder calls on a local
     * binder do nothing until cleanup resets it.
     */
    private boolean syncingLocalBoard;
    /**
     * Driven by one binder tag in handleBinderTags; when true, canWrite answers false before any
     * other check.
     */
    private boolean socialSuspended;

    /**
     * Filled from the owner capability response in onViewCreate; keeps its previous value when the
     * response lacks the key.
     */
    private boolean ownerHasDelegate;
    /**
     * Tag map from the owner capability response; while it is null, hasShareOption and
     * hasCopyMoveToAnotherBinder both answer true.
     */
    private Map<String, String> featureFlags;

    // Saved states
    private List<BinderFile> sharedFiles = new ArrayList<>();
    /**
     * sharedFiles, sharedFolders and sharedPages hold what the last successful share request
     * covered; each share clears all three before filling one, and the email-link event reads
     * them.
     */
    private List<BinderFolder> sharedFolders = new ArrayList<>();
    private List<BinderPage> sharedPages = new ArrayList<>();
    // page elements of the last requested page
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * Only one page subscription lives at a time; getPageElements cleans the previous interactor
     * before replacing it.
     */
    private PageProfileInteractor pageProfileInteractor;
    // sub folders and files for current folder;
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    /**
     * Written from the subscription callbacks and read by openFolder when it builds the listing;
     * set to null when the folder changes.
     */
    private AtomicReference<List<BinderFile>> currentFiles = new AtomicReference<>();


    //========================================== Initializer ========================================//

    @Override
    public void initialize(BinderObject binder) {
        // Registers for ActionEvents; cleanup unregisters, so each initialize must be paired with
        // exactly one cleanup. It must also run before onViewCreate, which uses binderInteractor.
        EventBus.getDefault().register(this);

        this.binder = binder;
        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        this.fileFolderInteractor.init(binder, this, this);
        this.binderInteractor = new BinderInteractorImpl();

        // boardId is kept apart from binder because the download URLs are built from it and
        // cleanup nulls it.
        boardId = binder.getObjectId();
        pinManager = new PinManager(SdkFactory.getBinderSdk(), binder.getObjectId());
    }

    /**
     * Attaches the view and starts loading the binder. Until onBinderLoadSuccess arrives, the view
     * stays in its progress state and no folder is opened.
     */
    @Override
    public void onViewCreate(FilesView filesView) {
        this.view = filesView;
        filesView.showProgress();

        // The presenter itself is passed as the tag callback, so later tag changes reach
        // onBinderTagsCreated, onBinderTagsUpdated and onBinderTagsDeleted.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isResume) {
                // Checked because cleanup may have nulled the interactor before the load result
                // arrived; the openFolder call below still runs.
                if (binderInteractor != null) {
                    binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> response) {
                            // Each key is read only when present, so a partial response leaves the
                            // earlier value of that field untouched.
                            if (response.containsKey("has_board_owner_delegate")) {
                                ownerHasDelegate = (boolean) response.get("has_board_owner_delegate");
                            }
                            if (response.containsKey("tags")) {
                                featureFlags = (Map<String, String>) response.get("tags");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                    // The first tag snapshot goes through the same handler as later tag changes,
                    // so socialSuspended is set before the user can act.
                    binderInteractor.subscribeTags(new Interactor.Callback<List<BinderTag>>() {
                        @Override
                        public void onCompleted(List<BinderTag> response) {
                            handleBinderTags(response);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                    // Members, bots and the folder listing are each requested right after load,
                    // and each reaches the view through its own callback.
                    reloadMentionList();
                    binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> response) {
                            if (view != null) {
                                view.reloadBots(response);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                }
                // On the first load currentFolder is still null, so the root is shown; on a later
                // load success it re-lists whichever folder was open.
                openFolder(currentFolder);
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
                reloadMentionList();
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
                reloadMentionList();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (view != null) {
                    view.updateViewsAfterRoleChange();
                }
                // A role change of the current user inside the signing folder can change which
                // signature files apply, so that folder is re-listed once, however many of the
                // changed members are the user.
                if (currentFolder != null && currentFolder.isSignFolder()) {
                    for (BinderMember member : members) {
                        if (member.isMyself()) {
                            reloadCurrentFolder();
                            break;
                        }
                    }
                    reloadMentionList();
                }
            }

            @Override
            public void onBinderUpdated() {
                if (view != null) {
                    view.updateViewsAfterRoleChange();
                }
            }
        }, this);
        // Triggers the load whose success callback above runs the rest of the setup.
        binderInteractor.load(boardId, null);
    }

    /**
     * Only drops the view; subscriptions and state survive, so a new view can attach through
     * onViewCreate.
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Releases interactors and state. After it runs, most actions that rely on binderInteractor,
     * fileFolderInteractor or the shared lists cannot be used again without a new initialize.
     */
    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (pinManager != null) {
            pinManager.cleanup();
        }
        // Clearing currentFolder and the cached lists means any later open starts from the root
        // with empty data.
        currentFolder = null;
        boardId = null;
        subFolders.set(null);
        currentFiles.set(null);
        copiedFiles = null;
        movedFiles = null;
        sharedFiles = null;
        sharedPages = null;
        sharedFolders = null;
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }
        pageElements.set(null);
        syncingLocalBoard = false;

        // Unregistered last, so an ActionEvent arriving during teardown still finds the fields as
        // they were.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public BinderFolder getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Opens whatever getParent returns for the current folder; openFolder treats null as the root.
     * At the root there is no current folder, so nothing happens.
     */
    @Override
    public void backToParentFolder() {
        if (null != currentFolder) {
            openFolder(currentFolder.getParent());
        }
    }

    /**
     * Tells whether a folder sits directly in the listed folder. The identity check covers the
     * root case, where both currentFolder and the parent are null; equals covers distinct objects
     * for the same folder.
     */
    private boolean isFolderInCurrentFolder(BinderFolder folder) {
        boolean ret = false;
        if (folder == null) {
            return ret;
        }
        BinderFolder folderParent = folder.getParent();
        // For example, at the root with a top-level folder whose parent is null, null == null
        // gives true.
        if (currentFolder == folderParent) {
            ret = true;
        } else if (folderParent != null && folderParent.equals(currentFolder)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Same test as isFolderInCurrentFolder, applied to a file's parent folder.
     */
    private boolean isFileInCurrentFolder(BinderFile file) {
        boolean ret = false;
        if (file == null) {
            return ret;
        }
        BinderFolder fileParent = file.getParent();
        if (currentFolder == fileParent) {
            ret = true;
        } else if (fileParent != null && fileParent.equals(currentFolder)) {
            ret = true;
        }
        return ret;
    }


    //=========================================== Action Handler ====================================//
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Handles action events posted on the EventBus. Cases not listed fall through with no
        // effect, and the folder and name locals are reused by the copy and move cases.
        BinderFolderVO folderVO = null;
        BinderFolder targetFolder = null;
        ArrayList<String> newFileNameList = null;
        switch (event.getId()) {
            // Emails public links to the chosen contacts. The link type in the arguments decides
            // whether the items from the last multi-item share or the stored signature resource
            // are sent.
            case 112:
                // email the public link of the shared items to the selected contacts
                int emailPublicLinkType = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo> selectedContactInfo = (List<ContactInfo>) event.getSource();
                List<String> recipients = new ArrayList<>();
                if (selectedContactInfo != null) {
                    for (ContactInfo contactInfo : selectedContactInfo) {
                        String email = contactInfo.getEmail();
                        recipients.add(email);
                    }
                }
                // The view's selection mode is cancelled before the request is sent, whether or
                // not anything is sent.
                if (view != null) {
                    view.cancelButtonPressed();
                }
                // Type 3 sends the items captured by the last successful shareFolder, shareFile,
                // shareFiles or sharePages call; with nothing captured, the case ends without a
                // request.
                if (emailPublicLinkType == 3) {
                    if (sharedFolders.size() == 0 && sharedFiles.size() == 0 && sharedPages.size() == 0) {
                        break;
                    }
                    // A separate interactor with no callbacks is used, so this request does not
                    // trigger the presenter's folder-change handlers.
                    BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
                    fileFolderInteractor.init(binder, null, null);
                    fileFolderInteractor.emailPublicViewUrl(sharedFolders, sharedFiles, sharedPages, recipients, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            sharedFiles.clear();
                            sharedFolders.clear();
                            sharedPages.clear();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            sharedFiles.clear();
                            sharedFolders.clear();
                            sharedPages.clear();
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);

                        }
                    });
                } else if (emailPublicLinkType == 2) {

                    // Type 2 needs the resource stored by shareFile for a signature file; without
                    // it nothing is sent. It is cleared on both success and failure.
                    if (resource != null) {
                        binderInteractor.emailPublicViewUrl(resource, recipients, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                resource = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                                resource = null;
                            }
                        });
                    }
                }
                break;
            // Copy target: the destination folder arrives as a parcelled value object and may be
            // absent. The UserBinder that is the event source is the destination binder.
            case 125:
                folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                if (folderVO != null) {
                    targetFolder = folderVO.toBinderFolder();
                }
                // The requested names go to copyClipboardFiles, which passes them through
                // BinderFileUtil.getNextNames before use.
                newFileNameList = event.getArguments().getStringArrayList("arg_file_list");
                copyClipboardFiles((UserBinder) event.getSource(), targetFolder, newFileNameList);
                break;
            // Move target. Only events whose action module is 5 are handled here; others are
            // ignored.
            case 126:
                Bundle bundle = event.getArguments();
                int module = bundle.getInt("action_module");
                if (module == 5) {
                    folderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                    if (folderVO != null) {
                        targetFolder = folderVO.toBinderFolder();
                    }
                    newFileNameList = bundle.getStringArrayList("arg_file_list");
                    moveClipboardFiles((UserBinder) event.getSource(), targetFolder, newFileNameList);
                }
                break;
            // Forwards an add-page request to the view, but only when the arguments mark it as
            // coming from "FILES".
            case 120:
                Bundle arg = event.getArguments();
                if (arg != null && "FILES".equals(arg.getString("REQUEST_FROM"))) {
                    if (view != null) {
                        view.addPageButtonClicked();
                    }
                }
                break;
        }
    }

    //======================================== BinderFileFolderInteractor.OnBinderFileFolderCallback ===========================================//

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> sfiles) {
        // Signature changes matter at the root, which shows the pending-signature flags, and
        // inside the signing folder, which lists the files. In both places the folder is re-opened
        // to rebuild the listing.
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> sfiles) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
        // The view hears of the deletion even when the listing was not rebuilt.
        if (view != null) {
            view.onSignatureFilesDeleted(sfiles);
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> sfiles) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        // Order changes in other folders are ignored because only the current folder is shown.
        if ((folder != null) && (folder.equals(currentFolder))) {
            if (view != null) {
                view.notifyFilesOrderUpdated();
            }
        }
    }

    /**
     * Page order changes need no work here.
     */
    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // Filters the given list in place, so the caller's list loses every folder outside the
        // current one before the view gets it. An empty or null list reaches the view not at all.
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> iterator = folders.iterator();
            while (iterator.hasNext()) {
                BinderFolder folder = iterator.next();
                // An item whose folder cannot be determined (null) is also removed, because the
                // helper answers false for it.
                if (!isFolderInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }

            if (view != null) {
                view.notifyFolderItemsAdded(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        if (folders != null && !folders.isEmpty()) {

            // If any deleted folder is the one being shown, the listing moves up to its parent
            // instead of removing rows.
            boolean currentFolderDeleted = false;
            for (BinderFolder folder : folders) {
                // Current folder is deleted.
                if (folder != null && folder.equals(currentFolder)) {
                    currentFolderDeleted = true;
                    break;
                }

                // Case - list shows only contents of the current folder.
                if (isFolderInCurrentFolder(folder)) {
                    continue;
                }
            }

            // Returns without notifying the view of the other deleted folders; opening the parent
            // rebuilds the whole list.
            if (currentFolderDeleted) {
                if (currentFolder != null) {
                    openFolder(currentFolder.getParent());
                }

                return;
            }

            // The whole list is passed on unfiltered.
            if (view != null) {
                view.notifyFolderItemsDeleted(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> iterator = folders.iterator();
            while (iterator.hasNext()) {
                BinderFolder folder = iterator.next();
                if (!isFolderInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.notifyFolderItemsUpdated(folders);
            }
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        // Works like onBinderFoldersCreated: the list is cut in place to files whose parent is the
        // current folder before the view is notified.
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                BinderFile file = iterator.next();

                // Case - list shows only contents of the current folder.
                if (!isFileInCurrentFolder(file)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsAdded(files);
            }
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                BinderFile file = iterator.next();

                // Case - list shows only contents of the current folder.
                if (!isFileInCurrentFolder(file)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsUpdated(files);
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        // Deleted files are passed on without folder filtering.
        if (files != null && !files.isEmpty()) {
            if (view != null) {
                view.notifyFilesItemsDeleted(files);
            }
        }
    }

    /**
     * Page creation needs no work here.
     */
    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (view != null) {
            view.notifyPagesItemsDeleted(pages);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        // A page update is treated as an update to its file. Pages without a file are skipped, and
        // several pages of one file put that file in the list once per page. The result is then
        // filtered like any file update.
        if (pages != null && !pages.isEmpty()) {
            List<BinderFile> files = new ArrayList<>();
            for (BinderPage page : pages) {
                if (page != null) {
                    BinderFile file = page.getFile();
                    if (file != null) {
                        files.add(file);
                    }
                }
            }
            // Routing through onBinderFilesUpdated applies the current-folder filter and sends a
            // single notification.
            onBinderFilesUpdated(files);
        }
    }


    //=========================================== BinderInteractor.OnBinderTagCallback ==========================//

    @Override
    public void onBinderTagsCreated(List<BinderTag> list) {
        // Created, updated and deleted tags all go through handleBinderTags, which only looks for
        // the suspension tag in the given list.
        handleBinderTags(list);
    }

    @Override
    public void onBinderTagsUpdated(List<BinderTag> list) {
        handleBinderTags(list);
    }

    @Override
    public void onBinderTagsDeleted(List<BinderTag> list) {
        handleBinderTags(list);
    }

    //===========================================FilesPresenter Interface ===========================//

    @Override
    public void addTodoAttachments(BinderTodo todo, List<EntityBase> objs) {
        // Each call gets its own interactor, which is cleaned up in both outcomes so the one-off
        // request does not keep a subscription.
        TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
        todoProfileInteractor.init(todo, null);
        todoProfileInteractor.createReferences(objs, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                todoProfileInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, errorMsg);
                todoProfileInteractor.cleanup();
            }
        });
    }

    @Override
    public void addTodoItem(String title, List<String> assignees, Interactor.Callback<BinderTodo> callback) {
        // Built on the binder as binderInteractor currently holds it; the result goes straight to
        // the caller's callback.
        BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
        todoListInteractor.init(binderInteractor.getBinder(), null);
        todoListInteractor.createTodo(title, null, assignees, 0, 0, callback);
    }

    @Override
    public void createFolder(final String name) {
        // A local binder is synced to the server first. Once syncing has started, later calls on
        // the same local binder match neither branch and do nothing.
        if (!syncingLocalBoard && binder.isLocal()) {
            // a local binder has to be synced to the server before a folder can be created in it
            LocalBoardUtils.syncLocalBoard(binder.getObjectId(), new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String response) {
                    Log.i(TAG, "syncLocalBoard: response={}", response);
                    // The sync reports the server-side binder id, which is queried so the switch
                    // event can carry the full UserBinder.
                    InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(response, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(TAG, "queryBinder: success");
                            // The folder name travels with the switch event, so the creation
                            // happens after the switch rather than in this presenter.
                            SwitchBinderEvent switchEvent = new SwitchBinderEvent(SwitchBinderEvent.Trigger.CREATE_FOLDER, binder.getObjectId(), userBinder);
                            switchEvent.setData(name);
                            EventBus.getDefault().post(switchEvent);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
            // Set right after the sync is started, before it completes, so a second tap cannot
            // start another sync.
            syncingLocalBoard = true;
        } else if (!binder.isLocal() && fileFolderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            // Creates the folder inside the one being shown; at the root, currentFolder is null.
            fileFolderInteractor.createFolder(name, currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder folder) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    // On success the new folder is opened at once, which makes it the current
                    // folder.
                    openFolder(folder);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        // Stages files for a later copy; the copy itself starts only when the matching action
        // event arrives.
        this.copiedFiles = files;
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Cancels the previous page's subscription before subscribing to the new page.
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
        }
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        // The callback stores each element snapshot into pageElements, where later calls and the
        // view can read it.
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                pageElements.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
        // Returns whatever pageElements holds at this moment: the list the subscription has
        // already delivered if its callback ran during subscribeElements, otherwise an earlier
        // page's list or null.
        return pageElements.get();
    }

    @Override
    public void setMovedFiles(List<BinderFile> files) {
        // Stages files for a later move, consumed by moveClipboardFiles.
        this.movedFiles = files;
    }

    @Override
    public void updatePinStatus(String id, String type, boolean status) {
        // After cleanup, pinManager has been cleaned but not nulled, so requests still go to it.
        // status true creates the pin and false deletes it, and the view is told which on success.
        if (pinManager != null) {
            if (status) {
                pinManager.createPin(id, type, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.showPinMessage(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "create pin errorCode=" + errorCode + " ,message=" + errorMsg);
                    }
                });

            } else {
                pinManager.deletePin(id, type, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.showPinMessage(false);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "delete pin errorCode=" + errorCode + " ,message=" + errorMsg);
                    }
                });

            }
        }
    }

    @Override
    public void deleteFolder(final BinderFolder folder) {
        // Progress is shown before the check, so both branches hide it again.
        showProgress();
        // The check walks the folder's in-memory tree; any file anywhere below the folder blocks
        // the delete.
        if (canDeleteFolder(folder)) {
            // A separate interactor without callbacks is used; the view learns of the deletion
            // through the long-lived interactor's folder-deleted callback.
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
            fileFolderInteractor.deleteFolder(folder, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteFolder(), errorCode={}, message={}", errorCode, errorMsg);
                    hideProgress();
                }
            });
        } else {

            // The alert is shown when a file was found at some depth below the folder.
            hideProgress();
            if (view != null) {
                view.showFolderDeleteAlertMsg();
            }
        }
    }

    @Override
    public void deleteFiles(List<BinderFile> files) {
        // Only the first entry's type is checked. When it is a signature file, every entry is
        // deleted as a signature file, one request each.
        if (files != null && files.get(0) instanceof SignatureFile) {
            for (BinderFile file : files) {
                binderInteractor.deleteSignatureFile(file, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    }
                });
            }
            return;
        }
        // Ordinary files go through one batch request; row updates arrive later through
        // onBinderFilesDeleted.
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void rotatePages(List<BinderPage> pages) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        // Each call rotates by 90; rotating twice gives 180.
        fileFolderInteractor.rotatePages(pages, 90L);
    }

    @Override
    public void rotateFile(BinderFile file) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.rotateFile(file, 90L);
    }

    @Override
    public void rotateFiles(List<BinderFile> files) {
        // One rotate request per file, all on one interactor; a null list sends nothing.
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        if (files != null) {
            for (BinderFile file : files) {
                fileFolderInteractor.rotateFile(file, 90L);
            }
        }
    }

    @Override
    public void renameFile(final BinderFile file, String name) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        // The user edits the base name only, so the existing extension is added back; "draft" with
        // extension "pdf" becomes "draft.pdf". With no extension, the name is used as typed.
        if (!StringUtils.isEmpty(file.getExtension())) {
            name += "." + file.getExtension();
        }
        fileFolderInteractor.renameFile(file, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void renameFolder(BinderFolder folder, String name) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        // Results are only logged; the renamed row comes back through the folder-updated callback.
        fileFolderInteractor.renameFolder(folder, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "renameFolder(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void shareFolder(BinderFolder folder) {
        // Progress stays up until one of the two callbacks runs, and neither touches the view once
        // it is detached.
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(folder, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(folder, errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String url1, String url2, String url3) {
                // The shared lists are replaced only when a view is attached, so a later
                // email-link event sends exactly this folder.
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFolders.add(folder);
                    view.onFileFolderRequestPublicViewUrlSuccess(folder, url1, url2, url3);
                }
            }
        });
    }

    @Override
    public void shareFile(BinderFile file) {
        // A signature file is shared through its converted PDF. That resource is kept for the
        // email-link event, and the shared lists are left as they are.
        if (file instanceof SignatureFile) {
            resource = ((SignatureFile) file).getConvertedPdf();
            // No progress indicator is shown on this path, and a failure is only logged.
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", errorCode, errorMsg);
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String url1, String url2, String url3) {
                    if (view != null) {
                        view.onFileFolderRequestPublicViewUrlSuccess(file, url1, url2, url3);
                    }
                }
            });
        } else {
            if (view != null) {
                view.showProgress();
            }
            // Other files use the regular public-view request; on success the shared lists are
            // reset to hold just this file.
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
            fileFolderInteractor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.onFileFolderRequestPublicViewUrlFailed(file, errorCode, errorMsg);
                    }
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String url1, String url2, String url3) {
                    if (view != null) {
                        view.hideProgress();
                        sharedFolders.clear();
                        sharedFiles.clear();
                        sharedPages.clear();
                        sharedFiles.add(file);
                        view.onFileFolderRequestPublicViewUrlSuccess(file, url1, url2, url3);
                    }
                }
            });
        }
    }

    @Override
    public void shareFiles(List<BinderFile> files) {
        // The public view URL is requested for the files as a group, and the shared lists then
        // hold all of them for the email-link event.
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(files, null, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(files, errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String url1, String url2, String url3) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.addAll(files);
                    view.onFileFolderRequestPublicViewUrlSuccess(files, url1, url2, url3);
                }
            }
        });
    }

    @Override
    public void sharePages(List<BinderPage> pages) {
        // Like shareFiles, but the request carries pages instead of files, and sharedPages is
        // filled on success.
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(pages, errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String url1, String url2, String url3) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedPages.addAll(pages);
                    view.onFileFolderRequestPublicViewUrlSuccess(pages, url1, url2, url3);
                }
            }
        });
    }

    @Override
    public boolean handleShareResource(String action, String resourceId, String resourceUrl) {
        // Always reports the share request as not handled here.
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String message) {
        // A failed share is handed to the customizer's callback when one is registered; the return
        // value says whether it was handled.
        ShareResourceCallback resourceCallback = MXUICustomizer.getShareResourceCallback();
        if (resourceCallback != null) {
            resourceCallback.shareResourceFailed(errorCode, message);
            return true;
        }
        return false;
    }

    @Override
    public void requestDownloadUrl(String pathSuffix, BinderResource resource, final BinderFile binderFile) {
        // Nothing is shown for a missing resource; the file name is taken before the request so
        // both callbacks can use it.
        if (resource == null) {
            return;
        }
        final String fileName = resource.getNameWithExt();
        if (binderInteractor != null) {
            // Progress is only shown when a request is actually sent.
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String url1, String url2, final String url3) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", url1, url2, url3);
                    // The download URL is rebuilt on the app's own domain: domain, "/board/",
                    // board id, the caller's path suffix, then the token part of the returned URL.
                    String baseUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + boardId + pathSuffix;
                    // Keeps the returned URL from its last "&t=" to the end; for example,
                    // ".../x?a=1&t=abc" gives "&t=abc".
                    String downloadUrl = url3.substring(url3.lastIndexOf("&t="), url3.length());
                    baseUrl += downloadUrl;
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(baseUrl, fileName, binderFile);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMsg);
                    if (view != null) {
                        // On failure, a direct URL stored on the resource is used as a fallback
                        // and reported as a success with the resource's own file. Only without one
                        // does the view get an error.
                        String pickUrl = resource.getUrl();
                        if (TextUtils.isEmpty(pickUrl)) {
                            view.onRequestDownloadUrlFailed(errorCode, errorMsg);
                        } else {
                            view.onRequestDownloadUrlSuccess(pickUrl, fileName, resource.getFile());
                        }
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(final String pathSuffix, List<BinderPage> pages, boolean keepOriginal) {
        // Only the first page decides the file name, though the public URL request covers every
        // page.
        if (pages == null || pages.isEmpty()) {
            return;
        }
        final BinderPage binderPage = pages.get(0);
        final BinderFile binderFile = binderPage.getFile();
        // Example: a page whose file is named "Q3.docx" keeps that name; a page with no file name
        // falls back to its sequence number, such as "4".
        String newPageName = binderFile != null ? binderFile.getName() : null;
        if (TextUtils.isEmpty(newPageName)) {
            newPageName = String.valueOf(binderPage.getSequence());
        }

        // page type 70 is exported as video, 20 as html
        if (binderPage.getType() == 70) {
            newPageName += ".mp4";
        }
        if (binderPage.getType() == 20) {
            newPageName += ".html";
        }

        // When the original format is not kept, everything from the first dot is cut and ".pdf"
        // added. "Q3.docx" becomes "Q3.pdf", "a.b.c" becomes "a.pdf", and "4" becomes "4.pdf".
        if (!keepOriginal) {
            if (newPageName.contains(".")) {
                newPageName = newPageName.substring(0, newPageName.indexOf("."));
            }
            newPageName += ".pdf";
        }

        // Copied into a final local so the anonymous callback can read it.
        final String fileName = newPageName;

        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String url1, String url2, final String url3) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", url1, url2, url3);
                // Built the same way as in the single-resource overload: domain, board path,
                // suffix, then the "&t=" tail of the returned download URL.
                final String baseUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + boardId + pathSuffix + url3.substring(url3.lastIndexOf("&t="), url3.length());
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(baseUrl, fileName, binderFile);
                }
            }
        });
    }

    @Override
    public void reloadCurrentFolder() {
        // Re-running openFolder on the same folder resubscribes and re-sends the listing.
        openFolder(currentFolder);
    }

    @Override
    public boolean hasShareOption() {
        // Sharing is hidden only when the tag map has a "Show_Share" entry whose value is not "1".
        // No map, no entry, or a value of "1" all give true.
        return featureFlags == null || !featureFlags.containsKey("Show_Share") || featureFlags.get("Show_Share").equals("1");
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        // Same rule as hasShareOption, using the "Allow_CopyMove_AnotherBinder" tag.
        return featureFlags == null || !featureFlags.containsKey("Allow_CopyMove_AnotherBinder") || featureFlags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    @Override
    public boolean hasSocialUser() {
        // Delegates the whole decision to BinderUtil for the bound binder.
        return BinderUtil.isSocialConversation(binder);
    }

    @Override
    public boolean canWrite() {
        // The suspension tag overrides every other rule.
        if (socialSuspended) {
            return false;
        }
        // Extra rules apply only in a social conversation the current user does not own. A removed
        // external user blocks writing, and otherwise the first external member found decides by
        // whether it is disabled.
        if (BinderUtil.isSocialConversation(binder) && !binder.getOwner().isMyself()) {
            //check if have ExternalUser in deleted members
            for (BinderMember m : binder.getDeletedMembers()) {
                if (m.isExternalUser()) {
                    return false;
                }
            }
            //check if ExternalUser is sender
            for (BinderMember m : binder.getMembers()) {
                // Returns on the first external member, so any later external members are not
                // looked at.
                if (m.isExternalUser()) {
                    return !m.isDisabled();
                }
            }
        }

        // Reached for non-social binders, for owners, and when no external member exists.
        return BinderUtil.canWrite(binder);
    }

    @Override
    public boolean isDelegateOrOwner() {
        // Checks the user's own binder role first, then the team role; either being delegate or
        // owner is enough.
        if (binder != null) {
            if (binder.getMyselfInBinder()!= null && (binder.getMyselfInBinder().isDelegate() ||  binder.getMyselfInBinder().isOwner()) ) {
                return true;
            } else if (binder.getMyselfInTeam() != null && (binder.getMyselfInTeam().isDelegate() || binder.getMyselfInTeam().isOwner())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        // Filled asynchronously after load, so this reads false until the capability response
        // arrives.
        return this.ownerHasDelegate;
    }

    @Override
    public boolean isBinderDeactivated() {
        // Also false while no binder is bound.
        return binder != null && binder.isInactivated();
    }

    @Override
    public void cancelUploadingFile(BinderFile file) {
        // After cleanup the interactor is null and the cancel is silently skipped.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cancelUploadingFile(file, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "cancelUploadingFile(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "cancelUploadingFile(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The previous folder is kept only so the view can animate or react to the switch.
        BinderFolder oldFolder = currentFolder;
        currentFolder = folder;
        if (view != null) {
            view.navigateTo(currentFolder);
            view.notifyFolderChanged(oldFolder, folder);
        }
        // The cached lists of the old folder are dropped before the new subscriptions fill them,
        // so an empty result never shows stale rows.
        subFolders.set(null);
        currentFiles.set(null);

        // The signing folder lists signature files instead of regular contents and hides the
        // footer.
        if (folder != null && folder.isSignFolder()) {
            if (view != null) {
                view.showFooter(false);
                view.beforeFolderOpened(folder);
            }
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    List<BinderFile> tempSignatures = new ArrayList<>();
                    for (SignatureFile sgf : response) {
                        // Signature files with status 10 are not listed in the signing folder.
                        if (sgf.getSignStatus() != 10)
                            tempSignatures.add(sgf);
                    }
                    currentFiles.set(tempSignatures);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });

        } else {
            if (view != null) {
                view.showFooter(true);
                view.beforeFolderOpened(null);
            }
            // Regular folders and the root (currentFolder null) get two separate subscriptions,
            // one for subfolders and one for files.
            fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
                @Override
                public void onCompleted(List<BinderFolder> response) {
                    subFolders.set(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
            fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> response) {
                    currentFiles.set(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }

        // The signature summary is reset on every open; only the root recomputes it below, so
        // other folders pass false, false and 0 to the view.
        hasPendingSignatures = false;
        hasPendingSignatureForMe = false;
        latestSignatureUpdateTime = 0;
        if (folder == null) {
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    if (response != null && !response.isEmpty()) {
                        // The loop records the newest update time and marks a pending signature
                        // for any entry whose status is not 10.
                        for (SignatureFile sgf : response) {
                            if (sgf.getUpdatedTime() > latestSignatureUpdateTime)
                                latestSignatureUpdateTime = sgf.getUpdatedTime();
                            if (sgf.getSignStatus() != 10)
                                hasPendingSignatures = true;
                            // A status-20 file whose current signee is the user sets the personal
                            // flag and ends the loop, so entries after it do not count toward the
                            // latest update time.
                            if (sgf.getSignStatus() == 20 && sgf.getCurrentSignee() != null &&
                                    sgf.getCurrentSignee().getActor().isMyself()) {
                                hasPendingSignatureForMe = true;
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }

        // The listing sent here is whatever the subscription callbacks have stored by now; a list
        // not yet delivered is passed as null.
        if (view != null) {
            view.hideProgress();

            // Go back to root if there are no signature files
            if (currentFolder != null && currentFolder.isSignFolder()
                    && (currentFiles.get() == null || currentFiles.get().isEmpty())) {
                openFolder(null);
            } else {
                // If the signing folder has no files at this point, the branch above re-runs
                // openFolder with null to show the root; otherwise the view gets both lists and
                // the summary.
                view.setListItems(subFolders.get(), currentFiles.get(), hasPendingSignatures, hasPendingSignatureForMe, latestSignatureUpdateTime);
            }
        }
    }

    @Override
    public void declineSign(SignatureFile file, String reason) {
        // Progress is shown for the whole request and hidden in both outcomes.
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", file, reason);
        showProgress();
        binderInteractor.declineSignatureFile(file, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                if (view != null) {
                    // A 400 whose message says the item was not found is reported as a deleted
                    // file; any other error gets the generic message.
                    if (errorCode == 400 && "item object not found".equals(errorMsg)) {
                        view.showFileWasDeletedError();
                    } else {
                        view.showGenericError();
                    }
                }
            }
        });
    }

    /**
     * The presenter should take action to refresh the mention list
     */
    private void reloadMentionList() {
        // Skipped after cleanup. Errors are ignored and the view keeps its previous member list.
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> response) {
                    if (view != null) {
                        view.reloadBinderMembers(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    //========================================= Private methods =========================================//
    private boolean canDeleteFolder(BinderFolder folder) {
        // Recursive check: the folder and every folder below it must hold no files. Empty
        // subfolders do not block. A folder A containing B, which holds one file, gives false for
        // A.
        List<BinderFile> files = folder.getSubFiles();
        if (files != null && !files.isEmpty()) {
            return false;
        }

        List<BinderFolder> folders = folder.getSubFolders();
        for (BinderFolder f : folders) {
            if (!canDeleteFolder(f)) {
                return false;
            }
        }
        return true;
    }

    private void moveClipboardFiles(final UserBinder targetBinder, final BinderFolder targetFolder, List<String> newNameList) {
        // Runs only when a destination binder and staged files both exist; otherwise the stage is
        // cleared, so an old selection is not moved by a later event.
        if (targetBinder != null && movedFiles != null) {
            if (view != null) {
                view.cancelButtonPressed();
            }
            showProgress();
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
            // The requested names pass through BinderFileUtil.getNextNames together with the
            // staged files before the move request is sent.
            newNameList = BinderFileUtil.getNextNames(movedFiles, newNameList);
            fileFolderInteractor.moveFiles(movedFiles, targetBinder, targetFolder, newNameList, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // The stage is cleared whether the move succeeds or fails, so each staged
                    // selection is used at most once.
                    movedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileMoveSuccess(targetBinder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    movedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileMoveFailed();
                    }
                    Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        } else {
            movedFiles = null;
        }
    }

    private void copyClipboardFiles(final UserBinder targetBinder, final BinderFolder targetFolder, List<String> newNameList) {
        // Same flow as moveClipboardFiles for copying. The destination is passed by binder id, and
        // the view's selection is not cancelled here.
        if (targetBinder != null && copiedFiles != null) {
            showProgress();
            // Whether the copy suppresses feed entries is read from a feature flag at copy time.
            boolean isSupressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
            // Names come from BinderFileUtil.getNextNames over the staged files and the requested
            // list.
            newNameList = BinderFileUtil.getNextNames(copiedFiles, newNameList);
            fileFolderInteractor.copyFiles(copiedFiles, targetBinder.getBinderId(), targetFolder, newNameList, isSupressFeed, false, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> response) {
                    copiedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileCopySuccess(targetBinder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    copiedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileCopyFailed();
                    }
                    Log.e(TAG, "Error when copyFiles: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        } else {
            // Cleared even without a destination binder, so a stale copy stage does not linger.
            copiedFiles = null;
        }
    }

    /***************************  privates   ***************************/
    private void handleBinderTags(List<BinderTag> list) {
        // Looks only for the suspension tag. A list without it leaves socialSuspended unchanged,
        // and only the value "1" turns suspension on.
        if (list == null) {
            return;
        }
        for (BinderTag tag : list) {
            // Stops at the first matching tag, and the view re-evaluates its write-dependent
            // controls through updateViewsAfterRoleChange.
            if (tag.getName().equals("API_BELRAZO_SOCIAL_SUSPENDED")) {
                socialSuspended = "1".equals(tag.getValue());
                if (view != null) {
                    view.updateViewsAfterRoleChange();
                }
                return;
            }
        }
    }
}
