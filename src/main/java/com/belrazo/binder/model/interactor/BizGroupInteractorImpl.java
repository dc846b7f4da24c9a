/*
 * Sends organization-directory requests through the shared SDK and turns the JSON replies into
 * member, unit, team and board entities, which it hands to Interactor callbacks. Each public
 * method builds a JsonRequest with a fresh random request id, most of them aimed at the current
 * org id from MyProfileInteractorImpl. It sends the request asynchronously and parses the reply
 * either inline or through one of the private handle* helpers. Two maps keep state across calls:
 * group units by id, and public teams by id. The team map is filled by retrievePublicTeam and by a
 * long-lived subscription whose snapshot goes to the caller's callback and whose incremental
 * pushes go to the callback set with setOnPublicTeamCallback.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.model.util.CoreSdkUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Groups related interactor
 */
public class BizGroupInteractorImpl implements BizGroupInteractor {

    /**
     * Tag for every log call in this class; it is the simple class name.
     */
    private static final String LOG_TAG = BizGroupInteractorImpl.class.getSimpleName();

    /**
     * Taken from SdkFactory at construction; every request and the subscription listener go
     * through it. retrievePublicTeam and subscribePublicTeam throw IllegalStateException when it
     * is null.
     */
    private MxBinderSdk binderSdk;

    /**
     * Units keyed by unit id. Only retrieveRootGroupUnits fills it and nothing in this class
     * clears it, so results accumulate across calls.
     */
    private Map<String, BizGroupUnit> groupUnits;

    /**
     * Public teams keyed by team id, shared by the one-shot fetch, the subscription snapshot and
     * the incremental updates. subscribePublicTeam clears it before subscribing. Callbacks receive
     * the map's live values() view, so a collection already handed out reflects later additions
     * and removals.
     */
    private Map<String, UserTeam> publicTeams;

    /**
     * Request id of the active team subscription, which is also the key its listener is registered
     * under; null when there is no subscription.
     */
    private String subscriptionId;

    /**
     * Receives batched ADD/UPDATE/DELETE team changes from the subscription; while it is null,
     * updates still change publicTeams but nobody is notified.
     */
    private OnPublicTeamCallback publicTeamCallback;

    /**
     * Both caches start empty and no subscription exists until subscribePublicTeam is called.
     */
    public BizGroupInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
        this.groupUnits = new HashMap<>();
        this.publicTeams = new HashMap<>();
    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

    /**
     * Looks the phone number up among org members and reports only the first match, as a
     * BizGroupMember carrying the org id and the returned user id. A successful reply with no
     * match completes with null, so null means "not registered". A null or empty number throws
     * IllegalArgumentException before any request is sent. Error replies go to onError with the
     * server's code, and a null listener is tolerated.
     */
    @Override
    public void checkPhoneNumberRegistered(final String phoneNumber,
                                           final Interactor.Callback<BizGroupMember> listener) {
        if (StringUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("Phone number should not be empty!");
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        // Asks for up to 200 results from offset 0, although only the first entry is read.
        req.addDataItem("start", 0);
        req.addDataItem("limit", 200);
        req.addDataItem("phone_number", phoneNumber);
        Log.i(LOG_TAG, "checkPhoneNumberRegistered(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BizGroupMember bizGroupMember = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> groupUsers = datas.datasWithKey("group_users");
                        // A null or empty group_users list, or a null first entry, leaves
                        // bizGroupMember null, so the caller gets onCompleted(null) rather than an
                        // error.
                        if (groupUsers != null && groupUsers.size() > 0) {
                            JsonResponseData data = groupUsers.get(0);
                            if (data != null) {
                                String id = data.stringValueWithKey("id");
                                bizGroupMember = new BizGroupMember();
                                bizGroupMember.setObjectId(
                                        MyProfileInteractorImpl.getInstance().getOrgId());
                                bizGroupMember.setId(id);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onCompleted(bizGroupMember);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same flow as checkPhoneNumberRegistered, keyed on the email data item. A null or empty email
     * throws IllegalArgumentException synchronously, and success with no match completes with
     * null.
     */
    @Override
    public void checkEmailRegistered(String email, final Interactor.Callback<BizGroupMember> listener) {
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("Email should not be empty!");
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        req.addDataItem("start", 0);
        req.addDataItem("limit", 200);
        // Only the email filter is sent; the paging window of offset 0 and limit 200 matches the
        // phone lookup.
        req.addDataItem("email", email);
        Log.i(LOG_TAG, "checkEmailRegistered(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BizGroupMember bizGroupMember = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> groupUsers = datas.datasWithKey("group_users");
                        if (groupUsers != null && groupUsers.size() > 0) {
                            // The first returned user is taken as the answer; any further matches
                            // are ignored.
                            JsonResponseData data = groupUsers.get(0);
                            if (data != null) {
                                String id = data.stringValueWithKey("id");
                                bizGroupMember = new BizGroupMember();
                                bizGroupMember.setObjectId(
                                        MyProfileInteractorImpl.getInstance().getOrgId());
                                bizGroupMember.setId(id);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onCompleted(bizGroupMember);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Resolves a QR token to a group member. The listener is called directly, so it must not be
     * null. There are four outcomes: a failed request goes to onError with the server code;
     * success without data goes to onError(-1, ...); data missing either id completes with null;
     * otherwise a member built from the group id and member id is returned.
     */
    @Override
    public void retrieveGroupMember(String domain, String token,
                                    final Interactor.Callback<BizGroupMember> listener) {
        JsonRequest req = new JsonRequest("QUERY_QR_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        // The domain is optional and goes out as an option item only when non-empty; the token is
        // always sent as given, even if null.
        if (!TextUtils.isEmpty(domain)) {
            req.addOptionItem("domain", domain);
        }
        req.addDataItem("token", token);
        Log.d(LOG_TAG, "retrieveGroupMember(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (!res.isRequestSuccess()) {
                    Log.d(LOG_TAG, "retrieveGroupMember failed, error response[{}] received", res);
                    listener.onError(res.getErrorCode(), res.getErrorDescription());
                    return;
                }
                JsonResponseData datas = res.getDatas();
                if (datas == null) {
                    Log.d(LOG_TAG, "retrieveGroupMember failed, no date field in response[{}]",
                            res);
                    listener.onError(-1, "no group member found");
                    return;
                }

                String groupId = datas.stringValueWithKey("group_id");
                String memberId = datas.stringValueWithKey("group_user_id");
                // Both ids are required. For example, group_id "g1" with an empty group_user_id
                // completes with null rather than reporting an error.
                if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(memberId)) {
                    Log.d(LOG_TAG, "retrieveGroupMember success, no group member found", res);
                    listener.onCompleted(null);
                    return;
                }
                BizGroupMember groupMember = new BizGroupMember(groupId, memberId);
                listener.onCompleted(groupMember);
            }
        });
    }

    /**
     * One-shot fetch of the org's public teams. Its reply is merged into publicTeams by
     * handleRetrieveTeamsResponse without clearing the map first, so teams cached earlier but
     * missing from this reply are still reported.
     */
    @Override
    public void retrievePublicTeam(final Interactor.Callback<Collection<UserTeam>> listener) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        req.addDataItem("property", "org_public_teams");
        Log.v(LOG_TAG, "retrievePublicTeam(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                handleRetrieveTeamsResponse(res, listener);
            }
        });
    }

    /**
     * Starts a long-lived subscription to the org's public teams. Any previous subscription is
     * dropped first and the cache is cleared, so the snapshot starts from scratch. The listener is
     * registered under the new id before the request goes out. The first full reply reaches the
     * listener given here; later change pushes go to publicTeamCallback.
     */
    @Override
    public void subscribePublicTeam(final Interactor.Callback<Collection<UserTeam>> listener) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Without this step, the previous listener would stay registered under its old id and keep
        // applying updates to the same map.
        unsubscribe();

        publicTeams.clear();
        subscriptionId = UUID.randomUUID().toString();
        // onExecute treats the reply as a full list and merges it into the cache for the caller.
        // onResponse treats it as a set of per-team operations handled by handleTeamsUpdate.
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleRetrieveTeamsResponse(response, listener);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTeamsUpdate(response);
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // The request reuses subscriptionId, the same key the listener was registered under.
        // sendLongRequest takes no response listener, so replies are handled only by the listener
        // registered above.
        req.setRequestId(subscriptionId);
        req.setSubscribe(true);
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        req.addDataItem("property", "org_public_teams");
        Log.v(LOG_TAG, "subscribePublicTeam(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void setOnPublicTeamCallback(OnPublicTeamCallback listener) {
        // Replaces any earlier callback; passing null stops change notifications without ending
        // the subscription.
        this.publicTeamCallback = listener;
    }

    /**
     * Does nothing when no subscription id is set. Otherwise it unregisters the listener and nulls
     * the id, which makes repeated calls harmless and lets subscribePublicTeam call it
     * unconditionally.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Fetches the org's top-level unit list. With no org id it reports onError(404, "No org id")
     * synchronously and sends nothing. Units from the reply are merged into groupUnits and the
     * callback receives the values of the whole cache, not just this reply. An error reply goes to
     * onError.
     */
    @Override
    public void retrieveRootGroupUnits(final Interactor.Callback<Collection<BizGroupUnit>> listener) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(LOG_TAG, "retrieveRootGroupUnits(), no org id!");
            if (listener != null) listener.onError(404, "No org id");
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        req.addDataItem("property", "org_units");
        Log.d(LOG_TAG, "retrieveRootGroupUnits(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> units = datas.datasWithKey("org_units");
                        if (units != null) {
                            for (JsonResponseData unit : units) {
                                String groupUnitId = unit.stringValueWithKey("id");
                                // Existing entries are reused, so unit objects handed out earlier
                                // stay the same instances across calls.
                                BizGroupUnit bizGroupUnit = groupUnits.get(groupUnitId);
                                if (bizGroupUnit == null) {
                                    bizGroupUnit = new BizGroupUnit();
                                    bizGroupUnit.setObjectId(
                                            MyProfileInteractorImpl.getInstance().getOrgId());
                                    bizGroupUnit.setId(groupUnitId);
                                    groupUnits.put(groupUnitId, bizGroupUnit);
                                }
                            }
                        }
                    }
                    if (listener != null) {
                        // For example, if a first reply holds units A and B and a second holds B
                        // and C, the second call completes with A, B and C, in HashMap iteration
                        // order.
                        listener.onCompleted(groupUnits.values());
                    }
                } else {
                    if (listener != null) {
                        listener.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Searches units by keyword under a parent and returns a fresh list in reply order, without
     * touching the groupUnits cache. A missing org id fails with 404 before any request is sent.
     */
    @Override
    public void searchGroupUnits(BizGroupUnit parent, String keyword,
                                 final Interactor.Callback<List<BizGroupUnit>> listener) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(LOG_TAG, "searchGroupUnits(), no org id!");
            if (listener != null) listener.onError(404, "No org id");
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_UNIT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        // A null parent sends an empty item id and a null keyword sends an empty keyword, so both
        // fields are always present in the request.
        req.setItemId((parent == null) ? "" : parent.getId()); //group unit id
        req.addDataItem("keyword", (keyword == null) ? "" : keyword);
        Log.d(LOG_TAG, "searchGroupUnits(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupUnit> bizGroupUnits = new ArrayList<>();
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> units = datas.datasWithKey("org_units");
                        if (units != null) {
                            for (JsonResponseData unit : units) {
                                String groupUnitId = unit.stringValueWithKey("id");
                                BizGroupUnit bizGroupUnit = new BizGroupUnit();
                                bizGroupUnit.setObjectId(
                                        MyProfileInteractorImpl.getInstance().getOrgId());
                                bizGroupUnit.setId(groupUnitId);
                                bizGroupUnits.add(bizGroupUnit);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onCompleted(bizGroupUnits);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Paged keyword search of org members; start and limit are forwarded unchecked. The reply is
     * parsed by handleGroupMembersResponse, which drops disabled members. A missing org id fails
     * with 404 without sending a request.
     */
    @Override
    public void searchGroupMembers(BizGroupUnit parent, String keyword, final int start,
                                   final int limit, final Interactor.Callback<List<BizGroupMember>> listener) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(LOG_TAG, "searchGroupMembers(), no org id!");
            if (listener != null) listener.onError(404, "No org id");
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        // The item id is set only when a parent is given; otherwise the request carries no item id
        // at all.
        if (parent != null) {
            req.setItemId(parent.getId());
        }
        req.addDataItem("keyword", (keyword == null) ? "" : keyword);
        req.addDataItem("start", start);
        req.addDataItem("limit", limit);
        // The recursive flag is tied to the parent. For example, a null parent sends
        // recursively=true with no item id, while parent "u1" sends item id "u1" with
        // recursively=false.
        req.addDataItem("recursively", (parent == null ? true : false));
        Log.d(LOG_TAG, "searchGroupMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                handleGroupMembersResponse(res, listener);
            }
        });
    }

    /**
     * Fetches every member matching the keyword with filter_internal set, using offset 0 and limit
     * Integer.MAX_VALUE to take everything in one reply. Parsing and disabled-member filtering are
     * shared with the other member searches.
     */
    @Override
    public void fetchInternalGroupMembers(String keyword, final Interactor.Callback<List<BizGroupMember>> listener) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(LOG_TAG, "searchGroupMembers(), no org id!");
            if (listener != null) listener.onError(404, "No org id");
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        req.addDataItem("keyword", (keyword == null) ? "" : keyword);
        req.addDataItem("start", 0);
        req.addDataItem("limit", Integer.MAX_VALUE);
        req.addDataItem("filter_internal", true);
        Log.d(LOG_TAG, "searchGroupMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                handleGroupMembersResponse(res, listener);
            }
        });
    }

    /**
     * Resolves a list of user ids to org members. With a null listener it returns at once and
     * sends nothing. A null or empty id list completes with an empty list synchronously on the
     * calling thread. Unlike the other searches, it does not check the org id and does not filter
     * out disabled members.
     */
    @Override
    public void searchGroupMembers(List<String> userIds, final Interactor.Callback<List<BizGroupMember>> listener) {
        if (listener == null) {
            return;
        }

        if (CollectionUtil.isEmpty(userIds)) {
            listener.onCompleted(Collections.<BizGroupMember>emptyList());
            return;
        }

        // The org id is captured once, so every returned member carries the same org id that went
        // out in the request, even if the profile's value changes before the reply arrives.
        final String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("user_ids", userIds);
        Log.d(LOG_TAG, "searchGroupMembers: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(LOG_TAG, "searchGroupMembers: resp={}", response);
                if (!response.isRequestSuccess()) {
                    listener.onError(response.getErrorCode(), response.getErrorDescription());
                    return;
                }

                JsonResponseData data = response.getDatas();
                if (data == null) {
                    Log.i(LOG_TAG, "searchGroupMembers successfully but data absent", response);
                    listener.onCompleted(Collections.<BizGroupMember>emptyList());
                    return;
                }

                List<JsonResponseData> groupMembers = data.datasWithKey("group_users");
                // A null or empty group_users list both give an empty list, never null.
                if (CollectionUtil.isEmpty(groupMembers)) {
                    Log.i(LOG_TAG, "searchGroupMembers successfully: empty data", response);
                    listener.onCompleted(Collections.<BizGroupMember>emptyList());
                    return;
                }

                final List<BizGroupMember> bizGroupMembers =
                        new ArrayList<>(groupMembers.size());
                // One member per returned entry, in reply order; ids that matched nothing simply
                // have no entry.
                for (JsonResponseData groupMemberData : groupMembers) {
                    String memberId = groupMemberData.stringValueWithKey("id");
                    bizGroupMembers.add(new BizGroupMember(orgId, memberId));
                }

                listener.onCompleted(bizGroupMembers);
            }
        });
    }

    /**
     * Pages through the members under a parent with no keyword and always sends recursively=false.
     * A null parent omits the item id. A missing org id fails with 404 before any request is sent.
     */
    @Override
    public void retrieveGroupMembers(BizGroupUnit parent, int start, int limit,
                                     final Interactor.Callback<List<BizGroupMember>> listener) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(LOG_TAG, "retrieveGroupMembers(), no org id!");
            if (listener != null) listener.onError(404, "No org id");
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        if (parent != null) {
            req.setItemId(parent.getId());
        }
        req.addDataItem("start", start);
        req.addDataItem("limit", limit);
        req.addDataItem("recursively", false);
        Log.d(LOG_TAG, "retrieveGroupMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                handleGroupMembersResponse(res, listener);
            }
        });
    }

    /**
     * Sends the user id and both names as given, without validation. The listener is called
     * directly, so it must be non-null. Success completes with null; any non-success code goes to
     * onError.
     */
    @Override
    public void updateGroupMember(final String id, String firstName, String lastName,
                                  final Interactor.Callback<Void> listener) {
        JsonRequest req = new JsonRequest("UPDATE_GROUP_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId()); //org id
        req.addDataItem("user_id", id);
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        Log.d(LOG_TAG, "updateGroupMember(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                Log.d(LOG_TAG, "updateGroupMember(), response={}", res);
                if (res.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.d(LOG_TAG, "updateGroupMember failed, error response[{}] received", res);
                    listener.onError(res.getErrorCode(), res.getErrorDescription());
                    return;
                }
                listener.onCompleted(null);
            }
        });
    }

    /**
     * Lists the boards shared with a team. The request targets the current user's id from the SDK
     * rather than the org id. userTeam is dereferenced directly, so it must be non-null.
     */
    @Override
    public void fetchSharedBinders(final UserTeam userTeam, final Interactor.Callback<List<UserBinder>> listener) {
        JsonRequest req = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("team_id", userTeam.getTeamId());
        Log.d(LOG_TAG, "fetchSharedBinders(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "fetchSharedBinders(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    List<UserBinder> userBinders = new ArrayList<>();
                    // A missing data object and a missing boards list both yield an empty result,
                    // not an error.
                    List<JsonResponseData> binders =
                            (datas == null) ? null : datas.datasWithKey("boards");
                    if (binders != null) {
                        for (JsonResponseData data : binders) {
                            String userBinderId = data.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(userBinderId);
                            userBinder.setObjectId(binderSdk.getUserId());
                            // The checks run on a UserBinder built only from its id and the user
                            // id. Any board for which one of the four checks holds is left out of
                            // the result.
                            if (CoreSdkUtils.isGenericSubscriptionBoard(userBinder)
                                    || CoreSdkUtils.isQuickLinkSubscriptionBoard(userBinder)
                                    || userBinder.isACD() || userBinder.isSR()) {
                                continue;
                            }
                            userBinders.add(userBinder);
                        }
                    }
                    if (listener != null) {
                        listener.onCompleted(userBinders);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Lists every member of a team by sending the team id as the object id, with offset 0 and
     * limit Integer.MAX_VALUE. A null team fails with onError(406, ...) when a listener is present
     * and sends nothing.
     */
    @Override
    public void fetchTeamMembers(final UserTeam userTeam,
                                 final Interactor.Callback<List<BizGroupMember>> listener) {
        if (userTeam == null) {
            Log.w(LOG_TAG, "fetchTeamMembers(), userTeam is null!");
            if (listener != null) listener.onError(406, "userTeam is null");
            return;
        }

        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userTeam.getTeamId());
        req.addDataItem("start", 0);
        req.addDataItem("limit", Integer.MAX_VALUE);
        Log.d(LOG_TAG, "fetchTeamMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                handleTeamMembersResponse(userTeam, res, listener);
            }
        });
    }

    /**
     * Shared by retrievePublicTeam and the subscription's first reply. It adds teams it has not
     * seen to publicTeams and never removes any. On success it completes with the live values view
     * of the whole cache; on failure it reports onError and leaves the cache unchanged.
     */
    private void handleRetrieveTeamsResponse(JsonResponse response,
                                              Interactor.Callback<Collection<UserTeam>> listener) {
        Log.d(LOG_TAG, "handleRetrieveTeamsResponse(), response={}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> teams = datas.datasWithKey("org_public_teams");
                if (teams != null) {
                    for (JsonResponseData team : teams) {
                        String teamId = team.stringValueWithKey("id");
                        // Cached instances are reused so objects already given to callers stay
                        // current; only unseen ids get a new UserTeam tied to the org id.
                        UserTeam userTeam = this.publicTeams.get(teamId);
                        if (userTeam == null) {
                            userTeam = new UserTeam();
                            userTeam.setObjectId(
                                    MyProfileInteractorImpl.getInstance().getOrgId());
                            userTeam.setId(teamId);
                            this.publicTeams.put(teamId, userTeam);
                        }
                    }
                }
            }
            if (listener != null) {
                listener.onCompleted(this.publicTeams.values());
            }
        } else {
            if (listener != null) {
                listener.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Builds org-scoped members from group_users for the search and retrieve methods. Success with
     * no data or no list completes with an empty list, and failure goes to onError.
     */
    private void handleGroupMembersResponse(JsonResponse response,
                                            Interactor.Callback<List<BizGroupMember>> listener) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BizGroupMember> results = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> users = datas.datasWithKey("group_users");
                if (users != null) {
                    for (JsonResponseData user : users) {
                        String userId = user.stringValueWithKey("id");
                        BizGroupMember groupMember = new BizGroupMember();
                        groupMember.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                        groupMember.setId(userId);
                        // The disabled check runs on the entity after its ids are set, and
                        // disabled members are omitted. A page can therefore hold fewer entries
                        // than the limit requested even when more members exist.
                        if (groupMember.isDisabled()) {
                            continue;
                        }
                        results.add(groupMember);
                    }
                }
            }
            if (listener != null) {
                listener.onCompleted(results);
            }
        } else {
            if (listener != null) {
                listener.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Like handleGroupMembersResponse, but members carry the team id as their object id and none
     * are filtered out.
     */
    private void handleTeamMembersResponse(UserTeam userTeam, JsonResponse response,
                                           Interactor.Callback<List<BizGroupMember>> listener) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BizGroupMember> members = new ArrayList<BizGroupMember>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> users = datas.datasWithKey("group_users");
                if (users != null) {
                    for (JsonResponseData user : users) {
                        String userId = user.stringValueWithKey("id");
                        BizGroupMember groupMember = new BizGroupMember();
                        groupMember.setObjectId(userTeam.getTeamId());
                        groupMember.setId(userId);
                        members.add(groupMember);
                    }
                }
            }
            if (listener != null) {
                listener.onCompleted(members);
            }
        } else {
            if (listener != null) {
                listener.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies incremental pushes from the team subscription. A null reply, a non-success reply,
     * missing data and unknown operations are all ignored without any callback. Every entry
     * updates publicTeams first, and notifications are sent only after the whole batch has been
     * processed.
     */
    private void handleTeamsUpdate(JsonResponse response) {
        Log.d(LOG_TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) return;
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> teams = datas.datasWithKey("org_public_teams");
                if (teams != null) {
                    List<UserTeam> createdTeams = null;
                    List<UserTeam> updatedTeams = null;
                    List<UserTeam> deletedTeams = null;
                    for (JsonResponseData team : teams) {
                        String teamId = team.stringValueWithKey("id");
                        String operation = team.stringValueWithKey("operation");
                        // ADD reuses a cached team when one exists but still reports it as
                        // created, so the same team can be reported again by a repeated ADD.
                        if ("ADD".equals(operation)) {
                            UserTeam userTeam = this.publicTeams.get(teamId);
                            if (userTeam == null) {
                                userTeam = new UserTeam(
                                        MyProfileInteractorImpl.getInstance().getOrgId(), teamId);
                                this.publicTeams.put(teamId, userTeam);
                            }
                            if (createdTeams == null) createdTeams = new ArrayList<>();
                            createdTeams.add(userTeam);
                        } else if ("UPDATE".equals(operation)) {
                            UserTeam userTeam = this.publicTeams.get(teamId);
                            if (userTeam != null) {
                                if (updatedTeams == null) updatedTeams = new ArrayList<>();
                                updatedTeams.add(userTeam);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove both deletes the entry and returns it. Deleting an id that is
                            // not cached yields null and is not reported.
                            UserTeam userTeam = this.publicTeams.remove(teamId);
                            if (userTeam != null) {
                                if (deletedTeams == null) deletedTeams = new ArrayList<>();
                                deletedTeams.add(userTeam);
                            }
                        }
                    }
                    // Each non-empty list is sent once, always in the order created, updated,
                    // deleted. For example, entries ADD t1, UPDATE t2 (not cached) and DELETE t3
                    // (cached) give onTeamsCreated([t1]) then onTeamsDeleted([t3]), with no
                    // onTeamsUpdated.
                    if (this.publicTeamCallback != null) {
                        if (createdTeams != null && !createdTeams.isEmpty()) {
                            this.publicTeamCallback.onTeamsCreated(createdTeams);
                        }
                        if (updatedTeams != null && !updatedTeams.isEmpty()) {
                            this.publicTeamCallback.onTeamsUpdated(updatedTeams);
                        }
                        if (deletedTeams != null && !deletedTeams.isEmpty()) {
                            this.publicTeamCallback.onTeamsDeleted(deletedTeams);
                        }
                    }
                }
            }
        }
    }
}
