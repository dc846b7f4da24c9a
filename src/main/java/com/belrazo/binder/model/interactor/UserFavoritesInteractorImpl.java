/*
 * Turns the user's favorite binders into BinderFeed objects, one per binder, built from the binder
 * id and that binder's "last_feed" property read from the SDK. Feeds are cached in the inherited
 * mFeeds, keyed by the binder id joined to the feed id. mInnerBinderMap remembers which feed id
 * each binder was stored under, so UPDATE and DELETE pushes can find the same entry. Full list
 * replies go to the per-call callback, pushed changes go to mOnFavoriteFeedCallback, and
 * removeAllFavorites sends a single bulk removal request.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserFavoritesInteractorImpl extends AbsFavoritesInteractor {

    private static final String logTag = AbsFavoritesInteractor.class.getSimpleName();

    @Override
    protected void handleFavoritesResponse(JsonResponse response, final Interactor.Callback<List<BinderFeed>> callback) {
        if (response == null) {
            Log.w(logTag, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> feeds = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> binderJsonObj = datas.datasWithKey("favorites");
                if (binderJsonObj != null && !binderJsonObj.isEmpty()) {
                    for (JsonResponseData item : binderJsonObj) {
                        String binderId = item.stringValueWithKey("id");
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                        BinderFeed feed = mFeeds.get(binderId + feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(binderId);
                            feed.setId(feedId);
                            mFeeds.put(binderId + feedId, feed);
                            // The binder-to-feed mapping is written only when a feed is first
                            // created, so a cached feed keeps the feed id it was first stored
                            // under.
                            mInnerBinderMap.put(binderId, feedId);
                        }
                        feeds.add(feed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleFavoritesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            List<JsonResponseData> source = null;
            if (datas != null) {
                source = datas.datasWithKey("favorites");
            }
            List<BinderFeed> newFeeds = null;
            List<BinderFeed> updFeeds = null;
            List<BinderFeed> delFeeds = null;
            if (source != null && !source.isEmpty()) {
                for (JsonResponseData item : source) {
                    String binderId = item.stringValueWithKey("id");
                    String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                    String op = item.stringValueWithKey("operation");
                    if ("ADD".equals(op)) {
                        BinderFeed feed = mFeeds.get(binderId + feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(binderId);
                            feed.setId(feedId);
                            mFeeds.put(binderId + feedId, feed);
                            mInnerBinderMap.put(binderId, feedId);
                        }
                        if (newFeeds == null) {
                            newFeeds = new ArrayList<>();
                        }
                        newFeeds.add(feed);
                    } else if ("UPDATE".equals(op)) {
                        // If the binder has no recorded feed id, Java concatenation yields
                        // binderId followed by "null" as the key.
                        String fid = mInnerBinderMap.get(binderId);
                        BinderFeed feed = mFeeds.get(binderId + fid);
                        if (feed != null) {
                            if (updFeeds == null) {
                                updFeeds = new ArrayList<>();
                            }
                            updFeeds.add(feed);
                        }
                    } else if ("DELETE".equals(op)) {
                        // Removing from both maps keeps them in step; a binder with no recorded
                        // feed id reports nothing.
                        String fid = mInnerBinderMap.remove(binderId);
                        if (!StringUtils.isEmpty(fid)) {
                            BinderFeed feed = mFeeds.remove(binderId + fid);
                            if (feed != null) {
                                if (delFeeds == null) {
                                    delFeeds = new ArrayList<>();
                                }
                                delFeeds.add(feed);
                            }
                        }
                    }
                }
            }

            // Batches are reported in the order created, updated, deleted, and only when
            // non-empty; failed replies produce no callback at all.
            if (mOnFavoriteFeedCallback != null) {
                if (newFeeds != null && !newFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsCreated(newFeeds);
                }
                if (updFeeds != null && !updFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updFeeds);
                }
                if (delFeeds != null && !delFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(delFeeds);
                }
            }
        }
    }

    @Override
    public void removeAllFavorites(final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("USER_REMOVE_FAVORITES");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mEntity.getObjectId());
        request.addDataItem("favorites_remove_all", true);
        Log.i(logTag, "removeAllFavorites(), req={}", request);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
