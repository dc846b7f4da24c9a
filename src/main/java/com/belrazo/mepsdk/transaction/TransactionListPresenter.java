/*
 * Presenter that reads all transactions from the core TransactionManager, applies the chip
 * filters, and splits the result into action-required, pending and closed lists. It sends the
 * first two to the view. onViewCreate subscribes it to the manager, and every create, update or
 * delete event reruns the last filters. initialize must run before onViewCreate and
 * retrieveTransactionListWithFilter because both use the manager it fetches. Approvals are mapped
 * to each transaction's current step for the user and handed to TransactionProcessor, and approved
 * transactions are marked read.
 */
package com.belrazo.mepsdk.transaction;

import androidx.collection.ArrayMap;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionProcessor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.TransactionManager;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;
import com.belrazo.mepsdk.util.MepTransactionUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TransactionListPresenter implements TransactionListContract.Presenter, MXObjectsListener<UserBinderTransaction> {
    private static final String TAG = TransactionListPresenter.class.getSimpleName();
    private TransactionListContract.View view;
    private TransactionManager transactionManager;
    /**
     * Filters from the last query, reused when change events arrive; null or empty means no
     * filtering.
     */
    private List<TransactionFilterData> filters;

    /**
     * Collects the user-binder ids of transactions that are new or have unread items, and makes
     * the mark-read call only if at least one id was found.
     */
    private void markAsRead(Collection<UserBinderTransaction> transactions) {
        List<String> ids = new ArrayList<>();
        for (UserBinderTransaction userBinderTransaction : transactions) {
            if (userBinderTransaction.isNew() || userBinderTransaction.getUnreadCount() > 0) {
                ids.add(userBinderTransaction.getUserBinder().getId());
            }
        }
        if (!ids.isEmpty()) {
            MyProfileInteractorImpl.markUserBindersAsRead(ids, null);
        }
    }

    @Override
    public void approve(List<UserBinderTransaction> approved) {
        // A null or empty selection returns without processing or marking anything read.
        if (approved == null || approved.isEmpty()) {
            return;
        }
        ArrayMap<UserBinderTransaction, BinderTransaction.Step> map = new ArrayMap<>();
        for (UserBinderTransaction transaction : approved) {
            BinderTransaction.Step nextStep = MepTransactionUtil.getMyCurrentActionStep(transaction);
            // Transactions with no current action step are left out of the processing map, but
            // markAsRead still gets the whole approved list.
            if (nextStep != null) {
                map.put(transaction, nextStep);
            }
        }
        Log.d(TAG, "approve map = " + map);
        TransactionProcessor.getInstance().process(map);
        markAsRead(approved);
    }

    @Override
    public void cleanup() {
        if (transactionManager != null) {
            transactionManager.unsubscribe(this);
        }
    }

    @Override
    public void markAllTransactionAsRead() {
        if (transactionManager != null) {
            List<UserBinderTransaction> transactions = transactionManager.retrieve();
            markAsRead(transactions);
        }
    }

    /**
     * Each change event reloads and refilters the full list instead of applying only the changed
     * items.
     */
    @Override
    public void onCreated(Collection<UserBinderTransaction> list) {
        retrieveTransactionListWithFilter(filters);
    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> list) {
        retrieveTransactionListWithFilter(filters);
    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> list) {
        retrieveTransactionListWithFilter(filters);
    }

    @Override
    public void onViewDestroy() {
        // After this, results are computed but not shown. The manager subscription stays until
        // cleanup runs.
        this.view = null;
    }

    @Override
    public void retrieveTransactionListWithFilter(List<TransactionFilterData> filters) {
        this.filters = filters;
        List<UserBinderTransaction> allList = transactionManager.retrieve();
        // Filtering and categorising work on a new list, not on the list the manager returned.
        List<UserBinderTransaction> filterList = new ArrayList<>(allList);
        List<UserBinderTransaction> actionRequiredList = new ArrayList<>();
        List<UserBinderTransaction> pendingList = new ArrayList<>();
        List<UserBinderTransaction> closedList = new ArrayList<>();
        if (filters != null && !filters.isEmpty()) {
            MepTransactionUtil.filterTransactions(filterList, filters);
        }
        MepTransactionUtil.categoryTransactions(filterList, actionRequiredList, pendingList, closedList);
        // The no-result view is chosen only when filters are active and both visible lists are
        // empty. Without filters, empty lists are still sent so each section shows its own empty
        // view.
        if (filters != null
                && !filters.isEmpty()
                && actionRequiredList.isEmpty()
                && pendingList.isEmpty()) {
            if (view != null) {
                view.showFilterNoResultView();
            }
        } else {
            if (view != null) {
                view.setActionData(actionRequiredList);
                view.setPendingData(pendingList);
            }
        }
    }

    @Override
    public void initialize(Void args) {
        transactionManager = MEPCoreManager.getInstance().getTransactionManager();
    }

    @Override
    public void onViewCreate(TransactionListContract.View view) {
        this.view = view;
        transactionManager.subscribe(this);
        // The first load runs unfiltered.
        retrieveTransactionListWithFilter(null);
    }

}
