/*
 * Presenter contract for favorite lists. It is initialized with an EntityBase that sets the scope,
 * and unfavoriteFeed removes a feed's favorite mark.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists favorite feeds: those of one binder when initialized with a BinderObject, all of the
 * user's otherwise.
 */
public interface FavoritesPresenter extends MvpPresenter<FavoritesView, EntityBase> {

    void unfavoriteFeed(BinderFeed feed);
}
