/*
 * Supplies the transaction pager with one category of transactions, chosen from the transaction it
 * was initialized with. initialize must run before the other calls: it sets the category, fetches
 * the TransactionManager from MEPCoreManager and subscribes for changes.
 * retrieveAllTransactionList splits everything the manager returns into three lists and pushes
 * only the matching one to the attached view. A deletion triggers the same reload, or closes the
 * page if the selected transaction was among the deleted items.
 */
package com.belrazo.mepsdk.transaction.page;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.TransactionManager;
import com.belrazo.mepsdk.util.MepTransactionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TransactionPagePresenter implements TransactionPageContract.Presenter, MXObjectsListener<UserBinderTransaction> {
    private TransactionPageContract.View view;

    private BinderTransaction binderTransaction;
    /**
     * Holds 1, 2 or 3, selecting the first, second or third list filled by categoryTransactions;
     * it stays 1 if initialize receives no transaction.
     */
    private int transactionCategory;
    private UserBinderTransaction selectedTransaction;

    private TransactionManager transactionManager;

    public TransactionPagePresenter() {
        transactionCategory = 1;
    }

    private void updateCategory() {
        if (binderTransaction != null) {
            // Closed takes precedence over everything else. Category 1 needs both assigned-to-me
            // and status 10, so an open transaction assigned to me with any other status falls
            // into category 2.
            if (binderTransaction.isClosed()) {
                transactionCategory = 3;
            } else if (binderTransaction.isAssignedToMe() && binderTransaction.getStatus() == 10) {
                transactionCategory = 1;
            } else {
                transactionCategory = 2;
            }
        }
    }

    @Override
    public void onCreated(Collection<UserBinderTransaction> collection) {

    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> collection) {

    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> collection) {
        if (collection != null) {
            // Each deleted item is checked against the current one until it is found
            for (UserBinderTransaction item : collection) {
                if (selectedTransaction != null && selectedTransaction.equals(item)) {
                    // With no view attached, the loop just stops and the list is reloaded instead.
                    if (view != null) {
                        view.closePage();
                        return;
                    }
                    break;
                }
            }
        }
        retrieveAllTransactionList();
    }

    @Override
    public void cleanup() {
        if (transactionManager != null) {
            transactionManager.unsubscribe(this);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void retrieveAllTransactionList() {
        if (view != null) {
            view.showProgress();
        }
        if (transactionManager != null) {
            List<UserBinderTransaction> transactions = transactionManager.retrieve();
            if (transactions != null) {
                // Categorizes a copy, so categoryTransactions never receives the manager's own
                // list.
                ArrayList<UserBinderTransaction> allUserBinderTransaction = new ArrayList<>(transactions);
                ArrayList<UserBinderTransaction> myRequestTransactions = new ArrayList<>();
                ArrayList<UserBinderTransaction> inProgressTransactions = new ArrayList<>();
                ArrayList<UserBinderTransaction> completedTransactions = new ArrayList<>();
                MepTransactionUtil.categoryTransactions(allUserBinderTransaction, myRequestTransactions, inProgressTransactions, completedTransactions);
                if (view != null) {
                    // Any category other than 1 to 3 sends no data but still hides the progress
                    // indicator.
                    switch (transactionCategory) {
                        case 1:
                            view.setAllTransactionData(myRequestTransactions);
                            break;
                        case 2:
                            view.setAllTransactionData(inProgressTransactions);
                            break;
                        case 3:
                            view.setAllTransactionData(completedTransactions);
                            break;
                    }
                    view.hideProgress();
                }
            }
        }
    }

    @Override
    public void setCurrentTransAction(UserBinderTransaction userBinderTransaction) {
        // Only stored here; onDeleted reads it to decide whether to close the page.
        this.selectedTransaction = userBinderTransaction;
    }

    @Override
    public void initialize(BinderTransaction transaction) {
        this.binderTransaction = transaction;
        updateCategory();
        transactionManager = MEPCoreManager.getInstance().getTransactionManager();
        transactionManager.subscribe(this);
    }

    @Override
    public void onViewCreate(TransactionPageContract.View view) {
        this.view = view;
    }
}
