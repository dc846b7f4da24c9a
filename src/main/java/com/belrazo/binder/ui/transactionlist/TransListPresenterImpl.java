/*
 * Loads a binder and keeps the transaction list view in step with transactions assigned to the
 * current user whose status is at most 30. initialize creates the BinderInteractor and registers
 * this presenter for binder and transaction callbacks. onViewCreate attaches the view and starts
 * the load, and onBinderLoadSuccess subscribes to transactions and sends the filtered list to
 * setListItems. Transactions created, deleted and updated later are filtered or forwarded to the
 * view's notify methods, and the other binder callbacks do nothing.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.List;

public class TransListPresenterImpl implements TransListContract.Presenter, BinderInteractor.OnBinderCallback,
        BinderInteractor.OnTransactionCallback {
    private String binderId;
    private BinderInteractor interactor;

    private TransListContract.View view;

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * After cleanup the request is dropped and the callback is never invoked.
     */
    @Override
    public void fetchFlow(BinderTransaction trans, Interactor.Callback<BinderFlow> callback) {
        if (interactor != null) {
            interactor.fetchFlow(trans, callback);
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isOneOnOne) {
        // The transaction subscription starts only once the binder has loaded, and its errors are
        // ignored.
        interactor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> response) {
                List<BinderTransaction> out = new ArrayList<>();
                if(response != null) {
                    for (BinderTransaction trans : response) {
                        if(trans == null)
                            continue;
                        // Keeps non-null transactions assigned to the current user with status at
                        // most 30. For example, status 30 is kept and status 31 is dropped.
                        if(trans.isAssignedToMe() && trans.getStatus() <= 30) {
                            out.add(trans);
                        }
                    }
                }

                if (view != null) {
                    view.setListItems(out);
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void onBinderLoadError(int code, String error) { }

    @Override
    public void onBinderUpToDateFailed(int code, String error) { }

    @Override
    public void onBinderLoadFailed(int code, String error) { }

    @Override
    public void onBinderRSVPUpdated() { }

    @Override
    public void onBinderUpdated() { }

    @Override
    public void onBinderUpToDate() { }

    @Override
    public void onBinderThumbnailUpdated() { }

    @Override
    public void onBinderRoutingStatusUpdated() {}

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {}

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) { }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> left){
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> joined) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> updated) {
    }

    @Override
    public void onBinderTransactionsCreated(final List<BinderTransaction> trans) {
        // Applies the same filter as the initial list, so created entries match what setListItems
        // received. The list itself must be non-null.
        List<BinderTransaction> created = new ArrayList<>();
        for(BinderTransaction tran:trans) {
            if(tran != null && tran.isAssignedToMe() && tran.getStatus() <= 30) {
                created.add(tran);
            }
        }
        if (view != null) {
            view.notifyTransactionsCreated(created);
        }
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> trans) {
        if (view != null) {
            view.notifyTransactionsDeleted(trans);
        }
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> trans) {
        // The view receives the whole updated list and decides which entries to remove.
        if (view != null) {
            // update view with assigned to me and other status transaction
            view.notifyTransactionsUpdated(trans);
        }

        // treat the transactions whose status is above 30 as deleted
        List<BinderTransaction> deleted = new ArrayList<>();
        // Entries whose status rose above 30 go through the delete path even if they are still
        // assigned to the current user.
        for(BinderTransaction tran:trans) {
            if(tran.getStatus() > 30) {
                deleted.add(tran);
            }
        }
        if(!deleted.isEmpty()) {
            this.onBinderTransactionsDeleted(deleted);
        }
    }

    @Override
    public void onViewDestroy() {
        // Only the view is released; the interactor stays active until cleanup.
        view = null;
    }

    @Override
    public void initialize(String binderId) {
        this.binderId = binderId;
        // The interactor is created here, so initialize must run before onViewCreate, fetchFlow or
        // any callback.
        interactor = new BinderInteractorImpl();
        interactor.init(this);
        interactor.setOnTransactionCallback(this);
    }

    @Override
    public void onViewCreate(TransListContract.View view) {
        this.view = view;
        // A successful load leads to onBinderLoadSuccess, which fills the view.
        interactor.load(binderId, null);
    }
}
