/*
 * Handles the outcome of loading one subscription binder. A failure goes straight to the caller's
 * callback, if there is one. A success builds a feeds interactor for the binder, wires its change
 * events to SubscriptionFeedForwarder, subscribes to all feeds and retrieves them through
 * SubscriptionFeedsCallback.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;

class SubscriptionBinderLoader extends BinderInteractor.BinderCallbackAdapter {
    final SubscriptionManager manager;
    final BinderObject binderObject;
    final Interactor.Callback callback;

    SubscriptionBinderLoader(SubscriptionManager manager, BinderObject binderObject, Interactor.Callback callback) {
        this.manager = manager;
        this.binderObject = binderObject;
        this.callback = callback;
    }

    public void onBinderLoadFailed(int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode, message);
        }

    }

    public void onBinderLoadSuccess(boolean shouldSyncTimeline) {
        BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
        SubscriptionFeedForwarder feedForwarder = new SubscriptionFeedForwarder(this);
        feedsInteractor.init(binderObject, feedForwarder);
        feedsInteractor.subscribeAllFeeds(null);
        // Offset 0 with Integer.MAX_VALUE asks for every feed at once.
        feedsInteractor.retrieveFeeds(0L, Integer.MAX_VALUE, null, new SubscriptionFeedsCallback(this));
        // Caching by binder id lets the manager's next fetchFeeds for this board reuse the
        // interactor instead of loading the binder again, and lets cleanup release it.
        this.manager.feedsInteractors.put(binderObject.getObjectId(), feedsInteractor);
    }
}
