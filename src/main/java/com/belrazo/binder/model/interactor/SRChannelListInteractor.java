/*
 * Declares fetching an organization's SR channel list, a subscription that keeps delivering that
 * list to a callback, and cleanup of the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.ACDChannel;

import java.util.List;

public interface SRChannelListInteractor {
    void cleanup();

    void retrieveSRChannels(String orgId, Interactor.Callback<List<ACDChannel>> callback);

    /*
     * Subscribe to channel updates
     */
    void subscribe(String orgId, Interactor.Callback<List<ACDChannel>> callback);
}
