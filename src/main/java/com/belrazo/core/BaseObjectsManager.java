/*
 * Keeps a list-valued property of one server object available to local code, both on demand and as
 * a live subscription. retrieve sends a single RETRIEVE_LIST request. subscribe and unsubscribe
 * count listeners: the first listener registers a subscribe callback under a fresh id and sends a
 * long request, and the last one to leave unregisters it. The first subscription result fills
 * mObjects, which later retrieve calls return directly. Each later push is split by the subclass
 * into deleted, updated and created batches and handed to every listener. Subclasses supply both
 * parsers and may add request fields in initRequest.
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
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Manages subscribable objects.
 */
abstract class BaseObjectsManager<T> {
    private static final String TAG = "b";

    /**
     * An ArraySet compares listeners with equals, so adding the same listener twice is refused;
     * whether the set is empty decides whether a subscription is running.
     */
    private final Set<MXObjectsListener<T>> listeners = new ArraySet<>();
    private final MxBinderSdk sdk;
    /**
     * Non-null only while a subscription is registered; it is both the key of the subscribe
     * listener and the request id of the long request.
     */
    private String subscribeId;
    protected final String mObjectId;
    /**
     * Sent as the property data item and used as the key for pulling out the response data, in
     * retrieve and in the subscription alike.
     */
    private final String propertyName;

    /**
     * Snapshot filled only by the subscription's onExecute. It is cleared when a subscription
     * starts or the last listener leaves. Incremental updates go to listeners but are not applied
     * here.
     */
    protected final List<T> mObjects = new ArrayList<>();

    BaseObjectsManager(MxBinderSdk sdk, String objectId, String objectProperty) {
        this.sdk = sdk;
        mObjectId = objectId;
        propertyName = objectProperty;
    }

    /**
     * Drops the listeners without calling them and ends the subscription, so afterwards the
     * manager behaves as if freshly built.
     */
    protected void cleanup() {
        listeners.clear();
        mObjects.clear();
        unregisterSubscription();
    }

    /**
     * With a snapshot present, this returns a copy straight away. Otherwise it returns the same
     * list the response callback fills, so its contents depend on when that callback runs relative
     * to this return.
     */
    public final List<T> retrieve() {
        final List<T> result = new ArrayList<>();
        // An empty snapshot looks the same as no snapshot, so a subscribed object whose property
        // holds no items is fetched again on every retrieve.
        if (!mObjects.isEmpty()) {
            result.addAll(mObjects);
        } else {
            JsonRequest req = new JsonRequest("RETRIEVE_LIST");
            // Each call uses a fresh request id, so two retrieves never share a response.
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(mObjectId);
            req.addDataItem("property", propertyName);
            // The subclass hook runs after the shared fields are set.
            initRequest(req);
            Log.d(TAG, "retrieve, req={}", req);
            sdk.sendRequest(
                    req,
                    new MxBinderSdk.OnResponseListener() {
                        @Override
                        public void onResponse(final JsonResponse resp, String requestId) {
                            // A failed or data-less response leaves result empty, which the caller
                            // cannot tell apart from a property with no items.
                            if (resp.isRequestSuccess()) {
                                final Collection<JsonResponseData> datas = getDataCollection(resp);
                                if (datas == null) {
                                    Log.w(TAG, "retrieve, data is empty! resp={}", resp);
                                } else {
                                    // Results go only to the returned list; mObjects is not
                                    // filled, so retrieve never seeds the snapshot.
                                    result.addAll(parseRetrieveResponse(datas));
                                    Log.d(TAG, "retrieve, objects={}", result.toArray());
                                }
                            } else {
                                Log.w(
                                        TAG,
                                        "retrieve failed, code={}, msg={}",
                                        resp.getErrorCode(),
                                        resp.getErrorDescription());
                            }
                        }
                    });
        }
        return result;
    }

    public final void subscribe(MXObjectsListener<T> listener) {
        // This is read before add, so only the first listener starts the server subscription.
        // Later listeners join it and get no initial snapshot.
        final boolean subscribed = !listeners.isEmpty();
        final boolean add = listeners.add(listener);
        // A listener that is already registered is ignored, so the subscription is never started
        // twice for it.
        if (!add) {
            Log.i(TAG, "subscribe failed, add listener error!");
            return;
        }
        if (subscribed) {
            Log.d(TAG, "subscribe successfully, count={}", listeners.size());
            return;
        }
        // With listeners A then B, A starts the subscription and B joins it; removing A keeps it
        // running, and removing B ends it.
        startSubscription();
    }

    public final void unsubscribe(MXObjectsListener<T> listener) {
        // Removing an unknown listener changes nothing. If the set is empty, the snapshot is
        // cleared again, and unregisterSubscription does nothing once subscribeId is null.
        listeners.remove(listener);
        // When the last listener leaves, the snapshot and the server subscription are both
        // dropped. The next subscribe starts over.
        if (listeners.isEmpty()) {
            mObjects.clear();
            unregisterSubscription();
        }
    }

    private void startSubscription() {
        // Cleared first so onExecute's addAll does not append to data from an earlier
        // subscription.
        mObjects.clear();
        // This is the same command as retrieve; setSubscribe(true) further down is what makes it a
        // subscription.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered under subscribeId before sendLongRequest. The same id is used
        // as the request id, so the first response can be routed back here.
        sdk.registerSubscribeListener(
                subscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse resp, String requestId) {
                        Log.d(TAG, "subscribe execute, resp={}", resp.getCodeType());
                        // onExecute fills only the snapshot. Listeners are not called with the
                        // initial list and can read it through retrieve.
                        if (resp.isRequestSuccess()) {
                            Collection<JsonResponseData> datas = getDataCollection(resp);
                            if (datas == null) {
                                Log.w(TAG, "subscribe, data is empty! resp={}", resp);
                            } else {
                                mObjects.addAll(parseRetrieveResponse(datas));
                                Log.d(TAG, "subscribe execute, objects={}", mObjects.toArray());
                            }
                        } else {
                            Log.w(
                                    TAG,
                                    "subscribe execute failed, code={}, msg={}",
                                    resp.getErrorCode(),
                                    resp.getErrorDescription());
                        }
                    }

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        // A failed push is logged and dropped; no listener hears of it.
                        if (!resp.isRequestSuccess()) {
                            Log.w(
                                    TAG,
                                    "subscribe update failed, code={}, msg={}",
                                    resp.getErrorCode(),
                                    resp.getErrorDescription());
                            return;
                        }
                        JsonResponseData datas = resp.getDatas();
                        if (datas == null) {
                            Log.w(TAG, "subscribe update, no data content!");
                            return;
                        }
                        // The push carries its items under the same property key as the initial
                        // result.
                        List<JsonResponseData> dataArr = datas.datasWithKey(propertyName);
                        if (dataArr == null) {
                            Log.w(TAG, "subscribe update, no {} content!", propertyName);
                            return;
                        }
                        final List<T> createdObjects = new ArrayList<>();
                        final List<T> updatedObjects = new ArrayList<>();
                        final List<T> deletedObjects = new ArrayList<>();
                        // The subclass sorts each item into one of the three empty lists; an item
                        // it places in none of them reaches no listener.
                        parseSubscribeResponse(
                                dataArr, createdObjects, updatedObjects, deletedObjects);
                        // The listener set is copied so a callback can unsubscribe during
                        // delivery.
                        final ArraySet<MXObjectsListener<T>> listeners =
                                new ArraySet<>(
                                        BaseObjectsManager.this.listeners);
                        // Batches go out in the order deleted, updated, created. Every listener
                        // receives the same list instance, so a listener that changes it affects
                        // the listeners after it.
                        if (!deletedObjects.isEmpty()) {
                            for (MXObjectsListener<T> listener : listeners) {
                                listener.onDeleted(deletedObjects);
                            }
                            Log.d(TAG, "subscribe update, deleted={}", deletedObjects.toArray());
                        }
                        if (!updatedObjects.isEmpty()) {
                            for (MXObjectsListener<T> listener : listeners) {
                                listener.onUpdated(updatedObjects);
                            }
                            Log.d(TAG, "subscribe update, updated={}", updatedObjects.toArray());
                        }
                        if (!createdObjects.isEmpty()) {
                            for (MXObjectsListener<T> listener : listeners) {
                                listener.onCreated(createdObjects);
                            }
                            Log.d(TAG, "subscribe update, created={}", createdObjects.toArray());
                        }
                    }
                });
        req.setRequestId(subscribeId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", propertyName);
        req.setSubscribe(true);
        // initRequest receives the request with subscribe already set, so a subclass sees the same
        // fields as in retrieve plus that flag.
        initRequest(req);
        Log.d(TAG, "subscribe, req={}", req);
        // Nothing is returned here; every answer to this request arrives through the listener
        // registered above.
        sdk.sendLongRequest(req);
    }

    private void unregisterSubscription() {
        // Repeated calls are harmless, because after the first one subscribeId is null.
        if (!TextUtils.isEmpty(subscribeId)) {
            // Unregistered before subscribeId is cleared, since the id is the only key to the
            // listener.
            sdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    /**
     * Returns null when the response carries no data. datasWithKey may also yield null when the
     * property is absent.
     */
    private Collection<JsonResponseData> getDataCollection(JsonResponse resp) {
        JsonResponseData data = resp.getDatas();
        // Used by retrieve and onExecute; onResponse repeats the same steps inline so that it can
        // log which step gave no data.
        return (data == null) ? null : data.datasWithKey(propertyName);
    }

    /**
     * Does nothing by default. Subclasses add request fields here.
     */
    protected void initRequest(JsonRequest request) {}

    /**
     * Parses both a retrieve answer and the first subscription result, so both must share one data
     * layout.
     */
    protected abstract Collection<T> parseRetrieveResponse(Collection<JsonResponseData> dataArr);

    /**
     * Fills the three lists handed in, which are new and empty on each push.
     */
    protected abstract void parseSubscribeResponse(
            Collection<JsonResponseData> dataArr,
            Collection<T> createdObjects,
            Collection<T> updatedObjects,
            Collection<T> deletedObjects);
}
