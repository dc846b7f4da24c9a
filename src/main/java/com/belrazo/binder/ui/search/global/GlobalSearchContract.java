/*
 * Defines the contract between the global search screen and its presenter: the presenter runs
 * searches with filters, and the view receives result items, keywords and errors.
 */
package com.belrazo.binder.ui.search.global;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface GlobalSearchContract {

    interface View extends MvpView {
        void setResults(@NonNull List<GlobalSearchInteractor.Item> results);

        void addResults(@Nullable List<GlobalSearchInteractor.Item> results);

        void setKeyWords(String keywords);

        void showError();
    }

    interface GlobalSearchPresenter extends MvpPresenter<GlobalSearchContract.View, Void> {
        /**
         * Keywords and all filters (source id, item types, sharers, date range) travel in one
         * call, with refresh set by the caller.
         */
        void search(String keywords, String fromId, List<String> items, List<String> sharedBy, GlobalSearchInteractor.DateRange dateRange, boolean refresh);
    }
}
