package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Receives the pending and action lists and shows the no-result state for a filter.
 */
public interface TransactionListContract$View extends MvpView {
    void setPendingData(List<UserBinderTransaction> pendingData);

    void setActionData(List<UserBinderTransaction> actionData);

    void showFilterNoResultView();
}
