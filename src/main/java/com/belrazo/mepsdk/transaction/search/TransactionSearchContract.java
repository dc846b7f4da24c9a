/*
 * Pairs the transaction search screen's view and presenter. The presenter runs a keyword search
 * and loads saved keywords, and it returns results and history through the view's two setters.
 */
package com.belrazo.mepsdk.transaction.search;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface TransactionSearchContract {
    /**
     * View for search results and the saved keyword history.
     */
    interface View extends MvpView {
        /**
         * Replaces the shown result list with the given transactions.
         */
        void setData(List<UserBinderTransaction> results);

        /**
         * Keywords arrive newest first, as the presenter stores them.
         */
        void setHistoryData(List<String> historyDatas);
    }

    /**
     * Presenter for transaction search; it takes no initialization data.
     */
    interface Presenter extends MvpPresenter<View, Void> {

        /**
         * isForAll and isOnlyClosedOne together decide the filter passed to the transaction manager.
         */
        void search(String keyword, boolean isForAll, boolean isOnlyClosedOne);

        /**
         * Its result comes back through View.setHistoryData.
         */
        void loadSearchHistory();
    }
}
