/*
 * Gives paged, cached access to one aggregated global search query, fetched 50 items at a time.
 * retrieve returns the current cache snapshot immediately and starts a refresh. The refresh
 * re-fetches from index 0 with fresh criteria until it holds at least as many items as the cache
 * or runs out, then swaps the cache and answers every queued refresh callback. loadMore fetches
 * the next page from cache.loadedCount and appends it. Refresh and loadMore never run together: a
 * request for one that arrives while the other runs is marked pending and started afterwards.
 * cleanup clears the flags so responses still in flight are discarded. The optional
 * IActionRecorder filters snapshots, is started after each successful refresh, and is stopped in
 * cleanup.
 */
package com.belrazo.mepsdk.overview;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic repository for Overview lists (Files, Pending actions, etc.) backed by aggregated global search.
 *
 * The repository owns an optional IActionRecorder instance which will be started after refresh and filter results.
 */
public final class OverviewRepository {

    // internal flags & caches
    private boolean refreshPending = false;
    /**
     * Set when a request arrives while the other kind of load is running; the running load starts
     * the pending one when it finishes, whether it succeeded or failed.
     */
    private boolean loadMorePending = false;
    /**
     * Mark an in-flight search. The response callbacks check these flags and drop their results
     * once cleanup has cleared them.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /**
     * The committed result. A refresh builds a separate ResultCache and copies it in only when
     * complete, so retrieve never sees a half-refreshed list.
     */
    private final ResultCache cache = new ResultCache();
    /**
     * Replaced on each refresh; loadMore reuses it and only moves startIndex.
     */
    private GlobalSearchInteractor.AggregatedCriteria criteria;
    /**
     * Callers waiting on the same kind of load are queued and answered together, then the queue is
     * emptied.
     */
    private final ArrayList<Interactor.Callback<OverviewResult>> loadMoreCallbacks = new ArrayList<>();
    private final ArrayList<Interactor.Callback<OverviewResult>> refreshCallbacks = new ArrayList<>();

    private final GlobalSearchInteractor searchInteractor;
    private final IActionRecorder actionRecorder; // optional per-repo recorder
    private final CriteriaProvider criteriaProvider;
    private final String tag;

    /**
     * Functional interface to produce a Criteria bound to the repository.
     */
    interface CriteriaProvider {
        GlobalSearchInteractor.AggregatedCriteria createCriteria();
    }

    /**
     * Minimal result wrapper
     */
    public static final class OverviewResult {
        public final List<GlobalSearchInteractor.Item> items;
        public final boolean hasMore;

        OverviewResult(List<GlobalSearchInteractor.Item> items, boolean hasMore) {
            this.items = items;
            this.hasMore = hasMore;
        }
    }

    /**
     * Package-private constructor — repositories are created by OverviewRepositoryFactory.
     *
     * @param searchInteractor search backend
     * @param criteriaProvider provider that returns a Criteria instance for queries
     * @param actionRecorder   optional per-repository action recorder (may be null)
     */
    OverviewRepository(GlobalSearchInteractor searchInteractor,
                       CriteriaProvider criteriaProvider,
                       IActionRecorder actionRecorder,
                       String tag) {
        this.searchInteractor = searchInteractor;
        this.criteriaProvider = criteriaProvider;
        this.actionRecorder = actionRecorder;
        // Builds criteria up front so a loadMore issued before any refresh still has a query to
        // page.
        this.criteria = criteriaProvider.createCriteria();
        this.tag = TextUtils.isEmpty(tag) ? "OverviewRepository" : tag;
    }

    public void cleanup() {
        Log.d(tag, "cleanup...");
        // With the flags cleared, callbacks from searches already in flight take their aborted
        // branch instead of writing into the emptied cache.
        loadingMore = loadMorePending = refreshing = refreshPending = false;
        loadMoreCallbacks.clear();
        refreshCallbacks.clear();
        cache.clear();
        criteria.startIndex(0);

        if (actionRecorder != null) {
            actionRecorder.stop();
        }
    }

    /**
     * Load more items using existing criteria.
     */
    public void loadMore(Interactor.Callback<OverviewResult> cb) {
        // A null callback still triggers the load; it just receives no result.
        if (cb != null) {
            loadMoreCallbacks.add(cb);
        }

        // loadingMore is checked first, so a second loadMore only queues its callback and issues
        // no new search.
        if (loadingMore) {
            Log.d(tag, "loadMore, already in-progress, wait for results");
        } else if (refreshing) {
            Log.d(tag, "loadMore, refresh in-progress, mark pending");
            loadMorePending = true;
        } else {
            startLoadMore();
        }
    }

    /**
     * Retrieve (refresh) data and return immediate cached result.
     * The criteria used for refresh is a new one from the criteriaProvider.
     */
    public OverviewResult retrieve(Interactor.Callback<OverviewResult> cb) {
        // The snapshot reflects the last committed cache, filtered by the recorder when one
        // exists; on first use it is empty with hasMore false.
        List<GlobalSearchInteractor.Item> cacheItems = cache.items;
        if (actionRecorder != null) {
            cacheItems = actionRecorder.filter(cacheItems);
        }
        OverviewResult res = new OverviewResult(cacheItems, cache.hasMore);
        Log.d(tag, "retrieve: cache count={}, hasMore={}", cache.items.size(), cache.hasMore);

        if (cb != null) refreshCallbacks.add(cb);

        if (refreshing) {
            Log.d(tag, "retrieve, already in-progress, wait for results");
        } else if (loadingMore) {
            Log.d(tag, "retrieve, loadMore in-progress, mark pending");
            refreshPending = true;
        } else {
            startRefresh();
        }

        return res;
    }

    private void startRefresh() {
        refreshing = true;
        refreshPending = false;

        // The fresh cache starts with loadedCount 0, so the new criteria begin at index 0.
        final ResultCache resultCache = new ResultCache();
        this.criteria = criteriaProvider.createCriteria().startIndex(resultCache.loadedCount).pageSize(50);
        Interactor.Callback<GlobalSearchInteractor.Result> searchCb = new Interactor.Callback<GlobalSearchInteractor.Result>() {
            @Override
            public void onCompleted(GlobalSearchInteractor.Result interResult) {
                if (!refreshing) {
                    Log.d(tag, "refresh aborted!");
                    return;
                }

                resultCache.loadedCount += interResult.getCount();
                resultCache.items.addAll(interResult.items());
                // A full page means more may follow: a count of 50 gives true and 37 gives false.
                resultCache.hasMore = interResult.getCount() >= 50;
                // The refresh keeps paging until it covers what loadMore had already loaded. For
                // example, with 120 items cached it fetches 50 and then 100, keeps going, and
                // stops at 150 because 150 >= 120, so the visible list does not shrink.
                if (!resultCache.hasMore || resultCache.loadedCount >= cache.loadedCount) {
                    cache.loadedCount = resultCache.loadedCount;
                    cache.hasMore = resultCache.hasMore;
                    cache.items.clear();
                    cache.items.addAll(resultCache.items);

                    Log.d(tag, "refresh completed, totalCount={}, hasMore={}", cache.items.size(), cache.hasMore);
                    // The flag is cleared before dispatch, so a callback that calls loadMore, as
                    // the presenter does, starts it at once instead of having it marked pending.
                    refreshing = false;
                    dispatchResults(refreshCallbacks, cache.items, cache.hasMore);
                    if (actionRecorder != null) {
                        actionRecorder.start();
                    }
                    if (loadMorePending) {
                        startLoadMore();
                    }
                } else {
                    // Reuses this same callback object for the next page, so the loop continues in
                    // onCompleted.
                    criteria.startIndex(resultCache.loadedCount);
                    Log.d(tag, "refresh, start={}, count={}...", resultCache.loadedCount, 50);
                    searchInteractor.searchAggregated(criteria, this);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!refreshing) {
                    Log.d(tag, "refresh aborted!");
                    return;
                }
                Log.d(tag, "refresh failed: code={}, msg={}", errorCode, errorMsg);
                refreshing = false;
                dispatchErrors(refreshCallbacks, errorCode, errorMsg);
                if (loadMorePending) {
                    startLoadMore();
                }
            }
        };

        Log.d(tag, "refresh, start={}, count={}...", resultCache.loadedCount, 50);
        searchInteractor.searchAggregated(criteria, searchCb);
    }

    private void dispatchErrors(ArrayList<Interactor.Callback<OverviewResult>> callbacks, int code, String msg) {
        // The list is copied and cleared before callbacks run, so callbacks queued during dispatch
        // wait for the next load instead of being answered with this result.
        List<Interactor.Callback<OverviewResult>> cbs = new ArrayList<>(callbacks);
        callbacks.clear();
        for (Interactor.Callback<OverviewResult> callback : cbs) {
            callback.onError(code, msg);
        }
    }

    private void dispatchResults(ArrayList<Interactor.Callback<OverviewResult>> callbacks, List<GlobalSearchInteractor.Item> items, boolean hasMore) {
        List<Interactor.Callback<OverviewResult>> cbs = new ArrayList<>(callbacks);
        callbacks.clear();
        for (Interactor.Callback<OverviewResult> callback : cbs) {
            // Each callback gets its own copy of the items, so a caller that removes entries
            // leaves the cache intact.
            callback.onCompleted(new OverviewResult(new ArrayList<>(items), hasMore));
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        loadMorePending = false;
        // The next page starts right after the last fetched item; with cache.loadedCount at 50, it
        // starts at index 50.
        criteria.startIndex(cache.loadedCount);

        Log.d(tag, "loadMore, start={}, count={}...", cache.loadedCount, 50);
        searchInteractor.searchAggregated(criteria, new Interactor.Callback<GlobalSearchInteractor.Result>() {
            @Override
            public void onCompleted(GlobalSearchInteractor.Result interResult) {
                if (!loadingMore) {
                    Log.d(tag, "loadMore aborted!");
                    return;
                }

                cache.loadedCount += interResult.getCount();
                cache.items.addAll(interResult.items());
                cache.hasMore = interResult.getCount() >= 50;

                Log.d(tag, "loadMore completed, totalCount={}, hasMore={}", cache.items.size(), cache.hasMore);
                // Cleared before dispatch for the same reason as in refresh, so callbacks can
                // chain another loadMore.
                loadingMore = false;
                dispatchResults(loadMoreCallbacks, cache.items, cache.hasMore);

                if (refreshPending) {
                    startRefresh();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!loadingMore) {
                    Log.d(tag, "loadMore aborted!");
                    return;
                }

                Log.d(tag, "loadMore failed: code={}, msg={}", errorCode, errorMsg);
                loadingMore = false;
                dispatchErrors(loadMoreCallbacks, errorCode, errorMsg);
                if (refreshPending) {
                    startRefresh();
                }
            }
        });
    }

    // ================= Cache POJO =================
    private static class ResultCache {
        /**
         * Number of items fetched from the server, used as the start index for the next page.
         */
        int loadedCount = 0;
        boolean hasMore = false;
        final ArrayList<GlobalSearchInteractor.Item> items = new ArrayList<>();

        void clear() {
            loadedCount = 0;
            hasMore = false;
            items.clear();
        }
    }
}
