/*
 * Tracks the user's subscription boards and collects their quick-link feeds. Retrieve and
 * subscribe responses become UserBinder entries, skipping boards flagged as generic subscription
 * boards. When the group enables subscriptions, fetchFeeds either reuses a cached feeds interactor
 * for a board or loads the board through a BinderInteractor whose SubscriptionBinderLoader later
 * caches one, and successful results contain only quick-link feeds. Feed change events reach
 * registered OnSubscriptionListeners through SubscriptionFeedForwarder, and cleanup tears down
 * both interactor maps and the listener set.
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

public final class SubscriptionManager extends BaseObjectsManager<UserBinder> {
    private static final String LOG_TAG = "SubscriptionManager";

    /**
     * Feeds interactors per binder id, filled by SubscriptionBinderLoader after a board loads; a
     * hit here makes fetchFeeds skip reloading the board.
     */
    Map<String, BinderFeedsInteractor> feedsInteractors = new HashMap<>();
    /**
     * Binder interactors per binder id, kept so cleanup can release them.
     */
    private Map<String, BinderInteractor> binderInteractors = new HashMap<>();
    /**
     * Shared with SubscriptionFeedForwarder, which notifies every entry on feed changes; being a
     * set, adding the same listener twice keeps one entry.
     */
    final Set<OnSubscriptionListener> subscriptionListeners = new ArraySet<>();

    public interface OnSubscriptionListener {
        void onSubscriptionFeedsCreated(List<BinderFeed> feeds);

        void onSubscriptionFeedsUpdated(List<BinderFeed> feeds);

        void onSubscriptionFeedsDeleted(List<BinderFeed> feeds);
    }

    public SubscriptionManager(MxBinderSdk sdk) {
        super(sdk, sdk.getUserId(), "subscription_boards");
    }

    public void addSubscriptionListener(OnSubscriptionListener listener) {
        subscriptionListeners.add(listener);
    }

    @Override
    protected void cleanup() {
        // Base cleanup runs first, then every cached interactor is cleaned and both maps are
        // emptied, so a later fetchFeeds for any board loads it afresh.
        super.cleanup();
        Iterator iterator = this.binderInteractors.entrySet().iterator();

        Map.Entry entry;
        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((BinderInteractor)entry.getValue()).cleanup();
        }
        this.binderInteractors.clear();

        iterator = feedsInteractors.entrySet().iterator();

        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((BinderFeedsInteractor)entry.getValue()).cleanup();
        }
        this.feedsInteractors.clear();

        subscriptionListeners.clear();
    }

    /**
     * Fetches one board's quick-link feeds; with no group object or subscriptions disabled it
     * reports an empty list at once.
     */
    public void fetchFeeds(UserBinder userBinder, final Interactor.Callback<List<BinderFeed>> callback) {
        Log.d(LOG_TAG, "fetchFeeds(), userBinder={}", userBinder);
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        if (groupObject != null && groupObject.isSubscriptionEnabled()) {
            BinderFeedsInteractor feedsInteractor = feedsInteractors.get(userBinder.getBinderId());
            if (feedsInteractor != null) {
                feedsInteractor.retrieveFeeds(0L, Integer.MAX_VALUE, null, new Interactor.Callback<Collection<BinderFeed>>() {
                    public void onCompleted(Collection<BinderFeed> feeds) {
                        if (callback != null) {
                            callback.onCompleted(SubscriptionManager.this.filterQuickLinks(feeds));
                        }

                    }

                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }

                    }
                });
            } else {
                // No cached interactor yet: a bare BinderObject carrying only the id is enough for
                // loadBinderFeeds to load the board by id.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(userBinder.getBinderId());
                loadBinderFeeds(binderObject, callback);
            }
        } else if (callback != null) {
            callback.onCompleted(Collections.emptyList());
        }

    }

    /**
     * Builds one UserBinder per retrieved item from its id, owned by this manager's object id, and
     * drops those CoreSdkUtils flags as generic subscription boards.
     */
    protected Collection<UserBinder> parseRetrieveResponse(Collection<JsonResponseData> retrieved) {
        Collection<UserBinder> userBinderStubList = new ArrayList<>();
        Iterator iterator = retrieved.iterator();

        while (iterator.hasNext()) {
            JsonResponseData item = (JsonResponseData) iterator.next();
            String objectID = item.stringValueWithKey("id");
            UserBinder updated = new UserBinder(this.mObjectId, objectID);
            if (!CoreSdkUtils.isGenericSubscriptionBoard(updated)) {
                userBinderStubList.add(updated);
            }
        }

        return userBinderStubList;
    }

    /**
     * Applies a change batch to mObjects and sorts each item into added, updated or removed. ADD
     * and UPDATE are treated alike: a board already held is reported updated, and a new one is
     * stored and reported added. DELETE removes every stored equal board, and any other operation
     * is ignored. For example, UPDATE for an unknown id lands in added.
     */
    @Override
    protected void parseSubscribeResponse(Collection<JsonResponseData> subscribeResponse, Collection<UserBinder> added, Collection<UserBinder> updated, Collection<UserBinder> removed) {
        for (JsonResponseData item : subscribeResponse) {
            String objectID = item.stringValueWithKey("id");
            UserBinder binder = new UserBinder(this.mObjectId, objectID);
            if (CoreSdkUtils.isGenericSubscriptionBoard(binder)) {
                continue;
            }

            String operation = item.stringValueWithKey("operation");
            if (!"ADD".equals(operation) && !"UPDATE".equals(operation)) {
                if ("DELETE".equals(operation)) {
                    for (Iterator<UserBinder> i = mObjects.iterator(); i.hasNext(); ) {
                        UserBinder userBinder = i.next();
                        if (binder.equals(userBinder)) {
                            i.remove();
                            removed.add(userBinder);
                        }
                    }
                }
            } else if (this.mObjects.contains(binder)) {
                // The freshly built binder, not the stored instance, is what goes into updated.
                updated.add(binder);
            } else {
                mObjects.add(binder);
                added.add(binder);
            }
        }
    }

    public void removeSubscriptionListener(OnSubscriptionListener listener) {
        subscriptionListeners.remove(listener);
    }

    /**
     * Starts loading the binder by id; its SubscriptionBinderLoader reports errors or, on success,
     * caches a feeds interactor and delivers filtered feeds to callback.
     */
    private void loadBinderFeeds(BinderObject binderObject, Interactor.Callback<List<BinderFeed>> callback) {
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new SubscriptionBinderLoader(this, binderObject, callback));
        binderInteractor.load(binderObject.getObjectId(), null);
        // Registered under the binder id so cleanup can release it; a repeated load for the same
        // id replaces the earlier map entry.
        binderInteractors.put(binderObject.getObjectId(), binderInteractor);
    }

    /**
     * Gathers quick-link feeds from every subscription returned by retrieve() into one list and
     * reports that list once.
     */
    public void fetchFeeds(final Interactor.Callback<List<BinderFeed>> callback) {
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        if (groupObject != null && groupObject.isSubscriptionEnabled()) {
            List<UserBinder> subscriptions = retrieve();
            if (subscriptions != null && !subscriptions.isEmpty()) {
                // One count per subscription. Each per-board callback, success or error, counts
                // down once, and whichever brings the count to zero delivers the combined list;
                // with three boards where one fails, the third callback to arrive reports the
                // feeds of the other two.
                final CountDownLatch latch = new CountDownLatch(subscriptions.size());
                final List<BinderFeed> feeds = new ArrayList<>(3);
                Log.d(LOG_TAG, "fetchFeeds(), subscriptions size={}", subscriptions.size());
                Iterator iterator = subscriptions.iterator();

                while (iterator.hasNext()) {
                    UserBinder subscription = (UserBinder) iterator.next();
                    this.fetchFeeds(subscription, new Interactor.Callback<List<BinderFeed>>() {
                        public void onCompleted(List<BinderFeed> result) {
                            Log.d(SubscriptionManager.LOG_TAG, "fetchFeeds() onCompleted, feed size={}", result.size());
                            feeds.addAll(result);
                            latch.countDown();
                            if (latch.getCount() == 0L && callback != null) {
                                callback.onCompleted(feeds);
                            }

                        }

                        // A failing board still counts down, so one error does not hold back the
                        // combined result; the caller sees only completion, never this error.
                        public void onError(int errCode, String message) {
                            Log.e(LOG_TAG, "fetchFeeds: count={}, errorCode={}, message={}", latch.getCount(), errCode, message);
                            latch.countDown();
                            if (latch.getCount() == 0L && callback != null) {
                                callback.onCompleted(feeds);
                            }

                        }
                    });
                }
            } else if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
        } else if (callback != null) {
            callback.onCompleted(Collections.emptyList());
        }

    }

    // Keeps only the feeds whose comment carries a "quicklink" card.
    List<BinderFeed> filterQuickLinks(Collection<BinderFeed> feeds) {
        // Null input yields an empty list rather than null.
        List<BinderFeed> quickLinks = new ArrayList<>(3);
        if (feeds != null) {
            Iterator iterator = feeds.iterator();

            while(iterator.hasNext()) {
                BinderFeed feed = (BinderFeed)iterator.next();
                if (this.isQuickLink(feed)) {
                    quickLinks.add(feed);
                }
            }
        }

        return quickLinks;
    }

    /**
     * True only when the feed's comment rich text parses as a JSON object whose card object has
     * type quicklink; for example {"card":{"type":"quicklink"}} passes, while a missing card,
     * another type, empty text or text that is not JSON gives false.
     */
    private boolean isQuickLink(BinderFeed feed) {
        if (feed != null && feed.getBinderComment() != null) {
            BinderComment comment = feed.getBinderComment();
            if (comment != null) {
                String richText = comment.getRichText();
                Log.d(LOG_TAG, "isQuickLink: richText={}", richText);
                if (TextUtils.isEmpty(richText)) {
                    return false;
                } else {
                    try {
                        JSONObject json = (new JSONObject(richText)).optJSONObject("card");
                        Log.d(LOG_TAG, "parseQuickLink: card={}", json);
                        return json != null && "quicklink".equals(json.optString("type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
