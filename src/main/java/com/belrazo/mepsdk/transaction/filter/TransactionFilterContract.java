/*
 * Declares the transaction filter screen's view, which is given the choices for the text filters,
 * and its presenter.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface TransactionFilterContract {
    /**
     * Receives the option lists for the type, beneficiary and currency filters.
     */
    interface View extends MvpView {

        /**
         * Each list holds the option strings for one filter kind.
         */
        void setTransactionType(List<String> data);
        void setTransactionBeneficiary(List<String> data);
        void setCurrency(List<String> data);

    }

    /**
     * Presenter paired with TransactionFilterContract.View; its data type argument is Boolean.
     */
    interface Presenter extends MvpPresenter<View, Boolean> {
    }
}
