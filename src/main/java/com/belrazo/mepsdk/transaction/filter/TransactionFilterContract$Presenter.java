package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter paired with TransactionFilterContract$View; its data type argument is Boolean.
 */
public interface TransactionFilterContract$Presenter extends MvpPresenter<TransactionFilterContract$View, Boolean> {
}
