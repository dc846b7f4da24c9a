/*
 * Wraps the binder SDK's JSON request protocol for the current user's binders. Each public method
 * builds a JsonRequest with a fresh UUID request id and sends it through MxBinderSdk. The
 * JsonResponse is then turned into UserBinder, OrgPublicBinder or MeetingInfo objects, or into
 * plain success and error calls on the caller's callback. Two subscriptions keep local state:
 * subscribe() fills the userBinders cache from RETRIEVE_TIMELINE_V1, and handleBindersUpdate
 * applies later ADD/UPDATE/DELETE pushes and reports them to the OnUserBinderCallback;
 * subscribeOrgPublicBinders() does the same for orgPublicBinders. Each subscription runs at most
 * once per instance, keyed by its subscribe id, and the matching unsubscribe method (both are
 * called by cleanup) clears the cache and drops the listener and callback. Create and accept paths
 * chain applyDefaultNotificationSettings before they report completion.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.MeetingInfo;
import com.belrazo.binder.model.entity.OrgPublicBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreSdkUtils;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UserBindersInteractorImpl implements UserBindersInteractor {
    /**
     * SDK handle, taken once in the constructor. retrieveBinders, retrieveContentLibraryBinders,
     * subscribe and subscribeOrgPublicBinders throw IllegalStateException when it is null; the
     * other methods call it directly.
     */
    private MxBinderSdk binderSdk;
    /**
     * Request id of the active timeline subscription, also used as the key of its subscribe
     * listener. Null or empty means no subscription, and subscribe() relies on exactly that test
     * to decide whether to start a new one.
     */
    private String binderSubscribeId;
    /**
     * Cache of user binders keyed by user board id (the "id" field of each board entry).
     * handleRetrieveBindersResponse fills it, handleBindersUpdate changes it, the create handlers
     * read it to hand back known instances, and unsubscribe() empties it. Callers receive its
     * values() view, which HashMap keeps live, so later changes show through a collection handed
     * out earlier.
     */
    private Map<String, UserBinder> userBinders = new HashMap<>();
    /**
     * Receiver of pushed timeline changes. unsubscribe() resets it to null, so after unsubscribing
     * it has to be set again for the next subscription to report anything.
     */
    private OnUserBinderCallback userBinderCallback;

    /**
     * Request id and listener key of the org public board subscription; null or empty means not
     * subscribed, just as for binderSubscribeId.
     */
    private String orgPublicSubscribeId;
    /**
     * Receiver of org public board changes. unsubscribeOrgPublicBinders() resets it to null.
     */
    private OnOrgPublicBinderCallback orgPublicBinderCallback;
    /**
     * Org public binders of the one subscribed org, keyed by their "id". A full list result
     * replaces the whole content, and update pushes patch it entry by entry.
     */
    private Map<String, OrgPublicBinder> orgPublicBinders = new HashMap<>();

    /**
     * Only stores the SDK handle; no request is sent until a method is called.
     */
    public UserBindersInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        // Ends the timeline subscription first and then the org public one. When a subscription is
        // not active, its step only clears the cache.
        unsubscribe();
        unsubscribeOrgPublicBinders();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveBinders(boolean exceptMeet, Interactor.Callback<Collection<UserBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Same request type and object id as subscribe(), but sent through sendRequest with a
        // one-off listener, without the subscribe flag and without the properties list.
        JsonRequest req = new JsonRequest("RETRIEVE_TIMELINE_V1");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        if (exceptMeet) {
            // The "except_meet" filter is added only when the caller asks for it.
            req.addFilter("except_meet");
        }

        Log.d("UserBindersInteractorImpl", "retrieveBinders(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // This shares the handler with subscribe(), so the result is merged into the
                // userBinders cache and the callback receives the whole cache, not only the boards
                // in this response.
                handleRetrieveBindersResponse(response, callback);
            }
        });
    }

    @Override
    public void retrieveContentLibraryBinders(final Interactor.Callback<List<BinderObject>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // The request carries only the current user as object id; the response is read from its
        // "result" list.
        JsonRequest req = new JsonRequest("READ_CONTENT_LIBRARY_BOARDS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d("UserBindersInteractorImpl", "retrieveContentLibraryBinders(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Each result entry becomes a BinderObject that holds the entry's inner board id;
                // nothing is cached.
                handleContentLibraryResponse(response, callback);
            }
        });
    }

    @Override
    public void retrieveConversations(final InviteesVO inviteesVO,
            final Interactor.Callback<List<UserBinder>> callback) {
        // A null invitee set is only logged: no request is sent and the callback is not called.
        if (null == inviteesVO) {
            Log.w("UserBindersInteractorImpl", "retrieveConversations(), <inviteesVO> cannot be null!!");
            return;
        }
        JsonRequest req = new JsonRequest("GET_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());
        // Unlike createBinder and startConversation, this lookup names the current user as object
        // id.
        req.setObjectId(binderSdk.getUserId());
        // Each id list is added only when it is non-empty, so the request carries only the keys
        // that actually have ids.
        List<String> emails = inviteesVO.getEmails();
        if (null != emails && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }
        List<String> userIDs = inviteesVO.getUserIds();
        if (null != userIDs && !userIDs.isEmpty()) {
            req.addDataItem("user_ids", userIDs);
        }
        List<String> uniqueIDs = inviteesVO.getUniqueIds();
        if (uniqueIDs != null && !uniqueIDs.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIDs);
        }

        // Each org id becomes one map of "org_id" plus its unique id list. For example, {"o1":
        // ["u1","u2"], "o2": ["u3"]} gives two entries, one per org.
        Map<String, List<String>> crossOrgIds = inviteesVO.getOrgIds();
        if (crossOrgIds != null && !crossOrgIds.isEmpty()) {
            List<Map<String, Object>> crossOrgUniqueIds = new ArrayList<>();
            Set<String> orgIdSet = crossOrgIds.keySet();
            for (String orgId : orgIdSet) {
                Map<String, Object> orgItem = new HashMap<>();
                orgItem.put("org_id", orgId);
                orgItem.put("unique_ids", crossOrgIds.get(orgId));
                crossOrgUniqueIds.add(orgItem);
            }
            // below API 19 the list is sent as a JSON string
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String orgUniqueIdsJson = JsonHelper.stringify(crossOrgUniqueIds);
                req.addDataItem("cross_org_unique_ids", orgUniqueIdsJson);
            } else {
                req.addDataItem("cross_org_unique_ids", crossOrgUniqueIds);
            }

        }

        Log.d("UserBindersInteractorImpl", "retrieveConversations(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success every returned board becomes a UserBinder with just its user board id
                // and the current user as object id. These binders are not put into the cache.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> userBinders = new ArrayList<>();
                    JsonResponseData responseData = response.getDatas();
                    // A success without data or without "boards" still calls onCompleted, with an
                    // empty list.
                    if (null != responseData) {
                        List<JsonResponseData> boardResDatas = responseData.datasWithKey("boards");
                        if (null != boardResDatas) {
                            for (JsonResponseData boardResData : boardResDatas) {
                                String boardId = boardResData.stringValueWithKey("id");
                                UserBinder userBinder = new UserBinder();
                                userBinder.setId(boardId);
                                userBinder.setObjectId(binderSdk.getUserId());

                                userBinders.add(userBinder);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(userBinders);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveSimilarBinders(final InviteesVO inviteesVO, final Interactor.Callback<List<UserBinder>> callback) {
        // Unlike retrieveConversations, a null argument throws here instead of returning quietly.
        if (inviteesVO == null) {
            throw new IllegalArgumentException("<invitees> must not be null");
        }

        JsonRequest req = new JsonRequest("GET_SIMILAR_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Emails go under "email" and team ids are included; unique ids and cross-org ids are not
        // sent by this request.
        List<String> emails = inviteesVO.getEmails();
        if (null != emails && !emails.isEmpty()) {
            req.addDataItem("email", emails);
        }
        List<String> userIDs = inviteesVO.getUserIds();
        if (null != userIDs && !userIDs.isEmpty()) {
            req.addDataItem("user_ids", userIDs);
        }
        List<String> teamIds = inviteesVO.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }

        Log.d("UserBindersInteractorImpl", "retrieveSimilarBinders(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Same mapping as in retrieveConversations: id plus current user only, with no
                // cache update, and an empty list when the response lists no boards.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> userBinders = new ArrayList<>();
                    JsonResponseData responseData = response.getDatas();
                    List<JsonResponseData> boardResDatas =
                            null != responseData ? responseData.datasWithKey("boards") : null;
                    if (null != boardResDatas) {
                        for (JsonResponseData boardResData : boardResDatas) {
                            String boardId = boardResData.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(boardId);
                            userBinder.setObjectId(binderSdk.getUserId());

                            userBinders.add(userBinder);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(userBinders);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    @Deprecated
    public void startConversation(final InviteesVO inviteesVO,
                                  final Interactor.Callback<UserBinder> callback) {
        // Same as the three-argument version with inviteDirectly set to false.
        startConversation(inviteesVO, false, callback);
    }

    @Override
    public void startConversation(final InviteesVO inviteesVO, boolean inviteDirectly, final Interactor.Callback<UserBinder> callback) {
        // A null invitee set throws IllegalArgumentException before any request is built.
        if (inviteesVO == null) {
            throw new IllegalArgumentException("invitees must not be null");
        }

        // No object id is set on this request, unlike GET_CONVERSATION.
        JsonRequest req = new JsonRequest("CREATE_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());

        List<String> emails = inviteesVO.getEmails();
        if (null != emails && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }
        List<String> userIDs = inviteesVO.getUserIds();
        if (null != userIDs && !userIDs.isEmpty()) {
            req.addDataItem("user_ids", userIDs);
        }

        List<String> uniqueIDs = inviteesVO.getUniqueIds();
        if (uniqueIDs != null && !uniqueIDs.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIDs);
        }

        Map<String, List<String>> crossOrgIds = inviteesVO.getOrgIds();
        if (crossOrgIds != null && !crossOrgIds.isEmpty()) {
            List<Map<String, Object>> crossOrgUniqueIds = new ArrayList<>();
            Set<String> orgIdSet = crossOrgIds.keySet();
            for (String orgId : orgIdSet) {
                Map<String, Object> orgItem = new HashMap<>();
                orgItem.put("org_id", orgId);
                orgItem.put("unique_ids", crossOrgIds.get(orgId));
                crossOrgUniqueIds.add(orgItem);
            }

            // below API 19 the list is sent as a JSON string
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String orgUniqueIdsJson = JsonHelper.stringify(crossOrgUniqueIds);
                req.addDataItem("cross_org_unique_ids", orgUniqueIdsJson);
            } else {
                req.addDataItem("cross_org_unique_ids", crossOrgUniqueIds);
            }
        }


        // invite_directly follows the argument, and supress_invite_feed is always sent as TRUE.
        req.addOptionItem("invite_directly", inviteDirectly);
        req.addOptionItem("supress_invite_feed", Boolean.TRUE);

        Log.d("UserBindersInteractorImpl", "startConversation(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // handleCreateBinderResponse applies the default notification level before the
                // callback fires, and completes even when that step fails.
                handleCreateBinderResponse(response, callback);
            }
        });
    }

    @Override
    public void checkIfExistExternalMembers(final InviteesVO inviteesVO, final OnRestrictCallback callback) {
        // A null invitee set is only logged: no request and no callback.
        if (inviteesVO == null) {
            Log.w("UserBindersInteractorImpl", "checkIfExistExternalMembers(), <inviteesVO> cannot be null");
            return;
        }

        List<String> emails = inviteesVO.getEmails();
        List<String> userIds = inviteesVO.getUserIds();
        List<String> uniqueIds = inviteesVO.getUniqueIds();

        JsonRequest req = new JsonRequest("CONVERSATION_CHECK_USER_ISRESTRICT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Each flag records whether its list has ids. The flags decide which keys are sent and
        // whether a request goes out at all.
        boolean hasEmails = emails != null && emails.size() > 0;
        if (hasEmails) {
            req.addDataItem("emails", emails);
        }
        boolean hasUserIds = userIds != null && userIds.size() > 0;
        if (hasUserIds) {
            req.addDataItem("user_ids", userIds);
        }
        boolean hasUniqueIds = uniqueIds != null && uniqueIds.size() > 0;
        if (hasUniqueIds) {
            req.addDataItem("unique_ids", uniqueIds);
        }

        Log.d("UserBindersInteractorImpl", "checkIfExistExternalMembers(), request={}", req);
        // With no ids of any kind the callback gets (false, null) at once, and the request built
        // above is never sent.
        if (!hasEmails && !hasUserIds && !hasUniqueIds) {
            if (callback != null) {
                callback.onCompleted(false, null);
            }
        } else {
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // A successful check completes with (true, null).
                    if (response.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(true, null);
                        }
                    } else {
                        // A failed check still goes to onCompleted, never onError. The result is
                        // false plus an InviteesVO holding whichever emails, user ids and unique
                        // ids the response listed. A response that lists two user ids and nothing
                        // else yields a VO with only those user ids set, and a response with no
                        // data yields an empty InviteesVO.
                        InviteesVO restrictInviteVO = new InviteesVO();
                        JsonResponseData datas = response.getDatas();
                        if (datas != null) {
                            List<String> emails = datas.stringArrayValueWithKey("emails");
                            List<String> user_ids = datas.stringArrayValueWithKey("user_ids");
                            List<String> unique_ids = datas.stringArrayValueWithKey("unique_ids");

                            if (emails != null && emails.size() > 0) {
                                restrictInviteVO.setEmails(emails);
                            }
                            if (user_ids != null && user_ids.size() > 0) {
                                restrictInviteVO.setUserIds(user_ids);
                            }
                            if (unique_ids != null && unique_ids.size() > 0) {
                                restrictInviteVO.setUniqueIds(unique_ids);
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(false, restrictInviteVO);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void createBinder(final String name, final Interactor.Callback<UserBinder> callback) {
        // A plain binder: neither restricted nor temporary.
        createBinder(name, false, false, callback);
    }

    @Override
    public void createTempBoard(final Interactor.Callback<UserBinder> callback) {
        // CREATE_TEMP_BOARD carries no data and no object id.
        JsonRequest req = new JsonRequest("CREATE_TEMP_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        Log.d("UserBindersInteractorImpl", "createTempBoard(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("UserBindersInteractorImpl", "createTempBoard, " + response);
                // Unlike the CREATE_BOARD path, no default notification settings are applied
                // before completing.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    String id = data.stringValueWithKey("id");

                    // The returned id is looked up in the cache, so a board already known from the
                    // timeline comes back as the same instance. A new instance is built otherwise
                    // but is not added to the cache.
                    UserBinder binder = userBinders.get(id);
                    if (binder == null) {
                        binder = new UserBinder();
                        binder.setId(id);
                        binder.setObjectId(binderSdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createTempBinder(final Interactor.Callback<UserBinder> callback) {
        // A temporary binder with an empty name and no restriction, created through CREATE_BOARD
        // with is_temp set.
        createBinder("", false, true, callback);
    }

    @Override
    public void createBinder(final String name, final boolean isRestricted, final boolean isTemp,
                             final Interactor.Callback<UserBinder> callback) {
        JsonRequest req = new JsonRequest("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // A null name is sent as an empty string.
        req.addDataItem("name", name == null ? "" : name);
        // Exactly one of is_restricted and is_use_member_avatar_as_cover is sent, so restricted
        // binders never ask for the member avatar cover.
        if (isRestricted) {
            req.addDataItem("is_restricted", Boolean.TRUE);
        } else {
            req.addDataItem("is_use_member_avatar_as_cover", Boolean.TRUE);
        }

        // is_temp is sent only when true and is left out otherwise.
        if (isTemp) {
            req.addDataItem("is_temp", Boolean.TRUE);
        }

        Log.d("UserBindersInteractorImpl", "createBinder(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateBinderResponse(response, callback);
            }
        });
    }

    @Override
    public void createACDSRBinder(final String name, final String desc, long routingChannel,
                                  final boolean isACD, final boolean isSR,
                                  final Interactor.Callback<UserBinder> callback) {
        // All five data items are always sent; a null name or description becomes an empty string.
        JsonRequest req = new JsonRequest("ACD_SR_CREATE_REQUEST");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", name == null ? "" : name);
        req.addDataItem("description", desc == null ? "" : desc);
        req.addDataItem("routing_channel", routingChannel);
        req.addDataItem("is_acd", isACD);
        req.addDataItem("is_sr", isSR);

        Log.d("UserBindersInteractorImpl", "createACDSRBinder(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("UserBindersInteractorImpl", "createACDSRBinder(), response={}", response);
                // The success path matches createTempBoard: a cached instance is reused, a new one
                // is not cached, and no default notification settings are applied.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    String id = data.stringValueWithKey("id");

                    UserBinder binder = userBinders.get(id);
                    if (binder == null) {
                        binder = new UserBinder();
                        binder.setId(id);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteBinder(final UserBinder userBinder, final Interactor.Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("DELETE_BOARD");
        req.setRequestId(requestId);
        // object_id is the binder's real board id from getBinderId, not its user board id. The
        // cache is not changed here, and userBinder must not be null.
        req.addDataItem("object_id", userBinder.getBinderId());

        Log.d("UserBindersInteractorImpl", "deleteBinder(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("UserBindersInteractorImpl", "deleteBinder(), response={}", response);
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
     * Sends DUPLICATE_BOARD for the binder's board under the current user. The new user binder is
     * built from the returned "id"; it is null when the response has no data.
     */
    @Override
    public void duplicateBinder(UserBinder binder, String name, final Interactor.Callback<UserBinder> callback) {
        JsonRequest request = new JsonRequest("DUPLICATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("name", name);
        // The source board is named by its real board id, while the object id is the current user.
        request.addDataItem("id", binder.getBinderId());
        Log.d("UserBindersInteractorImpl", "duplicateBinder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder newBinder = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        newBinder = new UserBinder(binderSdk.getUserId(), data.stringValueWithKey("id"));
                    }
                    if (callback != null) {
                        callback.onCompleted(newBinder);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteTempBoard(final Interactor.Callback<Void> callback) {
        // No data or object id is needed; the temporary board is not named in the request.
        JsonRequest req = new JsonRequest("DELETE_TEMP_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        Log.d("UserBindersInteractorImpl", "deleteTempBoard(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("UserBindersInteractorImpl", "deleteTempBoard, " + response);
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
     * {@inheritDoc}
     */
    @Override
    public void subscribe(boolean exceptMeet, Interactor.Callback<Collection<UserBinder>> callback) {
        // Same as the three-argument version with showOrgPublic set to false.
        subscribe(exceptMeet, false, callback);
    }

    @Override
    public void subscribe(final boolean exceptMeet, boolean showOrgPublic, final Interactor.Callback<Collection<UserBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Only one timeline subscription exists per instance. Without a subscribe id a new
        // subscription starts; otherwise the current cache is returned.
        if (TextUtils.isEmpty(binderSubscribeId)) {
            binderSubscribeId = UUID.randomUUID().toString();
            // The listener is registered under the new id, and the same id becomes the request id
            // below. onExecute messages go through the full-list handler, which fills the cache
            // and completes this call's callback; onResponse messages are applied as incremental
            // changes and reported to userBinderCallback.
            binderSdk.registerSubscribeListener(binderSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleBindersUpdate(response);
                }

                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    handleRetrieveBindersResponse(response, callback);
                }
            });

            JsonRequest request = new JsonRequest("RETRIEVE_TIMELINE_V1");
            request.setRequestId(binderSubscribeId);
            request.setObjectId(binderSdk.getUserId());
            // The subscribe flag is what sets this apart from the one-off request in
            // retrieveBinders.
            request.setSubscribe(true);
            if (exceptMeet) {
                request.addFilter("except_meet");
            }
            // The org public option and the matching property are both gated by showOrgPublic.
            if (showOrgPublic) {
                request.addOptionItem("show_org_public_board", Boolean.TRUE);
            }

            // Lists the extra board fields the response should carry. With showOrgPublic false the
            // list is [is_meet, last_feed_timestamp]; handleRetrieveBindersResponse reads the
            // first two only when they are present.
            List<String> properties = new ArrayList<>();
            properties.add("is_meet");
            properties.add("last_feed_timestamp");
            if (showOrgPublic) {
                properties.add("is_org_public_board");
            }
            request.addDataItem("properties", properties);

            Log.d("UserBindersInteractorImpl", "subscribe(), request={}", request);
            // sendLongRequest takes no listener, so results arrive through the subscribe listener
            // registered above under the same id.
            binderSdk.sendLongRequest(request);
        } else {
            // While already subscribed, this call's exceptMeet and showOrgPublic are ignored and
            // the callback at once receives the current cache view.
            Log.w("UserBindersInteractorImpl", "subscribe(), it is already subscribed, please call unsubscribe() first!");
            if (callback != null) {
                callback.onCompleted(userBinders.values());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unsubscribe() {
        // The cache is cleared even when no subscription is active.
        userBinders.clear();
        if (!TextUtils.isEmpty(binderSubscribeId)) {
            // Unregistering and clearing the id let the next subscribe() start afresh; the update
            // callback is dropped along with it.
            binderSdk.unregisterSubscribeListener(binderSubscribeId);
            binderSubscribeId = null;
            userBinderCallback = null;
        }
    }

    @Override
    public void setOnUserBinderCallback(final OnUserBinderCallback callback) {
        userBinderCallback = callback;
    }

    @Override
    public void queryBinder(String id, Interactor.Callback<UserBinder> callback) {
        // Delegates entirely to CoreSdkUtils.queryWithBinderId.
        CoreSdkUtils.queryWithBinderId(id, callback);
    }

    @Override
    public void queryMeet(String meetKey, String boardInnerId, final Interactor.Callback<UserBinder> callback) {
        // An empty meet key is only logged: no request is sent and the callback is not called.
        if (StringUtils.isEmpty(meetKey)) {
            Log.w("UserBindersInteractorImpl", "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("meet_key", meetKey);
        // The board id is sent only when non-empty; the two-argument overload passes "", so it is
        // left out there.
        if (!StringUtils.isEmpty(boardInnerId)) {
            req.addDataItem("board_id", boardInnerId);
        }

        Log.d("UserBindersInteractorImpl", "queryMeet(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // With data, the binder is built from the returned id and owned by the current
                // user; a success without data completes with null.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder binder = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("id");

                        binder = new UserBinder();
                        binder.setId(id);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void queryMeet(String meetKey, final Interactor.Callback<UserBinder> callback) {
        // Same lookup with no board id.
        queryMeet(meetKey, "", callback);
    }

    @Override
    public void queryMeetAnonymous(String meetKey, final String userId, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(meetKey)) {
            Log.w("UserBindersInteractorImpl", "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id is the given userId rather than the logged-in user. The resulting binder
        // also carries that userId as its object id, and no board id is ever sent.
        req.setObjectId(userId);
        req.addDataItem("meet_key", meetKey);

        Log.d("UserBindersInteractorImpl", "queryMeet(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder binder = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("id");

                        binder = new UserBinder();
                        binder.setId(id);
                        binder.setObjectId(userId);
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void queryMeetingInfo(String sessionKey, String domain, final Interactor.Callback<MeetingInfo> callback) {
        // An empty session key is only logged: no request and no callback.
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w("UserBindersInteractorImpl", "queryMeetInfo(), <sessionKey> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("READ_MEET_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        // No object id is set. The domain is passed as an option item exactly as given.
        req.addDataItem("session_key", sessionKey);
        req.addOptionItem("domain", domain);

        Log.d("UserBindersInteractorImpl", "queryMeetInfo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                Log.d("UserBindersInteractorImpl", "queryMeetInfo, response={}", res);
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = res.getDatas();
                    if (data != null) {
                        MeetingInfo meetingInfo = new MeetingInfo();
                        // meet_status and name are the only response fields copied into the
                        // MeetingInfo.
                        int meetStatus = data.intValueWithKey("meet_status");
                        String meetName = data.stringValueWithKey("name");
                        meetingInfo.setMeetStatus(meetStatus);
                        meetingInfo.setMeetName(meetName);

                        if (callback != null) {
                            callback.onCompleted(meetingInfo);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void acceptBinder(final UserBinder binder, final Interactor.Callback<Void> callback) {
        Log.d("UserBindersInteractorImpl", "acceptBinder()");
        // sendBinderRequest sends ACCEPT_BOARD with the binder's object id and real board id.
        sendBinderRequest(binder, "ACCEPT_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("UserBindersInteractorImpl", "acceptBinder(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // After acceptance, defaults are applied only when CoreSdkUtils allows it for
                    // this binder. A failure in that step is only logged and the caller still gets
                    // onCompleted, so onError reports just a failed ACCEPT_BOARD.
                    if (CoreSdkUtils.canApplyDefaultNotificationSettings(binder)) {
                        // apply default notification settings if needed
                        applyDefaultNotificationSettings(binder, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void object) {
                                Log.d("UserBindersInteractorImpl", "applyDefaultNotificationSettings: success");
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e("UserBindersInteractorImpl", "applyDefaultNotificationSettings:" +
                                        " errorCode={}, message={}", errorCode, errorMsg);
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void declineBinder(final UserBinder binder, final Interactor.Callback<Void> callback) {
        Log.d("UserBindersInteractorImpl", "declineBinder()");
        // DECLINE_BOARD uses the same request shape as accept, with no follow-up step.
        sendBinderRequest(binder, "DECLINE_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("UserBindersInteractorImpl", "declineBinder(), response={}", response);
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

    @Override
    public void markBinderAsRead(UserBinder binder, final Interactor.Callback<Void> callback) {
        JsonRequest request;
        // Org public binders are marked read by resetting accessed_time through
        // UPDATE_ORG_PUBLIC_BOARD under the current user. Other binders clear the badge with
        // USER_CLEAR_USERBOARD_UNREAD_BADGE, using the binder's own object id and user board id.
        // The binder must not be null.
        if (binder.isOrgPublicBinder()) {
            request = buildMarkReadRequest(binder);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.addDataItem("userboard_id", binder.getId());
        }

        Log.d("UserBindersInteractorImpl", "markBinderAsRead(), request={}", request);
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

    @Override
    public void markBinderAsFavorite(UserBinder binder, boolean isFavorite, Interactor.Callback<Void> callback) {
        Log.d("UserBindersInteractorImpl", "markBinderAsFavorite, binder={}, isFavorite={}", binder, isFavorite);
        JsonRequest request;
        // Org public binders send an is_favorite flag. For other binders the flag chooses between
        // FAVORITE_BOARD and UNFAVORITE_BOARD, with the user board id as item id.
        if (binder.isOrgPublicBinder()) {
            request = buildFavoriteRequest(binder, isFavorite);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new JsonRequest(isFavorite
                    ? "FAVORITE_BOARD"
                    : "UNFAVORITE_BOARD");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.setItemId(binder.getId());
        }

        Log.d("UserBindersInteractorImpl", "markBinderAsFavorite(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i("UserBindersInteractorImpl", "markBinderAsFavorite(), response={}", response);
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

    @Override
    public void mute(UserBinder userBinder, boolean isMute, Interactor.Callback<Void> callback) {
        Log.d("UserBindersInteractorImpl", "mute(), userBinder={}, mute={}", userBinder, isMute);
        // true sends level 20 and false sends level 0. Both go through setNotificationLevel, so a
        // null binder ends in its 404 error.
        setNotificationLevel(userBinder, isMute ? 20 : 0, callback);
    }

    @Override
    public void applyDefaultNotificationSettings(UserBinder binder, Interactor.Callback<Void> callback) {
        // The default level is read from the MyProfileInteractorImpl singleton on each call, not
        // cached here.
        int defaultLevel = MyProfileInteractorImpl.getInstance().getDefaultNotificationSettings();
        Log.d("UserBindersInteractorImpl", "applyDefaultNotificationSettings: default notification settings -> {}", defaultLevel);
        setNotificationLevel(binder, defaultLevel, callback);
    }

    /**
     * Sets the time from which the user board counts as an action item (UPDATE_ACTION_ITEM with
     * "enabled_time"). A null binder fails at once with error 404, as in setNotificationLevel.
     */
    @Override
    public void setEnabledTime(UserBinder binder, long when, final Interactor.Callback<Void> callback) {
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "no user board.");
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_ACTION_ITEM");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.setItemId(binder.getId());
        req.addDataItem("enabled_time", when);

        Log.d("UserBindersInteractorImpl", "setEnabledTime: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // With no callback the response is simply ignored.
                if (callback == null) {
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setNotificationLevel(UserBinder binder, int value, Interactor.Callback<Void> callback) {
        // A null binder fails at once with 404, and no request is sent.
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "no user board.");
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_NOTIFICATION_LEVEL");
        req.setRequestId(UUID.randomUUID().toString());
        // The item is the user board id, the object is the current user, and the value is sent
        // unchanged as push_notification_level.
        req.setObjectId(binderSdk.getUserId());
        req.setItemId(binder.getId());
        req.addDataItem("push_notification_level", value);

        Log.d("UserBindersInteractorImpl", "setNotificationLevel: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void fetchUserBinder(String boardId, Interactor.Callback<UserBinder> callback) {
        // An empty board id returns at once: no request is sent and the callback is not called.
        if (StringUtils.isEmpty(boardId)) {
            return;
        }

        JsonRequest req = new JsonRequest("GET_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("id", boardId);

        Log.d("UserBindersInteractorImpl", "fetchUserBinder: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder binder = null;
                    JsonResponseData data = response.getDatas();
                    // Only the first entry of "boards" is used. A response with two boards yields
                    // a binder for the first only, and an empty or missing list completes with
                    // null.
                    List<JsonResponseData> datas = data.datasWithKey("boards");
                    if (datas != null && !datas.isEmpty()) {
                        JsonResponseData board = datas.get(0);
                        String id = board.stringValueWithKey("id");
                        binder = new UserBinder();
                        binder.setId(id);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteMembers(UserBinder userBinder, InviteesVO invitees, int accessType, String message, boolean emailOff, boolean inviteDirect, final Interactor.Callback<Void> callback) {
        // A null binder or invitee set is only logged: no request and no callback.
        if (userBinder == null || invitees == null) {
            Log.w("UserBindersInteractorImpl", "inviteMembers(), <binder> or <invitees> cannot " +
                    "be null!");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        // The object id is the board's real id from getBinderId, not the user.
        request.setObjectId(userBinder.getBinderId());
        // The request is marked silent when the SDK reports notifications off for this same board.
        if (binderSdk.isSendNotificationOff(userBinder.getBinderId())) {
            request.setSilent(true);
        }
        // access_type is always sent. The id lists follow and are each sent only when non-empty;
        // team ids are accepted here as in retrieveSimilarBinders.
        request.addDataItem("access_type", accessType);
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        List<String> userIDs = invitees.getUserIds();
        if (userIDs != null && !userIDs.isEmpty()) {
            request.addDataItem("user_ids", userIDs);
        }
        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }
        Map<String, List<String>> crossOrgIds = invitees.getOrgIds();
        if (crossOrgIds != null && !crossOrgIds.isEmpty()) {
            List<Map<String, Object>> crossOrgUniqueIds = new ArrayList<>();
            Set<String> orgIdSet = crossOrgIds.keySet();
            for (String orgId : orgIdSet) {
                Map<String, Object> orgItem = new HashMap<>();
                orgItem.put("org_id", orgId);
                orgItem.put("unique_ids", crossOrgIds.get(orgId));
                crossOrgUniqueIds.add(orgItem);
            }

            // below API 19 the list is sent as a JSON string
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String orgUniqueIdsJson = JsonHelper.stringify(crossOrgUniqueIds);
                request.addDataItem("cross_org_unique_ids", orgUniqueIdsJson);
            } else {
                request.addDataItem("cross_org_unique_ids", crossOrgUniqueIds);
            }

        }
        // The message is sent only when non-empty, while email_off and invite_directly are always
        // sent.
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }
        request.addOptionItem("email_off", emailOff);
        request.addOptionItem("invite_directly", inviteDirect);

        Log.d("UserBindersInteractorImpl", "inviteMembers(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d("UserBindersInteractorImpl", "inviteMembers(), response={}", response);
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


    @Override
    public void subscribeOrgPublicBinders(final String orgId, final Interactor.Callback<Collection<OrgPublicBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Only one org subscription exists per instance. A second call only logs and never calls
        // its callback, even when it names a different orgId.
        if (TextUtils.isEmpty(orgPublicSubscribeId)) {
            orgPublicSubscribeId = UUID.randomUUID().toString();
            // orgId is captured by the listener, so every binder either handler builds belongs to
            // the org given to this first call. onExecute messages replace the list through the
            // list handler; onResponse messages patch it.
            binderSdk.registerSubscribeListener(orgPublicSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleOrgPublicBindersUpdate(orgId, response);
                }

                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    handleRetrieveOrgPublicBinderListResponse(orgId, response, callback);
                }
            });

            // RETRIEVE_LIST on the org object, asking for its org_public_boards property, with the
            // subscribe flag set.
            JsonRequest request = new JsonRequest("RETRIEVE_LIST");
            request.setRequestId(orgPublicSubscribeId);
            request.setObjectId(orgId);
            request.addDataItem("property", "org_public_boards");
            request.setSubscribe(true);

            Log.d("UserBindersInteractorImpl", "subscribeOrgPublicBinders(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            Log.w("UserBindersInteractorImpl", "subscribeOrgPublicBinders(), it is already subscribed, please call unsubscribe() first!");
        }
    }

    @Override
    public void unsubscribeOrgPublicBinders() {
        // Mirrors unsubscribe(): the cache is always cleared, and the listener, id and callback
        // are dropped only while subscribed.
        orgPublicBinders.clear();
        if (!TextUtils.isEmpty(orgPublicSubscribeId)) {
            binderSdk.unregisterSubscribeListener(orgPublicSubscribeId);
            orgPublicSubscribeId = null;
            orgPublicBinderCallback = null;
        }
    }

    @Override
    public void setOnOrgPublicBinderCallback(OnOrgPublicBinderCallback callback) {
        orgPublicBinderCallback = callback;
    }

    @Override
    public void followOrgPublicBinder(final String orgId, OrgPublicBinder binder, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("FOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // The object id is the org id given by the caller and the item is the binder's id.
        request.setObjectId(orgId);
        request.setItemId(binder.getId());

        Log.d("UserBindersInteractorImpl", "followOrgPublicBinder(), req={}", request);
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

    @Override
    public void unfollowOrgPublicBinder(final OrgPublicBinder binder, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UNFOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // Unfollow takes its object id from the binder itself, so it needs no org id parameter.
        request.setObjectId(binder.getObjectId());
        request.setItemId(binder.getId());

        Log.d("UserBindersInteractorImpl", "followOrgPublicBinder(), req={}", request);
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
     * Merges a full timeline result into the cache and hands the caller the cache's values view.
     * Entries with the same user board id are replaced and all others are kept, so boards missing
     * from this result stay cached. A success without data or "boards" still completes with the
     * current cache.
     */
    private void handleRetrieveBindersResponse(JsonResponse response, Interactor.Callback<Collection<UserBinder>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData responseData = response.getDatas();
            List<JsonResponseData> boardDatas =
                    responseData != null ? responseData.datasWithKey("boards") : null;
            if (boardDatas != null) {
                for (JsonResponseData boardData : boardDatas) {
                    // Each entry carries three ids: "id" is the user board id and the cache key,
                    // "real_board_id" becomes binderId, and "board_id" becomes innerBinderId.
                    String userBoardId = boardData.stringValueWithKey("id");
                    String boardId = boardData.stringValueWithKey("board_id");
                    String realBoardId = boardData.stringValueWithKey("real_board_id");
                    UserBinder binder = new UserBinder();
                    binder.setId(userBoardId);
                    binder.setObjectId(binderSdk.getUserId());
                    binder.setBinderId(realBoardId);
                    binder.setInnerBinderId(boardId);
                    // These optional fields are set only when present; subscribe() asks for them
                    // through its properties list, and retrieveBinders does not.
                    if (boardData.hasKey("is_meet")) {
                        binder.setIsMeet(boardData.boolValueWithKey("is_meet"));
                    }
                    if (boardData.hasKey("last_feed_timestamp")) {
                        binder.setLastFeedTimestamp(boardData.longValueWithKey("last_feed_timestamp"));
                    }
                    userBinders.put(userBoardId, binder);
                }
            }

            if (callback != null) {
                callback.onCompleted(userBinders.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Turns a content library result into BinderObjects. A success with no "result" list completes
     * with an empty list.
     */
    private void handleContentLibraryResponse(JsonResponse response, final Interactor.Callback<List<BinderObject>> callback) {
        List<BinderObject> binders = new ArrayList<>();
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData responseData = response.getDatas();
            List<JsonResponseData> contents = responseData.datasWithKey("result");
            if (contents != null) {
                for (JsonResponseData data : contents) {
                    String boardId = data.stringValueWithKey("board_id");
                    String innerBoardId = data.stringValueWithKey("inner_board_id");
                    BinderObject binder = new BinderObject();
                    binder.setObjectId(innerBoardId);
                    binders.add(binder);
                }
            }
            if (callback != null) {
                callback.onCompleted(binders);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Favorite toggle for org public binders: UPDATE_ORG_PUBLIC_BOARD with the current user as
     * object, the binder id as item and is_favorite as data.
     */
    private JsonRequest buildFavoriteRequest(UserBinder binder, boolean isFavorite) {
        JsonRequest request;
        request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.setItemId(binder.getId());
        request.addDataItem("is_favorite", isFavorite);
        return request;
    }

    /**
     * Same request type as buildFavoriteRequest, used by markBinderAsRead; it only updates
     * accessed_time.
     */
    private JsonRequest buildMarkReadRequest(UserBinder binder) {
        JsonRequest request;
        request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.setItemId(binder.getId());
        // set the timestamp to 0 to clear the unread badge
        request.addDataItem("accessed_time", 0L);
        return request;
    }

    /**
     * Applies a pushed batch of board changes to the cache and reports it to userBinderCallback.
     * Only success responses that list "boards" are handled; anything else is only logged.
     */
    private void handleBindersUpdate(JsonResponse response) {
        Log.i("UserBindersInteractorImpl", "handleBindersUpdate, " + response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData responseData = response.getDatas();

            List<JsonResponseData> boardDatas = responseData.datasWithKey("boards");

            if (boardDatas != null) {
                List<UserBinder> addedBinders = null;
                List<UserBinder> updatedBinders = null;
                List<UserBinder> deletedBinders = null;
                for (JsonResponseData boardData : boardDatas) {
                    String userBoardId = boardData.stringValueWithKey("id");
                    String operation = boardData.stringValueWithKey("operation");
                    // ADD reuses a cached binder or creates and caches a new one, and the binder
                    // is reported as added either way.
                    if ("ADD".equals(operation)) {
                        UserBinder binder = userBinders.get(userBoardId);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setId(userBoardId);
                            binder.setObjectId(binderSdk.getUserId());
                            userBinders.put(userBoardId, binder);
                        }

                        if (addedBinders == null) {
                            addedBinders = new ArrayList<>();
                        }
                        addedBinders.add(binder);
                    } else if ("UPDATE".equals(operation)) {
                        UserBinder binder = userBinders.get(userBoardId);
                        if (binder != null) {
                            if (updatedBinders == null) {
                                updatedBinders = new ArrayList<>();
                            }
                            updatedBinders.add(binder);
                            binder.clearCache();
                        }
                    } else if ("DELETE".equals(operation)) {
                        if (deletedBinders == null) {
                            deletedBinders = new ArrayList<>();
                        }
                        UserBinder binder = userBinders.remove(userBoardId);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setId(userBoardId);
                            binder.setObjectId(binderSdk.getUserId());
                        }
                        deletedBinders.add(binder);
                    }
                }

                // Reports go out in the order created, updated, deleted, each only when non-empty.
                // A batch of [ADD a, UPDATE b (uncached), DELETE c] gives
                // onUserBindersCreated([a]) and then onUserBindersDeleted([c]). Operations other
                // than the three above are ignored.
                if (userBinderCallback != null) {
                    if (addedBinders != null && !addedBinders.isEmpty()) {
                        userBinderCallback.onUserBindersCreated(addedBinders);
                    }
                    if (updatedBinders != null && !updatedBinders.isEmpty()) {
                        userBinderCallback.onUserBindersUpdated(updatedBinders);
                    }
                    if (deletedBinders != null && !deletedBinders.isEmpty()) {
                        userBinderCallback.onUserBindersDeleted(deletedBinders);
                    }
                }
            }
        }
    }

    /**
     * requestID is the request type handed to the JsonRequest constructor, and a fresh UUID
     * becomes the real request id. The object id comes from the binder and the data id is its real
     * board id. An empty type throws before anything is sent.
     */
    private <T> void sendBinderRequest(UserBinder binder, String requestID,
                                       final MxBinderSdk.OnResponseListener responseListener) {
        if (StringUtils.isEmpty(requestID)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(requestID);
        request.setRequestId(requestId);
        request.setObjectId(binder.getObjectId());
        request.addDataItem("id", binder.getBinderId());

        Log.d("UserBindersInteractorImpl", "sendRequest(), request={}", request);
        binderSdk.sendRequest(request, responseListener);
    }

    /**
     * Shared by createBinder and startConversation. On success a cached binder with the returned
     * id is reused, and otherwise a new one (not cached) is built before the default notification
     * level is applied.
     */
    private void handleCreateBinderResponse(JsonResponse response, final Interactor.Callback<UserBinder> callback) {
        Log.d("UserBindersInteractorImpl", "handleCreateBinderResponse, " + response);

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            String id = data.stringValueWithKey("id");

            UserBinder binder = userBinders.get(id);
            if (binder == null) {
                binder = new UserBinder();
                binder.setId(id);
                binder.setObjectId(binderSdk.getUserId());
            }

            final UserBinder userBinder = binder;

            // Both outcomes complete with the binder, since a failure to apply defaults is only
            // logged; onError therefore means the creation itself failed.
            applyDefaultNotificationSettings(userBinder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    Log.d("UserBindersInteractorImpl", "applyDefaultNotificationSettings: success");
                    if (callback != null) {
                        callback.onCompleted(userBinder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("UserBindersInteractorImpl", "applyDefaultNotificationSettings: errorCode={}, message={}", errorCode, errorMsg);
                    if (callback != null) {
                        callback.onCompleted(userBinder);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Handles a full org public list. It runs for the onExecute messages of
     * subscribeOrgPublicBinders.
     */
    private void handleRetrieveOrgPublicBinderListResponse(String orgId, JsonResponse response, Interactor.Callback<Collection<OrgPublicBinder>> callback) {
        Log.d("UserBindersInteractorImpl", "handleRetrieveOrgPublicBinderListResponse, response={}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            if (data == null) {
                Log.w("UserBindersInteractorImpl", "handleRetrieveOrgPublicBinderListResponse unexcpet result, data absent");
            } else {
                List<JsonResponseData> boardDatas = data.datasWithKey("org_public_boards");
                if (boardDatas == null) {
                    Log.w("UserBindersInteractorImpl", "handleRetrieveOrgPublicBinderListResponse unexcpet result, boards absent");
                } else {
                    // The cache is cleared and refilled only when the list is present. Missing
                    // data or a missing list is logged, and the callback still receives the
                    // unchanged collection.
                    orgPublicBinders.clear();
                    for (JsonResponseData boardData : boardDatas) {
                        String binderId = boardData.stringValueWithKey("id");
                        String innerBoardId = boardData.stringValueWithKey("board_id");
                        // Each binder carries the subscribed org id and its own "id"; its inner id
                        // comes from "board_id".
                        OrgPublicBinder binder = new OrgPublicBinder(orgId, binderId);
                        binder.setInnerBinderId(innerBoardId);
                        orgPublicBinders.put(binderId, binder);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(orgPublicBinders.values());
            }
        } else {
            Log.w("UserBindersInteractorImpl", "handleRetrieveOrgPublicBinderListResponse error, response={}", response);
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Patches orgPublicBinders from a pushed batch. Failed responses, missing data or a missing
     * list are only logged and never reach the callback.
     */
    private void handleOrgPublicBindersUpdate(String orgId, JsonResponse response) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            Log.i("UserBindersInteractorImpl", "handleOrgPublicBindersUpdate error, response={}", response);
        } else {
            JsonResponseData data = response.getDatas();
            if (data == null) {
                Log.w("UserBindersInteractorImpl", "handleOrgPublicBindersUpdate unexcpet result, data absent");
            } else {
                List<JsonResponseData> boardDatas = data.datasWithKey("org_public_boards");
                if (boardDatas == null) {
                    Log.w("UserBindersInteractorImpl", "handleOrgPublicBindersUpdate unexcpet result, boards absent");
                } else {
                    for (JsonResponseData boardData : boardDatas) {
                        String binderId = boardData.stringValueWithKey("id");
                        OrgPublicBinder binder = orgPublicBinders.get(binderId);
                        // contains records whether the id was already cached before this entry.
                        boolean contains = true;
                        if (binder == null) {
                            binder = new OrgPublicBinder(orgId, binderId);
                            contains = false;
                        }

                        String opr = boardData.stringValueWithKey("operation");
                        // ADD and UPDATE both only insert ids not yet cached, and known entries
                        // are left untouched, since no field besides id and operation is read.
                        // DELETE removes an entry only when it exists. A batch of [ADD x (new),
                        // DELETE y (unknown)] inserts x and ignores y.
                        if ("ADD".equals(opr)) {
                            if (!contains) {
                                orgPublicBinders.put(binderId, binder);
                            }
                        } else if ("UPDATE".equals(opr)) {
                            if (!contains) {
                                orgPublicBinders.put(binderId, binder);
                            }
                        } else if ("DELETE".equals(opr)) {
                            if (contains) {
                                orgPublicBinders.remove(binderId);
                            }
                        }
                    }

                    // The callback is read into a local before the null check. It receives the
                    // whole collection once per batch, not just the entries that changed.
                    OnOrgPublicBinderCallback callback = orgPublicBinderCallback;
                    if (callback != null) {
                        callback.onUpdated(orgPublicBinders.values());
                    }
                }
            }
        }
    }
}
