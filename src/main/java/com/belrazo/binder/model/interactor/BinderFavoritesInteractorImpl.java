/*
 * Turns server responses about favorites into BinderFeed objects and keeps one shared cache of
 * them. The cache is mFeeds, keyed by feed id, and it is used together with mEntity and
 * mOnFavoriteFeedCallback, none of which are declared here. handleFavoritesResponse answers a
 * one-off request through the callback passed in. handleFavoritesUpdate applies pushed ADD, UPDATE
 * and DELETE entries to the cache and tells the registered listener. Both read the "favorites"
 * list from the response data and act on its entries only when the code type is SUCCESS.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BinderFavoritesInteractorImpl extends AbsFavoritesInteractor {

    private final static String LOG_TAG = BinderFavoritesInteractorImpl.class.getSimpleName();

    @Override
    protected void handleFavoritesResponse(JsonResponse response,
                                           final Interactor.Callback<List<BinderFeed>> callback) {
        // A null response is only logged, so the callback gets neither onCompleted nor onError and
        // a caller waiting on it is never called back.
        if (response == null) {
            Log.w(LOG_TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> binderFeedList = new ArrayList<BinderFeed>();
            JsonResponseData resData = response.getDatas();
            List<JsonResponseData> dataList = null;
            if (resData != null)
                dataList = resData.datasWithKey("favorites");
            // Missing data or an empty favorites list still completes successfully, with an empty
            // list.
            if (dataList != null && !dataList.isEmpty()) {
                for (JsonResponseData data : dataList) {
                    JsonResponseData feedData = data;
                    String feedId = feedData.stringValueWithKey("id");

                    // Checking the cache first keeps one BinderFeed instance per id, so the
                    // returned list shares objects with later update notifications. A missing feed
                    // gets the entity's object id and is cached before it is returned.
                    final BinderFeed feed = mFeeds.get(feedId);
                    // create it when it is not cached yet
                    BinderFeed newFeed = null;
                    if (feed == null) {
                        newFeed = new BinderFeed();
                        newFeed.setObjectId(mEntity.getObjectId());
                        newFeed.setId(feedId);
                        mFeeds.put(feedId, newFeed);
                    }
                    // newFeed is non-null only when the cache lookup missed, so this adds
                    // whichever instance is now cached for feedId.
                    binderFeedList.add(newFeed != null ? newFeed : feed);
                }
            }
            if (callback != null)
                callback.onCompleted(binderFeedList);
        } else {
            if (callback != null)
                callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @Override
    protected void handleFavoritesUpdate(JsonResponse response) {
        // A null response is only logged, and a response that is not SUCCESS is dropped, so in
        // both cases no listener is notified.
        if (response == null) {
            Log.w(LOG_TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> createFeeds = null;
            List<BinderFeed> updateFeeds = null;
            List<BinderFeed> deleteFeeds = null;

            JsonResponseData resData = response.getDatas();
            List<JsonResponseData> dataList = null;
            if (resData != null)
                dataList = resData.datasWithKey("favorites");
            if (dataList != null && !dataList.isEmpty()) {
                for (JsonResponseData data : dataList) {
                    JsonResponseData feedData = data;
                    String feedId = feedData.stringValueWithKey("id");
                    String operation = feedData.stringValueWithKey("operation");
                    // ADD creates and caches the feed if it is absent. UPDATE reports only feeds
                    // that are already cached. DELETE removes the feed from the cache and reports
                    // it. Any other operation, including null, is skipped. For example, entries
                    // a(ADD), b(UPDATE, not cached), a(DELETE) give createFeeds [a], no updates
                    // and deleteFeeds [a].
                    if ("ADD".equals(operation)) {
                        BinderFeed feed = mFeeds.get(feedId);
                        // create it when it is not cached yet
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(mEntity.getObjectId());
                            feed.setId(feedId);
                            mFeeds.put(feedId, feed);
                        }
                        if (createFeeds == null)
                            createFeeds = new ArrayList<BinderFeed>();
                        createFeeds.add(feed);
                    } else if ("UPDATE".equals(operation)) {
                        BinderFeed feed = mFeeds.get(feedId);
                        if (feed != null) {
                            if (updateFeeds == null)
                                updateFeeds = new ArrayList<BinderFeed>();
                            updateFeeds.add(feed);
                        }
                    } else if ("DELETE".equals(operation)) {
                        BinderFeed feed = mFeeds.remove(feedId);
                        if (feed != null) {
                            if (deleteFeeds == null)
                                deleteFeeds = new ArrayList<BinderFeed>();
                            deleteFeeds.add(feed);
                        }
                    }
                }
            }
            // notify update
            if (mOnFavoriteFeedCallback != null) {
                // Each listener method fires at most once per response, always in the order
                // created, updated, deleted, and only when its list is non-empty.
                if (createFeeds != null && !createFeeds.isEmpty())
                    mOnFavoriteFeedCallback.onFavoriteFeedsCreated(createFeeds);
                if (updateFeeds != null && !updateFeeds.isEmpty())
                    mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updateFeeds);
                if (deleteFeeds != null && !deleteFeeds.isEmpty())
                    mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(deleteFeeds);
            }
        }
    }
}
