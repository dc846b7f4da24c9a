/*
 * Has no cleanup step, unlike PagePresenter, so the view lifecycle alone bounds it.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Presenter of a web page; its page subscription ends with the view.
 */
public interface WebPagePresenter {

    void initialize(BinderPage page);

    void onViewCreate(WebPageView view);

    void onViewDestroy();
}
