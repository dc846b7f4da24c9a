package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * Operations on the feeds of one binder. Change notifications go to the OnBinderFeedCallback given
 * to init.
 */
public interface BinderFeedsInteractor {

    /**
     * The callback receives created, updated and deleted feed lists for this binder.
     */
    void init(BinderObject binder, OnBinderFeedCallback callback);

    /**
     * This method will subscribe a callback and then return all the feeds of this binder
     *
     * @param callback
     */
    void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback);

    /**
     * This method will subscribe a callback and then return all the pending invitation msgs of this BO
     *
     * @param callback
     */
    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    /**
     * This method will retrieve all the feeds of this binder.
     *
     * @param fromTime
     * @param pageNum
     * @param pageSize
     * @param callback
     */
    void retrieveFeeds(Long fromTime, Integer pageNum, Integer pageSize,
                       final Interactor.Callback<Collection<BinderFeed>> callback);

    /**
     * This method will send a text message as a reply to the given feed.
     *
     * @param message
     * @param messageFormat
     * @param robots
     * @param tag_feed_id
     * @param reply_feed
     * @param callback
     */
    void sendTextMessage(String message, String messageFormat,
                         List<String> robots,
                         String tag_feed_id,
                         EntityBase reply_feed,
                         final Interactor.Callback<BinderFeed> callback);

    /**
     * This method will send a text message.
     *
     * @param message
     * @param messageFormat
     * @param robots
     * @param tag_feed_id
     * @param callback
     */
    void sendTextMessage(String message, String messageFormat,
                         List<String> robots,
                         String tag_feed_id,
                         final Interactor.Callback<BinderFeed> callback);

    /**
     * Returns the feed directly, with no callback, unlike the send methods.
     */
    BinderFeed createVoiceMessageFeed(String filePath);

    /**
     * This overload takes no reply target, unlike the overload below that takes reply_feed.
     */
    void sendVoiceMessage(BinderFeed feed, String filePath, long time, String author_name,
                          final Interactor.Callback<Void> callback);

    void sendVoiceMessage(BinderFeed feed, String filePath, long time,
                          String author_name,
                          EntityBase reply_feed,
                          final Interactor.Callback<Void> callback);

    /**
     * keepFile and tagFeedId mirror the deleteFeed and sendTextMessage parameters.
     */
    void updateTextMessage(BinderFeed feed, String message, String messageFormat,
                           List<String> robots,
                           boolean keepFile,
                           String tagFeedId,
                           final Interactor.Callback<Void> callback);

    void deleteFeed(BinderFeed feed, boolean keepFile,
                    final Interactor.Callback<Void> callback);

    void cancelUploadingFeed(BinderFeed feed, final Interactor.Callback<Void> callback);

    /**
     * status is a plain int; the accepted values are not limited by this signature.
     */
    void setFeedStatus(BinderFeed feed, int status, final Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean fav, final Interactor.Callback<Void> callback);

    /**
     * The overload below adds type and status; this one takes neither.
     */
    @Deprecated
    void createTodo(String content, String format, List<String> assignees,
                    final Interactor.Callback<BinderTodo> callback);

    void createTodo(String content, String format, List<String> assignees, int type,
                    int status,
                    final Interactor.Callback<BinderTodo> callback);

    void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback);

    void updateURLPreview(BinderFeed feed, String url, final Interactor.Callback<Void> callback);

    void deleteURLPreview(BinderComment comment, final Interactor.Callback<Void> callback);

    void createWebAppToken(BinderFeed feed, final Interactor.Callback<String> callback);

    /**
     * The three overloads name the target as a UserBinder with folder and title, a UserBinder
     * alone, or a binder id string.
     */
    void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder,
                          String fileTitle,
                          final Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, UserBinder target,
                          final Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, String targetBinderId,
                          final Interactor.Callback<Void> callback);

    /**
     * Completes with Void, so the forwarded message is not returned to the caller.
     */
    void forwardTextMessage(String content, String replyFromPageId,
                            String replyToPageId,
                            final Interactor.Callback<Void> callback);

    /**
     * This method will release all the resources of this instance.
     */
    void cleanup();

    /**
     * Create, update and delete each deliver a batch list. onBinderTooManyFeeds carries no list.
     */
    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> binderFeed);

        void onBinderFeedsUpdated(List<BinderFeed> binderFeed);

        void onBinderFeedsDeleted(List<BinderFeed> binderFeed);

        void onBinderTooManyFeeds();
    }

    /**
     * No-op implementations, so a listener overrides only the events it needs.
     */
    class BinderFeedCallbackAdapter implements OnBinderFeedCallback {
        @Override
        public void onBinderFeedsCreated(List<BinderFeed> binderFeeds) {

        }

        @Override
        public void onBinderFeedsUpdated(List<BinderFeed> binderFeeds) {

        }

        @Override
        public void onBinderFeedsDeleted(List<BinderFeed> binderFeeds) {

        }

        @Override
        public void onBinderTooManyFeeds() {

        }
    }
}
