/*
 * Runs paged global searches through an interactor that initialize creates, so initialize must be
 * called before search. Each new search gets a random id, and callbacks whose id no longer matches
 * are ignored, which discards late replies to superseded searches. A new search resets the offset,
 * clears the cache of the previous id and shows progress. Load-more reuses the stored criteria and
 * continues from resultCount.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

public class GlobalSearchPresenterImpl implements GlobalSearchContract.GlobalSearchPresenter {

    private static final String TAG = GlobalSearchPresenterImpl.class.getSimpleName();

    /**
     * Criteria are kept between calls so that load-more pages extend the same query.
     */
    GlobalSearchInteractor.Criteria criteria;
    private String searchId;

    private GlobalSearchInteractor interactor;

    private GlobalSearchContract.View view;


    /**
     * Offset of the next page, equal to the sum of the page counts received since the last new
     * search.
     */
    private int resultCount = 0;

    @Override
    public void cleanup() {
        if(interactor != null) {
            interactor.cleanup();
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void search(final String q, final String category, final List<String> selecdBoards, final List<String> selecdSharers,
                       final GlobalSearchInteractor.DateRange selecdDate, final boolean isLoadMore) {
        if(!isLoadMore) {
            resultCount = 0;
            // The cache is cleared under the previous search id, which is still null on the first
            // search.
            interactor.clearCache(searchId);

            searchId = UUID.randomUUID().toString();
            criteria = new GlobalSearchInteractor.Criteria(searchId).category(category);

            if(view != null) {
                view.showProgress();
            }
        }

        // A load-more that arrives before any new search builds criteria under the current,
        // possibly null, id.
        if(criteria == null) {
            criteria = new GlobalSearchInteractor.Criteria(searchId).category(category);
        }

        final String keyword = q;
        final String requestId = searchId;
        criteria.keyword(q).number(resultCount);
        // The first page asks for 60 items and each later page for 40.
        criteria.size(isLoadMore ? 40 : 60);

        if(selecdBoards != null && selecdBoards.size() > 0) {
            // Ids are joined with a trailing comma, so boards b1 and b2 become "b1,b2,".
            String filterBoard = "";
            for(String board : selecdBoards) {
                filterBoard += board + ",";
            }
            criteria.filter("board_id", filterBoard);
        }

        if(selecdSharers != null && selecdSharers.size() > 0) {
            String filterUser = "";
            for(String user : selecdSharers) {
                filterUser += user + ",";
            }
            criteria.filter("creator", filterUser);
        }

        if(selecdDate != null) {
            criteria.date(selecdDate);
        }

        interactor.search(criteria, new Interactor.Callback<GlobalSearchInteractor.Result>() {
            @Override
            public void onCompleted(GlobalSearchInteractor.Result result) {
                // A null-safe comparison that drops a reply when another search has since replaced
                // searchId.
                if(requestId == null ? searchId != null : !requestId.equals(searchId)) {
                    return;
                }
                if(view != null) {
                    view.hideProgress();
                }
                if(null != result) {
                    if(view != null) {
                        // The offset grows by the reported count unless the page is empty. After a
                        // first page, an offset of 60 plus a count of 40 gives 100.
                        resultCount = resultCount + (result.items().size() == 0 ? result.items().size() : result.getCount());
                        if(isLoadMore) {
                            view.setKeyWords(keyword);
                            view.addResults(result.items());
                        } else {
                            view.setKeyWords(keyword);
                            view.setResults(result.items());
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if(requestId == null ? searchId != null : !requestId.equals(searchId)) {
                    return;
                }
                if(view != null) {
                    view.hideProgress();
                    // A failed load-more only hides progress; only a failed new search shows the
                    // error view.
                    if(!isLoadMore) {
                        view.showError();
                    }
                }
                Log.e(TAG, "errorCode==" + errorCode + ",message=" + errorMessage);
            }
        });
    }

    @Override
    public void initialize(Void initializer) {
        interactor = new GlobalSearchInteractorImpl();
    }

    @Override
    public void onViewCreate(GlobalSearchContract.View view) {
        this.view = view;
    }
}
