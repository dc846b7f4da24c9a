/*
 * Contract between the transaction list screen and its presenter, which is started with a String
 * argument. The view gets the whole list first, then batches of created, updated and deleted
 * transactions. fetchFlow loads the flow of one transaction and reports it through the interactor
 * callback.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The list of one binder's transactions assigned to me.
 */
public interface TransListContract {

    interface View extends MvpView {

        void setListItems(List<BinderTransaction> transactions);

        void notifyTransactionsCreated(List<BinderTransaction> transactions);

        void notifyTransactionsUpdated(List<BinderTransaction> transactions);

        void notifyTransactionsDeleted(List<BinderTransaction> transactions);
    }

    interface Presenter extends MvpPresenter<View, String> {

        void fetchFlow(BinderTransaction transaction, Interactor.Callback<BinderFlow> callback);
    }
}
