/*
 * Describes a group binder: its name, ids, times, cover and subscription flags come from SDK
 * properties, the cover is fetched by an asynchronous download, and the newest feed is looked up
 * in the inner binder. coverDownloading keeps at most one cover request outstanding, and lastFeed
 * is kept between calls so the same feed object is returned while the feed id is unchanged.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class GroupBinder extends EntityBase {

    private BinderFeed lastFeed;

    private boolean coverDownloading = false;

    public GroupBinder(MxBinderSdk binderSdk, String objectId, String id) {
        super(binderSdk, objectId, id);
    }

    private String getInnerBinderId() {
        return super.getProperty("inner_board_id");
    }

    public void downloadCover(OnDownloadListener listener) {
        // Calls made while a cover request is pending return without telling the listener; the
        // flag is reset only when a response reports the request done.
        if (coverDownloading) return;
        coverDownloading = true;
        super.getPropertyValueAsync("cover_path", UUID.randomUUID().toString(), new DownloadAdapter("cover_path", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                super.onResponse(response, requestId);
                if (response.isRequestDone()) {
                    coverDownloading = false;
                }
            }
        });
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public String getCoverPath() {
        return super.getProperty("cover_path");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getIntegrationSequence() {
        return super.getPropertyLongValue("group_board_sequence");
    }

    public BinderFeed getLastFeed() {
        String innerBinderId = getInnerBinderId();
        // Reads last_feed from the inner binder object with an empty item id, going straight to
        // the SDK and bypassing this entity's cache.
        String binderFeedId = mBinderSdk.getPropertyStringValue(innerBinderId, "", "last_feed");
        if (!StringUtils.isEmpty(binderFeedId)) {
            // For example, two calls seeing the same feed id return the same BinderFeed; a new id
            // builds a fresh one, and an empty id clears it to null.
            if (lastFeed == null || !StringUtils.equals(lastFeed.getId(), binderFeedId)) {
                lastFeed = new BinderFeed();
                lastFeed.setId(binderFeedId);
                lastFeed.setObjectId(innerBinderId);
            }
        } else {
            lastFeed = null;
        }
        return lastFeed;
    }

    public long getLastUpdatedTime() {
        return super.getPropertyLongValue("last_feed_timestamp");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public boolean hasIntegration() {
        // Zero, including the value returned without an SDK, means no integration.
        return getIntegrationSequence() != 0;
    }

    public boolean isFreeSubscription() {
        return !super.getPropertyBoolValue("is_force_subscirbe");
    }

    public boolean isSubscribed() {
        return super.getPropertyBoolValue("has_subscribe");
    }

    @Override
    public String toString() {
        return "GroupBinder{" +
                "name='" + getName() + '\'' +
                ",binderId='" + getBinderId() + '\'' +
                ",objectId='" + getId() + '\'' +
                '}';
    }

}
