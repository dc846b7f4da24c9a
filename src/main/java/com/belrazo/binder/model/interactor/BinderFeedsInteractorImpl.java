/*
 * Turns operations on one binder's feeds into JSON requests sent through the binder SDK, and
 * reports each result to the caller's Interactor.Callback as either onCompleted or onError. init
 * must run before any request method, because almost every method reads the bound binderObject.
 * Two long-lived subscriptions, one for all feeds and one for the delegate_feeds list, each
 * register a listener under a random id. That listener fills a cache keyed by feed id and forwards
 * pushed creates, updates and deletes to the OnBinderFeedCallback. feedCache is shared by paging,
 * the all-feeds subscription, local voice-message feeds and deleteFeed, so these paths reuse one
 * cached BinderFeed per id where one exists. cleanup drops the listener and unregisters both
 * subscriptions.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Binder Interactor to access binder's feeds.
 */
public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {
    /** Tag for logging */
    private static final String TAG = "BinderFeedsInteractorImpl";

    /** Binder SDK instance */
    private final MxBinderSdk binderSdk;

    /** Current Binder object instance */
    private BinderObject binderObject;

    /**
     * Receives pushed create, update and delete batches and the too-many-feeds signal. init sets
     * it and cleanup clears it, and every use checks it for null first, so pushes that arrive
     * while it is null only update the caches.
     */
    private OnBinderFeedCallback feedCallback;

    /**
     * Id of the live all-feeds subscription, which is both the request id sent and the key its
     * listener is registered under. It is null or empty when no subscription is active.
     */
    private String allFeedsSubscribeId;
    /**
     * Maps feed id to BinderFeed for the main feed list. Paging, the all-feeds snapshot, ADD
     * pushes and createVoiceMessageFeed add entries. DELETE pushes and deleting an offline feed
     * remove them. Nothing in this class clears it wholesale, so it grows until the interactor is
     * dropped.
     */
    private Map<String, BinderFeed> feedCache = new HashMap<>();

    /**
     * Only the pending-invites handlers read or write this map, which keeps delegate_feeds ids
     * apart from feedCache.
     */
    private Map<String, BinderFeed> delegateFeedCache = new HashMap<>();
    /**
     * Same role as allFeedsSubscribeId, but for the delegate_feeds subscription.
     */
    private String pendingInvitesSubscribeId;

    /**
     * The default constructor.
     */
    public BinderFeedsInteractorImpl() {
        // The SDK is fetched once and kept in a final field, so every request from this instance
        // goes through the same object.
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Stores the binder and listener without sending anything. A second call rebinds later
     * requests to the new binder, but it neither unsubscribes nor clears the caches, and their
     * entries stay tagged with the old object id.
     */
    @Override
    public void init(BinderObject binderObject, OnBinderFeedCallback callback) {
        this.binderObject = binderObject;
        this.feedCallback = callback;
    }

    @Override
    public void cleanup() {
        // The listener is cleared before the subscriptions are unregistered, so no push handled
        // from this point on reaches it.
        feedCallback = null;

        // Both unsubscribe helpers do nothing when their id is empty, so cleanup can run even if
        // neither subscription was ever started.
        unsubscribeAllFeeds();
        unsubscribePendingInvites();
    }

    /**
     * Fetches one page of feeds around a start point in a single non-subscribing request. Each
     * null argument leaves its key out of the data: with startFeedTime 1000, prevCount 20 and
     * nextCount null, only start_feed and prev_count are sent. Parsed feeds go through feedCache,
     * so ids already known return the cached instances. The callback must be non-null, since both
     * branches call it directly.
     */
    @Override
    public void retrieveFeeds(

            /** start feed */
            Long startFeedTime,

            /** number of feeds before the start feed */
            Integer prevCount,

            /** number of feeds after the start feed */
            Integer nextCount,

            final Interactor.Callback<Collection<BinderFeed>> callback) {
        JsonRequest request = new JsonRequest("GET_FEEDS_BY_PAGINATION");
        // Each call gets a fresh random UUID as its request id, so two calls never share one.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (startFeedTime != null) {
            request.addDataItem("start_feed", startFeedTime);
        }
        if (prevCount != null) {
            request.addDataItem("prev_count", prevCount);
        }
        if (nextCount != null) {
            request.addDataItem("next_count", nextCount);
        }
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // parseFeedsResponse keeps only the feed ids and leaves out type-810 feeds.
                    // Feeds first seen here are added to feedCache.
                    callback.onCompleted(parseFeedsResponse(response, binderObject.getObjectId()));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * A null feed is logged and the method returns without calling the callback, so the caller
     * hears nothing in that case. The request targets the feed's own object id and item id rather
     * than the bound binder's id.
     */
    @Override
    public void setFeedStatus(final BinderFeed feed, int status, final Interactor.Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "setFeedStatus(), <feed> must not be null!");
            return;
        }

        JsonRequest request = new JsonRequest("FEED_SET_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());
        request.addDataItem("status", status);

        Log.d(TAG, "setFeedStatus(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The callback is optional here and in most methods below. With null, the
                    // request is still sent and the result is dropped.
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

    /**
     * A null feed throws here, unlike setFeedStatus, which only logs. The boolean selects the
     * method name: true sends FEED_SET_FAVORITE and false sends FEED_REMOVE_FAVORITE. Both
     * requests carry the same object and item ids.
     */
    @Override
    public void setFavorite(final BinderFeed feed, boolean status, final Interactor.Callback<Void> callback) {
        if (feed == null)
            throw new IllegalArgumentException("<feed> must not be null!");

        String method;
        if (status) {
            method = "FEED_SET_FAVORITE";
        } else {
            method = "FEED_REMOVE_FAVORITE";
        }

        JsonRequest request = new JsonRequest(method);
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());

        Log.d(TAG, "setFavorite(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Passing a null original adds no original_* key to the request.
     */
    @Override
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds,
            String urlPreview, final Interactor.Callback<BinderFeed> callback) {
        sendTextMessage(text, richText, mentionedUserIds, urlPreview, null, callback);
    }

    /**
     * Posts a new comment to the bound binder. At least one of text and richText must be
     * non-empty, or it throws before any request is built. Both are trimmed, and both are sent
     * when both are present. The mention list and URL preview are added only when non-empty.
     */
    @Override
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds,
            String urlPreview, EntityBase original, final Interactor.Callback<BinderFeed> callback) {
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());

        // Marks the request silent when notifications are switched off for this binder. The same
        // check appears in every comment-creating or comment-updating request except the voice
        // upload.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }

        if (StringUtils.isNotEmpty(text))
            request.addDataItem("text", text.trim());

        if (StringUtils.isNotEmpty(richText))
            request.addDataItem("rich_text", richText.trim());

        if (mentionedUserIds != null && !mentionedUserIds.isEmpty())
            request.addDataItem("mentioned_user_ids", mentionedUserIds);

        if (!StringUtils.isEmpty(urlPreview))
            request.addDataItem("url_preview", urlPreview);

        // The first matching instanceof wins, so an object that fits more than one branch gets
        // only the earliest key. A null or other kind of original adds nothing.
        if (original instanceof BinderComment) {
            request.addDataItem("original_comment", original.getId());
        } else if (original instanceof SignatureFile) {
            request.addDataItem("original_signature", original.getId());
        } else if (original instanceof BinderFile) {
            request.addDataItem("original_file", original.getId());
        } else if (original instanceof UserBinder) {
            // This branch sends the binder id from getBinderId rather than getId, unlike the other
            // branches.
            request.addDataItem("original_session", ((UserBinder) original).getBinderId());
        } else if (original instanceof BinderTransaction) {
            request.addDataItem("original_transaction", original.getId());
        }

        Log.d(TAG, "sendTextMessage(), req={}", request);
        // Comment-content requests in this class use sendBytesRequest, while the simpler
        // operations use sendRequest.
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "sendTextMessage(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success, the caller gets a bare BinderFeed holding only the server's
                    // feed_id and this binder's id. If the response has no data, the caller gets
                    // null. This instance is not put in feedCache, so handleFeedsUpdated creates
                    // its own instance when an ADD for that id arrives.
                    BinderFeed feed = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String feedId = datas.stringValueWithKey("feed_id");
                        feed = new BinderFeed();
                        feed.setId(feedId);
                        feed.setObjectId(binderObject.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(feed);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Edits an existing comment in the bound binder and follows the same text rule as
     * sendTextMessage. feed must be non-null because getBinderComment is called on it unchecked.
     * When the feed has no comment, comment_id is left out.
     */
    @Override
    public void updateTextMessage(
            // feed to be updated
            BinderFeed feed,

            /** edit message text */
            String text,

            /** edit message richText */
            String richText,

            /** mentioned user ids */
            List<String> usersMentionedId,

            /** URL preview */
            boolean isUpdateUrlPreview, String urlPreview,

            final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest request = new JsonRequest("UPDATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());

        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }

        // The id of the feed's comment is sent, not the feed's own id.
        EntityBase binderComment = feed.getBinderComment();
        if (binderComment != null) {
            request.addDataItem("comment_id", binderComment.getId());
        }
        if (StringUtils.isNotEmpty(text)) {
            request.addDataItem("text", text.trim());
        }
        if (StringUtils.isNotEmpty(richText)) {
            request.addDataItem("rich_text", richText.trim());
        }

        // is_update_url_preview is always sent. When it is true, url_preview is sent as given,
        // even if it is null or empty.
        if (isUpdateUrlPreview) {
            request.addDataItem("is_update_url_preview", true);
            request.addDataItem("url_preview", urlPreview);
        } else {
            request.addDataItem("is_update_url_preview", false);
        }

        // Is this update includes any modification?
        request.addDataItem("is_modified", true);

        Log.d(TAG, "updateTextMessage(), req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Passing a null original adds no original_* key to the request.
     */
    @Override
    public void sendVoiceMessage(BinderFeed feed, String path, long duration, String text,
            final Interactor.Callback<Void> callback) {
        sendVoiceMessage(feed, path, duration, text, null, callback);
    }

    /**
     * Uploads a recorded voice file as a comment. path must be non-empty, or it throws. feed must
     * be non-null, and its id is sent as upload_id. Unlike sendTextMessage, text is not trimmed
     * and the silent flag is never set. The original_* keys follow the same first-match instanceof
     * order as sendTextMessage.
     */
    @Override
    public void sendVoiceMessage(BinderFeed feed, String path, long duration, String text,
            EntityBase original, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<filePath> must not be empty!");
        }

        JsonRequest request = new JsonRequest("UPLOAD_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (!StringUtils.isEmpty(text))
            request.addDataItem("text", text);
        request.addDataItem("path", path);
        request.addDataItem("duration", duration);
        // A feed returned by createVoiceMessageFeed carries the generated feed id, which links
        // this upload to the local placeholder.
        request.addDataItem("upload_id", feed.getId());

        if (original instanceof BinderComment) {
            request.addDataItem("original_comment", original.getId());
        } else if (original instanceof SignatureFile) {
            request.addDataItem("original_signature", original.getId());
        } else if (original instanceof BinderFile) {
            request.addDataItem("original_file", original.getId());
        } else if (original instanceof UserBinder) {
            request.addDataItem("original_session", ((UserBinder) original).getBinderId());
        } else if (original instanceof BinderTransaction) {
            request.addDataItem("original_transaction", original.getId());
        }

        Log.d(TAG, "sendVoiceMessage(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Builds a local, offline placeholder feed for a voice message before anything is uploaded,
     * and caches it under its generated feed id. If a later ADD push carries that id,
     * handleFeedsUpdated finds this instance and marks it and its comment as online instead of
     * creating a new feed. No request is sent by this method.
     */
    @Override
    public BinderFeed createVoiceMessageFeed(String path) {
        // The same timestamp is used for the created and updated times of both the feed and its
        // comment.
        long createdTime = System.currentTimeMillis();

        /** Generate a new fileId and feedId */
        FileImportInteractor interactor = new FileImportInteractorImpl();
        // The helper is bound to the same binder before it generates ids.
        interactor.init(binderObject);

        FileImportInteractor.UploadFileFeed uploadFileFeed = new FileImportInteractor.UploadFileFeed();
        // generateUploadFileFeed fills mFeedId and mFileId in place on the object passed to it,
        // and the lines below read them back from it.
        interactor.generateUploadFileFeed(uploadFileFeed);

        Log.d(TAG, "createVoiceMessageFeed(), filePath={}, feedId={}, fileId={}", path,
                uploadFileFeed.mFeedId, uploadFileFeed.mFileId);

        /** Create a offline feed */
        BinderFeed feed = new BinderFeed(true);
        feed.setId(uploadFileFeed.mFeedId);
        feed.setObjectId(binderObject.getObjectId());
        // Type 102 is the value deleteFeed routes to deleteComment, so deleting this placeholder
        // online goes through the comment path.
        feed.setType(102);
        // The current user in this binder is recorded as the actor.
        feed.setActor(binderObject.getMyselfInTeam());
        feed.setCreatedTime(createdTime);
        feed.setUpdatedTime(createdTime);

        BinderComment comment = new BinderComment(true);
        comment.setHasMedia(true);
        // The comment takes the generated file id, while the feed takes the generated feed id.
        comment.setId(uploadFileFeed.mFileId);
        comment.setObjectId(binderObject.getObjectId());
        comment.setCreatedTime(createdTime);
        comment.setUpdatedTime(createdTime);
        // The comment keeps the local file path so the placeholder can refer to the recording
        // before it is uploaded.
        comment.setResourcePath(path);
        feed.setBinderComment(comment);
        // Caching under the feed id lets deleteFeed drop the placeholder locally and lets the ADD
        // push reuse it.
        feedCache.put(feed.getId(), feed);
        return feed;
    }

    /**
     * A null feed is logged and ignored. For an offline feed found in feedCache while a listener
     * is set, the feed is removed, the listener is told, and the method returns without a request
     * or a callback. If the offline feed was not cached, or no listener is set, the method
     * continues to the type switch. In the second case the cache entry has already been removed.
     */
    @Override
    public void deleteFeed(BinderFeed feed, boolean appendToBoard, Interactor.Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "deleteFeed(), <feed> cannot be null!");
            return;
        }

        /** Remove cache first */
        if (feed.isOffline()) {
            BinderFeed removedFeed = feedCache.remove(feed.getId());
            if (removedFeed != null && (feedCallback != null)) {
                feedCallback.onBinderFeedsDeleted(Arrays.asList(removedFeed));
                return;
            }
        }

        int type = feed.getType();
        switch (type) {
            case 102:
                // Type 102 deletes the feed's comment. If the comment is null, nothing is sent and
                // the callback is never called.
                BinderComment comment = feed.getBinderComment();
                if (comment != null) {
                    deleteComment(comment, callback);
                }
                break;
            case 200:
            case 201:
            case 230:
            case 240:
            case 260:
            case 300:
                BinderFile file = feed.getFile();
                if (file != null) {
                    // A fresh file interactor is built for each call and bound to this binder.
                    // deleteFiles takes a list, so the single file is wrapped in one.
                    BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
                    fileInteractor.init(binderObject, null, null);

                    List<BinderFile> files = new ArrayList<BinderFile>();
                    files.add(file);

                    fileInteractor.deleteFiles(files, callback);
                }
                break;
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610: {
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    TodoProfileInteractor todoInteractor = new TodoProfileInteractorImpl();
                    todoInteractor.init(todo, null);
                    todoInteractor.deleteTodo(callback);
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * comment must be non-null, because its id is read unchecked. The request uses the bound
     * binder's id, not the comment's own object id.
     */
    @Override
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("DELETE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("comment_id", comment.getId());

        Log.d(TAG, "deleteComment(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Sets or replaces the URL preview of a feed's comment without counting as an edit, because
     * is_modified is sent as false. feed must be non-null. url_preview is sent even when it is
     * null.
     */
    @Override
    public void updateURLPreview(BinderFeed feed, String urlPreview, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());

        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }

        EntityBase binderComment = feed.getBinderComment();
        if (binderComment != null) {
            request.addDataItem("comment_id", binderComment.getId());
        }
        request.addDataItem("is_update_url_preview", true);
        request.addDataItem("url_preview", urlPreview);

        // Is this update includes any modification?
        request.addDataItem("is_modified", false);

        Log.d(TAG, "updateURLPreview(), req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Removes the preview using is_delete_url_preview instead of sending an empty url_preview. A
     * null comment just leaves comment_id out of the request.
     */
    @Override
    public void deleteURLPreview(BinderComment comment, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());

        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }

        if (comment != null) {
            request.addDataItem("comment_id", comment.getId());
        }
        request.addDataItem("is_delete_url_preview", true);

        Log.d(TAG, "deleteURLPreview(), req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Copies a feed's resource into a new board with the given name. A null feed or an empty name
     * is logged, and the method returns without calling the callback.
     */
    @Override
    public void copyFeedResource(BinderFeed feed, String boardName, final Interactor.Callback<Void> callback) {
        if ((feed == null) || StringUtils.isEmpty(boardName)) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        request.addDataItem("to_new_board_name", boardName);

        Log.d(TAG, "copyFeedResource(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Copies into an existing board, identified by the binder id from getBinderId. A null feed or
     * binder is logged and ignored without calling the callback.
     */
    @Override
    public void copyFeedResource(BinderFeed feed, final UserBinder binder,
            final Interactor.Callback<Void> callback) {
        if (feed == null || binder == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        request.addDataItem("to_board_id", binder.getBinderId());

        Log.d(TAG, "copyFeedResource(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Like the previous overload, but it can also target a folder and rename the copy.
     * to_folder_id is sent only for a non-null folder, and new_file_name only for a non-empty
     * name. TextUtils.isEmpty and StringUtils.isEmpty both treat null and the empty string as
     * empty.
     */
    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder binder, BinderFolder folder,
            String fileName, final Interactor.Callback<Void> callback) {
        if (feed == null || binder == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        request.addDataItem("to_board_id", binder.getBinderId());
        if (folder != null) {
            request.addDataItem("to_folder_id", folder.getId());
        }
        if (!TextUtils.isEmpty(fileName)) {
            request.addDataItem("new_file_name", fileName);
        }

        Log.d(TAG, "copyFeedResource(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Posts a standalone comment to the bound binder. The binder id travels as to_board_id in the
     * data, and no object id is set on the request. Only one text field is sent: text wins over
     * richText. For example, text "hi" with richText "<b>hi</b>" sends only text "hi".
     */
    @Override
    public void forwardTextMessage(

            /** edit message text */
            String text,

            /** edit message richText */
            String richText,

            /** URL preview */
            String urlPreview,

            final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_INSTANT_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        // The target board goes in the data here rather than through setObjectId, which the other
        // requests use.
        request.addDataItem("to_board_id", binderObject.getObjectId());

        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }

        if (StringUtils.isNotEmpty(text)) {
            request.addDataItem("text", text.trim());
        } else if (StringUtils.isNotEmpty(richText)) {
            request.addDataItem("rich_text", richText.trim());
        }

        if (!StringUtils.isEmpty(urlPreview)) {
            request.addDataItem("url_preview", urlPreview);
        }
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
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

    /**
     * Cancels the upload through the file interactor using the feed's file. A null feed, or a feed
     * with no file, returns without calling the callback.
     */
    @Override
    public void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "cancelUploadingFeed(), <feed> must not be null!");
            return;
        }

        BinderFile file = feed.getFile();
        if (file != null) {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);
            interactor.cancelUploadingFile(file, callback);
        }
    }

    /**
     * Removes only the registered listener and forgets the id. Calling it again is harmless
     * because the empty-id check makes it a no-op.
     */
    private void unsubscribeAllFeeds() {
        if (StringUtils.isNotEmpty(allFeedsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(allFeedsSubscribeId);
            allFeedsSubscribeId = null;
        }
    }

    /**
     * Starts or restarts the all-feeds subscription. Any earlier listener is removed first, so at
     * most one all-feeds subscription exists per instance.
     */
    @Override
    public void subscribeAllFeeds(final Interactor.Callback<Collection<BinderFeed>> callback) {
        // Unsubscribe first if there is any pending one
        unsubscribeAllFeeds();

        allFeedsSubscribeId = UUID.randomUUID().toString();

        // The listener is registered under the new id before the request is sent, so the id
        // already has a handler when any result for it is handled.
        binderSdk.registerSubscribeListener(allFeedsSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    // onExecute results go to the caller's callback through
                    // handleAllFeedsResponse. onResponse results go to feedCallback through
                    // handleFeedsUpdated.
                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        handleAllFeedsResponse(response, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleFeedsUpdated(response);
                    }
                });

        JsonRequest request = new JsonRequest("RETRIEVE_BOARD_FEEDS_V1");
        // The request carries the same id the listener was registered under.
        request.setRequestId(allFeedsSubscribeId);
        request.setSubscribe(true);
        request.setObjectId(binderObject.getObjectId());

        Log.d(TAG, "subscribeAllFeeds(), request={}", request);

        // sendLongRequest takes no response listener, so the subscribe listener registered above
        // is what handles the results.
        binderSdk.sendLongRequest(request);
    }

    private void unsubscribePendingInvites() {
        if (StringUtils.isNotEmpty(pendingInvitesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(pendingInvitesSubscribeId);
            pendingInvitesSubscribeId = null;
        }
    }

    /**
     * Runs the same register-then-send sequence as subscribeAllFeeds, but for the binder's
     * delegate_feeds property, and stores results in delegateFeedCache.
     */
    @Override
    public void subscribePendingInvites(final Interactor.Callback<Collection<BinderFeed>> callback) {
        // Unsubscribe first if there is any pending one
        unsubscribePendingInvites();

        pendingInvitesSubscribeId = UUID.randomUUID().toString();

        binderSdk.registerSubscribeListener(pendingInvitesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        handleDelegateFeedsResponse(response, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleDelegateFeedsUpdated(response);
                    }
                });

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(pendingInvitesSubscribeId);
        request.setSubscribe(true);
        request.setObjectId(binderObject.getObjectId());
        // property names the list to retrieve from the binder.
        request.addDataItem("property", "delegate_feeds");

        Log.d(TAG, "subscribePendingInvites(), request={}", request);

        binderSdk.sendLongRequest(request);
    }

    /**
     * A null feed throws. On success, the callback receives the account_link_token string from the
     * response data. The request uses the feed's own object id and item id.
     */
    @Override
    public void createWebAppToken(final BinderFeed feed, final Interactor.Callback<String> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        JsonRequest request = new JsonRequest("BOARD_CREATE_WEBAPP_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());

        Log.d(TAG, "createWebappToken(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String accountLinkToken = response.getDatas().stringValueWithKey("account_link_token");

                    if (callback != null) {
                        callback.onCompleted(accountLinkToken);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * -1 is the marker the full overload uses to leave both editor-type keys out of the request.
     */
    @Override
    public void createTodo(String name, String content, List<String> mentionedUserIds,
            Interactor.Callback<BinderTodo> callback) {
        createTodo(name, content, mentionedUserIds, -1, -1, callback);
    }

    @Override
    public void createTodo(final String name, String content, List<String> mentionedUserIds,
            int editableEditorType, int completableEditorType, final Interactor.Callback<BinderTodo> callback) {

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest request = new JsonRequest("CREATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());

        request.addDataItem("name", name);
        if (!TextUtils.isEmpty(content)) {
            request.addDataItem("note", content);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // Only -1 suppresses a key. Every other value, including 0, is sent.
        if (editableEditorType != -1) {
            request.addDataItem("editable_editor_type", editableEditorType);
        }

        if (completableEditorType != -1) {
            request.addDataItem("completable_editor_type", completableEditorType);
        }
        Log.d(TAG, "createTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String todoId = datas.stringValueWithKey("todo_id");

                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setObjectId(binderObject.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Applies one push from the all-feeds subscription. Each feed entry names an id and an
     * operation, ADD, UPDATE or DELETE, and is applied against feedCache. Changed feeds are then
     * reported in three batches, in this order: updated, then created, then deleted. Each batch is
     * sent only when it is non-empty.
     */
    private void handleFeedsUpdated(JsonResponse response) {
        Log.d(TAG, "handleRetrieveFeedsUpdated(),  response = {}", response);
        List<BinderFeed> createdFeeds = null;
        List<BinderFeed> updatedFeeds = null;
        List<BinderFeed> deletedFeeds = null;

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData dataObj = response.getDatas();
            if (dataObj != null) {
                List<JsonResponseData> eventObjs = dataObj.datasWithKey("event");

                if (eventObjs != null) {
                    for (JsonResponseData eventObj : eventObjs) {
                        String eventName = eventObj.stringValueWithKey("name");
                        // A BOARD_TOO_MANY_FEEDS event ends handling at once. Any feed entries in
                        // the same push are neither cached nor reported.
                        if (TextUtils.equals(eventName, "BOARD_TOO_MANY_FEEDS")) {
                            if (feedCallback != null) {
                                feedCallback.onBinderTooManyFeeds();
                            }
                            return;
                        }
                    }
                }

                List<JsonResponseData> feedObjs = dataObj.datasWithKey("feeds");
                if (feedObjs != null) {
                    for (JsonResponseData feedObj : feedObjs) {
                        String feedId = feedObj.stringValueWithKey("id");

                        // The nested event is read only by the UPDATE branch below.
                        JsonResponseData eventObj = feedObj.dataWithKey("event");

                        String operation = feedObj.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // ADD reuses a cached instance, such as the offline placeholder from
                            // createVoiceMessageFeed, and clears its offline flags. An unknown id
                            // gets a new instance, which is cached.
                            BinderFeed feed = feedCache.get(feedId);

                            if (feed == null) {
                                feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                                feedCache.put(feedId, feed);
                            } else {
                                BinderComment comment = feed.getBinderComment();
                                if (comment != null) {
                                    comment.setIsOffline(false);
                                }
                                feed.setIsOffline(false);
                            }

                            // The list is created before the type filter runs. If every added feed
                            // is type 810, it stays empty, and the isEmpty check below suppresses
                            // the created callback.
                            if (createdFeeds == null) {
                                createdFeeds = new ArrayList<BinderFeed>();
                            }
                            if (!isType810Feed(feed)) {
                                createdFeeds.add(feed);
                            }

                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE reports the cached instance when there is one. For an unknown
                            // id it reports a new instance that is not cached, so the upload
                            // status set on it below is not kept for later pushes.
                            BinderFeed feed = feedCache.get(feedId);

                            if (feed == null) {
                                feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                            }

                            if (updatedFeeds == null) {
                                updatedFeeds = new ArrayList<BinderFeed>();
                            }
                            updatedFeeds.add(feed);

                            // Update the file upload status
                            if (eventObj != null) {
                                String eventName = eventObj.stringValueWithKey("name");
                                // Only FILE_UPLOAD events change the status. UPLOADING sets
                                // convert status 10 plus progress, DONE sets 30, and ERROR sets
                                // 40. For example, UPLOADING with progress 0.45 gives status 10
                                // and progress 0.45f. Any other status leaves the feed unchanged.
                                if ("FILE_UPLOAD".equals(eventName)) {

                                    String status = eventObj.stringValueWithKey("upload_status");
                                    if ("UPLOADING".equals(status)) {

                                        // uploading
                                        float progress = (float) eventObj
                                                .doubleValueWithKey("progress");

                                        feed.setConvertStatus(10);
                                        feed.setFileUploadProgress(progress);
                                    } else if ("DONE".equals(status)) {
                                        feed.setConvertStatus(30);
                                    } else if ("ERROR".equals(status)) {
                                        feed.setConvertStatus(40);
                                    }
                                }
                            }

                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the entry from the cache and reports only ids that
                            // were cached, so deleting an unknown id produces no callback.
                            BinderFeed feed = feedCache.remove(feedId);

                            if (feed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<BinderFeed>();
                                }
                                deletedFeeds.add(feed);
                            }
                        }
                    }
                }

                // These run only when the listener is set. The cache changes above are kept either
                // way.
                if (feedCallback != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        feedCallback.onBinderFeedsUpdated(updatedFeeds);
                    }
                    if (createdFeeds != null && !createdFeeds.isEmpty()) {
                        feedCallback.onBinderFeedsCreated(createdFeeds);
                    }

                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        feedCallback.onBinderFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    /**
     * Applies one push from the delegate_feeds subscription to delegateFeedCache. Unlike
     * handleFeedsUpdated, it checks for no events, drops no feed type, and ignores UPDATE for an
     * id that is not cached. It reports to the same listener, in the same order: updated, created,
     * deleted.
     */
    private void handleDelegateFeedsUpdated(JsonResponse response) {
        List<BinderFeed> createdFeeds = null;
        List<BinderFeed> updatedFeeds = null;
        List<BinderFeed> deletedFeeds = null;

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData dataObj = response.getDatas();
            if (dataObj != null) {
                List<JsonResponseData> feedObjs = dataObj.datasWithKey("delegate_feeds");

                if (feedObjs != null) {
                    for (JsonResponseData feedObj : feedObjs) {
                        String feedId = feedObj.stringValueWithKey("id");
                        String operation = feedObj.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            // ADD reuses the cached instance or caches a new one, and reports it
                            // either way.
                            BinderFeed feed = delegateFeedCache.get(feedId);

                            if (feed == null) {
                                feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                                delegateFeedCache.put(feedId, feed);
                            }

                            if (createdFeeds == null) {
                                createdFeeds = new ArrayList<BinderFeed>();
                            }
                            createdFeeds.add(feed);

                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed feed = delegateFeedCache.get(feedId);

                            if (feed != null) {
                                if (updatedFeeds == null) {
                                    updatedFeeds = new ArrayList<BinderFeed>();
                                }
                                updatedFeeds.add(feed);
                            }

                        } else if ("DELETE".equals(operation)) {
                            // Only ids that were cached are reported as deleted.
                            BinderFeed feed = delegateFeedCache.remove(feedId);

                            if (feed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<BinderFeed>();
                                }
                                deletedFeeds.add(feed);
                            }
                        }
                    }
                }

                if (feedCallback != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        feedCallback.onBinderFeedsUpdated(updatedFeeds);
                    }
                    if (createdFeeds != null && !createdFeeds.isEmpty()) {
                        feedCallback.onBinderFeedsCreated(createdFeeds);
                    }

                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        feedCallback.onBinderFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    /**
     * Turns the delegate_feeds snapshot into the caller's list, caching each id's instance in
     * delegateFeedCache. A success response with no data is passed to onError with the response's
     * own code and description. A success whose data has no delegate_feeds list completes with an
     * empty list.
     */
    private void handleDelegateFeedsResponse(JsonResponse response,
            Interactor.Callback<Collection<BinderFeed>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> feeds = new ArrayList<BinderFeed>();

            JsonResponseData dataObj = response.getDatas();
            if (dataObj != null) {

                List<JsonResponseData> feedObjs = dataObj.datasWithKey("delegate_feeds");
                if (feedObjs != null) {
                    for (JsonResponseData feedObj : feedObjs) {
                        String feedId = feedObj.stringValueWithKey("id");

                        // A repeated id in the snapshot is added to the list once per occurrence,
                        // but both entries refer to the same cached instance.
                        BinderFeed feed = delegateFeedCache.get(feedId);
                        if (feed == null) {
                            feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                            delegateFeedCache.put(feedId, feed);
                        }

                        feeds.add(feed);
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
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Builds the caller's list from the all-feeds snapshot. Ids are read from the response's
     * top-level data string array, not through getDatas. Each id reuses or creates a cached
     * instance, and type-810 feeds are cached but left out. A missing array completes with an
     * empty list.
     */
    private void handleAllFeedsResponse(JsonResponse response,
            Interactor.Callback<Collection<BinderFeed>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

            List<BinderFeed> feeds = new ArrayList<BinderFeed>();

            // The array gives bare ids only, so a newly seen feed starts with nothing set but its
            // id and object id.
            String[] feedIds = response.stringArrayValueWithKey("data");
            if (feedIds != null) {
                for (String feedId : feedIds) {
                    BinderFeed feed = feedCache.get(feedId);

                    if (feed == null) {
                        feed = new BinderFeed();
                        feed.setId(feedId);
                        feed.setObjectId(binderObject.getObjectId());
                        feedCache.put(feedId, feed);
                    }

                    if (!isType810Feed(feed)) {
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

    /**
     * Each entry in the feeds array is a JSON string, and only its id field is read. An entry that
     * fails to parse or has no id is printed to the log and skipped, and the rest are still
     * processed. For example, one valid entry with id f1 plus one unparsable entry yields a list
     * holding only f1. New instances take the bound binder's id.
     */
    private List<BinderFeed> parseFeedsResponse(JsonResponse response, String objectId) {

        // When the response has no data or no feeds array, this empty list is returned rather than
        // null.
        List<BinderFeed> feeds = new ArrayList<BinderFeed>(0);

        JsonResponseData datas = response.getDatas();
        if (datas != null) {

            List<String> feedJsons = datas.stringArrayValueWithKey("feeds");
            if (feedJsons != null) {
                // The list is sized to the number of entries, though skipped and type-810 entries
                // make the result shorter.
                feeds = new ArrayList<BinderFeed>(feedJsons.size());

                for (String feedJson : feedJsons) {
                    try {
                        JSONObject jsonObject = new JSONObject(feedJson);
                        String feedId = jsonObject.getString("id");
                        BinderFeed feed = feedCache.get(feedId);

                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(feedId);
                            feed.setObjectId(binderObject.getObjectId());
                            feedCache.put(feedId, feed);
                        }

                        if (!isType810Feed(feed)) {
                            feeds.add(feed);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return feeds;
    }

    // Feeds of type 810 are kept in the cache but not reported
    private static boolean isType810Feed(BinderFeed feed) {
        // Called by the paging parser, the all-feeds snapshot and ADD pushes. UPDATE pushes and
        // both delegate_feeds handlers report feeds without this check.
        return feed.getType() == 810;
    }
}
