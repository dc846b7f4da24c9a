/*
 * Tracks the user's generic subscription boards and collects their feeds whose card type is
 * general. The board set comes from retrieve and subscribe responses parsed against the base
 * class's mObjects. fetchFeeds loads each board through a BinderInteractor kept in
 * binderInteractors; a successful load leaves a BinderFeedsInteractor in feedsInteractors for
 * later fetches to reuse. Callers asking for the same board while its load runs share one
 * pendingLoads list, so each gets the result. Feed change events go to registered
 * OnSubscriptionListener objects, and cleanup tears down all interactors and listeners.
 */
package com.belrazo.core;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreSdkUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeneralSubscriptionManager extends BaseObjectsManager<UserBinder> {

    private static final String TAG = "GeneralSubscriptionManager";

    public interface OnSubscriptionListener {
        void onSubscriptionFeedsCreated(List<BinderFeed> feeds);

        void onSubscriptionFeedsUpdated(List<BinderFeed> feeds);

        void onSubscriptionFeedsDeleted(List<BinderFeed> feeds);
    }

    /**
     * Keyed by binder id. An entry appears when a load starts and is removed on load failure or
     * cleanup; while present, it marks the load as already started.
     */
    Map<String, BinderInteractor> binderInteractors = new HashMap<>();
    /**
     * Filled only after a board loads successfully. fetchFeeds checks it first so a loaded board
     * is not loaded again.
     */
    Map<String, BinderFeedsInteractor> feedsInteractors = new HashMap<>();
    final Set<OnSubscriptionListener> subscriptionListeners = new ArraySet<>();
    /**
     * Callbacks waiting on an in-flight load, keyed by binder id. The list is removed when that
     * load completes or fails.
     */
    private final Map<String, List<Interactor.Callback<List<BinderFeed>>>> pendingLoads = new HashMap<>();

    public GeneralSubscriptionManager(MxBinderSdk sdk) {
        super(sdk, sdk.getUserId(), "subscription_boards");
    }

    @Override
    protected Collection<UserBinder> parseRetrieveResponse(Collection<JsonResponseData> jsonBinders) {
        Collection<UserBinder> result = new ArrayList<>();
        for (JsonResponseData resp : jsonBinders) {
            String id = resp.stringValueWithKey("id");
            // mObjectId is the user id passed to the base constructor, so each board is paired
            // with its owning user.
            UserBinder binder = new UserBinder(mObjectId, id);
            // Boards that are not generic subscription boards are dropped from the result.
            if (CoreSdkUtils.isGenericSubscriptionBoard(binder)) {
                result.add(binder);
            }
        }
        return result;
    }

    @Override
    protected void parseSubscribeResponse(Collection<JsonResponseData> jsonBinders,
                                          Collection<UserBinder> created,
                                          Collection<UserBinder> updated,
                                          Collection<UserBinder> deleted) {
        for (JsonResponseData resp : jsonBinders) {
            String id = resp.stringValueWithKey("id");
            UserBinder binder = new UserBinder(mObjectId, id);
            if (!CoreSdkUtils.isGenericSubscriptionBoard(binder)) {
                continue; // skip non-sub binders
            }
            String operation = resp.stringValueWithKey("operation");
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                // ADD and UPDATE are handled alike. A board already in mObjects, by UserBinder
                // equality, is reported as updated, even for ADD.
                if (mObjects.contains(binder)) {
                    updated.add(binder);
                } else {
                    mObjects.add(binder);
                    created.add(binder);
                }
            } else if ("DELETE".equals(operation)) {
                // Iterating removes every equal entry and reports the stored instances as deleted.
                // A DELETE for an unknown board reports nothing.
                Iterator<UserBinder> iter = mObjects.iterator();
                while (iter.hasNext()) {
                    UserBinder o = iter.next();
                    if (binder.equals(o)) {
                        iter.remove();
                        deleted.add(o);
                    }
                }
            }
        }
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        // Each interactor is cleaned up before its map is cleared, so a later fetch starts fresh
        // loads.
        for (Map.Entry<String, BinderInteractor> entry : binderInteractors.entrySet()) {
            entry.getValue().cleanup();
        }
        binderInteractors.clear();
        for (Map.Entry<String, BinderFeedsInteractor> entry : feedsInteractors.entrySet()) {
            entry.getValue().cleanup();
        }
        feedsInteractors.clear();
        subscriptionListeners.clear();
    }

    public void fetchFeeds(UserBinder ub,
                           final Interactor.Callback<List<BinderFeed>> callback) {
        // When the group is missing or subscriptions are off, the caller gets an empty list right
        // away and nothing is loaded.
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        if (groupObject == null || !groupObject.isSubscriptionEnabled()) {
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
            return;
        }
        BinderFeedsInteractor interactor = feedsInteractors.get(ub.getBinderId());
        if (interactor == null) {
            BinderObject bo = new BinderObject();
            bo.setObjectId(ub.getBinderId());
            // On this path the first result is filtered by FeedsCallback before it reaches the
            // callback.
            loadBinder(bo, callback);
        } else {
            // Asks an already loaded board for all of its feeds, filtered the same way as on first
            // load.
            interactor.retrieveFeeds(0L, Integer.MAX_VALUE, null, new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> result) {
                    if (callback != null) {
                        callback.onCompleted(filterGeneralFeeds(result));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    public void fetchFeeds(final Interactor.Callback<List<BinderFeed>> callback) {
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        if (groupObject == null || !groupObject.isSubscriptionEnabled()) {
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
            return;
        }
        List<UserBinder> bos = retrieve();
        // No boards means an immediate empty result, since a latch of zero would never trigger the
        // callback.
        if (bos == null || bos.isEmpty()) {
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
            return;
        }
        // The latch is only a counter of outstanding boards and is never awaited. The callback
        // fires on whichever response brings the count to zero. For example, with 3 boards where
        // one fails, the count goes 3, 2, 1, 0 and the caller gets the feeds of the two that
        // succeeded.
        final CountDownLatch latch = new CountDownLatch(bos.size());
        final List<BinderFeed> feeds = new ArrayList<>(3);
        for (UserBinder ub : bos) {
            fetchFeeds(ub, new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> result) {
                    feeds.addAll(result);
                    latch.countDown();
                    if (latch.getCount() == 0 && callback != null) {
                        callback.onCompleted(feeds);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed board does not fail the whole fetch. It still counts down, so the
                    // final callback delivers the feeds gathered from the other boards.
                    Log.e(TAG, "fetchFeeds: count={}, errorCode={}, message={}", latch.getCount(), errorCode, errorMsg);
                    latch.countDown();
                    if (latch.getCount() == 0 && callback != null) {
                        callback.onCompleted(feeds);
                    }
                }
            });
        }
    }

    public void addSubscriptionListener(OnSubscriptionListener listener) {
        // The listener set is an ArraySet, so adding the same listener twice keeps a single entry.
        subscriptionListeners.add(listener);
    }

    public void removeSubscriptionListener(OnSubscriptionListener listener) {
        subscriptionListeners.remove(listener);
    }

    private void loadBinder(BinderObject bo, final Interactor.Callback<List<BinderFeed>> callback) {
        final String objectId = bo.getObjectId();
        BinderInteractor interactor = binderInteractors.get(objectId);
        if (interactor == null) {
            // On the first request for this id, the waiting list is created with this callback and
            // registered before the load starts. Requests that arrive during the load then join
            // the list instead of starting another load.
            final List<Interactor.Callback<List<BinderFeed>>> waiting = new ArrayList<>();
            waiting.add(callback);
            pendingLoads.put(objectId, waiting);
            interactor = new BinderInteractorImpl();
            interactor.init(new BinderLoadCallback(this, bo, new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> result) {
                    // The identity check removes only this load's list, never a newer list stored
                    // under the same id.
                    if (pendingLoads.get(objectId) == waiting) {
                        pendingLoads.remove(objectId);
                    }
                    for (Interactor.Callback<List<BinderFeed>> cb : waiting) {
                        if (cb != null) {
                            cb.onCompleted(result);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (pendingLoads.get(objectId) == waiting) {
                        pendingLoads.remove(objectId);
                    }
                    for (Interactor.Callback<List<BinderFeed>> cb : waiting) {
                        if (cb != null) {
                            cb.onError(errorCode, errorMsg);
                        }
                    }
                }
            }, objectId));
            interactor.load(objectId, null);
            // Storing the interactor marks the load as started for later requests with this id.
            binderInteractors.put(objectId, interactor);
        } else {
            // The load has already started. The callback joins the waiting list only while that
            // list is still pending; otherwise it is not queued.
            List<Interactor.Callback<List<BinderFeed>>> waiting = pendingLoads.get(objectId);
            if (waiting != null) {
                waiting.add(callback);
            }
        }
    }

    /**
     * A null input gives an empty list. Kept feeds stay in input order.
     */
    List<BinderFeed> filterGeneralFeeds(Collection<BinderFeed> feeds) {
        List<BinderFeed> result = new ArrayList<>(3);
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                if (isGeneralFeed(feed)) {
                    result.add(feed);
                }
            }
        }
        return result;
    }

    /**
     * A feed counts as general only if its comment's rich text is a JSON object whose "card"
     * object has "type" equal to "general". For example, {"card":{"type":"general"}} gives true,
     * another type gives false, and malformed JSON gives false after printing the stack trace.
     */
    private boolean isGeneralFeed(BinderFeed f) {
        boolean result = false;
        if (f == null) {
            return false;
        }
        BinderComment comment = f.getBinderComment();
        if (comment == null) {
            return false;
        }
        String richText = comment.getRichText();
        Log.d(TAG, "isGeneralFeed: richText={}", richText);
        if (TextUtils.isEmpty(richText)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(richText);
            JSONObject card = json.optJSONObject("card");
            Log.d(TAG, "parseGeneralFeed: card={}", card);
            if (card != null) {
                // optString returns an empty string when "type" is missing, so such a card is not
                // general.
                String type = card.optString("type");
                result = "general".equals(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
