package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

/**
 * Represents a subscription web app.
 */
public class SubscriptionApp {
    private static final String TAG = "SubscriptionApp";

    /**
     * Download callback.
     */
    public interface DownloadCallback {
        /**
         * Called when update progress
         *
         * @param progress current progress
         * @param maxProgress maximum progress
         */
        void onProgress(long progress, long maxProgress);

        /**
         * Called when download completes successfully.
         */
        void onSuccess();

        /**
         * Called when download fails.
         *
         * @param errorCode error code
         */
        void onFailure(int errorCode);
    }

    /**
     * Stores the last-read time as a user tag keyed "subscription_" plus the binder id, with the
     * time held as a decimal string.
     */
    private static class LastReadStore {
        private final String tagKey;
        private final MyProfileInteractor profileInteractor;

        LastReadStore(MyProfileInteractor myProfileInteractor, final String binderId) {
            profileInteractor = myProfileInteractor;
            tagKey = tagKeyFor(binderId);
        }

        private static String tagKeyFor(final String binderId) {
            return "subscription_" + binderId;
        }

        private MxTag findReadTag() {
            MxTag tag = null;
            for (MxTag item: profileInteractor.getTags()) {
                if (tagKey.equals(item.getKey())) {
                    tag = item;
                    break;
                }
            }

            return tag;
        }

        /**
         * Returns 0 when there is no tag or its value does not parse, so any feed with a positive
         * update time counts as unread.
         */
        long getLastReadTime() {
            long lastReadTime = 0;

            final MxTag tag = findReadTag();
            if (null != tag) {
                try {
                    lastReadTime = Long.parseLong(tag.getValue());
                } catch (Exception ex) {
                    Log.w(TAG, "Illegal last read time: " + tag.getKey());
                    ex.printStackTrace();
                }
            }

            return lastReadTime;
        }

        void setLastReadTime(long timestamp) {
            // Looks up the existing tag first, so each app keeps a single tag that is updated in
            // place.
            final MxTag tag = findReadTag();
            if (null == tag) {
                profileInteractor.createUserTag(tagKey, String.valueOf(timestamp), null);
            } else {
                profileInteractor.updateUserTag(tag, String.valueOf(timestamp), null);
            }
        }
    }

    /**
     * The binder that contains all data for the web app
     */
    private final GroupBinder binder;

    /**
     * The binder id is read once and then reused by getId, equals and toString.
     */
    private String cachedId = null;

    private final LastReadStore readStore;

    SubscriptionApp(GroupBinder binder, MyProfileInteractor myProfileInteractor) {
        this.binder = binder;
        readStore = new LastReadStore(myProfileInteractor, binder.getBinderId());
    }

    GroupBinder getBinder() {
        return binder;
    }

    /**
     * Downloads the app cover to the local path.
     *
     * @param callback
     *            the callback which should be triggered when the download
     *            completes, on either success or failure.
     */
    public void downloadCover(final DownloadCallback callback) {
        Log.d(TAG, "downloadCover({})...", getId());
        // With a null callback the download still starts, but with a null listener.
        final EntityBase.OnDownloadListener listener = null != callback ? new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String key, String path) {
                Log.d(TAG, "downloadCover({}) complete, path={}, getCover()={}",
                        getId(), path, getCoverPath());
                callback.onSuccess();
            }

            @Override
            public void onError(String path, int errCode, String errMsg) {
                Log.d(TAG, "downloadCover({}) failed", getId());
                callback.onFailure(errCode);
            }

            @Override
            public void onProgressUpdate(String path, long progress, long maxProgress) {
                callback.onProgress(progress, maxProgress);
            }
        } : null;
        binder.downloadCover(listener);
    }

    /**
     * Whether this equals other app or not.<br>
     * Two {@link SubscriptionApp}s are considered equal if:
     * <ul>
     *     <li>They use the same binder object</li>
     *     <li>They are built with different binder objects but having the same {@link #getId()
     *     id}</li>
     * </ul>
     *
     * @param obj
     *            other object
     * @return true if this equals other app; false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        boolean result = false;
        if (obj instanceof SubscriptionApp) {
            SubscriptionApp app = (SubscriptionApp) obj;
            // Apps match when they share the binder object or the binder id, so wrappers rebuilt
            // from fresh binder lists still find each other.
            result = binder == app.binder || getId().equals(app.getId());
        }

        return result;
    }

    /**
     * Gets the path to the app cover.
     *
     * @return the path to the app cover
     */
    public String getCoverPath() {
        return binder.getCoverPath();
    }

    /**
     * Gets creation time of the app.
     *
     * @return creation time of the app
     */
    public long getCreatedTime() {
        return binder.getCreatedTime();
    }

    /**
     * Gets the unique id of the subscription app.
     *
     * @return unique id of the subscription app
     */
    public String getId() {
        if (null == cachedId) {
            cachedId = binder.getBinderId();
        }

        return cachedId;
    }

    /**
     * Gets the last article published by the subscribed app, or null if none.
     *
     * @return the last article published by the subscribed app, or null if
     *     none
     */
    public SubscriptionArticle getLastArticle() {
        final BinderFeed lastFeed = binder.getLastFeed();
        // Builds a new wrapper on each call, so compare articles with equals, not identity.
        return null == lastFeed ? null : new SubscriptionArticle(lastFeed);
    }

    /**
     * Gets last update time of the app.
     *
     * @return last update time of the app
     */
    public long getLastUpdateTime() {
        return binder.getLastUpdatedTime();
    }

    /**
     * Gets the display name of the subscription app.
     *
     * @return display name of the subscription app
     */
    public String getName() {
        return binder.getName();
    }

    public long getUpdatedTime() {
        return binder.getUpdatedTime();
    }

    /**
     * Whether this app has a pre-uploaded cover or not.<br>
     * If true, the cover may need to be downloaded by calling {@link #downloadCover(DownloadCallback)}.
     *
     * @return true if this app has cover; false otherwise.
     */
    public boolean hasCover() {
        return binder.hasCover();
    }

    /**
     * Whether this app has unread articles or not.
     *
     * @return true if this app has unread articles; false otherwise.
     */
    public boolean hasUnreadArticles() {
        final BinderFeed lastFeed = binder.getLastFeed();

        if (null == lastFeed) {
            return false;
        }

        // Strictly greater. After markAsRead stores 1000, a feed at 1000 is read and a feed at
        // 1001 is unread.
        return lastFeed.getUpdatedTime() > readStore.getLastReadTime();
    }

    /**
     * The hash code is based on the embedded {@link GroupBinder}.
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        return binder.hashCode();
    }

    public boolean isFreeSubscription() {
        return binder.isFreeSubscription();
    }

    public boolean isSubscribed() {
        return binder.isSubscribed();
    }

    /**
     * Marks the lastest articles of this subscription app as read.
     */
    public void markAsRead() {
        final BinderFeed lastFeed = binder.getLastFeed();
        if (null == lastFeed) {
            Log.d(TAG, "Unable to mark as read: no feed found");
            return;
        }

        // Stores the feed's own updated time rather than the clock, so only a feed with a later
        // time shows as unread again.
        readStore.setLastReadTime(lastFeed.getUpdatedTime());
    }

    @Override
    public String toString() {
        return "SubscriptionApp{id=" + getId() + "}";
    }
}
