/*
 * Connects a board load to retrieving its feeds. On failure it drops the manager's binder
 * interactor for the id and passes the error on. On success it sets up a feeds interactor that
 * reports change events through FeedCallbackAdapter, subscribes to every feed and requests all of
 * them through FeedsCallback. It then stores that interactor in the manager under the id.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;

class BinderLoadCallback extends BinderInteractor.BinderCallbackAdapter {

    final GeneralSubscriptionManager manager;
    final BinderObject object;
    final Interactor.Callback callback;
    final String objectId;

    BinderLoadCallback(GeneralSubscriptionManager manager,
                       BinderObject object,
                       Interactor.Callback callback,
                       String objectId) {
        this.manager = manager;
        this.object = object;
        this.callback = callback;
        this.objectId = objectId;
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {
        // Removing the entry lets a later fetch start a new load. If it stayed, loadBinder would
        // find it, see no waiting list, and never answer the caller.
        manager.binderInteractors.remove(objectId);
        if (callback != null) {
            callback.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean updatedInSync) {
        BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
        feedsInteractor.init(object, new FeedCallbackAdapter(this));
        feedsInteractor.subscribeAllFeeds(null);
        // The range 0 to Integer.MAX_VALUE asks for every feed. FeedsCallback filters the result
        // before the caller sees it.
        feedsInteractor.retrieveFeeds(0L, Integer.MAX_VALUE, null, new FeedsCallback(this));
        // Once stored, fetchFeeds for this board reuses the interactor instead of loading the
        // binder again.
        manager.feedsInteractors.put(objectId, feedsInteractor);
    }
}
