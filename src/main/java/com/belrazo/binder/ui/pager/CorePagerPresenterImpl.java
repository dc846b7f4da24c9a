package com.belrazo.binder.ui.pager;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the callback interfaces of the interactors it creates and passes itself as their
 * listener, so one object receives binder, folder, page, flow and transaction events.
 */
public class CorePagerPresenterImpl implements CorePagerPresenter, BinderInteractor.OnBinderCallback, BinderFileFolderInteractor.OnBinderFilePageCallback, BinderFileFolderInteractor.OnBinderFileFolderCallback, BinderFlowInteractor.OnBinderFlowCallback, BinderFlowInteractor.OnFlowActivityCallback, BinderTransactionInteractor.OnBinderTransactionCallback {
    private static final String logTag = "CorePagerPresenterImpl";

    /**
     * Supplies the object id loaded in onViewCreate, and is passed to the file-folder and page
     * interactors.
     */
    protected BinderObject mBinder;
    protected BinderFolder mOpenedFolder; // 当前要打开的文件夹
    protected EntityBase mOpenedPage; // 当前要打开的页面
    private BinderTransaction transaction;
    /**
     * When true, reload results are narrowed to the file that owns mOpenedPage.
     */
    private boolean justShowThisFile;
    private BinderFlow flow;
    private BinderTodo todo;

    protected BinderInteractor mBinderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderFlowInteractor flowInteractor;
    private BinderTransactionInteractor transactionInteractor;
    protected PageViewInteractor mInteractor; // 页面数据交互类
    private TodoProfileInteractor todoProfileInteractor;

    protected CorePagerView mView;
    /**
     * Cleared by disableAutoReload and checked in onBinderLoadSuccess, in reload and in the reload
     * result callback, so a load that finishes after disabling does not touch the view.
     */
    private boolean autoReload = true;

    @Override
    public void cleanup() {
        Log.w(logTag, "cleanup");

        if (mInteractor != null) {
            mInteractor.cleanup();
            mInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        if (transactionInteractor != null) {
            transactionInteractor.cleanup();
            transactionInteractor = null;
        }
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }
    }

    @Override
    public void disableAutoReload() {
        autoReload = false;
    }

    /**
     * Must run before onViewCreate, which reads mBinder and mBinderInteractor. The opened entry is
     * turned into a page at once, and again after the reload result sets the list.
     */
    @Override
    public void initialize(CorePagerVO value) {
        Log.w(logTag, "initialize value=" + value);
        mBinder = value.getBinder();
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();
        showFirstPageOfOpenedFile();
        transaction = value.getTransaction();
        justShowThisFile = value.isJustShowThisFile();
        flow = value.getFlow();
        todo = value.getTodo();

        mBinderInteractor = new BinderInteractorImpl();
        // Registers this presenter for binder events; the load itself is started later in
        // onViewCreate.
        mBinderInteractor.init(this);

        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(mBinder, this, null);
    }

    /**
     * If the opened entry is a file, replaces it with the file's first page so that jumpTo targets
     * a page. A file with no first page is kept as it is.
     */
    private void showFirstPageOfOpenedFile() {
        if (mOpenedPage instanceof BinderFile) {
            BinderFile file = (BinderFile) mOpenedPage;
            BinderPage page = file.getFirstPage();
            if (page != null) {
                mOpenedPage = page;
            }
        }
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> items) {
        if (items != null && !items.isEmpty()) {
            for (BinderFeed feed : items) {
                if (feed.getType() == 606) {
                    if (mView != null && !feed.isTodoAttachmentDeleted()) {
                        // 创建附件消息
                        mView.notifyItemsCreated(null);
                    }
                }
            }
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> items) {
        if (items != null && !items.isEmpty()) {
            for (BinderFeed feed : items) {
                if (feed.getType() == 606) {
                    if (mView != null && (feed.isTodoAttachmentDeleted() || isFeedReferenceDeleted(feed))) {
                        // 删除附件消息
                        mView.notifyItemsDeleted(null);
                    }
                }
            }
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> items) {

    }

    /**
     * Attachment changes only ask the view to refresh through notifyItemsCreated(null); the
     * reference list itself is not passed on.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> items) {
        if (mView != null) {
            // 创建附件消息
            mView.notifyItemsCreated(null);
        }
    }

    /**
     * Deletion reports through notifyItemsCreated(null), like the created and updated handlers.
     */
    @Override
    public void onAttachmentsDeleted(List<BinderReference> items) {

        if (mView != null) {
            // 创建附件消息
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> items) {
        if (mView != null) {
            // 创建附件消息
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (mView != null) {
            // 更新文件顺序
            mView.notifyItemsOrderUpdated();
        }
    }

    /**
     * File and page events pass their lists straight to the attached view, one view call per
     * event.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> items) {
        if (mView != null) {
            // View中创建Items
            mView.notifyItemsCreated(items);
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> items) {
        if (mView != null) {
            // View中删除Items
            mView.notifyItemsDeleted(items);
        }

        if (todo != null) {
            CoreEvent event = CoreEvent.obtain(null, 507);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> items) {
        if (mView != null) {
            // View中更新Items
            mView.notifyItemsUpdated(items);
        }
    }

    @Override
    public void onBinderFlowDeleted() {
    }

    @Override
    public void onBinderFlowUpdated() {
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> items) {
        // 暂不处理
    }

    /**
     * Only a deletion that includes the opened folder, matched by object id, reaches the view. The
     * whole deleted list is then passed once, because the loop returns at the first match. With
     * null input or no opened folder, nothing happens.
     */
    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> items) {
        // 若当前文件夹被删除，则通知View
        if (items != null && mOpenedFolder != null) {
            for (BinderFolder item : items) {
                if (item.getObjectId().equals(mOpenedFolder.getObjectId())) {
                    if (mView != null) {
                        mView.notifyItemsDeleted(items);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> items) {
        // 暂不处理
    }

    @Override
    public void onBinderLoadError(int errorCode, String msg) {
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String msg) {
    }

    /**
     * Runs after the binder loads and is skipped when auto reload is off. It subscribes to
     * sub-folders first, then runs reload with a callback that builds the view's list.
     */
    @Override
    public void onBinderLoadSuccess(boolean sorted) {
        if (!autoReload)
            return;

        // The sub-folder result is only logged.
        fileFolderInteractor.subscribeSubFolders(null, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> response) {
                Log.e(logTag, "subscribeSubFolders: completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "subscribeSubFolders: errorCode={}, message={}", errorCode, message);
            }
        });

        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                // Checked again because disableAutoReload may be called while the load is pending.
                if (!autoReload) {
                    return;
                }

                Log.i(logTag, "reload - onCompleted called with: response = {}", response);
                // Flattens the result: a file with pages contributes those pages, a file without
                // pages stays as one entry, and other entities are kept. For example, [file A with
                // 3 pages, page X, file B with no pages] becomes 5 entries.
                List<EntityBase> pages = new ArrayList<>();
                for(EntityBase entity: response) {
                    Log.d(logTag, "reload is file : " + entity);
                    if (entity instanceof BinderFile) {
                        BinderFile binderFile  = (BinderFile) entity;
                        List<BinderPage> filePages = binderFile.getPages();
                        if (filePages == null || filePages.isEmpty()) {
                            pages.add(entity);
                        } else {
                            Log.d(logTag, "reload is file : pages = " + filePages);
                            pages.addAll(filePages);
                        }
                    } else {
                        Log.d(logTag, "reload 2 is page : " + entity);
                        pages.add(entity);
                    }
                }
                Log.d(logTag, "reload 2 is page size : " + pages.size());
                if (mOpenedPage != null) {
                    // Keeps only entries whose owning file equals the opened page's file. An entry
                    // with no resolvable file is removed, and if the opened page has no file every
                    // entry is removed. With pages from file A (2) and file B (3) and an open page
                    // of A, 2 entries remain.
                    if (justShowThisFile) {
                        Iterator<EntityBase> iterator = pages.iterator();
                        while (iterator.hasNext()) {
                            EntityBase entityBase = iterator.next();
                            BinderFile file = null;
                            BinderFile file2 = null;
                            if (mOpenedPage instanceof BinderPage) {
                                file = ((BinderPage)mOpenedPage).getFile();
                            } else if (mOpenedPage instanceof BinderFile) {
                                file = (BinderFile) mOpenedPage;
                            }

                            if (entityBase instanceof BinderPage) {
                                file2 = ((BinderPage)entityBase).getFile();
                            } else if (entityBase instanceof BinderFile) {
                                file2 = (BinderFile) entityBase;
                            }

                            if (file != null && file2 != null &&  file.equals(file2)) {

                            } else {
                                iterator.remove();
                            }
                        }
                    }
                }

                // The list is set before jumpTo so that the target already exists in the view.
                if (mView != null) {
                    mView.hideProgress();
                    mView.setListItems(pages);

                    // A file left in mOpenedPage because it had no first page at initialize is
                    // retried here before the jump.
                    showFirstPageOfOpenedFile();

                    if (mOpenedPage != null) {
                        mView.jumpTo(mOpenedPage);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "reload - onError called with: errorCode = {}, message = {}", errorCode, message);
                // An error only hides the progress; the presenter does not change the list.
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderPageOrderUpdated() {
        if (mView != null) {
            // 更新页面顺序
            mView.notifyItemsOrderUpdated();
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> items) {
        if (mView != null) {
            // View中创建Items
            mView.notifyItemsCreated(items);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> items) {
        if (mView != null) {
            // View中删除Items
            mView.notifyItemsDeleted(items);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> items) {
        if (mView != null) {
            // View中更新Items
            mView.notifyItemsUpdated(items);
        }
    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String msg) {
    }


    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> references) {

    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> references) {

    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> references) {

    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Override
    public void onTransStepsCreated(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onTransStepsDeleted(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onTransStepsUpdated(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    /**
     * Attaches the view and shows progress; the load result arrives in onBinderLoadSuccess. An
     * empty binder id skips the load, and nothing in this class then hides the progress.
     */
    @Override
    public void onViewCreate(CorePagerView view) {
        mView = view;
        mView.showProgress();

        if (!TextUtils.isEmpty(mBinder.getObjectId())) {
            mBinderInteractor.load(mBinder.getObjectId(), null);
        }
    }

    /**
     * Detaches the view. The callbacks that touch the view check mView for null, so later
     * interactor events are dropped.
     */
    @Override
    public void onViewDestroy() {
        mView = null;
    }


    @Override
    public void reload(final Interactor.Callback<List<EntityBase>> resultCallback) {
        Log.i(logTag, "reload: mReload={}, mFlow={}", autoReload, flow);
        if (!autoReload) return;

        if (transaction != null) {
            if (transactionInteractor == null) {
                transactionInteractor = new BinderTransactionInteractorImpl();
            }
            transactionInteractor.init(transaction, this);
            Interactor.Callback<List<BinderReference>> referencesCallback = new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> response) {

                    // References whose original file is deleted are skipped; each remaining
                    // reference adds its first file's entries through getReferencePages.
                    List<EntityBase> pages = new ArrayList<>();

                    if (response != null) {
                        for (BinderReference reference : response) {
                            if (!reference.isOriginalFileDeleted()) {
                                pages.addAll(getReferencePages(reference));
                            }
                        }
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(pages);
                    }

                    // After reporting, subscribes to page changes in the folder of the first
                    // entry, so edits to those pages arrive through the page callbacks. An empty
                    // list subscribes to nothing.
                    if (!pages.isEmpty()) {
                        EntityBase firstPage = pages.get(0);
                        BinderFolder folder = null;
                        if (firstPage instanceof BinderFile) {
                            folder = ((BinderFile) firstPage).getParent();
                        } else if (firstPage instanceof BinderPage) {
                            folder = ((BinderPage) firstPage).getFile().getParent();
                        }
                        if (folder != null) {
                            if (mInteractor == null) {
                                // 初始化或重新初始化页面数据交互类
                                mInteractor = new PageViewInteractorImpl();
                                mInteractor.init(mBinder, CorePagerPresenterImpl.this);
                            }
                            mInteractor.subscribePages(folder, null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, message);
                    }
                }
            };
            transactionInteractor.subscribeReferences(referencesCallback);
        } else if (flow != null) {
            Log.i(logTag, "reload: show flow attachments");

            if (flowInteractor == null) {
                flowInteractor = new BinderFlowInteractorImpl();
            }
            // This presenter acts as both the flow callback and the flow-activity callback.
            flowInteractor.init(flow, this, this, null, null);
            flowInteractor.subscribe(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // Activities are subscribed only after the flow subscription completes, since
                    // the attachment list is built from those activities.
                    subscribeFlowActivities(resultCallback);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, msg);
                    }
                }
            });
        } else if (todo != null) {
            Log.i(logTag, "reload: show todo attachments");

            if (todoProfileInteractor == null) {
                todoProfileInteractor = new TodoProfileInteractorImpl();
            }
            todoProfileInteractor.init(todo, new TodoProfileInteractor.OnTodoProfileCallback() {
                @Override
                public void onTodoUpdated() {

                }

                @Override
                public void onActivitiesCreated(List<BinderFeed> activities) {

                }

                @Override
                public void onActivitiesUpdated(List<BinderFeed> activities) {

                }

                @Override
                public void onActivitiesDeleted(List<BinderFeed> activities) {
                    CorePagerPresenterImpl.this.onActivitiesDeleted(activities);
                }

                @Override
                public void onAttachmentsCreated(List<BinderReference> references) {

                }

                @Override
                public void onAttachmentsUpdated(List<BinderReference> attachments) {

                }

                @Override
                public void onAttachmentsDeleted(List<BinderReference> attachments) {

                }

                @Override
                public void onCommentsCreated(List<BinderComment> comments) {

                }

                @Override
                public void onCommentsUpdated(List<BinderComment> comments) {

                }

                @Override
                public void onCommentsDeleted(List<BinderComment> comments) {

                }

                @Override
                public void onTodoReminderUpdated() {

                }

                @Override
                public void onTodoDeleted() {

                }
            });
            // Subscribed without a callback; deletions still arrive through the listener
            // registered above.
            todoProfileInteractor.subscribeActivities(null);
            Interactor.Callback<List<BinderReference>> referencesCallback = new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> response) {

                    List<EntityBase> pages = new ArrayList<>();

                    if (response != null) {
                        for (BinderReference reference : response) {
                            if (!reference.isOriginalFileDeleted()) {
                                pages.addAll(getReferencePages(reference));
                            }
                        }
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(pages);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, message);
                    }
                }
            };
            todoProfileInteractor.subscribeReferences(referencesCallback);

            if (mOpenedPage != null) {
                Log.i(logTag, "reload: show normal pages");
                if (mInteractor == null) {
                    // 初始化或重新初始化页面数据交互类
                    mInteractor = new PageViewInteractorImpl();
                    mInteractor.init(mBinder, this);
                }
                mInteractor.subscribePages(mOpenedFolder, null);
            }
        } else if (mOpenedPage != null) {
            Log.i(logTag, "reload: show normal pages");
            if (mInteractor == null) {
                // 初始化或重新初始化页面数据交互类
                mInteractor = new PageViewInteractorImpl();
                mInteractor.init(mBinder, this);
            }
            // Plain case: the page interactor's result for the opened folder goes directly to
            // resultCallback.
            mInteractor.subscribePages(mOpenedFolder, resultCallback);
        } else {
            Log.w(logTag, "reload: no opened page!");
        }
    }

    private void subscribeFlowActivities(final Interactor.Callback<List<EntityBase>> resultCallback) {
        if (flowInteractor != null) {
            flowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {

                    List<EntityBase> pages = new ArrayList<>();

                    if (response != null) {
                        for (BinderFeed feed : response) {
                            if (feed.getType() == 606) {
                                // 添加附件消息
                                if (!feed.isTodoAttachmentDeleted()){
                                    // A null reference here yields an empty list from
                                    // getReferencePages.
                                    BinderReference reference = feed.getTodoReference();
                                    pages.addAll(getReferencePages(reference));
                                }
                            }
                        }
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(pages);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Turns a reference into pager entries using only its first file. A file with pages yields
     * those pages, a file without pages yields itself, and a page yields itself. A null or deleted
     * reference, or one with no files, yields an empty list.
     */
    private List<EntityBase> getReferencePages(BinderReference reference) {
        List<EntityBase> pages = new ArrayList<>();

        if (reference != null && !reference.isDeleted()) {
            List<EntityBase> files = reference.getFiles();
            if (files != null && !files.isEmpty()) {
                EntityBase file = files.get(0);
                if (file instanceof BinderFile) {
                    List<BinderPage> filePages = ((BinderFile) file).getPages();
                    if (filePages == null || filePages.isEmpty()) {
                        pages.add(file);
                    } else {
                        pages.addAll(filePages);
                    }
                } else if (file instanceof BinderPage) {
                    pages.add(file);
                }
            }
        }

        return pages;
    }

    private boolean isFeedReferenceDeleted(BinderFeed feed) {
        BinderReference todoReference = feed.getTodoReference();
        if (todoReference != null) {
            return todoReference.isOriginalFileDeleted();
        }

        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null) {
            return flowReference.isOriginalFileDeleted();
        }

        return false;
    }

}
