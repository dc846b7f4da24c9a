package com.belrazo.mepsdk.transaction.search;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for transaction search; it takes no initialization data.
 */
public interface TransactionSearchContract$Presenter extends MvpPresenter<TransactionSearchContract$View, Void> {

    /**
     * isForAll and isOnlyClosedOne together decide the filter passed to the transaction manager.
     */
    void search(String keyword, boolean isForAll, boolean isOnlyClosedOne);

    void loadSearchHistory();
}
