/*
 * Wraps an ACD channel list interactor, created on first use from a factory, behind the BaseRepo
 * contract. getList turns the interactor's callback-based retrieval into a blocking call that
 * waits up to 500 ms for a result. setOnChangedListener initializes the interactor with the
 * current profile's org id and a callback that forwards created, deleted and updated channel lists
 * to the listener. cleanup releases the interactor and clears the field, so the next call to any
 * method builds a new one.
 */
package com.belrazo.mepsdk.acd;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.interactor.ACDChannelListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class MEPACDChannelRepo implements BaseRepo<ACDChannel> {

    /**
     * Null until ensureInteractor first runs, and null again after cleanup.
     */
    private ACDChannelListInteractor interactor;

    private void ensureInteractor() {
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeACDChannelListInteractor();
        }
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public List<ACDChannel> getList() {
        ensureInteractor();
        // A count of one lets either callback release the waiting thread. The AtomicReference
        // carries the list from the callback's thread to this one.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<List<ACDChannel>> result = new AtomicReference<>();
        interactor.retrieveChannels(new Interactor.Callback<List<ACDChannel>>() {
            @Override
            public void onCompleted(List<ACDChannel> value) {
                result.set(value);
                latch.countDown();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors reach the caller only as an empty list; the code and message are dropped.
                result.set(new ArrayList<>());
                latch.countDown();
            }
        });

        try {
            // If no callback has fired by timeout or interrupt, an empty list is returned, as on
            // the error path.
            latch.await(500, TimeUnit.MILLISECONDS);
        }catch (InterruptedException e) {
            // An interrupt falls through to the same return as a timeout.
            e.printStackTrace();
        }
        Log.i("MEPACDChannelRepo", "getList: {}", result.get());
        List<ACDChannel> channels = result.get();
        // The result is still null if no callback fired in time, and onCompleted may also store
        // null, so the caller never receives null.
        return channels != null ? channels : new ArrayList<>();
    }

    public void init() {
        ensureInteractor();
        // Initializes with no change callback, so no change events reach a listener from this
        // path.
        interactor.init(MyProfileInteractorImpl.getInstance().getOrgId(), null);
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<ACDChannel> changedListener) {
        Log.i("MEPACDChannelRepo", "setOnChangedListener: {}", changedListener);
        ensureInteractor();
        if (changedListener != null) {
            // Each non-null listener calls init again with a fresh forwarding callback before
            // subscribe is called.
            interactor.init(MyProfileInteractorImpl.getInstance().getOrgId(),
                    new ACDChannelListInteractor.OnACDChannelCallback() {
                        @Override
                        public void onACDChannelCreated(List<ACDChannel> channels) {
                            if (changedListener != null) {
                                changedListener.onCreated(channels);
                            }
                        }

                        @Override
                        public void onACDChannelDeleted(List<ACDChannel> channels) {
                            if (changedListener != null) {
                                changedListener.onDeleted(channels);
                            }
                        }

                        @Override
                        public void onACDChannelUpdated(List<ACDChannel> channels) {
                            if (changedListener != null) {
                                changedListener.onUpdated(channels);
                            }
                        }
                    });
            interactor.subscribe(null);
        } else {
            // A null listener releases the interactor but keeps the field set, unlike cleanup, so
            // later calls reuse the same instance.
            interactor.cleanup();
        }
    }
}
