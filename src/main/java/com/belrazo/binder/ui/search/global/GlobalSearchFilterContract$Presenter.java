package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for the filter view. It adds no methods to MvpPresenter.
 */
public interface GlobalSearchFilterContract$Presenter extends MvpPresenter<GlobalSearchFilterContract$View, Void> {
}
