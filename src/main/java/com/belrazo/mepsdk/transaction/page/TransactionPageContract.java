/*
 * Defines the two sides of the transaction pager screen: the view can close itself and receives
 * the list to page through, while the presenter reloads that list and tracks which transaction is
 * on screen.
 */
package com.belrazo.mepsdk.transaction.page;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TransactionPageContract {
    interface View extends MvpView {

        void closePage();

        void setAllTransactionData(List<UserBinderTransaction> data);
    }

    interface Presenter extends MvpPresenter<View, BinderTransaction> {

        void retrieveAllTransactionList();

        void setCurrentTransAction( UserBinderTransaction userBinderTransaction);
    }
}
