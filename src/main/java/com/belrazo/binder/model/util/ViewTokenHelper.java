/*
 * Sends one-shot requests to the binder SDK for view-token and anonymous-access operations, and
 * turns each reply into a callback result. Each public static method builds a JsonRequest with a
 * request type name, a fresh random request id and its data items, then passes it to
 * SdkFactory.getBinderSdk().sendRequest. Most methods first check their key argument. When the SDK
 * delivers the response, the listener checks the response code type: on SUCCESS it reads reply
 * fields into a Boolean, String, map, BinderMember or BinderFile, and otherwise it forwards the
 * error code and description. No state is kept between calls, so the methods need no particular
 * call order.
 */
package com.belrazo.binder.model.util;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds only static helpers. The private constructor blocks instances, and the log tag is the only
 * field, so nothing is shared between requests.
 */
public class ViewTokenHelper {
    /**
     * The simple class name is the tag for every log line this helper writes.
     */
    private final static String LOG_TAG = ViewTokenHelper.class.getSimpleName();

    private ViewTokenHelper() {}

    /**
     * Asks whether a board with the given id exists and completes with true or false. An empty or
     * null binderId fails at once with onError(404, ...) and sends nothing. A null callback still
     * lets the request go out; the result is just dropped.
     */
    public static void existBinder(String binderId, Interactor.Callback<Boolean> callback) {
        Log.i(LOG_TAG, "checkUserInBinder: binderId={}", binderId);

        if (StringUtils.isEmpty(binderId)) {
            Log.w(LOG_TAG, "checkUserInBinder: no binder id");
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_BOARD_EXISTS");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id is the signed-in user's id, and board_id carries the id being checked. For
        // example, binderId "b1" is sent as board_id=b1 under the current user's id.
        req.setObjectId(SdkFactory.getBinderSdk().getUserId());
        req.addDataItem("board_id", binderId);
        Log.i(LOG_TAG, "existBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // Only SUCCESS counts as success. Any other code type goes to onError with the
                // server's own code and description rather than a local one.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas;
                    datas = resp.getDatas();
                    // Starts as false, so a success reply with no data body is reported as "does
                    // not exist" rather than as an error.
                    boolean isExist = false;
                    if (datas != null) {
                        isExist = datas.boolValueWithKey("is_exist");
                    }
                    if (callback != null) {
                        callback.onCompleted(isExist);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reads a board through an access token and completes with the reply's top-level fields as a
     * string-to-string map. An empty or null token fails with 404 before any request is built.
     */
    public static void readViewBinder(String accessToken, final Interactor.Callback<Map<String, String>> callback) {
        if (StringUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onError(404, "No view token");
            }
            return;
        }

        JsonRequest req = new JsonRequest("READ_BOARD_BY_ACCESS_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_token", accessToken);
        // The request carries the access token, so it is not logged
        Log.i(LOG_TAG, "readViewBinder: sending request");
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // A new map is built for each reply. If the data or its key list is missing,
                    // the callback still completes, with an empty map. For a reply with keys id
                    // and name, the map holds exactly those two entries, each read through
                    // stringValueWithKey.
                    Map<String, String> data = new HashMap<>();
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        List<String> keys = datas.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                data.put(key, datas.stringValueWithKey(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Releases the board that was opened through an access token. There is no empty-id check, so a
     * null or empty viewBinderId is still sent and the outcome rests on the server's reply.
     * Success completes with null, since the result type is Void.
     */
    public static void unloadViewBinder(String viewBinderId, Interactor.Callback<Void> callback) {
        Log.i(LOG_TAG, "unloadViewBinder: viewBinderId={}", viewBinderId);

        JsonRequest req = new JsonRequest("UNLOAD_ACCESS_TOKEN_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        Log.i(LOG_TAG, "unloadViewBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Looks up the anonymous actor for a view binder and completes with a BinderMember. An empty
     * id fails with 404 before sending.
     */
    public static void fetchAnonymousUser(String viewBinderId,
                                          Interactor.Callback<BinderMember> callback) {
        Log.i(LOG_TAG, "fetchAnonymousUser: viewBinderId={}", viewBinderId);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_ACTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(SdkFactory.getBinderSdk().getUserId());
        req.addDataItem("access_board_id", viewBinderId);
        Log.i(LOG_TAG, "fetchAnonymousUser: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {

                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = resp.getDatas();
                    // When a success reply carries no data, neither onCompleted nor onError is
                    // called, so a caller gets no answer in that case.
                    if (data != null) {
                        BinderMember binderMember = new BinderMember();
                        // The member's object id is the view binder id passed in, not a reply
                        // field, while its id is the actor_id from the reply.
                        binderMember.setObjectId(viewBinderId);
                        binderMember.setId(data.stringValueWithKey("actor_id"));
                        if (callback != null) {
                            callback.onCompleted(binderMember);
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Asks the server to decode an invitation token and completes with the fields of the nested
     * decoded_data object, not the top-level reply fields. An empty token fails with 404 before
     * sending.
     */
    public static void decodeInvitationToken(String invitationToken,
                                             Interactor.Callback<Map<String, String>> callback) {
        // The invitation token is a secret and is not logged
        Log.i(LOG_TAG, "decodeInvitationToken: called");
        if (StringUtils.isEmpty(invitationToken)) {
            if (callback != null) {
                callback.onError(404, "No invitation token");
            }
            return;
        }

        JsonRequest req = new JsonRequest("decode_invitation_token");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token", invitationToken);
        Log.i(LOG_TAG, "decodeInvitationToken: sending request");
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Map<String, String> data = new HashMap<>();
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // Only keys under decoded_data are copied, and a reply without that object
                        // completes with an empty map. For example, decoded_data holding board_id
                        // and role gives a two-entry map.
                        JsonResponseData decodedData = datas.dataWithKey("decoded_data");
                        if (decodedData != null) {
                            List<String> keys = decodedData.getKeys();
                            if (keys != null) {
                                for (String key : keys) {
                                    data.put(key, decodedData.stringValueWithKey(key));
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Copies files from a board opened by access token into destinationBinderId and completes with
     * the client UUID the server reports for the copy. Both board ids must be non-empty, checked
     * in that order, or the call fails with 404 before sending. accessToken, sequence and fileUUID
     * are passed through unchecked.
     */
    public static void copyAllFilesTo(String viewBinderId, String destinationBinderId,
                                      String accessToken, long sequence, String fileUUID,
                                      Interactor.Callback<String> callback) {
        Log.i(LOG_TAG, "copyAllFilesTo: viewBinderId={}, dstBinderId={}", viewBinderId, destinationBinderId);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }

        if (StringUtils.isEmpty(destinationBinderId)) {
            if (callback != null) {
                callback.onError(404, "No destination binder id");
            }
            return;
        }

        JsonRequest req = new JsonRequest("COPY_FILE_FROM_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        req.addDataItem("new_board_id", destinationBinderId);
        req.addDataItem("access_token", accessToken);
        req.addDataItem("sequence", sequence);
        // fileUUID goes out under client_uuid, while the result is read back from file_clientUuid,
        // so request and reply use different key names for it.
        req.addDataItem("client_uuid", fileUUID);
        // The request carries the access token, so it is not logged
        Log.i(LOG_TAG, "copyAllFilesTo: sending request");
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(resp.getDatas().stringValueWithKey("file_clientUuid"));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends an anonymous signature query for the item at sequence in a view binder and completes
     * with the reply's top-level fields as strings. An empty viewBinderId fails with 404 before
     * sending.
     */
    public static void querySignatureInfo(String viewBinderId, long sequence,
                                          Interactor.Callback<Map<String, String>> callback) {
        Log.i(LOG_TAG, "querySignatureInfo: viewBinderId={}, sequence={}", viewBinderId, sequence);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }

        JsonRequest req = new JsonRequest("ANONYMOUS_QUERY_IS_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        // sequence is not checked, so zero or negative values are sent as given and any rejection
        // comes back through onError.
        req.addDataItem("sequence", sequence);
        Log.i(LOG_TAG, "querySignatureInfo: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Same flattening as readViewBinder: a missing body or key list yields an
                    // empty map, not an error.
                    Map<String, String> data = new HashMap<>();
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        List<String> keys = datas.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                data.put(key, datas.stringValueWithKey(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Finds the current anonymous user's id on an access board and completes with self_user_id. An
     * empty accessBoardId returns at once without calling the callback at all, unlike the earlier
     * methods that report 404, so callers must not wait for an answer then.
     */
    public static void queryAnonymousSelfUser(String accessBoardId,
                                              Interactor.Callback<String> callback) {
        if (TextUtils.isEmpty(accessBoardId)) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_SELF_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", accessBoardId);
        Log.i(LOG_TAG, "queryAnonymousSelfUser: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String selfUserId = resp.getDatas().stringValueWithKey("self_user_id");
                    if (callback != null) {
                        callback.onCompleted(selfUserId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Fetches a file on a board by sequence and client UUID and completes with a BinderFile. An
     * empty boardId returns with no callback, and sequence and clientUuid are sent unchecked.
     */
    public static void queryAnonymounsFileByBoard(String boardId, long sequence, String clientUuid, Interactor.Callback<BinderFile> callback) {
        if (TextUtils.isEmpty(boardId)) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("board_id", boardId);
        req.addDataItem("file_sequence", sequence);
        req.addDataItem("file_clientUuid", clientUuid);
        Log.i(LOG_TAG, "queryAnonymounsFileByBoard: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFile file = new BinderFile();
                    file.setId(resp.getDatas().stringValueWithKey("file_id"));
                    // The object id comes from the argument rather than the reply, which ties the
                    // file to the board that was asked about. Its id is the reply's file_id.
                    file.setObjectId(boardId);
                    if (callback != null) {
                        callback.onCompleted(file);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Checks invite info for a token and an access role, completing with null on success without
     * reading the reply data. An empty token returns without any callback. The callback is a raw
     * type and is invoked without a null check, so a non-null callback is required.
     */
    public static void queryInviteInfoByToken(String accessToken, int accessRole, Interactor.Callback callback) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_INVITE_INFO_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token", accessToken);
        // The role is sent as an int under the key QUERY_INVITE_ACTION_TYPE, exactly as passed,
        // with no range check.
        req.addDataItem("QUERY_INVITE_ACTION_TYPE", accessRole);
        // The request carries the token, so it is not logged
        Log.i(LOG_TAG, "queryInviteInfoByToken: sending request");
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Resolves a group from a token anonymously and completes with the reply's top-level fields as
     * a string map. An empty token returns without any callback.
     */
    public static void queryAnonymousGroupByToken(String token, Interactor.Callback<Map<String, String>> callback) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        JsonRequest req = new JsonRequest("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token", token);
        // The request carries the token, so it is not logged
        Log.i(LOG_TAG, "queryAnonymousGroupByToken: sending request");
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Map<String, String> data = new HashMap<>();
                    // The outer and inner null checks guard the same value. Either way a missing
                    // body, or a body with no key list, leads to an empty map rather than an
                    // error.
                    if (resp.getDatas() != null) {
                        JsonResponseData datas = resp.getDatas();
                        if (datas != null) {
                            List<String> keys = datas.getKeys();
                            if (keys != null) {
                                for (String key : keys) {
                                    data.put(key, datas.stringValueWithKey(key));
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });


    }

}
