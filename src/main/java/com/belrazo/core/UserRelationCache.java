/*
 * Keeps the signed-in user's relations in two in-memory indexes, one keyed by relation id and one
 * by user id, and plugs them into the SubscribableCache hooks. The subscribe request asks for the
 * "relations" list of the current user's object. parseObjects rebuilds both maps from scratch,
 * while classifyChanges edits them in place item by item according to each item's operation. Both
 * maps are always changed together so that they describe the same set of relations.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class UserRelationCache extends SubscribableCache<UserRelation> {
    /**
     * Secondary index for findByUserId; a later relation with the same user id replaces the
     * earlier one here while both stay in byRelationId.
     */
    private final HashMap<String/*userId*/, UserRelation> byUserId = new HashMap<>();
    /**
     * Primary index, whose values are copied into a new list by getCachedObjects and parseObjects,
     * so changes to a returned collection leave the map untouched.
     */
    private final HashMap<String/*relationId*/, UserRelation> byRelationId = new HashMap<>();

    UserRelationCache(MxBinderSdk sdk) {
        super(sdk);
        tag = "h";
        addListener((MXObjectsListener2) null);
    }

    private void clearCache() {
        byRelationId.clear();
        byUserId.clear();
    }

    UserRelation findByUserId(String userId) {
        return byUserId.get(userId);
    }

    @Override
    protected JsonRequest createSubscribeRequest() {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setObjectId(sdk.getUserId());
        request.addDataItem("property", "relations");
        return request;
    }

    @Override
    protected Collection<UserRelation> getCachedObjects() {
        return new ArrayList<>(byRelationId.values());
    }

    @Override
    protected void onReset() {
        clearCache();
    }

    @Override
    protected Collection<JsonResponseData> extractDatas(JsonResponseData response) {
        // A null response, or one without a "relations" entry, yields an empty collection instead
        // of null, so the loops in parseObjects and classifyChanges need no null check.
        List<JsonResponseData> datas = response != null ? response.datasWithKey("relations") : null;
        return datas != null ? datas : Collections.emptyList();
    }

    @Override
    protected Collection<UserRelation> parseObjects(Collection<JsonResponseData> datas) {
        // Replaces the whole cache, so any relation absent from this list is dropped; items
        // without an id are skipped.
        clearCache();
        for (JsonResponseData data : datas) {
            final UserRelation relation = toRelation(data, sdk.getUserId());
            if (relation == null) {
                continue;
            }
            byRelationId.put(relation.getId(), relation);
            byUserId.put(relation.getUserId(), relation);
        }
        return new ArrayList<>(byRelationId.values());
    }

    @Override
    protected void classifyChanges(Collection<JsonResponseData> datas, Collection<UserRelation> added, Collection<UserRelation> updated, Collection<UserRelation> removed) {
        for (JsonResponseData data : datas) {
            final UserRelation relation = toRelation(data, sdk.getUserId());
            if (relation == null) {
                continue;
            }
            final String id = relation.getId();
            UserRelation cached = byRelationId.get(id);
            final String operation = data.stringValueWithKey("operation");
            // ADD and UPDATE share one path: an unknown id is inserted into both maps and reported
            // as added, while a known id is reported as updated with the instance already cached,
            // which stays in the maps unchanged.
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (cached == null) {
                    byRelationId.put(id, relation);
                    byUserId.put(relation.getUserId(), relation);
                    added.add(relation);
                } else {
                    updated.add(cached);
                }
            } else if ("DELETE".equals(operation)) {
                // A DELETE for an unknown id is ignored; the user-id entry is removed through the
                // cached relation's user id so that both maps lose the same relation. Any other
                // operation value changes nothing.
                if (cached != null) {
                    byRelationId.remove(id);
                    byUserId.remove(cached.getUserId());
                    removed.add(cached);
                }
            }
            // Example: relations r1 and r2 with the same user id leave byRelationId with 2 entries
            // and byUserId with 1, so this warns; it only logs and does not repair the maps.
            if (byUserId.size() != byRelationId.size()) {
                Log.w(tag, "Unmatched cache size: userId={}, itemId={}", byUserId.size(), byRelationId.size());
            }
        }
    }

    private static UserRelation toRelation(JsonResponseData data, String initiatorId) {
        final String id = data.stringValueWithKey("id");
        // A missing or empty id gives null, which both callers treat as "skip this item";
        // otherwise the relation is built only from the initiator id and the item's id.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return new UserRelation(initiatorId, id);
    }
}
