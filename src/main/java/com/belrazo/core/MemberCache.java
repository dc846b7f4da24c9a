/*
 * Keeps the organization's member directory as an ordered, paged cache and serves member searches.
 * loadPage and search both go through requestMembers, which sends a SEARCH_ORG_MEMBER request and
 * turns the "group_users" reply into BizGroupMember objects plus a next-page sequence. loadPage
 * merges that result into the cache, while search only filters it and passes it on. The first page
 * is loaded in the constructor when the network is up, or otherwise by networkListener on a later
 * connect while the cache is still empty. findMembersByIds sends its own request by user id
 * without paging, and destroy unregisters the listener and empties the cache.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * 成员系统(MEP members 维护和搜索)
 */

final class MemberCache {
    private static final String TAG = "d";

    /**
     * Members are kept in server order in a LinkedHashMap keyed by getContactKey. loadPage fills
     * and refreshes it; search and findMembersByIds never touch it.
     */
    private final PagingState cache = new PagingState();
    private final MEPCoreManager coreManager;
    private final MxBinderSdk sdk;
    private final UserRelationCache listener;
    /**
     * Stays registered until destroy, so every reconnect that finds the cache empty starts a fresh
     * first-page load, with relation and suggested users included and no callback.
     */
    private final MEPCoreManager.OnNetworkStateChangedListener networkListener =
            new MEPCoreManager.OnNetworkStateChangedListener() {
        @Override
        public void onNetworkStateChanged(boolean connected) {
            if (connected && cache.items.isEmpty()) {
                loadPage(null, 0, true, true, null);
            }
        }
    };

    /**
     * Only one path runs: when already connected, the first page is requested at once and the
     * listener is never registered; otherwise loading waits for networkListener.
     */
    MemberCache(final MxBinderSdk sdk, final UserRelationCache listener) {
        this.sdk = sdk;
        this.listener = listener;
        coreManager = MEPCoreManager.getInstance();
        if (coreManager.isNetworkStateConnected()) {
            loadPage(null, 0, true, true, null);
        } else {
            coreManager.registerNetworkStateChangedListener(networkListener);
        }
    }

    void destroy() {
        coreManager.unregisterNetworkStateChangedListener(networkListener);
        cache.reset();
    }

    /**
     * Falls back from user id to email to unique id, taking the first non-empty one; for example,
     * a contact with no user id but with an email is keyed by that email.
     */
    private static String getContactKey(UserObject contact) {
        final String userId = contact.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        final String email = contact.getEmail();
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        return contact.getUniqueId();
    }

    /**
     * Answers synchronously from the cache without sending a request, copying members in cache
     * order and applying the optional filter; hasMore and nextSequence are whatever the last
     * loadPage left.
     */
    void loadCached(MEPContactManager.Filter filter, MEPContactManager.PagingCallback callback) {
        Collection<UserObject> src = cache.items.values();
        final List<UserObject> dst = new ArrayList<>(src.size());
        if (filter == null) {
            dst.addAll(src);
        } else {
            for (UserObject o : src) {
                if (filter.isMatched(o)) {
                    dst.add(o);
                }
            }
        }

        callback.onSuccess(dst, cache.hasMore, cache.nextSequence);
    }

    /**
     * A startSequence of zero or less means the first page, which rebuilds the cache, while a
     * positive one appends the next page. Every returned member is cached; the filter only shapes
     * what is passed to pagingCallback, which may be null.
     */
    void loadPage(final MEPContactManager.Filter filter,
                  final long startSequence,
                  final boolean includeRelation,
                  final boolean retrieveSuggestions,
                  final MEPContactManager.PagingCallback pagingCallback) {
        final boolean firstPage = (startSequence <= 0);
        final int pageSize;
        if (firstPage) {
            if (cache.items.isEmpty()) {
                pageSize = 1000;
                Log.d(TAG, "retrieve pages for cache at first time...");
            } else {
                // A refresh asks for everything already loaded plus one, with a floor of 1000.
                // Example: with loadedCount 1200 the limit is 1201; if the server returns 1200
                // members, requestMembers never reaches the limit, so nextSequence stays null and
                // hasMore becomes false.
                pageSize = Math.max(cache.loadedCount + 1, 1000);
                Log.d(TAG, "refresh existing pages...");
            }
        } else {
            Log.d(TAG, "retrieve next page...");
            // Later pages are fixed at 100 members.
            pageSize = 100;
        }
        // The empty keyword here is the only difference from the search request.
        requestMembers("", startSequence, pageSize, includeRelation, retrieveSuggestions, new PagingListener() {
            @Override
            public void onSuccess(List<UserObject> items, Long nextSequence, int totalCount) {
                final List<UserObject> dst = new ArrayList<>(items.size());
                final LinkedHashMap<String, UserObject> tmpItems;
                if (firstPage) {
                    tmpItems = new LinkedHashMap<>(items.size());
                } else {
                    // For a later page, the new members go straight into the live cache.
                    tmpItems = cache.items;
                }
                for (UserObject obj : items) {
                    final String key = getContactKey(obj);

                    // 需要以LinkedHashMap#put的方式才能保持Map中的key的顺序可以和server端一致，便于UI显示数据以Map作为Adapter数据源进行简化处理
                    // 禁止以LinkedHashMap#replace的方式进行元素替换
                    UserObject old = cache.items.remove(key);
                    // Taking the entry out of cache.items keeps the cached instance while its key
                    // moves to the new position. The filter below is tested on the freshly parsed
                    // object, but the cached instance is what the callback receives.
                    if (old == null) {
                        old = obj;
                    }

                    final UserObject prev = tmpItems.put(key, old);
                    // Only a first page can log here, since only there is tmpItems a separate map;
                    // a key seen twice keeps its first position with the later object, and dst
                    // gets both. On later pages the remove above takes out the earlier copy
                    // instead, which moves the key to the end.
                    if (prev != null) {
                        Log.d(TAG, "duplicated user(key={}, old={}, new={})", key, prev, old);
                    }
                    if (null == filter || filter.isMatched(obj)) {
                        dst.add(old);
                    }
                }

                // update cache info
                if (firstPage) {
                    // The reset runs only after the loop, because the loop draws existing
                    // instances out of cache.items; members of the old cache that are absent from
                    // this reply are dropped.
                    cache.reset();
                    cache.items.putAll(tmpItems);
                }

                // No next sequence means the page was not full, so paging ends and nextSequence
                // falls back to 0.
                cache.hasMore = (nextSequence != null);
                cache.nextSequence = (nextSequence == null ? 0 : nextSequence);
                // totalCount is the raw size of this reply, so after a first page the count equals
                // that page's size, and each later page adds its own.
                cache.loadedCount += totalCount;
                Log.d(TAG, "retrieve(startSequence={}, pageSize={}) success, nextSequence={}, count={}, rawCount={}, totalCount={}",
                        startSequence, pageSize, nextSequence, dst.size(), items.size(), totalCount);
                if (pagingCallback != null) {
                    pagingCallback.onSuccess(dst, cache.hasMore, cache.nextSequence);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                Log.d(TAG, "retrieve(startSequence={}, pageSize={}) failure, code={}, msg={}",
                        startSequence, pageSize, code, errMsg);
                if (pagingCallback != null) {
                    pagingCallback.onFailure(code, errMsg);
                }
            }
        });
    }

    /**
     * Runs a keyword search in pages of 100 without reading or changing the cache. The filter is
     * applied on the client, so a page can hold fewer than 100 matches while hasMore is still
     * true.
     */
    void search(final String keyword,
                 final MEPContactManager.Filter filter,
                 final long startSequence,
                 final boolean includeRelation,
                 final boolean retrieveSuggestions,
                 final MEPContactManager.PagingCallback callback) {
        final int pageSize = 100;
        Log.d(TAG, "search(keyword={}, startSequence={}, pageSize={})...",
                keyword, startSequence, pageSize);
        requestMembers(keyword, startSequence, pageSize, includeRelation, retrieveSuggestions, new PagingListener() {
            @Override
            public void onSuccess(List<UserObject> items, Long nextSequence, int totalCount) {
                Log.d(TAG, "search(keyword={}, startSequence={}, pageSize={}) success, count={}, nextSequence={}, totalCount={}",
                        keyword, startSequence, pageSize, items.size(), nextSequence, totalCount);

                if (filter != null) {
                    final List<UserObject> dst = new ArrayList<>(items.size());
                    for (UserObject obj : items) {
                        if (filter.isMatched(obj)) {
                            dst.add(obj);
                        }
                    }
                    items = dst;
                }
                callback.onSuccess(items, (nextSequence != null), nextSequence == null ? 0 : nextSequence);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                Log.d(TAG, "search(keyword={}, startSequence={}, pageSize={}) failure, code={}, msg={}",
                        keyword, startSequence, pageSize, code, errMsg);
                callback.onFailure(code, errMsg);
            }
        });
    }

    /**
     * A null callback returns without sending a request, and an id list that
     * CollectionUtil.isEmpty reports as empty completes at once with an empty list. Each returned
     * "id" becomes a BizGroupMember of the profile's org, with no paging.
     */
    void findMembersByIds(List<String> member_ids2, final Interactor.Callback<List<BizGroupMember>> callback) {
        if (callback == null) {
            return;
        }
        if (CollectionUtil.isEmpty(member_ids2)) {
            callback.onCompleted(Collections.<BizGroupMember>emptyList());
            return;
        }

        // Get org id.
        final String orgId = MyProfileInteractorImpl.getInstance().getOrgId();

        // Setup request.
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("user_ids", member_ids2);
        Log.d(TAG, "search: req={}", req);

        // Send request.
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.i(TAG, "search: resp={}", resp);
                // Server errors are passed on with their code and description; absent or empty
                // data both count as success with no members.
                if (!resp.isRequestSuccess()) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    return;
                }

                final JsonResponseData data = resp.getDatas();
                if (data == null) {
                    Log.i(TAG, "searchGroupMembers successfully but data absent", resp);
                    callback.onCompleted(Collections.<BizGroupMember>emptyList());
                    return;
                }

                final List<JsonResponseData> group_users = data.datasWithKey("group_users");
                if (CollectionUtil.isEmpty(group_users)) {
                    Log.i(TAG, "searchGroupMembers successfully: empty data", resp);
                    callback.onCompleted(Collections.<BizGroupMember>emptyList());
                    return;
                }

                final List<BizGroupMember> dst = new ArrayList<>(group_users.size());
                for (JsonResponseData group_user : group_users) {
                    final String user_id = group_user.stringValueWithKey("id");
                    BizGroupMember member = new BizGroupMember(orgId, user_id);
                    dst.add(member);
                }

                callback.onCompleted(dst);
            }
        });

    }

    /**
     * Shared by loadPage and search. The org id is read again on every call, and internal users
     * are always filtered out.
     */
    private void requestMembers(String keyword,
                                final long startSequence,
                                final int pageSize,
                                final boolean includeRelation,
                                final boolean retrieveSuggestions,
                                final PagingListener listener) {
        // Get org id.
        final String orgId = MyProfileInteractorImpl.getInstance().getOrgId();

        // Setup request.
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("keyword", keyword);
        req.addDataItem("start", startSequence);
        req.addDataItem("limit", pageSize);
        req.addDataItem("filter_internal", Boolean.TRUE); // filter internal users
        req.addDataItem("include_relation_user", includeRelation); // include relation users
        req.addDataItem("include_suggested_user", retrieveSuggestions); // include suggested users
        Log.d(TAG, "searchGroupMembers: req={}", req);

        // For time-consuming analysis only.
        final long startTime = System.currentTimeMillis();

        // Send request.
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // startTime is used only for this log line.
                Log.d(TAG, "request takes {}ms", System.currentTimeMillis() - startTime);
                if (!resp.isRequestSuccess()) {
                    Log.i(TAG, "searchGroupMembers failed: code={}, msg={}",
                            resp.getErrorCode(), resp.getErrorDescription());
                    listener.onFailure(resp.getErrorCode(), resp.getErrorDescription());
                    return;
                }

                final JsonResponseData data = resp.getDatas();
                // Absent or empty data is reported as a successful empty page with no next
                // sequence, which ends paging for loadPage.
                if (data == null) {
                    Log.i(TAG, "searchGroupMembers successfully but data absent", resp);
                    listener.onSuccess(Collections.<UserObject>emptyList(), null, 0);
                    return;
                }

                final List<JsonResponseData> group_users = data.datasWithKey("group_users");
                if (CollectionUtil.isEmpty(group_users)) {
                    Log.i(TAG, "searchGroupMembers successfully: empty data", resp);
                    listener.onSuccess(Collections.<UserObject>emptyList(), null, 0);
                    return;
                }

                // nextSequence is set only when the reply holds at least pageSize members, and
                // then to the sequence of the pageSize-th one, which the caller sends back as the
                // next start. Example: with pageSize 100, a reply of 100 gives the 100th member's
                // sequence, while a reply of 60 leaves it null.
                Long nextSequence = null;
                int loadCount = 0;
                // Counts every member in the reply, including any beyond pageSize.
                final int totalCount = group_users.size();
                final List<UserObject> dst = new ArrayList<>(group_users.size());
                for (JsonResponseData group_user : group_users) {
                    final String user_id = group_user.stringValueWithKey("id");
                    final BizGroupMember member = new BizGroupMember(orgId, user_id);
                    dst.add(member);

                    // update page info
                    ++loadCount;
                    if (loadCount == pageSize) {
                        nextSequence = member.getSequence();
                    }
                }

                listener.onSuccess(dst, nextSequence, totalCount);
            }
        });
    }

    private interface PagingListener {
        /**
         * count carries the raw number of members in the reply, before any filter is applied.
         */
        void onSuccess(List<UserObject> items, Long nextSequence, int count);
        void onFailure(int code, String errMsg);
    }

    /**
     * hasMore starts true and nextSequence starts at 0, the same values reset restores, so a fresh
     * or reset cache reads as not yet loaded rather than exhausted.
     */
    private final class PagingState {
        final LinkedHashMap<String, UserObject> items = new LinkedHashMap<>();
        long nextSequence = 0;
        boolean hasMore = true;
        int loadedCount = 0;

        void reset() {
            items.clear();
            nextSequence = 0;
            hasMore = true;
            loadedCount = 0;
        }
    }
}
