package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Receives the option lists for the type, beneficiary and currency filters.
 */
public interface TransactionFilterContract$View extends MvpView {

    void setTransactionType(List<String> data);
    void setTransactionBeneficiary(List<String> data);
    void setCurrency(List<String> data);

}
