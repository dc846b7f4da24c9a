package com.belrazo.mepsdk.transaction.search;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View for search results and the saved keyword history.
 */
public interface TransactionSearchContract$View extends MvpView {
    void setData(List<UserBinderTransaction> results);

    /**
     * Keywords arrive newest first, as the presenter stores them.
     */
    void setHistoryData(List<String> historyDatas);
}
