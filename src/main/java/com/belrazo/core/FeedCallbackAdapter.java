/*
 * Forwards each created, updated or deleted feed event from a board's feeds interactor to every
 * listener registered on the manager. The manager is reached through the load callback that set
 * this adapter up.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;

import java.util.List;

class FeedCallbackAdapter extends BinderFeedsInteractor.BinderFeedCallbackAdapter {

    final BinderLoadCallback loadCallback;

    FeedCallbackAdapter(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }


    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        // The listener set is read when the event arrives. A listener added after the board loaded
        // still gets later events, and one removed by then no longer does.
        for (GeneralSubscriptionManager.OnSubscriptionListener listener : loadCallback.manager.subscriptionListeners) {
            listener.onSubscriptionFeedsCreated(feeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        for (GeneralSubscriptionManager.OnSubscriptionListener listener : loadCallback.manager.subscriptionListeners) {
            listener.onSubscriptionFeedsUpdated(feeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        for (GeneralSubscriptionManager.OnSubscriptionListener listener : loadCallback.manager.subscriptionListeners) {
            listener.onSubscriptionFeedsDeleted(feeds);
        }
    }
}
