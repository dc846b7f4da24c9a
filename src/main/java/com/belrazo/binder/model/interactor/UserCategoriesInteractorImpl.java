/*
 * Caches categories as bare UserCategory objects that hold only owner and id, keyed by id in one
 * map shared by the subscription listener, createCategory and findOrCreate. subscribeCategories
 * registers a listener and then sends a subscribing RETRIEVE_LIST. Its onExecute fills the map and
 * returns the list, and onResponse passes pushes to handleCategoriesUpdate, which compares them
 * with the map and reports created, updated and deleted categories. Update, delete and assign
 * requests leave the map alone. cleanup drops the subscription, the map and the change callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one UserCategory per category id of the current user, filled by the "categories"
 * subscription, and sends the category requests (CREATE_, UPDATE_, DELETE_CATEGORY and
 * ASSIGN_BOARD_TO_CATEGORY). A category is addressed by its id under "category_id".
 */
public class UserCategoriesInteractorImpl implements UserCategoriesInteractor {
    private static final String TAG = "UserCategoriesInteractorImpl";

    /**
     * Taken once from SdkFactory at construction. Every request uses its current user id as the
     * object id.
     */
    private final MxBinderSdk binderSdk;
    /**
     * Keyed by category id. Entries carry only owner and id, since every item is reduced to its
     * "id".
     */
    private final Map<String, UserCategory> categories = new HashMap<>();
    /**
     * Null before init and after cleanup. While it is null, pushes still update the map, but no
     * events are sent.
     */
    private OnUserCategoryCallback categoryCallback;
    /**
     * Serves both as the request id of the RETRIEVE_LIST and as the key of the registered
     * listener. It is null when there is no subscription.
     */
    private String subscriptionId;

    public UserCategoriesInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(OnUserCategoryCallback callback) {
        categoryCallback = callback;
    }

    /**
     * Only one subscription is kept; a new call replaces the previous one. The callback gets the
     * full list, later changes go to the init callback.
     */
    @Override
    public void subscribeCategories(final Interactor.Callback<List<UserCategory>> callback) {
        // Unregisters any earlier listener and empties the map first, so a resubscribe starts
        // fresh and the list it returns reflects only this reply.
        clearSubscription();
        categories.clear();
        subscriptionId = UUID.randomUUID().toString();
        // The listener is registered under the id before the request is sent, so no reply can
        // arrive without a handler.
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> items = getCategoryDatas(response);
                    if (items != null) {
                        for (JsonResponseData item : items) {
                            findOrCreate(item.stringValueWithKey("id"));
                        }
                    }
                    if (callback != null) {
                        // A copy of the values in HashMap order, so later changes to the map do
                        // not alter the list handed out.
                        callback.onCompleted(new ArrayList<>(categories.values()));
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleCategoriesUpdate(response);
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscriptionId);
        req.setObjectId(binderSdk.getUserId());
        req.setSubscribe(true);
        req.addDataItem("property", "categories");
        Log.d(TAG, "subscribeCategories(), req={}", req);
        // Subscribing requests go through sendLongRequest. Their replies reach the listener
        // registered above, not a per-call listener.
        binderSdk.sendLongRequest(req);
    }

    /**
     * Completes with the new category, built from the "id" the server returns.
     */
    @Override
    public void createCategory(String name, final Interactor.Callback<UserCategory> callback) {
        JsonRequest req = newRequest("CREATE_CATEGORY");
        req.addDataItem("category_name", name);
        Log.d(TAG, "createCategory(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    // The new category enters the map now. If the push for its ADD arrives after
                    // this reply, the id is already known and the category is reported as updated,
                    // not created. A success without data completes with null.
                    UserCategory category = data != null ? findOrCreate(data.stringValueWithKey("id")) : null;
                    if (callback != null) {
                        callback.onCompleted(category);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateCategory(UserCategory category, String name, Interactor.Callback<Void> callback) {
        JsonRequest req = newRequest("UPDATE_CATEGORY");
        // The cached map is not changed here.
        req.addDataItem("category_id", category.getId());
        req.addDataItem("category_name", name);
        Log.d(TAG, "updateCategory(), req={}", req);
        binderSdk.sendRequest(req, createResponseListener(callback));
    }

    @Override
    public void deleteCategory(UserCategory category, Interactor.Callback<Void> callback) {
        JsonRequest req = newRequest("DELETE_CATEGORY");
        // The cached entry stays in the map until a DELETE push removes it.
        req.addDataItem("category_id", category.getId());
        Log.d(TAG, "deleteCategory(), req={}", req);
        binderSdk.sendRequest(req, createResponseListener(callback));
    }

    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback<Void> callback) {
        JsonRequest req = newRequest("ASSIGN_BOARD_TO_CATEGORY");
        // The binder is addressed by its user board id, and nothing local changes.
        req.addDataItem("userboard_id", binder.getId());
        req.addDataItem("category_id", category.getId());
        Log.d(TAG, "assignToCategory(), req={}", req);
        binderSdk.sendRequest(req, createResponseListener(callback));
    }

    @Override
    public void cleanup() {
        // Same teardown as a resubscribe, plus dropping the change callback.
        clearSubscription();
        categories.clear();
        categoryCallback = null;
    }

    /**
     * ADD and UPDATE of an unknown category report it as created, of a known one as updated;
     * DELETE of a known category reports it as deleted.
     */
    private void handleCategoriesUpdate(JsonResponse response) {
        // A failed push is ignored without notifying anyone.
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }
        List<JsonResponseData> items = getCategoryDatas(response);
        if (items == null) {
            return;
        }
        List<UserCategory> created = new ArrayList<>();
        List<UserCategory> updated = new ArrayList<>();
        List<UserCategory> deleted = new ArrayList<>();
        for (JsonResponseData item : items) {
            String id = item.stringValueWithKey("id");
            String operation = item.stringValueWithKey("operation");
            // Example: a push with ADD for unknown c1, UPDATE for known c2 and DELETE for unknown
            // c3 gives created [c1], updated [c2] and no delete call. Any other operation string
            // is ignored.
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (categories.containsKey(id)) {
                    updated.add(categories.get(id));
                } else {
                    created.add(findOrCreate(id));
                }
            } else if ("DELETE".equals(operation)) {
                // remove both drops and returns the entry. An id missing from the map is skipped,
                // so a repeated DELETE push is reported once.
                UserCategory category = categories.remove(id);
                if (category != null) {
                    deleted.add(category);
                }
            }
        }
        // Each list goes out only when it is non-empty, in the fixed order created, updated,
        // deleted. The map is already changed before any callback runs.
        if (categoryCallback != null) {
            if (!created.isEmpty()) {
                categoryCallback.onUserCategoriesCreated(created);
            }
            if (!updated.isEmpty()) {
                categoryCallback.onUserCategoriesUpdated(updated);
            }
            if (!deleted.isEmpty()) {
                categoryCallback.onUserCategoriesDeleted(deleted);
            }
        }
    }

    /**
     * Creates and stores a bare category owned by the current user when the id is new. Otherwise
     * the stored object is reused, so callers keep the same instance across pushes.
     */
    private UserCategory findOrCreate(String id) {
        UserCategory category = categories.get(id);
        if (category == null) {
            category = new UserCategory();
            category.setObjectId(binderSdk.getUserId());
            category.setId(id);
            categories.put(id, category);
        }
        return category;
    }

    /**
     * Each request gets a fresh random request id and targets the current user's object.
     */
    private JsonRequest newRequest(String type) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        return req;
    }

    /**
     * Returns null when the response has no data, otherwise the list under "categories".
     */
    private static List<JsonResponseData> getCategoryDatas(JsonResponse response) {
        JsonResponseData datas = response.getDatas();
        return datas == null ? null : datas.datasWithKey("categories");
    }

    private void clearSubscription() {
        // isEmpty covers both a null and an empty id, so a second call does nothing.
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Shared completion for requests whose success carries no result. Only SUCCESS completes, and
     * a null callback ignores the reply.
     */
    private static MxBinderSdk.OnResponseListener createResponseListener(final Interactor.Callback<Void> callback) {
        return new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (callback == null) {
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        };
    }
}
