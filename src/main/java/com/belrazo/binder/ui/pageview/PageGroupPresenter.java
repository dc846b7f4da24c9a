package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Gives the page previews of the file passed to initialize.
 */
public interface PageGroupPresenter extends MvpPresenter<PageGroupView, BinderFile> {
}
