/*
 * Keeps the current user's notifications in memory, keyed by id, on top of SubscribableCache. The
 * overridden hooks subscribe to the user's "user_notifications" list. parseObjects rebuilds the
 * map from a full list, and classifyChanges applies ADD, UPDATE and DELETE entries to it.
 * parseNotification turns each entry into a UserNotification that carries only the user id and the
 * entry id.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserNotification;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

class NotificationCache extends SubscribableCache<UserNotification> {

    private final HashMap<String, UserNotification> notifications = new HashMap<>();

    NotificationCache(MxBinderSdk sdk) {
        super(sdk);
        tag = "g";
    }

    private void clearNotifications() {
        notifications.clear();
    }

    @Override
    protected Collection<JsonResponseData> extractDatas(JsonResponseData datas) {
        Collection<JsonResponseData> list = null;
        if (datas != null) {
            list = datas.datasWithKey("user_notifications");
        }
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    @Override
    protected JsonRequest createSubscribeRequest() {
        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setObjectId(sdk.getUserId());
        req.addDataItem("property", "user_notifications");
        return req;
    }

    @Override
    protected Collection<UserNotification> getCachedObjects() {
        return new ArrayList<>(notifications.values());
    }

    @Override
    protected void onReset() {
        clearNotifications();
    }

    @Override
    protected Collection<UserNotification> parseObjects(Collection<JsonResponseData> datas) {
        clearNotifications();
        for (JsonResponseData data : datas) {
            UserNotification userNotification = parseNotification(data, sdk.getUserId());
            if (userNotification == null) {
                continue;
            }

            final String notificationId = userNotification.getId();
            notifications.put(notificationId, userNotification);
        }
        return new ArrayList<UserNotification>(notifications.values());
    }

    @Override
    protected void classifyChanges(Collection<JsonResponseData> links, Collection<UserNotification> added, Collection<UserNotification> updated, Collection<UserNotification> removed) {
        for (JsonResponseData link : links) {
            UserNotification userNotification = parseNotification(link, sdk.getUserId());
            if (userNotification == null)
                continue;

            final String notificationId = userNotification.getId();
            UserNotification cacheObj = notifications.get(notificationId);

            String operation = link.stringValueWithKey("operation");
            if ("ADD".equals(operation) ||
                    "UPDATE".equals(operation)) {
                if (cacheObj == null) {
                    notifications.put(notificationId, userNotification);
                    added.add(userNotification);
                } else {
                    updated.add(cacheObj);
                }
            } else if ("DELETE".equals(operation)) {
                if (cacheObj != null) {
                    notifications.remove(notificationId);
                    removed.add(cacheObj);
                }
            }
        }
    }


    /**
     * Returns null for an empty or absent id, which both parse paths treat as a signal to skip the
     * entry.
     */
    private static UserNotification parseNotification(JsonResponseData data, String userId) {
        final String id = data.stringValueWithKey("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return new UserNotification(userId, id);
    }
}
