/*
 * Typed by its view, so each page kind pairs its own presenter and view interfaces, such as the
 * media and PDF ones.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Presenter of one page: initialize takes the page, the view is held between onViewCreate and
 * onViewDestroy, and cleanup ends what initialize started.
 */
public interface PagePresenter<V extends PageView> {

    void initialize(BinderPage page);

    void onViewCreate(V view);

    void onViewDestroy();

    void cleanup();
}
