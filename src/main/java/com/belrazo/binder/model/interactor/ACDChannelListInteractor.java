package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.ACDChannel;

import java.util.List;

/**
 * <p/>
 * Agent channel list API
 *
 */
public interface ACDChannelListInteractor {

    /**
     * Callback to ACDChannel event
     *
     */
    interface OnACDChannelCallback {

        /**
         * Callback when ACD Channel created
         *
         * @param channels
         */
        void onACDChannelCreated(List<ACDChannel> channels);

        /**
         * Callback when ACD Channel updated
         *
         * @param channels
         */
        void onACDChannelUpdated(List<ACDChannel> channels);

        /**
         * Callback when ACD Channel deleted
         *
         * @param channels
         */
        void onACDChannelDeleted(List<ACDChannel> channels);

    }

    /**
     * Clean up
     */
    void cleanup();

    /**
     * Init
     */
    void init(String groupObjectId, OnACDChannelCallback callback);

    /**
     * Retrieve channels
     * @param completion
     */
    void retrieveChannels(Interactor.Callback<List<ACDChannel>> completion);

    /**
     * Subscribe channels events
     * @param completion
     */
    void subscribe(Interactor.Callback<List<ACDChannel>> completion);

}
