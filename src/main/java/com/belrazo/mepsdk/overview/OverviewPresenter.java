/*
 * Loads a list of items for the overview screen from one of three repositories, picked by the
 * current filter index, and pushes the results to the attached view. Index 0 uses the recent
 * repository, index 1 the unread repository, and any other index (including the initial -1) counts
 * as a custom filter served by the other repository. Retrieval returns a result at once and may
 * deliver another later through a callback. loadMore appends further pages, and a shared loading
 * flag keeps page requests from overlapping. setFilterIndex switches repositories and reloads;
 * callbacks ignore results once onViewDestroy has cleared the view.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.Iterator;
import java.util.List;

final class OverviewPresenter implements FileListContract.Presenter, PageElementsDataProvider {
    private FileListContract.View view;

    private final OverviewRepository otherRepository;
    private final OverviewRepository recentRepository;
    private final OverviewRepository unreadRepository;
    /**
     * Starts at -1, so the presenter begins on a custom filter backed by the other repository
     * until setFilterIndex picks 0 or 1.
     */
    private int filterIndex = -1;

    /**
     * True while a loadMore request is outstanding; it is cleared by that request's callback or by
     * a filter switch away from 0 or 1.
     */
    private boolean loading = false;

    OverviewPresenter(OverviewRepository other,
                      OverviewRepository recent, OverviewRepository unread) {
        this.otherRepository = other;
        this.recentRepository = recent;
        this.unreadRepository = unread;
    }

    // Selects the repository by the current filter index; the argument is not consulted.
    private OverviewRepository getRepositoryForFilter(int filter) {
        switch (filterIndex) {
            case 0:
                return recentRepository;
            case 1:
                return unreadRepository;
            default:
                return otherRepository;
        }
    }

    /**
     * Indices 0 and 1 are built-in filters; everything else, for example -1 or 5, is custom.
     */
    private static boolean isCustomFilter(int filter) {
        return filter != 0 && filter != 1;
    }

    @Override
    public void cleanup() {
        recentRepository.cleanup();
        unreadRepository.cleanup();
    }

    @Override
    public void initialize(Void aVoid) {
    }

    @Override
    public void onViewCreate(FileListContract.View view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }


    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        return null;
    }

    @Override
    public void refresh() {
        if (this.view == null)
            return;
        // retrieve hands back a result immediately and may also report one later through the
        // callback, so the view is updated twice.
        OverviewRepository.OverviewResult result = getRepositoryForFilter(filterIndex).retrieve(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult result) {
                if (OverviewPresenter.this.view == null)
                    return;

                List<GlobalSearchInteractor.Item> items = result.items;

                // Drop files whose parent folder is of type 20.
                Iterator<GlobalSearchInteractor.Item> itemIterator = items.iterator();
                while (itemIterator.hasNext()) {
                    GlobalSearchInteractor.Item item = itemIterator.next();
                    if (item.getEntity() instanceof BinderFile) {
                        BinderFolder parent = ((BinderFile) item.getEntity()).getParent();
                        if (parent != null && parent.getType() == 20) {
                            itemIterator.remove();
                        }
                    }
                }

                OverviewPresenter.this.view.updateList(items, result.hasMore);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        // Shows the immediately returned list before the callback fires; the type-20 filtering
        // above applies only to the list delivered through the callback.
        this.view.updateList(result.items, result.hasMore);
    }

    /**
     * Calls view methods directly after retrieve, so a view must be attached; setFilterIndex only
     * calls this when one is.
     */
    @Override
    public void retryFilter() {
        OverviewRepository repository = getRepositoryForFilter(filterIndex);
        // Held in a local for the anonymous callback, which can only read effectively final
        // variables.
        boolean custom = isCustomFilter(filterIndex);
        OverviewRepository.OverviewResult result = repository.retrieve(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult result) {
                if (OverviewPresenter.this.view == null)
                    return;
                // Only built-in filters showed a progress indicator (below), so only they hide it.
                if (!custom)
                    OverviewPresenter.this.view.hideProgress();
                OverviewPresenter.this.view.updateList(result.items, result.hasMore);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!custom && OverviewPresenter.this.view != null) {
                    OverviewPresenter.this.view.hideProgress();
                    OverviewPresenter.this.view.showSetFilterError(errorCode);
                }
            }
        });

        // A custom filter shows the returned list at once, while a built-in filter shows progress
        // and waits for the callback to fill the list.
        if (custom)
            view.updateList(result.items, result.hasMore);
        else
            view.showProgress();
    }

    @Override
    public void setFilterIndex(int filterIndex) {
        // Choosing the same index again does nothing, so it does not trigger a reload.
        if (this.filterIndex == filterIndex)
            return;

        // Leaving filter 0 or 1 cleans up that repository and resets loading, so a page request
        // still pending there cannot block loadMore on the new filter.
        if (!isCustomFilter(this.filterIndex)) {
            getRepositoryForFilter(this.filterIndex).cleanup();
            loading = false;
        }

        // The new index is stored even with no view attached; then nothing is retrieved until a
        // later call.
        this.filterIndex = filterIndex;
        if (this.view == null)
            return;

        retryFilter();
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public void loadMore() {
        // Drops repeated calls while a page request is in flight, for example when the list's end
        // is reached repeatedly.
        if (loading)
            return;
        loading = true;
        getRepositoryForFilter(filterIndex).loadMore(new Interactor.Callback<OverviewRepository.OverviewResult>() {
            @Override
            public void onCompleted(OverviewRepository.OverviewResult result) {
                // Reset before the view check so loading cannot stay stuck after the view is gone.
                loading = false;
                if (OverviewPresenter.this.view == null)
                    return;
                OverviewPresenter.this.view.updateList(result.items, result.hasMore);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                loading = false;
                if (OverviewPresenter.this.view == null)
                    return;
                OverviewPresenter.this.view.showLoadMoreError();
            }
        });
    }
}
