/*
 * Implements the binder interactor: each operation on one binder becomes a JsonRequest sent
 * through the SDK obtained from SdkFactory, and each reply is handed to an optional
 * Interactor.Callback as onCompleted or onError. Most requests take their target from the shared
 * BinderObject's object id, which load sets, so load is expected before the other calls.
 * Long-lived subscriptions for the board itself, members, teams, waiting users, tags and
 * transactions each keep a request id and register an OnSubscribeListener under it. Those
 * listeners feed full lists and ADD, UPDATE and DELETE changes into per-id caches and into the
 * registered callback objects. Board subscription replies also set binderState, which
 * isLoadSuccess reads; cleanup unregisters the subscriptions and resets that state.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.belrazo.binder.model.Constants.BinderState;
import com.belrazo.binder.model.Constants.WaitingStatus;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.util.TodoFactory;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.MxBinderSdk.OnResponseListener;
import com.belrazo.isdk.MxBinderSdk.OnSubscribeListener;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps one BinderObject. The anonymous listeners read this.binder when the reply
 * arrives, not when the request is built. A later load that changes the object id therefore also
 * changes the id stamped on entities built from replies that are still pending.
 */
public class BinderInteractorImpl implements BinderInteractor {
    private static final String TAG = BinderInteractorImpl.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. subscribe increments it on every call, even when
     * it reuses an existing request id, and unsubscribe decrements it once per live id. It is only
     * ever written to the log.
     */
    private static int subscribeCount = 0;

    /**
     * Taken from SdkFactory once in the constructor. Requests, listener registration and property
     * reads all go through it, except inCreaseUseCount, which asks SdkFactory for the SDK again.
     */
    private MxBinderSdk binderSdk;

    /**
     * Target of almost every request. It is assigned only in the constructor and is never null
     * afterwards. load rewrites its object id in place rather than replacing the object, so
     * anything holding the same BinderObject sees the new id.
     */
    private BinderObject binder;

    /**
     * Receives board load and up-to-date states, the board events parsed by handleEvents, and
     * member add, update and delete batches. Every use is null-checked, and cleanup nulls it, so
     * later replies then produce no notifications.
     */
    private OnBinderCallback binderCallback;
    /**
     * Non-null while the board subscription is live. subscribe registers a listener only when this
     * is empty, and unsubscribe sends the matching UNSUBSCRIBE_BOARD with this same id before
     * clearing it.
     */
    private String binderSubscribeRequestId;

    // Team callback
    private OnBinderTeamCallback teamCallback;
    /**
     * Id under which the teams listener is registered. subscribeTeams replaces it after
     * unregistering the old one, and unsubscribeTeams clears it.
     */
    private String teamsSubscribeRequestId;
    /**
     * Teams keyed by team id, stored as BinderMember objects. A full teams reply clears and
     * refills it; incremental updates add, look up or remove single entries.
     */
    private Map<String, BinderMember> teamCache;

    // Room User callback
    private OnRoomUserCallback roomUserCallback;
    /**
     * Id of the waiting-users subscription. subscribeRoomUsers replaces it after unregistering the
     * old listener.
     */
    private String roomUsersSubscribeRequestId;
    /**
     * Waiting users keyed by id. A full reply only adds missing entries and never clears, so
     * entries stay until a DELETE update removes them.
     */
    private Map<String, SessionRoster> roomUserCache;

    // Transaction callback
    private OnTransactionCallback transactionCallback;
    /**
     * Id of the transactions subscription. subscribeTransactions overwrites it with a fresh id on
     * each call.
     */
    private String transactionsSubscribeRequestId;
    /**
     * Transactions keyed by id. A full reply puts a freshly built object for each id, replacing
     * any cached one, and updates add or remove single entries.
     */
    private Map<String, BinderTransaction> transactionCache;

    // Tag callback
    private OnBinderTagCallback tagCallback;
    /**
     * Id of the tags subscription. subscribeTags unregisters the previous listener before setting
     * a new one.
     */
    private String tagsSubscribeRequestId;
    /**
     * Tags keyed by id. A full tags reply merges into this map without clearing it, and DELETE
     * updates are the only thing that removes entries.
     */
    private Map<String, BinderTag> tags = new HashMap<>();

    // Member subscription
    private String membersSubscribeRequestId;
    /**
     * Board members keyed by board user id. The members subscription, retrieveMembers and the
     * typing and enter events all share it, so a full members reply from either path clears
     * entries the others had added.
     */
    private Map<String, BinderMember> memberCache;

    /**
     * Null before the first board reply and again after cleanup. handleSubscribeResponse sets it
     * to READY, UPTODATE, MEET_UPTODATE or NONE, and the UPTODATE branch reads it to pick between
     * the first-load and refresh notifications.
     */
    private BinderState binderState;

    /**
     * Starts with an empty BinderObject; its object id stays unset until one of the load methods
     * runs.
     */
    public BinderInteractorImpl() {
        this(new BinderObject());
    }

    /**
     * A null argument is replaced by a new BinderObject, so the binder field is never null.
     * Member, team, waiting-user and transaction caches start empty here; the tag map is created
     * at its declaration.
     */
    public BinderInteractorImpl(BinderObject binder) {
        this.binderSdk = SdkFactory.getBinderSdk();
        this.binder = binder;
        if (this.binder == null) {
            this.binder = new BinderObject();
        }
        memberCache = new HashMap<>();
        teamCache = new HashMap<>();
        roomUserCache = new HashMap<>();
        transactionCache = new HashMap<>();
    }

    /**
     * Leaves the tag callback null, so tag changes from a tags subscription are parsed and cached
     * but not reported to anyone.
     */
    @Override
    public void init(OnBinderCallback binderCallback) {
        init(binderCallback, null);
    }

    @Override
    public void init(OnBinderCallback binderCallback, OnBinderTagCallback tagCallback) {
        this.binderCallback = binderCallback;
        this.tagCallback = tagCallback;
    }

    /**
     * A null UserBinder reports 404 through the callback and leaves the current object id
     * untouched. Otherwise the UserBinder's binder id becomes this binder's object id, then the
     * board subscription starts. The callback then hears about UPTODATE and MEET_UPTODATE states
     * and about errors, but not about READY.
     */
    @Override
    public void load(UserBinder binder, final Interactor.Callback<BinderState> callback) {
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }
        this.binder.setObjectId(binder.getBinderId());
        subscribe(callback);
    }

    /**
     * Same as the UserBinder variant, but takes the id directly; a null or empty id reports 404
     * and no subscription is sent.
     */
    @Override
    public void load(String binderId, Callback<BinderState> callback) {
        if (StringUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
            return;
        }
        this.binder.setObjectId(binderId);
        subscribe(callback);
    }

    /**
     * Delegates to BinderObject.canWrite on the current binder.
     */
    @Deprecated
    @Override
    public boolean canWrite() {
        return binder.canWrite();
    }

    /**
     * Sends BOARD_UPDATE_USER with the member id as item id and the new access_type in the data. A
     * null member throws IllegalArgumentException instead of reporting through the callback,
     * unlike most methods here. The callback gets null on success.
     */
    @Override
    public void changeMemberRole(BinderMember member, int accessType,
                                 final Interactor.Callback<Void> callback) {
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        JsonRequest request = new JsonRequest("BOARD_UPDATE_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(member.getId());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("access_type", accessType);

        Log.i(TAG, "changeMemberRole(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Copies a resource into a binder created under newBoardName. A null resource or an empty name
     * only logs a warning and returns, so the callback is never called in that case.
     */
    @Override
    public void copyResource(BinderResource resource, String newBoardName,
                             final Interactor.Callback<Void> callback) {
        if (resource == null || StringUtils.isEmpty(newBoardName)) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }

        final JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("resource_id", resource.getId());
        request.addDataItem("to_new_board_name", newBoardName);
        Log.i(TAG, "copyResource(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Copies a resource into an existing binder named by destBinder's binder id. to_folder_id and
     * new_file_name are added only when a folder or a non-empty name is given. A null resource or
     * destination returns after a warning without calling the callback.
     */
    @Override
    public void copyResource(BinderResource resource, UserBinder destBinder, BinderFolder folder,
                             String newName, final Interactor.Callback<Void> callback) {
        if (resource == null || destBinder == null) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }

        final JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("resource_id", resource.getId());
        request.addDataItem("to_board_id", destBinder.getBinderId());
        if (folder != null) {
            request.addDataItem("to_folder_id", folder.getId());
        }
        if (!TextUtils.isEmpty(newName)) {
            request.addDataItem("new_file_name", newName);
        }
        Log.i(TAG, "copyResource(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Asks the server to copy a flow into destBinder. Only destBinder is checked; when it is null
     * the method logs and returns without calling the callback.
     */
    @Override
    public void copyTodo(BinderFlow flow, UserBinder destBinder,
                         final Interactor.Callback<Void> callback) {
        if (destBinder == null) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        final JsonRequest request = new JsonRequest("BOARD_REQUEST_COPY_FLOW");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("flow_id", flow.getId());
        request.addDataItem("to_board_id", destBinder.getBinderId());
        Log.i(TAG, "copyTodo(), req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * The binder field is never null after construction, so this returns whatever
     * BinderObject.getUserBinder yields.
     */
    @Override
    public UserBinder getUserBinder() {
        return binder == null ? null : binder.getUserBinder();
    }

    @Override
    public BinderObject getBinder() {
        return this.binder;
    }

    /**
     * Read straight from the BinderObject with no request, so it reflects whatever the model
     * currently holds.
     */
    @Override
    public String getBinderEmail() {
        return this.binder.getEmailAddress();
    }

    /**
     * Ends the board subscription first, which also sends UNSUBSCRIBE_BOARD, then drops every list
     * subscription listener and resets binderState to null. Only the binder and room-user
     * callbacks are cleared. The team, tag and transaction callbacks and all caches are kept, so a
     * later subscribe reuses them.
     */
    @Override
    public void cleanup() {
        unsubscribe();
        unsubscribeMembers();
        unsubscribeTeams();
        unsubscribeTags();
        unsubscribeRoomUsers();
        unsubscribeTransactions();
        binderState = null;
        this.binderCallback = null;
        this.roomUserCallback = null;
    }

    /**
     * Sends CREATE_WAITING_USER for this binder; the name key is included only when non-empty, and
     * the callback gets null on success.
     */
    @Override
    public void createRoomUser(String name, Callback<Void> callback) {
        final Callback<Void> cb = callback;
        JsonRequest req = new JsonRequest("CREATE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }

        Log.i(TAG, "createRoomUser: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (cb != null) {
                        cb.onCompleted(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Asks the server to create a signature copy of file, optionally copying annotations and
     * renaming it. A null file returns without calling the callback. On success the callback gets
     * a SignatureFile holding the returned signature_id and this binder's object id, or null when
     * the reply carries no data.
     */
    @Override
    public void createSignatureFile(BinderFile file, boolean copyAnnotations, String newName,
                                    final Interactor.Callback<SignatureFile> callback) {
        if (file == null) {
            Log.w(TAG, "createSignatureFile: no original file!");
            return;
        }

        final JsonRequest req = new JsonRequest("CREATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("original_file", file.getId());
        req.addDataItem("copy_annotations", copyAnnotations);
        if (!TextUtils.isEmpty(newName)) {
            req.addDataItem("new_file_name", newName);
        }

        Log.i(TAG, "createSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    SignatureFile signatureFile = null;
                    JsonResponseData data = jsonResponse.getDatas();
                    if (data != null) {
                        signatureFile = new SignatureFile();
                        signatureFile.setId(data.stringValueWithKey("signature_id"));
                        signatureFile.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(signatureFile);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends BOARD_REQUEST_UPDATE_RESOURCE for the file as item id. A null file reports 404 and
     * sends nothing. A null or empty password sends the request with no password field at all.
     */
    @Override
    public void decryptFile(BinderFile file, String password,
                            final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "decryptFile: no file!");
            if (callback != null) {
                callback.onError(404, "no file object.");
            }
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_REQUEST_UPDATE_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.setItemId(file.getId());
        if (!StringUtils.isEmpty(password)) {
            // The password's UTF-8 bytes are Base64-encoded with the DEFAULT flags and sent under
            // the hashed_password key.
            request.addDataItem("hashed_password",
                    new String(Base64.encode(password.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                            StandardCharsets.UTF_8));
        }

        // The request carries the password, so only the file id is logged.
        Log.i(TAG, "decryptFile(), fileId={}", file.getId());
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Deletes the whole binder. The id travels as the object_id data item, and the request itself
     * gets no object id. Only failures that have a callback are logged.
     */
    @Override
    public void deleteBinder(final Interactor.Callback<Void> callback) {
        final String reqId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("DELETE_BOARD");
        request.setRequestId(reqId);
        request.addDataItem("object_id", binder.getObjectId());

        Log.i(TAG, "deleteBinder(), request={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String rspId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * A null flow reports 404 and sends nothing. Otherwise PURE_FLOW_REQUEST_DELETE carries the
     * flow id as the item_id data item, and success is followed by an EventBus event for this
     * binder.
     */
    @Override
    public void deleteTodo(BinderFlow flow, final Interactor.Callback<Void> callback) {
        final Interactor.Callback<Void> cb = callback;
        if (flow == null) {
            Log.w(TAG, "deleteTodo: cannot delete null to-do!");
            if (cb != null) {
                cb.onError(404, "no to-do object");
            }
            return;
        }

        final String reqId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("PURE_FLOW_REQUEST_DELETE");
        request.setRequestId(reqId);
        request.addDataItem("item_id", flow.getId());
        request.setObjectId(binder.getObjectId());
        // Read before the request is sent, so the event carries the flow's sequence as it was when
        // deletion was asked for, not whatever the model holds once the reply arrives.
        final long sequence = flow.getSequence();

        Log.i(TAG, "deleteTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String szReqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (cb != null) {
                        cb.onCompleted(null);
                    }
                    // Posted only on success and only after the callback has run. It carries this
                    // binder's id, the event code 512 and the captured sequence.
                    EventBus.getDefault().post(CoreEvent.obtain(binder.getObjectId(),
                            512, sequence));
                } else {
                    if (cb != null) {
                        cb.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null file only logs and returns without calling the callback. Otherwise
     * DELETE_BOARD_SIGNATURE names the signature by the file id.
     */
    @Override
    public void deleteSignatureFile(final BinderFile file,
                                    final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "deleteSignatureFile: < file> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("DELETE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("signature_id", file.getId());
        // Captured before sending, for the same reason as in deleteTodo: the event should carry
        // the sequence at request time.
        final long sequence = file.getSequence();

        Log.i(TAG, "deleteSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // Success-only event with code 509, posted after the callback.
                    EventBus.getDefault().post(CoreEvent.obtain(binder.getObjectId(),
                            509, sequence));
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Emails a public link to one resource. A null resource or a null or empty email list returns
     * without calling the callback. The message key is included only when optMsg is non-empty.
     */
    @Override
    public void emailPublicViewUrl(BinderResource res, List<String> emails, String optMsg,
                                   final Interactor.Callback<Void> callback) {
        if (res == null) {
            Log.w(TAG, "emailPublicViewUrl(), no resource!");
            return;
        }

        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("EMAIL_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", res.getId());
        req.addDataItem("emails", emails);
        if (StringUtils.isNotEmpty(optMsg)) {
            req.addDataItem("message", optMsg);
        }
        Log.i(TAG, "emailPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Emails the binder's own public link rather than a resource's. The email checks and the
     * optional message work as in the resource variant.
     */
    @Override
    public void emailPublicViewUrl(List<String> emails, String optMsg,
                                   final Interactor.Callback<Void> callback) {
        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        final JsonRequest req = new JsonRequest("EMAIL_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("emails", emails);
        if (StringUtils.isNotEmpty(optMsg)) {
            req.addDataItem("message", optMsg);
        }
        Log.i(TAG, "emailPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Declines the signature on file; a null file returns silently. Unlike delete and submit, the
     * sequence for the success event is read from the file when the reply arrives, because the
     * listener refers to the file directly.
     */
    @Override
    public void declineSignatureFile(BinderFile file, String optMsg,
                                     final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "declineSignatureFile: < file> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("DECLINE_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binder.getObjectId());
        if (!StringUtils.isEmpty(optMsg)) {
            req.addDataItem("message", optMsg);
        }

        Log.i(TAG, "declineSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // Success-only event with code 510, posted after the callback.
                    EventBus.getDefault().post(CoreEvent.obtain(binder.getObjectId(),
                            510, file.getSequence()));
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Duplicates the binder under newName; an empty name returns without calling the callback. On
     * success the callback gets a UserBinder built from the returned id, or null when the reply
     * has no data.
     */
    @Override
    public void duplicateBinder(String newName, final Interactor.Callback<UserBinder> callback) {
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), no binder object!");
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("DUPLICATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // This request targets the current user's object rather than the binder; the binder being
        // copied is named by the id data item.
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("name", newName);
        request.addDataItem("id", binder.getObjectId());

        Log.i(TAG, "duplicateBinder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    UserBinder newBinder = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String binderId = data.stringValueWithKey("id");
                        newBinder = new UserBinder();
                        newBinder.setId(binderId);
                        // The new UserBinder belongs to the current user's object, matching how
                        // the request was addressed.
                        newBinder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(newBinder);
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
     * Lists the binder's bots. On success the callback always gets a list, which is empty when the
     * reply has no data or no bots entry. Each Bot takes only its name and url.
     */
    @Override
    public void fetchBots(final Callback<List<Bot>> callback) {
        if (binder == null) {
            Log.w(TAG, "fetchBots: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_GET_BOTS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "fetchBots: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    List<Bot> bots = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> items = data.datasWithKey("bots");
                        if (items != null) {
                            for (JsonResponseData jd : items) {
                                Bot bot = new Bot();
                                bot.setName(jd.stringValueWithKey("name"));
                                bot.setUrl(jd.stringValueWithKey("url"));
                                bots.add(bot);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(bots);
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
     * Resolves a typed sequence number to an entity of this binder. The reply's item_id becomes
     * the entity id, and the Java class is chosen from the type string. client_uuid is set to the
     * binder's own object id.
     */
    @Override
    public void fetchEntityBySequence(String type, long sequence,
                                      final Callback<EntityBase> callback) {
        JsonRequest request = new JsonRequest("QUERY_OBJECT_BY_SEQUENCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("type", type);
        request.addDataItem("sequence", sequence);
        request.addDataItem("client_uuid", binder.getObjectId());

        Log.i(TAG, "fetchEntityBySequence: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    EntityBase entity = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String itemId = data.stringValueWithKey("item_id");
                        if (!TextUtils.isEmpty(itemId)) {
                            if ("feed".equals(type)) {
                                entity = new BinderFeed();
                            } else if ("page".equals(type)) {
                                entity = new BinderPage();
                            } else if ("todo".equals(type)) {
                                String todoType = binderSdk.getPropertyStringValue(binder.getObjectId(),
                                        itemId, "todo_type");
                                entity = TodoFactory.newTodo(todoType);
                            } else if ("flow".equals(type)) {
                                entity = new BinderFlow();
                            } else if ("file".equals(type)) {
                                entity = new BinderFile();
                            } else if ("signature".equals(type)) {
                                entity = new SignatureFile();
                            } else if ("transaction".equals(type)) {
                                entity = new BinderTransaction();
                            }
                            // An unrecognised type, a missing item_id or an empty reply leaves the
                            // entity null, and the callback still receives onCompleted with null
                            // rather than an error.
                            if (entity != null) {
                                entity.setId(itemId);
                                entity.setObjectId(binder.getObjectId());
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(entity);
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
     * Fetches who has read a feed and when. A null feed reports 404. On success the callback
     * always gets a list, empty when the reply has no members.
     */
    @Override
    public void fetchFeedStatus(BinderFeed feed,
                                final Callback<List<ReadStatus>> callback) {
        if (feed == null) {
            Log.w(TAG, "fetchFeedStatus: no feed object");
            if (callback != null) {
                callback.onError(404, "no feed object");
            }
            return;
        }

        JsonRequest request = new JsonRequest("FEED_GET_READ_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.setItemId(feed.getId());

        Log.i(TAG, "fetchFeedStatus: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    List<ReadStatus> rsList = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> items = data.datasWithKey("members");
                        if (items != null && items.size() > 0) {
                            BinderMember member;
                            ReadStatus node;
                            for (int i = 0; i < items.size(); i++) {
                                member = new BinderMember();
                                member.setId(items.get(i).stringValueWithKey("boarduser_id"));
                                member.setObjectId(binder.getObjectId());
                                // Bots are left out, so three returned members of which one is a
                                // bot give a list of two entries.
                                if (member.isBot()) {
                                    continue;
                                }

                                node = new ReadStatus();
                                node.member = member;
                                // The timestamp arrives as a string and is parsed into a long.
                                node.timestamp = Long.parseLong(items.get(i)
                                        .stringValueWithKey("timestamp"));
                                node.exacttime = items.get(i).boolValueWithKey("is_exact_time");
                                rsList.add(node);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(rsList);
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
     * Finds the flow that owns an item. A null item reports 404. On success the callback gets a
     * BinderFlow only when flow_id is non-empty, and null otherwise.
     */
    @Override
    public void fetchFlow(EntityBase item, final Callback<BinderFlow> callback) {
        Log.i(TAG, "fetchFlow: entity={}", item);
        if (item == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            if (callback != null) {
                callback.onError(404, "no item object");
            }
            return;
        }

        JsonRequest request = new JsonRequest("GET_FLOW_FROM_ITEMOBJECT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("item_id", item.getId());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.i(TAG, "fetchFlow: response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    BinderFlow flow = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String flowId = data.stringValueWithKey("flow_id");
                        if (!StringUtils.isEmpty(flowId)) {
                            flow = new BinderFlow();
                            flow.setId(flowId);
                            flow.setObjectId(binder.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(flow);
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
     * Requests the meeting recording's public link with the supress_feed option set. Only url is
     * read from the reply, so the picture and download arguments of the success callback are
     * always null here.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addOptionItem("supress_feed", Boolean.TRUE);
        Log.i(TAG, "fetchMeetRecordingPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.isRequestSuccess()) {
                    JsonResponseData jsonResponseData = jsonResponse.getDatas();
                    String url = jsonResponseData != null ?
                            jsonResponseData.stringValueWithKey("url") : null;
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Finds the organisation behind this binder and fetches its group capabilities into a map. If
     * no organisation can be found, the callback gets error 404 and no request is sent.
     */
    @Override
    public void fetchOwnerCap(final Callback<Map<String, Object>> callback) {
        if (binder == null) {
            Log.w(TAG, "fetchOwnerCap: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        String orgId = null;
        BinderMember owner = binder.getOwner();
        // An owner with a non-empty id decides the organisation directly, even if that owner's org
        // id is null or empty.
        if (owner != null && !TextUtils.isEmpty(owner.getId())) {
            orgId = owner.getOrgId();
        } else {
            // Without a usable owner, the distinct org ids of the members are collected in
            // first-seen order.
            List<String> ids = new ArrayList<>();
            List<BinderMember> members = binder.getMembers(true);
            if (members != null) {
                for (BinderMember member : members) {
                    String id = member.getOrgId();
                    // A null org id is counted as the empty string, so members without an
                    // organisation form one distinct value.
                    id = (id == null ? "" : id);
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
            // The org is used only when exactly one distinct value exists. Members in A, A and A
            // give A. Members in A and B, or in A and no organisation, give two values and no org.
            // Members all without an organisation give the empty string, which the next check also
            // rejects.
            if (ids.size() == 1) {
                orgId = ids.get(0);
            }
        }
        Log.i(TAG, "fetchOwnerCap: orgId={}", orgId);

        if (!StringUtils.isEmpty(orgId)) {
            final Map<String, Object> capsMap = new HashMap<>();
            String reqId = UUID.randomUUID().toString();
            JsonRequest jsonRequest = new JsonRequest("GET_ORG_GROUP_CAP");
            jsonRequest.setRequestId(reqId);
            // The capability query targets the current user's object and names the organisation as
            // group_id.
            jsonRequest.setObjectId(binderSdk.getUserId());
            jsonRequest.addDataItem("group_id", orgId);
            Log.i(TAG, "fetchOrgCap: req={}", jsonRequest);
            binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    Log.i(TAG, "onResponse: response={}", response);
                    if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            // Capabilities sit under group_cap; when that key is missing, the
                            // callback still completes with an empty map.
                            data = data.dataWithKey("group_cap");
                            if (data != null) {
                                capsMap.put("has_branding", data.boolValueWithKey("has_branding"));
                                capsMap.put("has_board_owner_delegate",
                                        data.boolValueWithKey("has_board_owner_delegate"));
                                capsMap.put("is_board_delegate_option_enabled",
                                        data.boolValueWithKey("is_board_delegate_option_enabled"));
                                capsMap.put("hide_belrazo_logo",
                                        data.boolValueWithKey("hide_belrazo_logo"));
                                capsMap.put("has_sip", data.boolValueWithKey("has_sip"));
                                // Each of the three privilege values is read as a long and wrapped
                                // in BinderMemberPrivileges before being stored.
                                BinderMemberPrivileges ownerPrivileges =
                                        new BinderMemberPrivileges(
                                                data.longValueWithKey("board_owner_privileges"));
                                capsMap.put("board_owner_privileges", ownerPrivileges);
                                BinderMemberPrivileges editorPrivileges =
                                        new BinderMemberPrivileges(
                                                data.longValueWithKey("board_editor_privileges"));
                                capsMap.put("board_editor_privileges", editorPrivileges);
                                BinderMemberPrivileges viewerPrivileges =
                                        new BinderMemberPrivileges(
                                                data.longValueWithKey("board_viewer_privileges"));
                                capsMap.put("board_viewer_privileges", viewerPrivileges);

                                // The tags arrive as a JSON object encoded in a string. Each key's
                                // value is read with optString, and the map is stored under tags
                                // only if it ends up non-empty. A parse failure prints the stack
                                // trace, leaves tags out, and still completes with the other
                                // capabilities.
                                String tagsData = data.stringValueWithKey("tags");
                                if (!StringUtils.isEmpty(tagsData)) {
                                    try {
                                        Map<String, String> tags = new HashMap<>();
                                        JSONObject jsonObject = new JSONObject(tagsData);
                                        Iterator<String> it = jsonObject.keys();
                                        while (it.hasNext()) {
                                            String key = it.next();
                                            String value = jsonObject.optString(key);
                                            tags.put(key, value);
                                        }
                                        if (!tags.isEmpty()) {
                                            capsMap.put("tags", tags);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onCompleted(capsMap);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            // Reached when no single organisation was found or the chosen org id is empty.
            Log.w(TAG, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                callback.onError(404, "No binder owner");
            }
        }
    }

    /**
     * Requests a resource's public link with supress_feed set. A null resource returns without
     * calling the callback. The url, picture_url and download_url values are passed on, each null
     * when the reply has no data.
     */
    @Override
    public void fetchPublicViewUrl(BinderResource resource,
                                   final OnRequestPublicViewUrlCallback callback) {
        if (resource == null) {
            Log.w(TAG, "fetchPublicViewUrl(), <resource> is null");
            return;
        }

        JsonRequest req = new JsonRequest("GET_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        req.addOptionItem("supress_feed", Boolean.TRUE);
        Log.i(TAG, "fetchPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    String url = null;
                    String pictureUrl = null;
                    String downloadUrl = null;
                    JsonResponseData jsonResponseData = jsonResponse.getDatas();
                    if (jsonResponseData != null) {
                        url = jsonResponseData.stringValueWithKey("url");
                        pictureUrl = jsonResponseData.stringValueWithKey("picture_url");
                        downloadUrl = jsonResponseData.stringValueWithKey("download_url");
                    }
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, pictureUrl, downloadUrl);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends START_SIGNATURE for the file; a null file returns without calling the callback.
     */
    @Override
    public void finalizeSignatureFile(BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "finalizeSignatureFile: < file> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("START_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "finalizeSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reads the binder-level meet_record_all_resources array, passing an empty item id. Empty ids
     * are skipped, and the result is an empty list, never null, when nothing is recorded.
     */
    @Override
    public List<BinderResource> getAllMeetRecordResources() {
        List<BinderResource> resources = new ArrayList<>();
        List<String> ids = binderSdk.getPropertyStringArrayValue(binder.getObjectId(), "",
                "meet_record_all_resources");
        if (ids != null) {
            for (String id : ids) {
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                BinderResource res = new BinderResource();
                res.setId(id);
                res.setObjectId(binder.getObjectId());
                resources.add(res);
            }
        }

        return resources;
    }

    /**
     * Scans the same property array and returns the first resource whose sequence equals the
     * argument, or null when none matches or the array is missing. Each candidate is built from
     * its id and binder before its sequence is read.
     */
    @Override
    public BinderResource getMeetRecordResource(long sequence) {
        List<String> ids = binderSdk.getPropertyStringArrayValue(binder.getObjectId(), "",
                "meet_record_all_resources");
        if (ids != null) {
            for (String id : ids) {
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                BinderResource res = new BinderResource();
                res.setId(id);
                res.setObjectId(binder.getObjectId());
                if (res.getSequence() == sequence) {
                    return res;
                }
            }
        }

        return null;
    }

    /**
     * Returns the board's single meeting recording from the board_meet_record_resource property,
     * or null when that id is empty.
     */
    @Override
    public BinderResource getMeetRecordResource() {
        BinderResource recording = null;
        String id = binderSdk.getPropertyStringValue(binder.getObjectId(), "",
                "board_meet_record_resource");
        if (!StringUtils.isEmpty(id)) {
            recording = new BinderResource();
            recording.setId(id);
            recording.setObjectId(binder.getObjectId());
        }
        return recording;
    }

    /**
     * Unlike the other requests, this one targets the objectId argument rather than this binder,
     * and it gets the SDK from SdkFactory instead of using the field.
     */
    @Override
    public void inCreaseUseCount(String objectId, String type, long sequence,
                                 final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("INCREASE_CONTENT_LIBRARY_USED_COUNT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        request.addDataItem("type", type);
        request.addDataItem("sequence", sequence);

        Log.i(TAG, "inCreaseUseCount: req={}", request);
        SdkFactory.getBinderSdk().sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.i(TAG, "inCreaseUseCount: response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Delegates with inviteDirectly and the out-of-office backup flag both false.
     */
    @Override
    public void inviteMembers(final InviteesVO invitees, final int accessType,
                              final String message, final boolean emailOff,
                              final Callback<Void> callback) {
        inviteMembers(invitees, accessType, message, emailOff, false, callback);
    }

    /**
     * Delegates with the out-of-office backup flag false.
     */
    @Override
    public void inviteMembers(final InviteesVO invitees, final int accessType,
                              final String message, final boolean emailOff,
                              final boolean inviteDirectly,
                              final Callback<Void> callback) {
        inviteMembers(invitees, accessType, message, emailOff, inviteDirectly, false, callback);
    }

    /**
     * Owners and delegates send one combined BOARD_INVITE. Other members first fetch the
     * organisation capabilities: when has_board_owner_delegate is true, each invitee gets a
     * separate request. A false flag, a missing flag or a failed lookup falls back to the combined
     * request. The callback is passed down unchanged.
     */
    @Override
    public void inviteMembers(final InviteesVO invitees,
                              final int accessType,
                              final String message,
                              final boolean emailOff,
                              final boolean inviteDirectly,
                              final boolean outOfOfficeBackupUser,
                              final Callback<Void> callback) {
        if (isNotOwnerOrDelegate()) {
            fetchOwnerCap(new Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> data) {
                    Log.i(TAG, "fetchOwnerCap: completed");
                    // If the caps map arrives without has_board_owner_delegate, one combined
                    // request goes out.
                    if (data != null && data.containsKey("has_board_owner_delegate")) {
                        // The caps map stores has_board_owner_delegate as a Boolean read with
                        // boolValueWithKey, so it is unboxed here.
                        boolean value = (Boolean) data.get("has_board_owner_delegate");
                        Log.i(TAG, "fetchOwnerCap: value={}", value);
                        if (value) {
                            sendSeparatedInvites(invitees, accessType, message, emailOff,
                                    inviteDirectly, outOfOfficeBackupUser, callback);
                        } else {
                            sendInvitesByVo(invitees, accessType, message, emailOff,
                                    inviteDirectly, outOfOfficeBackupUser, callback);
                        }
                    } else {
                        sendInvitesByVo(invitees, accessType, message, emailOff,
                                inviteDirectly, outOfOfficeBackupUser, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, errorMessage);
                    // A capability lookup error does not stop the invitation; the combined request
                    // still goes out.
                    sendInvitesByVo(invitees, accessType, message, emailOff,
                            inviteDirectly, outOfOfficeBackupUser, callback);
                }
            });
        } else {
            sendInvitesByVo(invitees, accessType, message, emailOff,
                    inviteDirectly, outOfOfficeBackupUser, callback);
        }
    }

    @Override
    public boolean isLoadSuccess() {
        // Only READY and UPTODATE count as loaded; MEET_UPTODATE, NONE and the null state before
        // the first reply or after cleanup all return false.
        return binderState == BinderState.READY || binderState == BinderState.UPTODATE;
    }

    @Override
    public boolean isMeetAutoRecordingEnabled() {
        // Binder-level SDK property read with an empty item id, with no request sent.
        return binderSdk.getPropertyBoolValue(binder.getObjectId(), "", "auto_recording");
    }

    @Override
    public boolean isOwnerDelegateEnabled() {
        // Reads the locally known is_owner_delegate_enabled property; setOwnerDelegateEnabled
        // changes it on the server.
        return binderSdk.getPropertyBoolValue(binder.getObjectId(), "", "is_owner_delegate_enabled");
    }

    @Override
    public boolean isSendNotificationOff() {
        // Stored per binder id in the SDK. When it is on, BOARD_INVITE and UPLOAD_BOARD_COVER
        // requests are marked silent.
        return binderSdk.isSendNotificationOff(binder.getObjectId());
    }

    /**
     * Removes one waiting user; the waiting_users data item holds the single roster id, not a
     * list.
     */
    @Override
    public void leaveWaitingRoom(SessionRoster member, final Callback<Void> callback) {
        final Callback<Void> cb = callback;
        JsonRequest req = new JsonRequest("DELETE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("waiting_users", member.getId());

        Log.i(TAG, "leaveWaitingRoom: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (cb != null) {
                        cb.onCompleted(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Chooses MUTE_BOARD or UNMUTE_BOARD from the flag. The binder's object id and its own id are
     * both sent, as object id and item id.
     */
    @Override
    public void mute(boolean isMuted, final Callback<Void> callback) {
        Log.i(TAG, "mute()");
        final String reqId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(isMuted ? "MUTE_BOARD" : "UNMUTE_BOARD");
        request.setRequestId(reqId);
        request.setObjectId(binder.getObjectId());
        request.setItemId(binder.getId());

        Log.i(TAG, "mute(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String rspId) {
                Log.i(TAG, "mute(), response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Expels one member by id through the single user_id key.
     */
    @Override
    public void removeMember(BinderMember member, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_EXPEL_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("user_id", member.getId());

        Log.i(TAG, "removeMember(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Expels several members and teams at once. Null or empty lists are left out, so both empty
     * still sends BOARD_EXPEL_USER with neither key.
     */
    @Override
    public void removeMember(List<String> memberIds, List<String> teamIds,
                             final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_EXPEL_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (memberIds != null && !memberIds.isEmpty()) {
            request.addDataItem("user_ids", memberIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }

        Log.i(TAG, "removeMember(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Sends UPDATE_BOARD with only a name; null becomes the empty string.
     */
    @Override
    public void renameBinder(String newName, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("name", newName == null ? "" : newName);

        Log.i(TAG, "renameBinder(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Sends the signee ids in list order as the new signing order. An empty list or a null file
     * returns without calling the callback.
     */
    @Override
    public void reorderSignees(List<BinderSignee> signees, BinderFile file,
                               final Interactor.Callback<Void> callback) {
        if (signees == null || signees.isEmpty()) {
            Log.w(TAG, "reorderSignees: <signees> cannot be empty!");
            return;
        }

        if (file == null) {
            Log.w(TAG, "reorderSignees: < file> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("REORDER_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binder.getObjectId());
        List<String> signeeIds = new ArrayList<>();
        for (BinderSignee signee : signees) {
            signeeIds.add(signee.getId());
        }
        req.addDataItem("signees", signeeIds);

        Log.i(TAG, "reorderSignees: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Read from the BinderObject without a request.
     */
    @Override
    public List<BinderMember> retrieveDeletedUsers() {
        return binder.getDeletedUsers();
    }

    /**
     * Defaults to skipping members whose login type is 100, whereas subscribeMembers defaults to
     * keeping them.
     */
    @Override
    public void retrieveMembers(final Callback<List<BinderMember>> callback) {
        retrieveMembers(true, callback);
    }

    /**
     * One-shot members fetch through RETRIEVE_LIST users. The reply goes through the same handler
     * as the subscription's full list, so it also clears and rebuilds memberCache.
     */
    @Override
    public void retrieveMembers(final boolean skipLoginType100,
                                final Callback<List<BinderMember>> callback) {
        if (binder == null) {
            Log.w(TAG, "retrieveMembers(), <mBinder> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("property", "users");

        Log.i(TAG, "retrieveMembers(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleMembersResponse(response, callback, skipLoginType100);
            }
        });
    }

    /**
     * Asks for RSVP statuses of the given users, optionally scoped to a user board. The callback
     * is invoked without a null check, so callers must pass one.
     */
    @Override
    public void retrieveMembersRSVPStatus(UserBinder userBoard,
                                          List<String> userIds,
                                          boolean ignoreDismiss,
                                          Callback<Map<String, Integer>> callback) {
        JsonRequest request = new JsonRequest("QUERY_RSVP_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("ignore_dismiss", ignoreDismiss);
        request.addDataItem("user_ids", userIds);
        if (userBoard != null) {
            request.addDataItem("userboard_id", userBoard.getId());
        }

        Log.d(TAG, "retrieveMembersRSVPStatus(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "retrieveMembersRSVPStatus(), resp={}", response);
                if (!response.isRequestSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                    return;
                }

                JsonResponseData jsonResponseData = response.getDatas();
                if (jsonResponseData == null) {
                    // Missing data or a missing rsvps list gives an empty immutable map, not an
                    // error.
                    callback.onCompleted(Collections.emptyMap());
                    return;
                }

                List<JsonResponseData> rsvpList = jsonResponseData.datasWithKey("rsvps");
                if (rsvpList == null) {
                    callback.onCompleted(Collections.emptyMap());
                    return;
                }

                // Maps user_id to rsvp_status. A user listed twice keeps the status of its last
                // entry.
                Map<String, Integer> rsvpMap = new ArrayMap<>(rsvpList.size());
                for (JsonResponseData data : rsvpList) {
                    rsvpMap.put(data.stringValueWithKey("user_id"),
                            data.intValueWithKey("rsvp_status"));
                }
                callback.onCompleted(rsvpMap);
            }
        });
    }

    /**
     * One-shot teams fetch. Its reply uses the full-list handler, so it clears and refills
     * teamCache just as a subscription reply would.
     */
    @Override
    public void retrieveTeams(final Callback<List<BinderMember>> callback) {
        if (binder == null) {
            Log.w(TAG, "retrieveTeams(), <mBinder> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("property", "teams");

        Log.i(TAG, "retrieveTeams(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleTeamsResponse(response, callback);
            }
        });
    }

    /**
     * Builds one BOARD_INVITE from explicit id lists. Each list is sent only when non-empty.
     * Unlike the private invite builders, it adds the is_meet option and never sends
     * is_out_of_office_backup_user.
     */
    @Override
    public void sendInvite(List<String> emails,
                           List<String> userIds,
                           List<String> ucIds,
                           List<String> teamIds,
                           List<Map<String, Object>> orgUcIds,
                           int accessType,
                           String message,
                           boolean emailOff,
                           boolean inviteDirectly,
                           boolean isMeet,
                           final Callback<Void> callback) {
        Log.i(TAG, "sendInvite()");
        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        // Invites are marked silent whenever notifications are turned off for this binder through
        // setSendNotificationOff.
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        request.addDataItem("access_type", accessType);

        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        if (ucIds != null && !ucIds.isEmpty()) {
            request.addDataItem("unique_ids", ucIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }
        if (orgUcIds != null && !orgUcIds.isEmpty()) {
            // Below API level 19 the cross-organisation list is sent as a string made by
            // JsonHelper.stringify; from 19 on the list object itself is sent.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(orgUcIds));
            } else {
                request.addDataItem("cross_org_unique_ids", orgUcIds);
            }
        }
        // These three flags go into the request's options rather than its data.
        request.addOptionItem("email_off", emailOff);
        request.addOptionItem("invite_directly", inviteDirectly);
        request.addOptionItem("is_meet", isMeet);

        Log.i(TAG, "sendInvite(), request={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Fire-and-report typing signal; the callback gets null on success.
     */
    @Override
    public void sendTypingIndication(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_SEND_TYPING_INDICATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "sendTypingIndication(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Marks the feed unread by its sequence number, not its id.
     */
    @Override
    public void setFeedUnread(BinderFeed feed, final Callback<Void> callback) {
        final JsonRequest request = new JsonRequest("SET_FEED_UNREAD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setType("SET_FEED_UNREAD");
        request.addDataItem("feed_sequence", feed.getSequence());
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "setFeedUnread(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Turns owner-delegate status on or off for one member. A null member only logs and returns,
     * whereas setMemberAsOwner throws for the same input.
     */
    @Override
    public void setMemberAsDelegate(BinderMember member, boolean isDelegated,
                                    final Callback<Void> callback) {
        if (member == null) {
            Log.w(TAG, "setMemberAsDelegate(), <member> must not be null!");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_SET_OWNER_DELEGATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(member.getId());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("is_owner_delegate", isDelegated);

        Log.i(TAG, "setMemberAsDelegate(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Transfers ownership to the member named by boarduser_id; a null member throws
     * IllegalArgumentException.
     */
    @Override
    public void setMemberAsOwner(BinderMember member, final Callback<Void> callback) {
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        JsonRequest request = new JsonRequest("BOARD_SET_OWNER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("boarduser_id", member.getId());

        Log.i(TAG, "setMemberAsOwner(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Teams changes are reported here only while a teams subscription is running, and cleanup does
     * not clear this callback.
     */
    @Override
    public void setOnBinderTeamsCallback(OnBinderTeamCallback callback) {
        teamCallback = callback;
    }

    /**
     * Cleared again by cleanup, so it must be set anew after a cleanup.
     */
    @Override
    public void setOnRoomUserCallback(OnRoomUserCallback callback) {
        roomUserCallback = callback;
    }

    /**
     * Receives transaction batches from the transactions subscription; cleanup keeps it.
     */
    @Override
    public void setOnTransactionCallback(OnTransactionCallback callback) {
        transactionCallback = callback;
    }

    /**
     * Turns the binder-wide owner-delegate option on or off on the server.
     */
    @Override
    public void setOwnerDelegateEnabled(boolean enabled, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_SET_OWNER_DELEGATE_OPTION");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("is_owner_delegate_enabled", enabled);
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "setOwnerDelegateEnabled(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * A null status only logs and returns. The enum constant's name is what gets sent, so renaming
     * a WaitingStatus constant changes the value the server receives.
     */
    @Override
    public void setRoomUserStatus(SessionRoster member, WaitingStatus status,
                                  final Callback<Void> callback) {
        if (status == null) {
            Log.w(TAG, "setRoomUserStatus: <status> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("UPDATE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(member.getId());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("waiting_user_status", status.name());

        Log.i(TAG, "setRoomUserStatus: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Stored locally in the SDK per binder id, with no request sent.
     */
    @Override
    public void setSendNotificationOff(boolean off) {
        binderSdk.setSendNotificationOff(binder.getObjectId(), off);
    }

    /**
     * Sends SUBMIT_SIGNED_SIGNATURE_ELEMENTS for the file; a null file returns without calling the
     * callback.
     */
    @Override
    public void submitSignatureFile(BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "submitSignatureFile: < file> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "submitSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // The file is cast to SignatureFile, and the event with code 511 is posted
                    // only when that signature reports itself finished once the reply is in.
                    if (((SignatureFile) file).isFinished()) {
                        EventBus.getDefault()
                                .post(CoreEvent.obtain(
                                        binder.getObjectId(),
                                        511,
                                        file.getSequence()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Defaults to keeping login type 100 members, unlike retrieveMembers.
     */
    @Override
    public void subscribeMembers(final Callback<List<BinderMember>> callback) {
        subscribeMembers(false, callback);
    }

    /**
     * Replaces any earlier members subscription. The first full list goes to the callback, and
     * later changes go to binderCallback as created, updated and deleted batches.
     */
    @Override
    public void subscribeMembers(final boolean skipLoginType100,
                                 final Callback<List<BinderMember>> callback) {
        unsubscribeMembers();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

        membersSubscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request is sent, so a reply for
        // that id already has a listener to reach. onExecute carries the full list and onResponse
        // carries the changes.
        binderSdk.registerSubscribeListener(membersSubscribeRequestId,
                new OnSubscribeListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleMembersUpdate(response, skipLoginType100);
                    }

                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        handleMembersResponse(response, callback, skipLoginType100);
                    }
                });
        request.setRequestId(membersSubscribeRequestId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "users");

        Log.i(TAG, "subscribeMembers(), req={}", request);
        // Long request: the SDK keeps it open so that later changes keep arriving at the
        // registered listener.
        binderSdk.sendLongRequest(request);
    }

    /**
     * Replaces any earlier waiting-users subscription. The full list lands in
     * handleWaitingUsersResponse, and changes land in handleWaitingUsersUpdate.
     */
    @Override
    public void subscribeRoomUsers(final Callback<List<SessionRoster>> callback) {
        unsubscribeRoomUsers();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        roomUsersSubscribeRequestId = UUID.randomUUID().toString();
        this.binderSdk.registerSubscribeListener(roomUsersSubscribeRequestId,
                new OnSubscribeListener() {

                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleWaitingUsersUpdate(response);
                    }

                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        handleWaitingUsersResponse(response, callback);
                    }

                });
        request.setRequestId(roomUsersSubscribeRequestId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        // Same RETRIEVE_LIST mechanism as members, for the waiting_users property.
        request.addDataItem("property", "waiting_users");

        Log.i(TAG, "subscribeRoomUsers(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Replaces any earlier tags subscription. The full list reaches the callback, and later
     * changes reach the tag callback set in init.
     */
    @Override
    public void subscribeTags(final Callback<List<BinderTag>> callback) {
        if (binder == null) {
            Log.w(TAG, "subscribeTags: <mBinder> cannot be null!");
            return;
        }

        unsubscribeTags();
        tagsSubscribeRequestId = UUID.randomUUID().toString();

        binderSdk.registerSubscribeListener(tagsSubscribeRequestId, new OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleTagsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTagsUpdate(response);
            }
        });
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setSubscribe(true);
        request.setRequestId(tagsSubscribeRequestId);
        request.setObjectId(binder.getObjectId());
        request.addDataItem("property", "tags");

        Log.i(TAG, "subscribeTags: req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Replaces any earlier teams subscription; the full list reaches the callback and changes
     * reach the callback set by setOnBinderTeamsCallback.
     */
    @Override
    public void subscribeTeams(final Callback<List<BinderMember>> callback) {
        unsubscribeTeams();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        teamsSubscribeRequestId = UUID.randomUUID().toString();
        this.binderSdk.registerSubscribeListener(teamsSubscribeRequestId,
                new OnSubscribeListener() {

                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleTeamsUpdate(response);
                    }

                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        handleTeamsResponse(response, callback);
                    }

                });
        request.setRequestId(teamsSubscribeRequestId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "teams");

        Log.i(TAG, "subscribeTeams(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Registers a new transactions listener under a fresh id. The full list goes to the callback,
     * and later changes go to the transaction callback.
     */
    @Override
    public void subscribeTransactions(final Callback<List<BinderTransaction>> callback) {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

        transactionsSubscribeRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(transactionsSubscribeRequestId,
                new OnSubscribeListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleTransactionsUpdate(response);
                    }

                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        handleTransactionsResponse(response, callback);
                    }
                });
        request.setRequestId(transactionsSubscribeRequestId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "transactions");

        Log.i(TAG, "subscribeTransactions(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Updates a service request linked to this binder. The binder id travels as the board_id data
     * item, and the request has no object id. Name and description are sent only when non-empty.
     */
    @Override
    public void updateACDRequest(int status, String name,
                                 String description, final Callback<Void> callback) {
        final Callback<Void> cb = callback;
        JsonRequest req = new JsonRequest("ACD_SR_UPDATE_REQUEST");
        req.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }
        if (!TextUtils.isEmpty(description)) {
            req.addDataItem("description", description);
        }
        req.addDataItem("status", status);
        req.addDataItem("board_id", binder.getObjectId());

        Log.i(TAG, "updateACDRequest(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (cb != null) {
                        cb.onCompleted(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends UPDATE_BOARD with only a description; null becomes the empty string, so passing null
     * clears it.
     */
    @Override
    public void updateDescription(String newDesc, final Callback<Void> callback) {
        String desc = (newDesc == null ? "" : newDesc);
        final String reqId = UUID.randomUUID().toString();

        JsonRequest request = new JsonRequest("UPDATE_BOARD");
        request.setObjectId(binder.getObjectId());
        request.setRequestId(reqId);
        request.addDataItem("description", desc);

        Log.i(TAG, "updateDescription(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String rspId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Updates a signature file's name and sign-by-order flag; the name is sent only when
     * non-empty.
     */
    @Override
    public void updateSignatureFile(BinderFile file, String name, String optMsg,
                                    boolean signByOrder,
                                    final Interactor.Callback<Void> callback) {
        final JsonRequest request = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.setItemId(file.getId());
        if (!StringUtils.isEmpty(name)) {
            request.addDataItem("name", name);
        }
        if (!StringUtils.isEmpty(optMsg)) {
            request.addDataItem("order_number", optMsg);
        }
        request.addDataItem("sign_by_order", signByOrder);

        Log.i(TAG, "updateSignatureFile: req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Sets the binder cover from cover_path, naming it with the id only when that is non-empty.
     * The request is silent when notifications are off for this binder.
     */
    @Override
    public void updateThumbnail(String cover, String id, final Callback<Void> callback) {
        final JsonRequest request = new JsonRequest("UPLOAD_BOARD_COVER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        request.addDataItem("cover_path", cover);
        if (!StringUtils.isEmpty(id)) {
            request.addDataItem("cover_name", id);
        }

        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Sends BOARD_CREATE_TAG with one key and value object per map entry. Entries whose key or
     * value is null or empty are dropped. If nothing is left, or the map is null, the request
     * still goes out without a tags field.
     */
    @Override
    public void createTags(Map<String, String> tagsMap,
                           final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        if (tagsMap != null) {
            List<JSONObject> tagsList = new ArrayList<>();
            Set<Map.Entry<String, String>> set = tagsMap.entrySet();
            try {
                for (Map.Entry<String, String> entry : set) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                        JSONObject jsonTag = new JSONObject();
                        jsonTag.put("key", key);
                        jsonTag.put("value", value);
                        tagsList.add(jsonTag);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (!tagsList.isEmpty()) {
                request.addDataItem("tags", tagsList);
            }
        }
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "createTags(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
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
     * Builds the tag list exactly as createTags does but sends BOARD_CREATE_OR_UPDATE_TAG. The
     * request type is the only difference between the two.
     */
    @Override
    public void createUniqueTags(Map<String, String> tagsMap,
                                 final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_CREATE_OR_UPDATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        if (tagsMap != null) {
            List<JSONObject> tagsList = new ArrayList<>();
            Set<Map.Entry<String, String>> set = tagsMap.entrySet();
            try {
                for (Map.Entry<String, String> entry : set) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                        JSONObject jsonTag = new JSONObject();
                        jsonTag.put("key", key);
                        jsonTag.put("value", value);
                        tagsList.add(jsonTag);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (!tagsList.isEmpty()) {
                request.addDataItem("tags", tagsList);
            }
        }
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "createUniqueTags(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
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
     * An empty name throws IllegalArgumentException. The note is sent even when null, and
     * mentioned user ids only when non-empty. On success the callback gets a flow built from
     * flow_id, or null when the reply has no data.
     */
    @Override
    public void createTodo(String name,
                           String desc,
                           List<String> mentionedUserIds,
                           final Interactor.Callback<BinderFlow> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        final String reqId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("PURE_FLOW_REQUEST_CREATE");
        request.setRequestId(reqId);
        request.setObjectId(binder.getObjectId());
        request.addDataItem("name", name);
        request.addDataItem("note", desc);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "createTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFlow flow = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String flowId = data.stringValueWithKey("flow_id");
                        flow = new BinderFlow();
                        flow.setId(flowId);
                        flow.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(flow);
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
     * Only unregisters the local listener; no request is sent to the server for the list
     * subscriptions.
     */
    private void unsubscribeTeams() {
        if (!StringUtils.isEmpty(teamsSubscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(teamsSubscribeRequestId);
            teamsSubscribeRequestId = null;
        }
    }

    /**
     * Same as the other list unsubscribes: unregister and forget the id.
     */
    private void unsubscribeTransactions() {
        if (!StringUtils.isEmpty(transactionsSubscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(transactionsSubscribeRequestId);
            transactionsSubscribeRequestId = null;
        }
    }

    /**
     * Both listener methods route to handleSubscribeResponse. Because registration happens once
     * per id, a second load before cleanup keeps the listener, and with it the callback from the
     * first load, while still resending SUBSCRIBE_BOARD with the same id.
     */
    private void subscribe(final Interactor.Callback<BinderState> callback) {
        // The listener is registered only once per subscription id.
        if (StringUtils.isEmpty(binderSubscribeRequestId)) {
            binderSubscribeRequestId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(binderSubscribeRequestId,
                    new OnSubscribeListener() {

                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            handleSubscribeResponse(response, callback);
                        }

                        @Override
                        public void onExecute(JsonResponse response, String requestId) {
                            handleSubscribeResponse(response, callback);
                        }
                    });
        }

        // The subscribe request reuses the id the listener was registered under, which is how the
        // SDK routes board replies back to this instance.
        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
        request.setObjectId(binder.getObjectId());
        request.setRequestId(binderSubscribeRequestId);
        request.setSubscribe(true);

        Log.i(TAG, "subscribe(), req={}", request);
        binderSdk.sendLongRequest(request);
        // Logging only; the count is incremented even when an existing subscription id was reused.
        Log.i(TAG, "subscribe(), mSubscribeCount={}", ++subscribeCount);
    }

    /**
     * Does nothing when no board subscription is live, so calling cleanup twice is harmless.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(binderSubscribeRequestId)) {
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD");
            request.setObjectId(binder.getObjectId());
            request.setRequestId(binderSubscribeRequestId);
            // Sent with no listener, so the outcome is not observed. It goes out under the old id
            // before the local listener is removed.
            binderSdk.sendRequest(request, null);
            Log.i(TAG, "cleanup(), mBinderSubscribeRequestId={}", binderSubscribeRequestId);

            binderSdk.unregisterSubscribeListener(binderSubscribeRequestId);
            binderSubscribeRequestId = null;
            Log.i(TAG, "unsubscribe(), mSubscribeCount={}", --subscribeCount);
        }
    }

    /**
     * Unregisters the members listener; memberCache keeps its contents.
     */
    private void unsubscribeMembers() {
        if (!StringUtils.isEmpty(membersSubscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(membersSubscribeRequestId);
            membersSubscribeRequestId = null;
        }
    }

    /**
     * Unregisters the tags listener; the tags map keeps its contents.
     */
    private void unsubscribeTags() {
        if (!StringUtils.isEmpty(tagsSubscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(tagsSubscribeRequestId);
            tagsSubscribeRequestId = null;
        }
    }

    /**
     * Unregisters the waiting-users listener; roomUserCache keeps its contents.
     */
    private void unsubscribeRoomUsers() {
        if (!StringUtils.isEmpty(roomUsersSubscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(roomUsersSubscribeRequestId);
            roomUsersSubscribeRequestId = null;
        }
    }

    /**
     * True also when the current user cannot be found in the binder, so an unknown identity takes
     * the capability lookup path in inviteMembers.
     */
    private boolean isNotOwnerOrDelegate() {
        boolean isOwner = false;
        boolean isDelegate = false;
        if (binder != null) {
            BinderMember myIdentity = binder.getMyselfInBinder();
            isOwner = myIdentity != null && myIdentity.isOwner();
            isDelegate = myIdentity != null && myIdentity.isDelegate();
        }
        return !isOwner && !isDelegate;
    }

    /**
     * Interprets every board subscription reply. Non-error replies update binderState from the
     * state key and then dispatch any events. Error replies record READY or NONE, route the error
     * code to binderCallback, and always report it to the load callback.
     */
    private void handleSubscribeResponse(JsonResponse response,
                                         Interactor.Callback<BinderState> callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        Log.i(TAG, "onSubscribeResponse(), code={}", code);
        JsonResponseData data = response.getDatas();

        if (code != JsonResponse.ResponseCodeType.ERROR) {
            if (data != null) {
                String state = data.stringValueWithKey("state");
                // READY notifies binderCallback as not up to date, but does not call the load
                // callback.
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = BinderState.READY;
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadSuccess(false);
                    }
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    Log.i(TAG, "onSubscribeResponse: mState={}", binderState);
                    if (binderCallback != null) {
                        // Picks first-load versus refresh from the state before this reply. READY
                        // then UPTODATE gives onBinderLoadSuccess(false), then onBinderUpToDate
                        // and onCompleted(UPTODATE). UPTODATE arriving first, with the state still
                        // null, gives onBinderLoadSuccess(true) instead.
                        if (binderState == null || binderState == BinderState.NONE) {
                            binderCallback.onBinderLoadSuccess(true);
                        } else {
                            binderCallback.onBinderUpToDate();
                        }
                    }
                    // Assigned only after the notification above, which needs the previous state.
                    binderState = BinderState.UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                } else if ("MEET_STATE_UPTODATE".equals(state)) {
                    // Meeting state reaches only the load callback, and isLoadSuccess treats it as
                    // not loaded.
                    binderState = BinderState.MEET_UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                }
                // Events are dispatched for any non-error reply that has data, whatever its state.
                handleEvents(response);
            }
        } else {
            if (data != null) {
                String state = data.stringValueWithKey("state");
                // An error reply can still carry READY, which is recorded and reported as a load
                // without up-to-date data before the error itself is handled.
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = BinderState.READY;
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadSuccess(false);
                    }
                }
            } else {
                // An error with no data resets the state to NONE, so a later UPTODATE counts as a
                // first load again.
                binderState = BinderState.NONE;
            }

            int errorCode = response.getErrorCode();
            // Code 1001 goes to onBinderLoadFailed, codes 1002 and 3000 go to
            // onBinderUpToDateFailed, and codes 404 and 406 go to onBinderLoadError. Any other
            // code reaches only the load callback below.
            if (errorCode == 1001) {
                if (binderCallback != null) {
                    binderCallback.onBinderLoadFailed(response.getErrorCode(),
                            response.getErrorDescription());
                }
            } else if (errorCode == 1002 || errorCode == 3000) {
                if (binderCallback != null) {
                    binderCallback.onBinderUpToDateFailed(response.getErrorCode(),
                            response.getErrorDescription());
                }
            } else if (errorCode == 406 || errorCode == 404) {
                if (binderCallback != null) {
                    binderCallback.onBinderLoadError(errorCode, response.getErrorDescription());
                }
            }

            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Walks the event list of a board reply and calls the binderCallback method for each
     * recognised name. Unknown names are ignored, and nothing is done when binderCallback is null.
     */
    private void handleEvents(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleEvents(), no response content!");
            return;
        }

        JsonResponseData data = response.getDatas();
        if (data != null && data.hasKey("event")) {
            List<JsonResponseData> events = data.datasWithKey("event");
            if (events != null) {
                for (JsonResponseData event : events) {
                    String name = event.stringValueWithKey("name");
                    if ("BOARD_THUMBNAIL_UPDATED".equals(name)) {
                        if (binderCallback != null) {
                            binderCallback.onBinderThumbnailUpdated();
                        }
                    } else if ("BOARD_NAME_UPDATED".equals(name) ||
                            "BOARD_UPDATED".equals(name)) {
                        if (binderCallback != null) {
                            binderCallback.onBinderUpdated();
                        }
                    } else if ("BOARD_USER_IS_TYPING".equals(name)) {
                        if (binderCallback != null) {
                            String userId = event.stringValueWithKey("boarduser_id");
                            long timestamp = event.longValueWithKey("timestamp");
                            // Typing and enter events look up the member in memberCache and create
                            // and cache one if missing. The cache therefore grows from events too,
                            // but only while binderCallback is set.
                            BinderMember mbm = memberCache.get(userId);
                            if (mbm == null) {
                                mbm = new BinderMember();
                                mbm.setId(userId);
                                mbm.setObjectId(binder.getObjectId());
                                memberCache.put(userId, mbm);
                            }
                            binderCallback.onBinderMemberTyping(mbm, timestamp);
                        }
                    } else if ("BOARD_DELETED".equals(name)) {
                        if (binderCallback != null) {
                            binderCallback.onBinderDeleted();
                        }
                    } else if ("BOARD_USER_ENTER_BOARD".equals(name)) {
                        if (binderCallback != null) {
                            String id = event.stringValueWithKey("boarduser_id");
                            BinderMember mbm = memberCache.get(id);
                            if (mbm == null) {
                                mbm = new BinderMember();
                                mbm.setId(id);
                                mbm.setObjectId(binder.getObjectId());
                                memberCache.put(id, mbm);
                            }
                            // The enter event is passed on as a ReadStatus holding the member and
                            // the event timestamp.
                            ReadStatus node = new ReadStatus();
                            node.member = mbm;
                            node.timestamp = event.longValueWithKey("timestamp");
                            binderCallback.onUserEnterBinder(node);
                        }
                    } else if ("BOARD_ROUTING_STATUS_UPDATED".equals(name)) {
                        if (binderCallback != null) {
                            binderCallback.onBinderRoutingStatusUpdated();
                        }
                    } else if ("MEET_RSVP_STATUS_UPDATED".equals(name)) {
                        if (binderCallback != null) {
                            binderCallback.onBinderRSVPUpdated();
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a full members list into memberCache and hands a copy of its values to the callback.
     * The cache is cleared first, so the result reflects only this reply and previously cached
     * objects are dropped.
     */
    private void handleMembersResponse(JsonResponse response,
                                        Callback<List<BinderMember>> callback,
                                        boolean skipLoginType100) {
        if (response == null) {
            Log.w(TAG, "handleMembersResponse(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<JsonResponseData> items = response.getDatas().datasWithKey("users");
            memberCache.clear();
            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    BinderMember member = memberCache.get(id);
                    if (member == null) {
                        member = new BinderMember();
                        member.setId(id);
                        member.setObjectId(binder.getObjectId());

                        // With skipLoginType100 set, members whose login type is 100 are neither
                        // cached nor returned.
                        if (skipLoginType100 && member.getLoginType() == 100) {
                            continue;
                        }
                        memberCache.put(id, member);
                    }
                }
            }
            if (callback != null) {
                // The callback gets a new list, so later cache changes do not alter it; order
                // follows the HashMap, not the reply.
                callback.onCompleted(new ArrayList<>(memberCache.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one batch of member changes to memberCache and reports them to binderCallback.
     * Changes are grouped into added, updated and deleted lists, which are delivered in that order
     * and only when non-empty.
     */
    private void handleMembersUpdate(JsonResponse response, boolean skipLoginType100) {
        if (response == null) {
            Log.w(TAG, "handleMembersUpdate(), no response");
            return;
        }
        Log.d(TAG, "handleMembersUpdate(), response = {}", response);

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<BinderMember> updateds = new ArrayList<>();
            List<BinderMember> adds = new ArrayList<>();
            List<BinderMember> dels = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            List<JsonResponseData> items = data.datasWithKey("users");
            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    String op = item.stringValueWithKey("operation");
                    if ("ADD".equals(op)) {
                        BinderMember member = memberCache.get(id);
                        if (member == null) {
                            member = new BinderMember();
                            member.setId(id);
                            member.setObjectId(binder.getObjectId());
                            // A new member with login type 100 is not cached when skipping is on,
                            // and the check below also keeps it out of the added list.
                            if (!skipLoginType100 || member.getLoginType() != 100) {
                                memberCache.put(id, member);
                            }
                        }
                        // Also filters an already cached member of login type 100, for example one
                        // cached by an event or by a pass with skipping off.
                        if (skipLoginType100 && member.getLoginType() == 100) {
                            continue;
                        }
                        adds.add(member);
                    } else if ("UPDATE".equals(op)) {
                        BinderMember member = memberCache.get(id);
                        // Updates for unknown ids are dropped, because there is no cached object
                        // to report.
                        if (member != null
                                && (!skipLoginType100 || member.getLoginType() != 100)) {
                            updateds.add(member);
                        }
                    } else if ("DELETE".equals(op)) {
                        // Deletions are reported only for ids that were cached, and those are
                        // removed from the cache.
                        BinderMember member = memberCache.remove(id);
                        if (member != null) {
                            dels.add(member);
                        }
                    }
                }
            }

            // Without a binder callback the cache is still updated but nothing is reported.
            if (binderCallback != null) {
                if (!adds.isEmpty()) {
                    binderCallback.onBinderMembersCreated(adds);
                }
                if (!updateds.isEmpty()) {
                    binderCallback.onBinderMembersUpdated(updateds);
                }
                if (!dels.isEmpty()) {
                    binderCallback.onBinderMembersDeleted(dels);
                }
            }
        }
    }

    /**
     * Adds every listed tag to the tags map without clearing it, then reports the whole map. The
     * callback is not called at all when the reply has no data or no tags list.
     */
    private void handleTagsResponse(JsonResponse response,
                                    Callback<List<BinderTag>> callback) {
        if (response == null) {
            Log.w(TAG, "handleTagsResponse: no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> tagList = data.datasWithKey("tags");
                if (tagList != null) {
                    for (JsonResponseData tagData : tagList) {
                        BinderTag tag = new BinderTag();
                        String id = tagData.stringValueWithKey("id");
                        tag.setId(id);
                        tag.setObjectId(binder.getObjectId());
                        // Keyed by id, so a tag listed again replaces the earlier object.
                        tags.put(id, tag);
                    }

                    if (callback != null) {
                        callback.onCompleted(new ArrayList<>(tags.values()));
                    }
                }
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Applies ADD, UPDATE and DELETE tag changes to the tags map and reports non-empty batches to
     * tagCallback, with created first, then updated, then deleted.
     */
    private void handleTagsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTagsUpdate: no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> tagsList = data.datasWithKey("tags");
                if (tagsList != null) {
                    List<BinderTag> updateds = new ArrayList<>();
                    List<BinderTag> adds = new ArrayList<>();
                    List<BinderTag> dels = new ArrayList<>();

                    for (JsonResponseData tagsData : tagsList) {
                        String id = tagsData.stringValueWithKey("id");
                        String op = tagsData.stringValueWithKey("operation");
                        // An ADD for a tag already in the map reuses that object and still reports
                        // it as created.
                        if ("ADD".equals(op)) {
                            BinderTag tag = tags.get(id);
                            if (tag == null) {
                                tag = new BinderTag();
                                tag.setId(id);
                                tag.setObjectId(binder.getObjectId());
                                tags.put(id, tag);
                            }

                            adds.add(tag);
                        } else if ("UPDATE".equals(op)) {
                            BinderTag tag = tags.get(id);
                            if (tag != null) {
                                updateds.add(tag);
                            }
                        } else if ("DELETE".equals(op)) {
                            BinderTag tag = tags.remove(id);
                            if (tag != null) {
                                dels.add(tag);
                            }
                        }
                    }

                    if (tagCallback != null) {
                        if (!adds.isEmpty()) {
                            tagCallback.onBinderTagsCreated(adds);
                        }
                        if (!updateds.isEmpty()) {
                            tagCallback.onBinderTagsUpdated(updateds);
                        }
                        if (!dels.isEmpty()) {
                            tagCallback.onBinderTagsDeleted(dels);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the single combined BOARD_INVITE from an InviteesVO. Each id list is included only
     * when non-empty, and is_out_of_office_backup_user is always sent. The org map is flattened
     * into a list of org_id and unique_ids entries.
     */
    private void sendInvitesByVo(final InviteesVO invitees, final int accessType,
                                 final String message, final boolean emailOff,
                                 final boolean inviteDirectly, final boolean outOfOffice,
                                 final Callback<Void> callback) {
        Log.i(TAG, "sendInvites()");
        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        request.addDataItem("access_type", accessType);
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        List<String> ucIds = invitees.getUniqueIds();
        if (ucIds != null && !ucIds.isEmpty()) {
            request.addDataItem("unique_ids", ucIds);
        }
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }
        request.addDataItem("is_out_of_office_backup_user", outOfOffice);
        Map<String, List<String>> orgUcMap = invitees.getOrgIds();
        if (orgUcMap != null && !orgUcMap.isEmpty()) {
            // For example, org A with ids u1 and u2 and org B with u3 gives two entries: {org_id
            // A, unique_ids [u1, u2]} and {org_id B, unique_ids [u3]}. Their order follows the
            // map's key order.
            List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>();
            for (String orgId : orgUcMap.keySet()) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("org_id", orgId);
                List<String> ucIds1 = orgUcMap.get(orgId);
                item.put("unique_ids", ucIds1);
                orgList.add(item);
            }
            // Same API level switch as in sendInvite: a string before level 19, the list object
            // afterwards.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(orgList));
            } else {
                request.addDataItem("cross_org_unique_ids", orgList);
            }
        }
        request.addOptionItem("email_off", emailOff);
        request.addOptionItem("invite_directly", inviteDirectly);

        Log.i(TAG, "sendInvites(), request={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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

    // Sends one invite request per invitee.
    private void sendSeparatedInvites(final InviteesVO invitees, final int accessType,
                                       final String message, final boolean emailOff,
                                       final boolean inviteDirectly, final boolean outOfOffice,
                                       final Callback<Void> callback) {
        // The same callback is given to every request, so it fires once per invitee. Two emails
        // and one team send three requests and produce three onCompleted or onError calls, in
        // whatever order the replies arrive.
        Log.i(TAG, "sendSeparatedInvites()");

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            for (String email : emails) {
                sendInviteRequest(Arrays.asList(email), null, null, null, null, accessType, message,
                        emailOff, inviteDirectly, outOfOffice, callback);
            }
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            for (String userId : userIds) {
                sendInviteRequest(null, Arrays.asList(userId), null, null, null, accessType,
                        message, emailOff, inviteDirectly, outOfOffice, callback);
            }
        }
        List<String> ucIds = invitees.getUniqueIds();
        if (ucIds != null && !ucIds.isEmpty()) {
            for (String ucId : ucIds) {
                sendInviteRequest(null, null, Arrays.asList(ucId), null, null, accessType, message,
                        emailOff, inviteDirectly, outOfOffice, callback);
            }
        }
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            for (String teamId : teamIds) {
                sendInviteRequest(null, null, null, Arrays.asList(teamId), null, accessType,
                        message, emailOff, inviteDirectly, outOfOffice, callback);
            }
        }
        // Cross-organisation invitees are split down to one unique id per request, each wrapped in
        // its own single-entry org list; an org with an empty id list sends nothing.
        Map<String, List<String>> orgUcMap = invitees.getOrgIds();
        if (orgUcMap != null && !orgUcMap.isEmpty()) {
            for (String orgId : orgUcMap.keySet()) {
                List<String> ucIds1 = orgUcMap.get(orgId);
                if (ucIds1 != null && !ucIds1.isEmpty()) {
                    for (String ucId : ucIds1) {
                        List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>();
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("org_id", orgId);
                        item.put("unique_ids", Arrays.asList(ucId));
                        orgList.add(item);
                        sendInviteRequest(null, null, null, null, orgList, accessType, message,
                                emailOff, inviteDirectly, outOfOffice, callback);
                    }
                }
            }
        }
    }

    /**
     * Sends one BOARD_INVITE from whichever lists are non-empty. It matches sendInvite, except
     * that it sends is_out_of_office_backup_user and leaves out is_meet.
     */
    private void sendInviteRequest(List<String> emails,
                                   List<String> userIds,
                                   List<String> ucIds,
                                   List<String> teamIds,
                                   List<Map<String, Object>> orgUcIds,
                                   int accessType,
                                   String message,
                                   boolean emailOff,
                                   boolean inviteDirectly,
                                   boolean outOfOffice,
                                   final Callback<Void> callback) {
        Log.i(TAG, "sendInvite()");
        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        request.addDataItem("access_type", accessType);

        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        if (ucIds != null && !ucIds.isEmpty()) {
            request.addDataItem("unique_ids", ucIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }
        if (orgUcIds != null && !orgUcIds.isEmpty()) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(orgUcIds));
            } else {
                request.addDataItem("cross_org_unique_ids", orgUcIds);
            }
        }
        request.addDataItem("is_out_of_office_backup_user", outOfOffice);
        request.addOptionItem("email_off", emailOff);
        request.addOptionItem("invite_directly", inviteDirectly);

        Log.i(TAG, "sendInvite(), request={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Rebuilds teamCache from a full teams list and reports a copy of its values. The cache is
     * cleared first, so teams absent from this reply disappear.
     */
    private void handleTeamsResponse(JsonResponse response,
                                      Callback<List<BinderMember>> callback) {
        if (response == null) {
            Log.w(TAG, "handleTeamsResponse(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<JsonResponseData> items = response.getDatas().datasWithKey("teams");
            teamCache.clear();
            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    BinderMember team = teamCache.get(id);
                    if (team == null) {
                        // Teams are stored as BinderMember objects built from the binder id and
                        // the team id.
                        team = new BinderMember(binder.getObjectId(), id);
                        teamCache.put(id, team);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(new ArrayList<BinderMember>(teamCache.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies team changes to teamCache and reports non-empty batches to teamCallback, in the
     * order created, updated, deleted. Updates for unknown ids are dropped.
     */
    private void handleTeamsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTeamsUpdate(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<BinderMember> updateds = new ArrayList<>();
            List<BinderMember> adds = new ArrayList<>();
            List<BinderMember> dels = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            List<JsonResponseData> items = data.datasWithKey("teams");
            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    String op = item.stringValueWithKey("operation");
                    if ("ADD".equals(op)) {
                        BinderMember mbm = teamCache.get(id);
                        if (mbm == null) {
                            mbm = new BinderMember(binder.getObjectId(), id);
                            teamCache.put(id, mbm);
                        }
                        adds.add(mbm);
                    } else if ("UPDATE".equals(op)) {
                        BinderMember mbm = teamCache.get(id);
                        if (mbm != null) {
                            updateds.add(mbm);
                        }
                    } else if ("DELETE".equals(op)) {
                        BinderMember mbm = teamCache.remove(id);
                        if (mbm != null) {
                            dels.add(mbm);
                        }
                    }
                }
            }

            if (teamCallback != null) {
                if (!adds.isEmpty()) {
                    teamCallback.onBinderTeamsCreated(adds);
                }
                if (!updateds.isEmpty()) {
                    teamCallback.onBinderTeamsUpdated(updateds);
                }
                if (!dels.isEmpty()) {
                    teamCallback.onBinderTeamsDeleted(dels);
                }
            }
        }
    }

    /**
     * Adds each listed waiting user to roomUserCache without clearing it, then reports every
     * cached entry. Users cached by an earlier reply stay in the result until a DELETE update
     * removes them.
     */
    private void handleWaitingUsersResponse(JsonResponse response,
                                             Callback<List<SessionRoster>> callback) {
        if (response == null) {
            Log.w(TAG, "handleWaitingUsersResponse(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<JsonResponseData> items = response.getDatas().datasWithKey("waiting_users");
            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    SessionRoster roster = roomUserCache.get(id);
                    if (roster == null) {
                        // Each roster is built with the SDK, the binder id and the user id.
                        roster = new SessionRoster(binderSdk, binder.getObjectId(), id);
                        roomUserCache.put(id, roster);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(new ArrayList<>(roomUserCache.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Caches each listed transaction and reports all cached ones. Unlike the other full-list
     * handlers, an id already cached gets a newly built object that replaces the old one.
     */
    private void handleTransactionsResponse(JsonResponse response,
                                            Callback<List<BinderTransaction>> callback) {
        if (response == null) {
            Log.w(TAG, "handleTransResponse(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            List<JsonResponseData> items = data.datasWithKey("transactions");
            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    BinderTransaction trans = BinderTransaction.fromBinder(binder.getObjectId(), id);
                    transactionCache.put(id, trans);
                }
            }

            if (callback != null) {
                callback.onCompleted(new ArrayList<>(transactionCache.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies transaction changes to transactionCache and reports non-empty batches to
     * transactionCallback, in the order created, updated, deleted. Updates and deletes for unknown
     * ids are dropped.
     */
    private void handleTransactionsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTransUpdates(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<BinderTransaction> updateds = new ArrayList<>();
            List<BinderTransaction> adds = new ArrayList<>();
            List<BinderTransaction> dels = new ArrayList<>();

            List<JsonResponseData> items = response.getDatas().datasWithKey("transactions");
            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    String op = item.stringValueWithKey("operation");
                    if ("ADD".equals(op)) {
                        BinderTransaction trans = transactionCache.get(id);
                        if (trans == null) {
                            trans = BinderTransaction.fromBinder(binder.getObjectId(), id);
                            transactionCache.put(id, trans);
                        }
                        adds.add(trans);
                    } else if ("UPDATE".equals(op)) {
                        BinderTransaction trans = transactionCache.get(id);
                        if (trans != null) {
                            updateds.add(trans);
                        }
                    } else if ("DELETE".equals(op)) {
                        BinderTransaction trans = transactionCache.remove(id);
                        if (trans != null) {
                            dels.add(trans);
                        }
                    }
                }
            }

            if (transactionCallback != null) {
                if (!adds.isEmpty()) {
                    transactionCallback.onBinderTransactionsCreated(adds);
                }
                if (!updateds.isEmpty()) {
                    transactionCallback.onBinderTransactionsUpdated(updateds);
                }
                if (!dels.isEmpty()) {
                    transactionCallback.onBinderTransactionsDeleted(dels);
                }
            }
        }
    }

    /**
     * Applies waiting-user changes to roomUserCache and reports non-empty batches to
     * roomUserCallback, in the order created, updated, deleted. Nothing is reported after cleanup
     * has nulled that callback.
     */
    private void handleWaitingUsersUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleWaitingUsersUpdate(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<SessionRoster> updateds = new ArrayList<>();
            List<SessionRoster> adds = new ArrayList<>();
            List<SessionRoster> dels = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            List<JsonResponseData> items = data.datasWithKey("waiting_users");

            if (items != null) {
                for (JsonResponseData item : items) {
                    String id = item.stringValueWithKey("id");
                    String op = item.stringValueWithKey("operation");
                    if ("ADD".equals(op)) {
                        SessionRoster roster = roomUserCache.get(id);
                        if (roster == null) {
                            roster = new SessionRoster(binderSdk, binder.getObjectId(), id);
                            roomUserCache.put(id, roster);
                        }
                        adds.add(roster);
                    } else if ("UPDATE".equals(op)) {
                        SessionRoster roster = roomUserCache.get(id);
                        if (roster != null) {
                            updateds.add(roster);
                        }
                    } else if ("DELETE".equals(op)) {
                        SessionRoster roster = roomUserCache.remove(id);
                        if (roster != null) {
                            dels.add(roster);
                        }
                    }
                }
            }

            if (roomUserCallback != null) {
                if (!adds.isEmpty()) {
                    roomUserCallback.onRoomUsersCreated(adds);
                }
                if (!updateds.isEmpty()) {
                    roomUserCallback.onRoomUsersUpdated(updateds);
                }
                if (!dels.isEmpty()) {
                    roomUserCallback.onRoomUsersDeleted(dels);
                }
            }
        }
    }
}
