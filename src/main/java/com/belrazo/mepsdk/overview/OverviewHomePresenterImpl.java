/*
 * Drives the overview home screen. refresh starts loads from up to three shared repositories
 * (files, pending actions and completed actions), and each load reports completion through
 * onLoadStepDone. When the pendingLoads countdown reaches zero, updateView pushes the files,
 * pending actions and completed count to the view. If the group hides action entries, only the
 * file load runs and the countdown starts at 1. On a non-forced refresh each load first uses the
 * cached snapshot that retrieve returns synchronously, and the callbacks later deliver search
 * results. initialize registers with EventBus and cleanup unregisters it, so they are called as a
 * pair; the view is set in onViewCreate and nulled in onViewDestroy, and every view call checks
 * for null.
 */
package com.belrazo.mepsdk.overview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class OverviewHomePresenterImpl implements OverviewHomeContract.Presenter {
    private OverviewHomeContract.View view;
    /**
     * Replaced as a whole by each file result, never appended to here; the repository returns the
     * full accumulated list on every page.
     */
    private List<GlobalSearchInteractor.Item> fileItems = new ArrayList<>();
    private List<GlobalSearchInteractor.Item> pendingActions = new ArrayList<>();
    /**
     * Size of the item list from the completed repository, or 0 when that list is null.
     */
    private int completedCount;

    private final OverviewRepository fileRepository = OverviewRepositoryFactory.getFileRepository();
    private final OverviewRepository pendingRepository = OverviewRepositoryFactory.pendingActionsRepository();
    private final OverviewRepository completedRepository = OverviewRepositoryFactory.completedActionsRepository();

    /**
     * Countdown of load steps still owed before updateView runs. It must equal the number of loads
     * started, so refresh and updateView both set it to 1 or 3 from hideActionEntries.
     */
    private int pendingLoads = 3; // 3 sources to load
    /**
     * When false, each load method counts the cached snapshot from retrieve as a finished step
     * straight away, so the view is updated before the network answers.
     */
    private boolean forceRefresh;

    // ================= LIFECYCLE =================

    @Override
    public void onViewCreate(OverviewHomeContract.View v) {
        this.view = v;
    }

    @Override
    public void initialize(Void param) {
        // Required for onSubscribeEvent to receive ActionEvent posts; cleanup undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh(boolean forceRefresh) {
        // The spinner shows only for forced refreshes, and updateView hides it once the countdown
        // finishes.
        if (view != null && forceRefresh) {
            view.showProgress();
        }

        this.forceRefresh = forceRefresh;
        // This decides how many sources load. The counter set next must match the number of load
        // calls that follow, or updateView either never runs or runs early.
        boolean hideActionEntries = MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideActionEntries();
        if (hideActionEntries) {
            pendingLoads = 1;
            loadFiles();
        } else {
            pendingLoads = 3;
            loadFiles();
            loadPendingActions();
            loadCompletedCount();
        }
    }

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
        // Resets the static shared repositories by clearing their caches, queued callbacks and
        // in-flight flags, so the next refresh starts from an empty snapshot.
        OverviewRepositoryFactory.cleanupRepositories();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    // ================= DATA LOADING =================
    private void loadFiles() {
        // retrieve returns the current cache at once and starts or joins a refresh. An empty
        // answer ends the step with an empty list; otherwise handleFileResult filters the items
        // and may chain further pages before ending the step.
        OverviewRepository.OverviewResult result= fileRepository.retrieve(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult r) {
                if (r.items == null || r.items.size() == 0) {
                    fileItems = new ArrayList<>();
                    onLoadStepDone();
                } else {
                    handleFileResult(r);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failure still counts as a finished step so the countdown can reach zero;
                // fileItems keeps its previous value.
                onLoadStepDone();
            }
        });
        if(!forceRefresh){
            fileItems = result.items;
            onLoadStepDone();
        }
    }

    private void loadMoreFiles() {
        // The repository appends the next page to its cache and answers with the whole accumulated
        // list, so handleFileResult re-filters everything loaded so far.
        fileRepository.loadMore(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult result) {
                handleFileResult(result);
            }

            @Override
            public void onError(int code, String msg) {
                onLoadStepDone();
            }
        });
    }

    private void loadPendingActions() {
        OverviewRepository.OverviewResult result= pendingRepository.retrieve(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult r) {
                if (r.items == null || r.items.size() == 0) {
                    pendingActions = new ArrayList<>();
                    onLoadStepDone();
                } else {
                    handlePendingResult(r);
                }
            }

            @Override
            public void onError(int code, String msg) {
                onLoadStepDone();
            }
        });
        if(!forceRefresh){
            // Applies the same in-place filtering to the cached snapshot that live results get.
            this.pendingActions = filterPendingActions(result.items);
            onLoadStepDone();
        }
    }

    private void loadMorePendingActions() {
        pendingRepository.loadMore(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult result) {
                handlePendingResult(result);
            }

            @Override
            public void onError(int code, String msg) {
                onLoadStepDone();
            }
        });
    }

    // ================= RESULT HANDLING =================
    private void handleFileResult(OverviewRepository.OverviewResult r) {
        // The list received here is the callback's own copy of the repository items, so removing
        // entries below does not touch the repository cache.
        fileItems = r.items;

        // skip files whose parent folder is of type 20
        for (Iterator<GlobalSearchInteractor.Item> iterator = fileItems.iterator(); iterator.hasNext(); ) {
            GlobalSearchInteractor.Item item = iterator.next();
            if(item.getEntity() instanceof BinderFile){
                BinderFile binderFile = (BinderFile) item.getEntity();
                BinderFolder parent = binderFile.getParent();
                if(parent != null && parent.getType() == 20){
                    iterator.remove();
                }
            }
        }
        // Pages are pulled until at least 6 files survive filtering or the server has no more. For
        // example, a 50-item page with 46 items in type-20 folders leaves 4 files, and hasMore is
        // true because 50 >= 50, so another page is requested and the step is not yet finished.
        if(fileItems.size() < 6 && r.hasMore)
        {
            loadMoreFiles();
        }else {
            onLoadStepDone();
        }
    }

    private void handlePendingResult(OverviewRepository.OverviewResult r) {
        pendingActions = filterPendingActions(r.items);
        // Unlike files, pending actions keep paging until hasMore is false, so every page is
        // loaded before this step counts as done.
        if (r.hasMore) {
            loadMorePendingActions();
        } else {
            onLoadStepDone();
        }
    }

    // Remove sign files declined/finished, remove ToDos
    // deleted/completed, and remove closed/deleted transactions
    private List<GlobalSearchInteractor.Item> filterPendingActions(List<GlobalSearchInteractor.Item> actions) {
        // Mutates the given list in place and returns that same list; entities of other types are
        // kept. The list must be non-null because its iterator is taken directly.
        for (Iterator<GlobalSearchInteractor.Item> it = actions.iterator(); it.hasNext(); ) {
            GlobalSearchInteractor.Item item = it.next();
            if (item.getEntity() instanceof SignatureFile) {
                if (((SignatureFile) item.getEntity()).isDeclined()
                        || ((SignatureFile) item.getEntity()).isFinished()) {
                    it.remove();
                }
            } else if (item.getEntity() instanceof BinderTodo) {
                if (((BinderTodo) item.getEntity()).isDeleted()
                        || ((BinderTodo) item.getEntity()).isCompleted()) {
                    it.remove();
                }
            } else if (item.getEntity() instanceof BinderTransaction) {
                if (((BinderTransaction) item.getEntity()).isClosed()
                        || ((BinderTransaction) item.getEntity()).isDeleted()) {
                    it.remove();
                }
            }
        }
        return actions;
    }

    private void loadCompletedCount() {
        OverviewRepository.OverviewResult result= completedRepository.retrieve(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult result) {
                // This counts only the items fetched by the repository refresh, not a total
                // reported by the server.
                completedCount = result.items == null ? 0 : result.items.size();
                onLoadStepDone();
            }

            @Override
            public void onError(int code, String msg) {
                onLoadStepDone();
            }
        });
        if(!forceRefresh){
            completedCount = result.items == null ? 0 : result.items.size();
            onLoadStepDone();
        }
    }

    private void onLoadStepDone() {
        // Pre-decrement, so updateView fires only on the call that brings the counter to exactly
        // zero.
        if (--pendingLoads == 0) {
            updateView();
        }
    }

    @Override
    public boolean isESignEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().isESignEnabled();
    }

    @Override
    public boolean isToDoEnabled() {
        return MEPCoreManager.getInstance().getACLManager().showToDo() && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only id 124 is handled; any other action id is ignored.
        int actionId = event.getId();
        switch (actionId) {
            case 124:
                handleCopyFileEvent(event);
                break;
        }
    }

    private void handleCopyFileEvent(ActionEvent event) {
        Bundle bundle = event.getArguments();
        if (bundle == null) {
            return;
        }

        // Events for any module other than 6 are ignored.
        int module = bundle.getInt("action_module");
        if (module != 6) {
            return;
        }
        Object entity = Parcels.unwrap(bundle.getParcelable("entity"));
        if (entity instanceof BinderFileVO) {
            // The copy request uses a BinderFile that carries only the item id and object id taken
            // from the parceled VO.
            BinderFile item = new BinderFile();
            item.setId(((BinderFileVO) entity).getItemId());
            item.setObjectId(((BinderFileVO) entity).getObjectId());

            BinderFolderVO targetFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder folder = targetFolderVO != null ? targetFolderVO.toBinderFolder() : null;
            // The event source must be a UserBinder, or this cast throws ClassCastException.
            UserBinder targetBinder = (UserBinder) event.getSource();
            // This flag value is passed through as the preview-mode argument of copyFiles.
            boolean isPreviewMode = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(new BinderObject(item.getObjectId()), null, null);
            ArrayList<String> existedFiles = bundle.getStringArrayList("arg_file_list");
            // Chooses a name that does not clash with the names listed in arg_file_list.
            String name = BinderFileUtil.getNextName(item.getName(), existedFiles);
            // The outcome goes to the view only if it is still attached; a destroyed view drops
            // the result.
            interactor.copyFiles(Collections.singletonList(item), targetBinder.getBinderId(), folder, Collections.singletonList(name), isPreviewMode, false, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> files) {
                    if (view != null) {
                        view.onOverviewFileCopyRequestSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.onOverviewFileCopyRequestFailed(errorCode, message);
                    }
                }
            });
        }
    }

    // ================= UI UPDATE =================
    private void updateView() {
        if (view != null) {
            view.hideProgress();
            view.setFileList(fileItems);
            view.setPendingActions(pendingActions, completedCount);
            // Rearms the countdown for the next refresh cycle; this happens only while a view is
            // attached.
            pendingLoads = MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideActionEntries() ? 1 : 3;
        }
    }
}
