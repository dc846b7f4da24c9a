/*
 * The lifecycle runs initialize with the pager's start state, then onViewCreate and onViewDestroy,
 * then cleanup. reload delivers the fresh list of files and pages to its callback.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Loads the files and pages a pager shows and keeps them current.
 */
public interface CorePagerPresenter {

    void initialize(CorePagerVO value);

    void onViewCreate(CorePagerView view);

    void onViewDestroy();

    void cleanup();

    /**
     * After this, load and reload results are ignored.
     */
    void disableAutoReload();

    void reload(Interactor.Callback<List<EntityBase>> resultCallback);
}
