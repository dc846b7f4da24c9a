/*
 * Keeps an in-memory map of the current user's binders, keyed by binder id, on top of
 * SubscribableCache. The overridden hooks build the timeline subscribe request and pull the
 * "boards" list out of a response. parseObjects rebuilds the whole map from a full list, and
 * classifyChanges applies ADD, UPDATE and DELETE entries to it; both turn each board into a binder
 * through parseBinder. findRelationBinders asks the server which boards relate to given users, but
 * answers only with binders already in this map, so it relies on the map having been filled first.
 */
package com.belrazo.core;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class BinderCache extends SubscribableCache<UserBinder> {
    /**
     * Keyed by getBinderId(), which parseBinder takes from real_board_id when that field is
     * non-empty; findRelationBinders looks binders up by that same field.
     */
    private final HashMap<String, UserBinder> binders = new HashMap<>();
    /**
     * When true, findRelationBinders keeps a binder for a user only if that user owns it.
     */
    private final boolean ownerOnly;

    BinderCache(final MxBinderSdk sdk, boolean ownerOnly) {
        super(sdk);
        this.ownerOnly = ownerOnly;
        tag = "h";
        super.addListener((MXObjectsListener2) null);
    }

    @Override
    protected Collection<UserBinder> getCachedObjects() {
        return new ArrayList<>(binders.values());
    }

    @Override
    protected void onReset() {
        binders.clear();
    }

    @Override
    protected Collection<JsonResponseData> extractDatas(JsonResponseData datas) {
        Collection<JsonResponseData> list = null;
        if (datas != null) {
            list = datas.datasWithKey("boards");
        }
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    @Override
    protected JsonRequest createSubscribeRequest() {
        final JsonRequest req = new JsonRequest("RETRIEVE_TIMELINE_V1");
        req.setObjectId(sdk.getUserId());
        List<String> properties = new ArrayList<>();
        properties.add("is_meet");
        req.addDataItem("properties", properties);
        return req;
    }

    @Override
    protected Collection<UserBinder> parseObjects(Collection<JsonResponseData> boards) {
        binders.clear();
        for (JsonResponseData board : boards) {
            UserBinder binder = parseBinder(board, sdk.getUserId());
            if (binder == null) {
                continue;
            }
            final String key = binder.getBinderId();
            binders.put(key, binder);
        }
        return new ArrayList<UserBinder>(binders.values());
    }

    /**
     * The map is returned straight after sendRequest, and entries are added only inside the
     * response listener, so the caller sees them only once that listener has run. Failed
     * responses, absent data, users without an id or boards, and boards not in the cache are all
     * skipped; a user gets an entry only if at least one binder remains.
     */
    Map<String, Collection<UserBinder>> findRelationBinders(Collection<String> users) {
        final Map<String, Collection<UserBinder>> map = new ArrayMap<>(users.size() * 2);
        final JsonRequest req = new JsonRequest("GET_RELATION_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("user_ids", users);
        Log.d(tag, "findRelationConversations, req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (!jsonResponse.isRequestSuccess()) {
                    return;
                }

                final JsonResponseData datas = jsonResponse.getDatas();
                if (datas == null) {
                    return;
                }

                final Collection<JsonResponseData> relUsers = datas.datasWithKey("users");
                if (relUsers == null) {
                    return;
                }

                for (JsonResponseData relUser : relUsers) {
                    final String user_id = relUser.stringValueWithKey("user_id");
                    if (TextUtils.isEmpty(user_id)) {
                        continue;
                    }

                    final Collection<JsonResponseData> relBoards = relUser.datasWithKey("boards");
                    if (relBoards == null || relBoards.isEmpty()) {
                        continue;
                    }

                    // This local list shadows the field of the same name, which is why the cache
                    // lookup below goes through BinderCache.this.
                    final Collection<UserBinder> binders = new ArrayList<>(relBoards.size());
                    for (JsonResponseData relBoard : relBoards) {
                        final String board_id = relBoard.stringValueWithKey("real_board_id");
                        if (TextUtils.isEmpty(board_id)) {
                            continue;
                        }

                        final UserBinder binder = BinderCache.this.binders.get(board_id);
                        if (binder == null) {
                            continue;
                        }

                        // Example: with ownerOnly set, a board owned by user A but listed under
                        // user B is left out of B's entry.
                        if (ownerOnly && !binder.getOwner().getUserId().equals(user_id)) {
                            continue;
                        }

                        binders.add(binder);
                    }

                    if (!binders.isEmpty()) {
                        map.put(user_id, binders);
                    }
                }
            }
        });

        return map;
    }

    @Override
    protected void classifyChanges(Collection<JsonResponseData> links,
                                   Collection<UserBinder> added,
                                   Collection<UserBinder> updated,
                                   Collection<UserBinder> removed) {
        for (JsonResponseData link : links) {
            UserBinder binder = parseBinder(link, sdk.getUserId());
            if (binder == null) {
                continue;
            }

            final String key = binder.getBinderId();
            final UserBinder cacheObj = binders.get(key);
            final String operation = link.stringValueWithKey("operation");
            if ("ADD".equals(operation)
                    || "UPDATE".equals(operation)) {
                if (cacheObj == null) {
                    binders.put(key, binder);
                    added.add(binder);
                } else {
                    updated.add(cacheObj);
                }

            } else if ("DELETE".equals(operation)) {
                if (cacheObj != null) {
                    binders.remove(key);
                    removed.add(cacheObj);
                }
            }
        }
    }

    /**
     * Returns null when the board has no id. board_id and real_board_id are applied only when
     * non-empty, and is_meet only when the key is present; otherwise UserBinder keeps its own
     * values.
     */
    private static UserBinder parseBinder(JsonResponseData board, String userId) {
        final String id = board.stringValueWithKey("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        final UserBinder binder = new UserBinder(userId, id);
        String key = "board_id"; // inner binder id
        if (!TextUtils.isEmpty(board.stringValueWithKey(key))) {
            binder.setInnerBinderId(board.stringValueWithKey(key));
        }
        key = "real_board_id";
        if (!TextUtils.isEmpty(board.stringValueWithKey(key))) {
            binder.setBinderId(board.stringValueWithKey(key));
        }
        key = "is_meet";
        if (board.hasKey(key)) {
            binder.setIsMeet(board.boolValueWithKey(key));
        }
        return binder;
    }
}
