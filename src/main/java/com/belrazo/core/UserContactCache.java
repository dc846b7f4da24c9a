/*
 * Keeps the signed-in user's contact links in memory, indexed both by link id and by user id. Each
 * protected method overrides a hook of SubscribableCache. createSubscribeRequest builds the
 * RETRIEVE_LIST request for the contacts property, and extractDatas pulls the contacts list out of
 * a response. parseObjects rebuilds both maps from a full list, while classifyChanges applies ADD,
 * UPDATE and DELETE entries to them one link at a time. The two maps are the only state, and
 * onReset empties them.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Caches contacts under two indexes, by link id and by user id, which every change must keep in
 * step.
 */
final class UserContactCache extends SubscribableCache<UserContact> {
    /**
     * Keyed by contact.getUserId(), so it holds at most one contact per user id.
     */
    private final HashMap<String, UserContact> byUserId = new HashMap<>();
    /**
     * Keyed by link id; getCachedObjects and parseObjects return its values.
     */
    private final HashMap<String, UserContact> byId = new HashMap<>();

    UserContactCache(MxBinderSdk sdk) {
        super(sdk);
        tag = "f";
        super.addListener((MXObjectsListener2) null);
    }

    /**
     * Empties both maps together, so neither keeps entries the other lacks.
     */
    private void clearIndexes() {
        byId.clear();
        byUserId.clear();
    }

    UserContact getByUserId(String userId) {
        // Returns null for a user id with no cached contact.
        return byUserId.get(userId);
    }

    @Override
    protected JsonRequest createSubscribeRequest() {
        // The object id is the signed-in user's id from sdk.getUserId(), and the contacts property
        // names the list that extractDatas later reads back.
        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setObjectId(sdk.getUserId());
        req.addDataItem("property", "contacts");
        req.addOptionItem("is_initall_contact", Boolean.TRUE);
        return req;
    }

    @Override
    protected Collection<UserContact> getCachedObjects() {
        // Returns a copy, so iterating the result never sees later changes to byId.
        return new ArrayList<>(byId.values());
    }

    @Override
    protected void onReset() {
        clearIndexes();
    }

    @Override
    protected Collection<JsonResponseData> extractDatas(JsonResponseData datas) {
        // A null response, or one without a contacts list, yields an empty list rather than null,
        // so the result can be iterated directly.
        Collection<JsonResponseData> list = null;
        if (datas != null) {
            list = datas.datasWithKey("contacts");
        }
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    @Override
    protected Collection<UserContact> parseObjects(Collection<JsonResponseData> links) {
        // A full snapshot rebuilds both indexes. Two links with the same user id leave byUserId
        // smaller, because the last one wins.
        clearIndexes();
        for (JsonResponseData link : links) {
            UserContact contact = parseContact(link, sdk.getUserId());
            if (contact == null) {
                continue;
            }
            // Example: links with ids a, b, a leave byId with two entries, the second a replacing
            // the first.
            byId.put(contact.getId(), contact);
            byUserId.put(contact.getUserId(), contact);
        }
        // The order follows HashMap iteration, not the order of the links.
        return new ArrayList<UserContact>(byId.values());
    }

    @Override
    protected void classifyChanges(Collection<JsonResponseData> links,
                                   Collection<UserContact> added, Collection<UserContact> updated, Collection<UserContact> removed) {
        for (JsonResponseData link : links) {
            UserContact contact = parseContact(link, sdk.getUserId());
            if (contact == null) {
                continue;
            }
            final String linkId = contact.getId();
            final String userId = contact.getUserId();
            // The lookup uses the link id only; byUserId is read only when a link is removed.
            UserContact cacheObj = byId.get(linkId);

            // Any other operation, or none, leaves both maps unchanged and puts the contact in no
            // list.
            String operation = link.stringValueWithKey("operation");
            if ("ADD".equals(operation)
                    || "UPDATE".equals(operation)) {
                // ADD and UPDATE are handled the same way. A known link id reports the cached
                // contact, and the parsed one is discarded.
                if (cacheObj == null) {
                    byId.put(linkId, contact);
                    byUserId.put(userId, contact);
                    added.add(contact);
                } else {
                    // Reports the instance already cached, so callers keep the same object
                    // reference; nothing from the parsed link is merged into it.
                    updated.add(cacheObj);
                }

            } else if ("DELETE".equals(operation)) {
                if (cacheObj != null) {
                    // A DELETE for an unknown link id does nothing and reports nothing.
                    byId.remove(linkId);
                    // Removes by the cached contact's user id, which keeps this in step with what
                    // was stored at insert time.
                    byUserId.remove(cacheObj.getUserId());
                    removed.add(cacheObj);
                }
            }

            // A mismatch is only logged, and the caches are not changed.
            if (byUserId.size() != byId.size()) {
                // Checked after every link, so one mismatch logs again for each remaining link in
                // the batch.
                Log.w(tag, "Unmatched cache size: userId={}, itemId={}",
                        byUserId.size(), byId.size());
            }
        }
    }

    /**
     * A link without an id yields null and is skipped by the callers.
     */
    private static UserContact parseContact(JsonResponseData link, String userId) {
        // An id that is null or empty gives null.
        final String id = link.stringValueWithKey("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Every contact gets the user id passed in by the caller, not a value read from the link.
        return new UserContact(userId, id);
    }
}
