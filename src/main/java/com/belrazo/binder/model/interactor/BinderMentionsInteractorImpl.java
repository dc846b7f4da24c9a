/*
 * Turns server responses about mentions of the current user into BinderFeed objects, keyed by feed
 * id in the inherited mFeeds cache. The cache lets the initial fetch and later updates share the
 * same feed instances. handleMentionsResponse builds the full list for a one-shot callback.
 * handleMentionsUpdate applies ADD, UPDATE and DELETE entries to the cache and then notifies
 * mOnMentionMeFeedCallback with up to three batches. New feeds take their object id from the
 * inherited mEntity.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BinderMentionsInteractorImpl extends AbsMentionsInteractor{
    private static final String mentionsLogTag = BinderMentionsInteractorImpl.class.getSimpleName();

    @Override
    protected void handleMentionsResponse(JsonResponse res, Interactor.Callback<List<BinderFeed>> callback) {
        // A null response is logged and the method returns without invoking the callback at all.
        if (res == null) {
            Log.w(mentionsLogTag, "no response");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // The list starts empty, so a success response with no mentionmes entries still
            // completes with an empty list rather than null.
            List<BinderFeed> feeds = new ArrayList<>();

            JsonResponseData datas = res.getDatas();
            if (datas != null) {
                List<JsonResponseData> mentionsJsonDatas = datas.datasWithKey("mentionmes");
                if (mentionsJsonDatas != null && !mentionsJsonDatas.isEmpty()) {
                    for (JsonResponseData data : mentionsJsonDatas) {
                        String feedId = data.stringValueWithKey("id");
                        // An existing cached instance is reused; otherwise a new feed is created
                        // and cached. Caching it here lets a later UPDATE or DELETE for the same
                        // id find it. If an id repeats within the response, the same instance
                        // appears in the list twice.
                        BinderFeed mentionFeed = mFeeds.get(feedId);
                        if (mentionFeed == null) {
                            mentionFeed = new BinderFeed();
                            mentionFeed.setObjectId(mEntity.getObjectId());
                            mentionFeed.setId(feedId);
                            mFeeds.put(feedId, mentionFeed);
                        }
                        feeds.add(mentionFeed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            // A non-success response forwards the server's error code and description.
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleMentionsResponseEfficiently(JsonResponse res, Interactor.Callback<List<BinderFeed>> callback) {

    }

    @Override
    protected void handleMentionsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(mentionsLogTag, "no response");
            return;
        }

        // A non-success response has no else branch, so the listener is not notified and the cache
        // is left untouched.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // These lists are created only when an entry of their kind occurs, so they stay null
            // otherwise; the checks below skip both null and empty lists.
            List<BinderFeed> createdFeeds = null;
            List<BinderFeed> updatedFeeds = null;
            List<BinderFeed> deletedFeeds = null;

            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> mentionsJsonDatas = datas.datasWithKey("mentionmes");
                if (mentionsJsonDatas != null && !mentionsJsonDatas.isEmpty()) {
                    for (JsonResponseData data : mentionsJsonDatas) {
                        String feedId = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        // ADD reports the feed as created even when it was already cached. Any
                        // operation other than ADD, UPDATE or DELETE, including a missing one,
                        // matches no branch and is ignored.
                        if ("ADD".equals(operation)) {
                            BinderFeed mentionFeed = mFeeds.get(feedId);
                            if (mentionFeed == null) {
                                mentionFeed = new BinderFeed();
                                mentionFeed.setObjectId(mEntity.getObjectId());
                                mentionFeed.setId(feedId);
                                mFeeds.put(feedId, mentionFeed);
                            }
                            if (createdFeeds == null) {
                                createdFeeds = new ArrayList<>();
                            }
                            createdFeeds.add(mentionFeed);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE only reports feeds already in the cache; unknown ids are
                            // dropped silently.
                            BinderFeed mentionFeed = mFeeds.get(feedId);
                            if (mentionFeed != null) {
                                if (updatedFeeds == null) {
                                    updatedFeeds = new ArrayList<>();
                                }
                                updatedFeeds.add(mentionFeed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the feed from the cache and reports it only if it was
                            // present. For example, the entries ADD a, UPDATE b with b uncached,
                            // then DELETE a leave the cache without a. The listener then gets
                            // created [a] and deleted [a], with no update.
                            BinderFeed mentionFeed = mFeeds.remove(feedId);
                            if (mentionFeed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<>();
                                }
                                deletedFeeds.add(mentionFeed);
                            }
                        }
                    }
                }
            }
            // Notifications fire in the order created, updated, deleted, each only when its batch
            // is non-empty. Without a listener, the cache is still changed.
            if (mOnMentionMeFeedCallback != null) {
                if (createdFeeds != null && !createdFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsCreated(createdFeeds);
                }
                if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsUpdated(updatedFeeds);
                }
                if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsDeleted(deletedFeeds);
                }
            }
        }
    }

}
