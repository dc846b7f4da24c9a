/*
 * Base class for caches that follow server-side changes through a long-lived subscribe request.
 * The first `addListener` call starts the subscription. It builds the request from the subclass,
 * tags it with a random UUID as request id and a subscribe flag, registers callbacks under that
 * id, and sends it. The initial result reaches every listener as `onInit`. Later pushes are split
 * by the subclass into deleted, updated and created groups and delivered in that order. `destroy`
 * clears the listeners, unregisters the callbacks and calls `onReset` so the subclass can drop its
 * cached state.
 */
package com.belrazo.core;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * To provide basic functionality for subscribable objects to subscribe runtime changes from server.
 */
abstract class SubscribableCache<T> {
    /**
     * A non-empty value means a subscription has been started. It is cleared when the initial
     * execute fails or the subscription stops, which lets the next `addListener` subscribe again.
     */
    private String subscribeId;
    protected String tag = "c";
    private final Collection<MXObjectsListener2<T>> listeners = new ArraySet<>();
    protected final MxBinderSdk sdk;

    SubscribableCache(MxBinderSdk sdk) {
        this.sdk = sdk;
    }

    private boolean hasSubscription() {
        return !TextUtils.isEmpty(subscribeId);
    }

    private void startSubscription() {
        JsonRequest req = createSubscribeRequest();
        // The id is set before registering and sending, so responses routed by this id reach the
        // callbacks created here.
        subscribeId = UUID.randomUUID().toString();
        req.setRequestId(subscribeId);
        req.setSubscribe(true);
        sdk.registerSubscribeListener(
                subscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse resp, String requestId) {
                        if (!resp.isRequestSuccess()) {
                            // After a failed initial execute no listener is notified, and clearing
                            // the id makes a later `addListener` retry the subscription.
                            subscribeId = null;
                            Log.w(
                                    tag,
                                    "subscribe execute failed, code={}, msg={}",
                                    resp.getErrorCode(),
                                    resp.getErrorDescription());
                            return;
                        }
                        JsonResponseData datas = resp.getDatas();
                        Collection<JsonResponseData> dataArr = extractDatas(datas);
                        Collection<T> objects = parseObjects(dataArr);
                        Log.d(tag, "subscribe execute, size={}", objects.size());
                        // The listener set is copied so listeners can add or remove themselves
                        // during the callback; each also receives its own list.
                        ArrayList<MXObjectsListener2<T>> listeners =
                                new ArrayList<>(SubscribableCache.this.listeners);
                        for (MXObjectsListener2<T> listener : listeners) {
                            listener.onInit(new ArrayList<>(objects));
                        }
                    }

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        // A failed update is only logged; the subscription id is kept and later
                        // pushes are still handled.
                        if (!resp.isRequestSuccess()) {
                            Log.w(
                                    tag,
                                    "subscribe update failed, code={}, msg={}",
                                    resp.getErrorCode(),
                                    resp.getErrorDescription());
                            return;
                        }
                        JsonResponseData datas = resp.getDatas();
                        Collection<JsonResponseData> dataArr = extractDatas(datas);
                        // The number of data items is an upper bound on each group, so it is used
                        // as the initial capacity of all three lists.
                        int size = dataArr.size();
                        final Collection<T> createdObjects = new ArrayList<>(size);
                        final Collection<T> updatedObjects = new ArrayList<>(size);
                        final Collection<T> deletedObjects = new ArrayList<>(size);
                        classifyChanges(
                                dataArr, createdObjects, updatedObjects, deletedObjects);
                        Log.d(
                                tag,
                                "subscribe update, created={}, updated={}, deleted={}",
                                createdObjects.size(),
                                updatedObjects.size(),
                                deletedObjects.size());
                        // Groups are delivered as deleted, then updated, then created, and empty
                        // groups are skipped.
                        if (!deletedObjects.isEmpty()) {
                            ArrayList<MXObjectsListener2<T>> listeners =
                                    new ArrayList<>(SubscribableCache.this.listeners);
                            for (MXObjectsListener2<T> listener : listeners) {
                                listener.onDeleted(new ArrayList<>(deletedObjects));
                            }
                        }
                        if (!updatedObjects.isEmpty()) {
                            ArrayList<MXObjectsListener2<T>> listeners =
                                    new ArrayList<>(SubscribableCache.this.listeners);
                            for (MXObjectsListener2<T> listener : listeners) {
                                listener.onUpdated(new ArrayList<>(updatedObjects));
                            }
                        }
                        if (!createdObjects.isEmpty()) {
                            ArrayList<MXObjectsListener2<T>> listeners =
                                    new ArrayList<>(SubscribableCache.this.listeners);
                            for (MXObjectsListener2<T> listener : listeners) {
                                listener.onCreated(new ArrayList<>(createdObjects));
                            }
                        }
                    }
                });
        Log.d(tag, "subscribe, req={}", req);
        sdk.sendLongRequest(req);
    }

    /**
     * `onReset` runs even when no subscription was active, so the subclass always clears its cache
     * on stop.
     */
    private void stopSubscription() {
        if (!TextUtils.isEmpty(subscribeId)) {
            sdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
        onReset();
    }

    protected abstract JsonRequest createSubscribeRequest();

    protected abstract Collection<JsonResponseData> extractDatas(JsonResponseData responseData);

    protected abstract Collection<T> parseObjects(Collection<JsonResponseData> dataArr);

    protected abstract void classifyChanges(
            Collection<JsonResponseData> dataArr,
            Collection<T> createdObjects,
            Collection<T> updatedObjects,
            Collection<T> deletedObjects);

    /**
     * Removing the last listener does not stop the subscription; only `destroy` does.
     */
    public final void removeListener(MXObjectsListener2<T> listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    protected abstract void onReset();

    protected abstract Collection<T> getCachedObjects();

    public final Collection<T> getObjects() {
        return getCachedObjects();
    }

    /**
     * A duplicate listener is logged and not added. With an active subscription, only a newly
     * added listener gets the cached objects at once as `onInit`. Without one, the subscription is
     * started, even for a null listener, and listeners get `onInit` when the initial response
     * arrives.
     */
    public final void addListener(MXObjectsListener2<T> listener) {
        final boolean added = listener != null && listeners.add(listener);
        if (listener != null && !added) {
            Log.i(tag, "subscribe failed, add listener error!");
        }
        Log.d(tag, "subscribe successfully, count={}", listeners.size());
        if (hasSubscription()) {
            if (added) {
                Collection<T> cachedObjects = getCachedObjects();
                listener.onInit(cachedObjects);
            }
            return;
        }
        startSubscription();
    }

    /**
     * Listeners are cleared before stopping so no callback reaches them while the subclass resets.
     */
    final void destroy() {
        listeners.clear();
        stopSubscription();
    }
}
