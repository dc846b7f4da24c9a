/*
 * View contract for favorites: the presenter pushes the feeds, asks to open a feed's binder, or
 * asks the screen to close.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FavoritesView extends MvpView {

    void setListItems(List<BinderFeed> feeds);

    /**
     * Opens the binder of the feed, at the feed.
     */
    void openBinder(BinderFeed feed);

    void close();
}
