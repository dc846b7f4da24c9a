/*
 * Declares the transaction list screen's two sides: the presenter supplies transactions split into
 * pending and action lists, and the view shows them or a no-result state when a filter leaves
 * nothing.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;
import java.util.List;

public interface TransactionListContract {
    /**
     * Receives the pending and action lists and shows the no-result state for a filter.
     */
    interface View extends MvpView {
        void setPendingData(List<UserBinderTransaction> pendingData);

        void setActionData(List<UserBinderTransaction> actionData);

        void showFilterNoResultView();
    }

    /**
     * Presenter for the transaction list: marks everything read, approves the given transactions, and
     * reloads the list with filter conditions.
     */
    interface Presenter extends MvpPresenter<View, Void> {
        void markAllTransactionAsRead();

        void approve(List<UserBinderTransaction> actionList);

        /**
         * Takes the same TransactionFilterData list that TransactionFilterWrapper groups by kind
         * for matching.
         */
        void retrieveTransactionListWithFilter(List<TransactionFilterData> filter);
    }
}
