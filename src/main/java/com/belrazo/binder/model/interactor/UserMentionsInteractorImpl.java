/*
 * Turns the user's mention responses into BinderFeed objects, both for the full list and for
 * incremental changes, and sends the remove-all and paged-retrieval requests. The protected
 * handlers override AbsMentionsInteractor hooks and share two inherited maps. mFeeds is keyed by
 * binder id followed by feed id, and mInnerBinderMap maps a binder id to the feed id cached for
 * it. Each mention item gives a binder id, and the feed id is read from that binder's last_feed
 * property through the SDK, so a binder can map to a different feed as that property changes.
 * Created, updated and deleted batches go to mOnMentionMeFeedCallback.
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
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UserMentionsInteractorImpl extends AbsMentionsInteractor {

    private final static String TAG2 = UserMentionsInteractorImpl.class.getSimpleName();

    @Override
    protected void handleMentionsResponse(JsonResponse resp, Interactor.Callback<List<BinderFeed>> callback) {
        // A null response only logs and returns, without calling the callback.
        if (resp == null) {
            Log.w(TAG2, "no response");
            return;
        }

        JsonResponse.ResponseCodeType respCode = resp.getCodeType();
        Log.d(TAG2, "handleMentionsResponse()");

        if (respCode == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> typedFeeds = new ArrayList<>();
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> idList = data.datasWithKey("mentionmes");
                if (idList != null && !idList.isEmpty()) {
                    for (JsonResponseData id : idList) {
                        String binderId = id.stringValueWithKey("id");
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, StringUtils.EMPTY, "last_feed");
                        // Keys are plain concatenation: binder b1 with last feed f7 gives key
                        // b1f7. If last_feed later reads f9, a new entry b1f9 is made and
                        // mInnerBinderMap moves to f9, while b1f7 stays in mFeeds.
                        BinderFeed typedFeed = mFeeds.get(binderId + feedId);
                        if (typedFeed == null) {
                            typedFeed = new BinderFeed();
                            typedFeed.setObjectId(binderId);
                            typedFeed.setId(feedId);
                            mFeeds.put(binderId + feedId, typedFeed);
                            // mInnerBinderMap is written only when a new entry is cached,
                            // recording which feed id a later DELETE uses for this binder.
                            mInnerBinderMap.put(binderId, feedId);
                        }
                        // The result keeps response order with one feed per item, and cached
                        // instances are reused.
                        typedFeeds.add(typedFeed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(typedFeeds);
            }
        } else if (callback != null) {
            // Non-success codes go to onError with the response's code and description.
            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        }
    }

    @Override
    protected void handleMentionsResponseEfficiently(JsonResponse resp, Interactor.Callback<List<BinderFeed>> callback) {
        if (resp == null) {
            Log.w(TAG2, "no response");
            return;
        }

        JsonResponse.ResponseCodeType respCode = resp.getCodeType();
        Log.d(TAG2, "handleMentionsResponseEfficiently()");

        if (respCode == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> typedFeeds = new ArrayList<>();
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> idList = data.datasWithKey("mentionmes");
                if (idList != null && !idList.isEmpty()) {
                    for (JsonResponseData id : idList) {
                        String binderId = id.stringValueWithKey("id");
                        // Builds a fresh BinderFeed holding only the binder id for each item, with
                        // no last_feed lookup, no feed id and no cache reads or writes, so
                        // repeated calls return new objects.
                        BinderFeed typedFeed = new BinderFeed();
                        typedFeed.setObjectId(binderId);
                        typedFeeds.add(typedFeed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(typedFeeds);
            }
        } else if (callback != null) {
            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        }
    }

    @Override
    protected void handleMentionsUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG2, "no response");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // Each batch is allocated only when its operation appears, so kinds with no items stay
            // null and are not reported.
            List<BinderFeed> updatedFeedsList = null;
            List<BinderFeed> createdFeedsList = null;
            List<BinderFeed> deletedFeedsList = null;
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> mentionFeedList = data.datasWithKey("mentionmes");
                if (mentionFeedList != null && !mentionFeedList.isEmpty()) {
                    for (JsonResponseData mentionFeed : mentionFeedList) {
                        String binderId = mentionFeed.stringValueWithKey("id");
                        // The feed id is read before the operation is checked, so ADD and UPDATE
                        // key on the current last_feed value.
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, StringUtils.EMPTY, "last_feed");
                        String op = mentionFeed.stringValueWithKey("operation");
                        if ("ADD".equals(op)) {
                            BinderFeed typedFeed = mFeeds.get(binderId + feedId);
                            if (typedFeed == null) {
                                typedFeed = new BinderFeed();
                                typedFeed.setObjectId(binderId);
                                typedFeed.setId(feedId);
                                mFeeds.put(binderId + feedId, typedFeed);
                                mInnerBinderMap.put(binderId, feedId);
                            }

                            if (createdFeedsList == null) {
                                createdFeedsList = new ArrayList<>();
                            }
                            createdFeedsList.add(typedFeed);
                        } else if ("UPDATE".equals(op)) {
                            // Unlike the list handler, UPDATE for a key not yet cached creates and
                            // caches an entry, so it is reported as updated rather than dropped.
                            BinderFeed typedFeed = mFeeds.get(binderId + feedId);
                            if (typedFeed == null) {
                                typedFeed = new BinderFeed();
                                typedFeed.setObjectId(binderId);
                                typedFeed.setId(feedId);
                                mFeeds.put(binderId + feedId, typedFeed);
                                mInnerBinderMap.put(binderId, feedId);
                            }

                            if (updatedFeedsList == null) {
                                updatedFeedsList = new ArrayList<>();
                            }
                            updatedFeedsList.add(typedFeed);
                        } else if ("DELETE".equals(op)) {
                            // DELETE rebuilds the key from the feed id recorded when the entry was
                            // cached, not from the current last_feed, so it finds b1f7 even if
                            // last_feed now reads f9.
                            String removedFeedId = mInnerBinderMap.remove(binderId);
                            // A binder with no recorded feed id is skipped and not reported.
                            if (StringUtils.isEmpty(removedFeedId)) {
                                continue;
                            }

                            BinderFeed typedFeed = mFeeds.remove(binderId + removedFeedId);
                            if (typedFeed == null) {
                                typedFeed = new BinderFeed();
                                typedFeed.setObjectId(binderId);
                                typedFeed.setId(feedId);
                                mFeeds.put(binderId + feedId, typedFeed);
                                mInnerBinderMap.put(binderId, feedId);
                            }

                            if (deletedFeedsList == null) {
                                deletedFeedsList = new ArrayList<>();
                            }
                            deletedFeedsList.add(typedFeed);
                        }
                    }
                }
            }

            // Batches are reported in the order created, updated, deleted, only when the callback
            // is set and the batch is non-empty; a failed response reports nothing.
            if (mOnMentionMeFeedCallback != null) {
                if (createdFeedsList != null && !createdFeedsList.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsCreated(createdFeedsList);
                }
                if (updatedFeedsList != null && !updatedFeedsList.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsUpdated(updatedFeedsList);
                }
                if (deletedFeedsList != null && !deletedFeedsList.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsDeleted(deletedFeedsList);
                }
            }
        }
    }

    @Override
    public void removeAllMentions(long time, final Interactor.Callback<Void> callback) {
        // Sends the given time as before_time under the entity's object id; the caches are not
        // touched here.
        JsonRequest req = new JsonRequest("USER_REMOVE_MENTIONMES");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("before_time", time);
        Log.i(TAG2, "removeAllMentions(), req={}", req);

        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String srcReq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        // Success carries no payload, so onCompleted gets null.
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void retrievePagedMentionFeeds(final Interactor.Callback<HashMap<Long, List<BinderFeed>>> callback, long start, long count) {
        // Without an entity, no request is sent and the callback is never called.
        if (mEntity == null) {
            Log.w(TAG2, "retrievePagedMentionFeeds(), no entity!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_MENTIONMES_BY_PAGINATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        // A start of -1 leaves the start item out of the request; count is always sent.
        if (start != -1) {
            req.addDataItem("start", start);
        }
        req.addDataItem("count", count);
        Log.i(TAG2, "retrievePagedMentionFeeds(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG2,"retrievePagedMentionFeeds(), response={}", response);
                handlePagedResponse(response, callback);
            }
        });
    }

    private void handlePagedResponse(JsonResponse resp, Interactor.Callback<HashMap<Long, List<BinderFeed>>> callback) {
        if (resp == null) {
            Log.w(TAG2, "no response");
            return;
        }

        JsonResponse.ResponseCodeType respCode = resp.getCodeType();
        Log.d(TAG2, "handleMentionsResponse()");
        // Starts at -1 and keeps that value when the response has no data object.
        long startIndex = -1L;
        if (respCode == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> typedFeeds = new ArrayList<>();
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> idList = data.datasWithKey("mentionmes");
                if (null != idList && !idList.isEmpty()) {
                    for (JsonResponseData id : idList) {
                        String binderId = id.stringValueWithKey("id");
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, StringUtils.EMPTY, "last_feed");
                        // Uses the same cache lookup and insertion as handleMentionsResponse, so
                        // paged results share instances with the subscribed list.
                        BinderFeed typedFeed = mFeeds.get(binderId + feedId);
                        if (typedFeed == null) {
                            typedFeed = new BinderFeed();
                            typedFeed.setObjectId(binderId);
                            typedFeed.setId(feedId);
                            mFeeds.put(binderId + feedId, typedFeed);
                            mInnerBinderMap.put(binderId, feedId);
                        }
                        typedFeeds.add(typedFeed);
                    }
                }
                // Read whenever a data object exists, even if the mentionmes list is empty.
                startIndex = data.longValueWithKey("next_page_start");
            }
            HashMap<Long, List<BinderFeed>> resultMap = new HashMap<>();
            // The map always holds a single entry: the next page start mapped to this page. For
            // example, two ids with next_page_start 20 give {20: [feedA, feedB]}, and a response
            // without data gives {-1: []}.
            resultMap.put(startIndex, typedFeeds);
            if (callback != null) {
                callback.onCompleted(resultMap);
            }
        } else if (callback != null) {
            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        }
    }
}
