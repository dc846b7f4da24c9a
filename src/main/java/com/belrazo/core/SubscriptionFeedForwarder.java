/*
 * Fans out feed creation, deletion and update events from one binder's feeds interactor to every
 * listener registered on the SubscriptionManager, passing each event's list on unchanged. It
 * reaches the listener set through the loader that created it, so forwarders for all boards notify
 * the same set.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;

import java.util.Iterator;
import java.util.List;

class SubscriptionFeedForwarder extends BinderFeedsInteractor.BinderFeedCallbackAdapter {
    final SubscriptionBinderLoader loader;

    SubscriptionFeedForwarder(SubscriptionBinderLoader loader) {
        this.loader = loader;
    }

    public void onBinderFeedsCreated(List<BinderFeed> feedList) {
        // The set is read when the event arrives, so listeners added after the binder loaded still
        // receive later events.
        Iterator iterator = loader.manager.subscriptionListeners.iterator();

        while (iterator.hasNext()) {
            SubscriptionManager.OnSubscriptionListener listener = (SubscriptionManager.OnSubscriptionListener) iterator.next();
            listener.onSubscriptionFeedsCreated(feedList);
        }

    }

    public void onBinderFeedsDeleted(List<BinderFeed> feedList) {
        Iterator iterator = loader.manager.subscriptionListeners.iterator();

        while (iterator.hasNext()) {
            SubscriptionManager.OnSubscriptionListener listener = (SubscriptionManager.OnSubscriptionListener) iterator.next();
            listener.onSubscriptionFeedsDeleted(feedList);
        }

    }

    public void onBinderFeedsUpdated(List<BinderFeed> feedList) {
        Iterator iterator = loader.manager.subscriptionListeners.iterator();

        while (iterator.hasNext()) {
            SubscriptionManager.OnSubscriptionListener listener = (SubscriptionManager.OnSubscriptionListener) iterator.next();
            listener.onSubscriptionFeedsUpdated(feedList);
        }

    }
}
