package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;

import java.util.List;

/**
 * Presenter for the transaction list: marks everything read, approves the given transactions, and
 * reloads the list with filter conditions.
 */
public interface TransactionListContract$Presenter extends MvpPresenter<TransactionListContract$View, Void> {
    void markAllTransactionAsRead();

    void approve(List<UserBinderTransaction> actionList);

    void retrieveTransactionListWithFilter(List<TransactionFilterData> filter);
}
