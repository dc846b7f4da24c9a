/*
 * Receives the first full feed retrieval for a loaded board. It passes only the general feeds, as
 * picked by the manager's filterGeneralFeeds, to the load's callback, and passes errors on
 * unchanged. With a null callback both results are dropped.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.Collection;

class FeedsCallback implements Interactor.Callback<Collection<BinderFeed>> {

    final BinderLoadCallback loadCallback;

    FeedsCallback(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(Collection<BinderFeed> result) {
        if (loadCallback.callback != null) {
            loadCallback.callback.onCompleted(loadCallback.manager.filterGeneralFeeds(result));
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (loadCallback.callback != null) {
            loadCallback.callback.onError(errorCode, errorMsg);
        }
    }
}
