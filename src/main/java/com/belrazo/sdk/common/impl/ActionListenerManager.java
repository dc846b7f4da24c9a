/*
 * Keeps a lazily created singleton registry in which objects are stored under a tag plus a key,
 * backed by one thread-safe map. Callers put an object under a tag and key, read it back with the
 * same pair, and remove it when done; the TAG_ constants supply the tag strings.
 */
package com.belrazo.sdk.common.impl;

import android.text.TextUtils;

import com.belrazo.binder.ui.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionListenerManager {

    public static final String TAG_CHAT_CONTROLLER = "ChatController";
    public static final String TAG_CHAT_SETTINGS_CONTROLLER = "ChatSettingsController";
    public static final String TAG_CHAT_SEARCH_CONTROLLER = "ChatSearchController";
    public static final String TAG_GLOBAL_SEARCH_CONTROLLER = "GlobalSearchController";
    public static final String TAG_CONTACT_CONTROLLER = "ContactController";
    public static final String TAG_USER_PROFILE_CONTROLLER = "UserProfileController";
    public static final String TAG_MENTIONS_CONTROLLER = "MentionsController";
    public static final String TAG_MY_TODOS_CONTROLLER = "MyTodosController";
    public static final String TAG_TODO_CONTROLLER = "TodoController";
    public static final String TAG_MYFAVORITES_CONTROLLER = "MyFavoritesController";

    public static final String TAG_MEET_CONTROLLER = "MeetSessionController";
    public static final String TAG_MEET_SESSION = "MeetSession";
    /**
     * Same string as TAG_MEET_CONTROLLER, so both tags address the same entries.
     */
    public static final String TAG_MEET_SESSION_CONTROLLER = "MeetSessionController";
    public static final String TAG_MEET_VIEW_LISTENER = "MeetViewListener";
    public static final String TAG_MEET_EDIT_LISTENER = "MeetEditListener";
    public static final String TAG_MEET_RING_CONTROLLER = "MeetRingController";
    public static final String TAG_MEET_INFO_CONTROLLER = "MeetInfoController";
    public static final String TAG_MEET_JOIN_LISTENER = "MeetJoinListener";

    public static final String TAG_CALL_TAP_LISTENER = "CallTapListener";

    private static ActionListenerManager instance;
    private ConcurrentHashMap<String, Object> objects;

    /**
     * The lock covers creation, so concurrent first calls still yield a single instance.
     */
    public static ActionListenerManager getInstance() {
        synchronized (ActionListenerManager.class) {
            if (instance == null) {
                instance = new ActionListenerManager();
            }
        }

        return instance;
    }

    /**
     * The parts are joined without a separator: tag ChatController with key 42 gives
     * ChatController42, and tag A with key BC shares one entry with tag AB and key C.
     */
    private String buildKey(String tag, String key) {
        return StringUtils.avoidNull(tag) + StringUtils.avoidNull(key);
    }

    private ActionListenerManager() {
        // The field is always null here, so the map is created exactly once, together with the
        // instance.
        if (objects == null) {
            objects = new ConcurrentHashMap<>();
        }
    }

    public Object getObject(String tag, String key) {
        String oKey = buildKey(tag, key);
        if (objects.containsKey(oKey)) {
            return objects.get(oKey);
        }
        return null;
    }

    /**
     * Ignores null objects and an empty combined key; a later put with the same tag and key
     * replaces the earlier object.
     */
    public void putObject(String tag, String key, Object obj) {
        String oKey = buildKey(tag, key);
        if (TextUtils.isEmpty(oKey) || obj == null) return;
        objects.put(oKey, obj);
    }

    public void removeObject(String tag, String key) {
        String oKey = buildKey(tag, key);
        if (objects.containsKey(oKey)) {
            objects.remove(oKey);
        }
    }

}
