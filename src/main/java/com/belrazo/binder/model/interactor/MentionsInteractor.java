/*
 * Declares the mention-feed operations. init binds an entity and a callback that is told about
 * created, updated and deleted mention feeds, and subscribe starts delivering them. Feeds can be
 * retrieved in full, in pages or as just the latest few, and one mention or all mentions of a
 * binder can be removed.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.HashMap;
import java.util.List;

public interface MentionsInteractor extends Interactor {

    interface OnMentionFeedCallback {
        void onMentionFeedsCreated(List<BinderFeed> feeds);

        void onMentionFeedsUpdated(List<BinderFeed> feeds);

        void onMentionFeedsDeleted(List<BinderFeed> feeds);
    }

    <T extends EntityBase> void init(T obj, OnMentionFeedCallback callback);

    void cleanup();

    /**
     * Retrieve all pages of mention feeds.
     */
    void retrieveMentionFeeds(Callback<List<BinderFeed>> callback);

    void retrievePagedMentionFeeds(Callback<HashMap<Long, List<BinderFeed>>> callback, long start, long offset);
    /**
     * Only Retrieve few feeds for latest mention feeds.
     */
    void retrieveMentionFeedsEfficiently(Callback<List<BinderFeed>> callback);

    void subscribe(Callback<List<BinderFeed>> callback);

    void subscribe(Callback<List<BinderFeed>> callback, boolean forceUpdate);

    void removeMention(String mentionId, Callback<Void> callback);

    void removeAllMentions(long binderId,final Callback<Void> callback);
}
