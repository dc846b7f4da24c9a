/*
 * Delivers the first full feed retrieval for a freshly loaded binder to the caller's callback,
 * reduced by the manager's filter to quick-link feeds; errors pass through unchanged, and with no
 * callback both outcomes are dropped.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.Collection;

class SubscriptionFeedsCallback implements Interactor.Callback<Collection<BinderFeed>> {
    final SubscriptionBinderLoader loader;

    SubscriptionFeedsCallback(SubscriptionBinderLoader loader) {
        this.loader = loader;
    }

    public void onCompleted(Collection<BinderFeed> feeds) {
        if (this.loader.callback != null) {
            this.loader.callback.onCompleted(this.loader.manager.filterQuickLinks(feeds));
        }

    }

    public void onError(int errorCode, String errorMessage) {
        if (this.loader.callback != null) {
            this.loader.callback.onError(errorCode, errorMessage);
        }

    }
}
