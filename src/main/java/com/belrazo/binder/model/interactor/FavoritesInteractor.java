package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * Clients will use this interface to manage the favorite feed.
 */
public interface FavoritesInteractor extends Interactor {

    /**
     * Receives favorite feed changes as lists. It is registered through init together with an
     * entity.
     */
    interface OnFavoriteFeedCallback {

        void onFavoriteFeedsCreated(final List<BinderFeed> feeds);

        void onFavoriteFeedsUpdated(final List<BinderFeed> feeds);

        void onFavoriteFeedsDeleted(final List<BinderFeed> feeds);
    }

    /**
     * Subscribe for the favorite list event.
     *
     * @param callback
     *            the callback to get the operation result
     */
    void subscribe(final Callback<List<BinderFeed>> callback);

    /**
     * Retrieve existing favorite list from server.
     *
     * @param callback
     *            the callback to get the operation result
     */
    void retrieveFavoriteFeeds(final Callback<List<BinderFeed>> callback);

    /**
     * Delete the existing favorite feed in server.
     *
     * @param feed
     *            the feed need to be unfavorite
     * @param callback
     *            the callback to get the operation result
     */
    void unfavoriteFeed(BinderFeed feed, final Callback<Void> callback);

    /**
     * Delete all existing favorite feeds in server.
     * 
     * @param callback
     *            the callback to get the operation result
     */
    void removeAllFavorites(final Callback<Void> callback);

    /**
     * Set the callback for on favorite feed callback
     *
     * @param entity
     *            the entity
     * @param callback
     *            the callback
     */
    <T extends EntityBase> void init(final T entity, final OnFavoriteFeedCallback callback);

    void cleanup();

}
