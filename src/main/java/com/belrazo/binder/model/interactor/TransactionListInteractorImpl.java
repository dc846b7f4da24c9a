/*
 * Turns transaction operations on a board into JSON requests sent through the binder SDK,
 * reporting each outcome asynchronously through an Interactor.Callback. init stores the board that
 * every request names as its object id, so it must run before the other calls. createTransaction
 * and the list form of addAttachmentTo report error 406 when it has not run, while the other
 * methods read the field directly. Each request gets a fresh random UUID as its request id. Each
 * response handler maps success to onCompleted and failure to onError with the server's code and
 * description.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.vo.ActionData;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListInteractorImpl implements TransactionListInteractor {
    private static final String TAG = "TransactionListInteractor";

    /**
     * Obtained once per instance from SdkFactory; every request in this class is sent through it.
     */
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Set only by init and null until then; it is the source board for copies and the default
     * destination for attachments.
     */
    private BinderObject binderObject;

    @Override
    public void init(final BinderObject boardObj) {
        binderObject = boardObj;
    }

    @Override
    public void createTransaction(ActionData actionData, final Interactor.Callback<BinderTransaction> callback) {
        Log.d(TAG, "createTransaction: actionData={}", actionData);
        // Checked before actionData is read, so a missing board yields 406 without touching the
        // input.
        if (binderObject == null) {
            Log.w(TAG, "createTransaction: invalid binder object");
            if (callback != null)
                callback.onError(406, "invalid binder object");
            return;
        }
        final JsonRequest request = new JsonRequest("CREATE_TRANSACTION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("type", actionData.type);
        // trim is called on title and description, so both must be non-null or the call throws
        // before any request is sent.
        request.addDataItem("title", actionData.title.trim());
        request.addDataItem("sub_title", actionData.description.trim());
        request.addDataItem("expiration_date", actionData.dueDate);
        request.addDataItem("status", 10);
        //steps
        request.addDataItem("steps", actionData.steps2Json());
        // The handler runs when the SDK delivers the response and reads binderObject again at that
        // point, so an init call made before then changes the board id given to the new
        // transaction.
        binderSdk.sendRequest(request, (resp, requestId) -> {
            if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                BinderTransaction transaction = null;
                JsonResponseData datas = resp.getDatas();
                // With no data block the call still counts as success, but onCompleted receives
                // null instead of a transaction.
                if (datas != null) {
                    transaction = BinderTransaction.fromBinder(
                            binderObject.getObjectId(),
                            datas.stringValueWithKey("transaction_id"));
                }
                if (callback != null)
                    callback.onCompleted(transaction);
            } else {
                if (callback != null)
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }

    @Override
    public void deleteTransaction(final BinderTransaction transaction, final Interactor.Callback<Void> callback) {
        final JsonRequest request = new JsonRequest("DELETE_TRANSACTION");
        request.setRequestId(UUID.randomUUID().toString());
        // binderObject must already have been set by init.
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("transaction_id", transaction.getId());
        Log.d(TAG, "delete transaction, req={}", request);
        binderSdk.sendRequest(request, (resp, requestId) -> {
            Log.d(TAG, "delete transaction, resp={}", resp);
            // Without a callback the response is only logged.
            if (callback == null) return;
            if (resp.isRequestSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }

    @Override
    public void copyTransactionTo(final BinderTransaction transaction, final BinderObject obj,
                                  final List<BinderMember> toBAMembers,
                                  final Interactor.Callback<BinderTransaction> callback) {
        Log.d(TAG, "copyTransactionTo: ");
        // Validation checks the transaction first and then the destination, and both report 400;
        // the source board comes from init and must already be set.
        if (transaction == null) {
            Log.w(TAG, "copyTransactionTo: invalid transaction object");
            if (callback != null)
                callback.onError(400, "invalid transaction object");
            return;
        }
        if (obj == null) {
            if (callback != null)
                callback.onError(400, "invalid destination binder object");
            return;
        }

        final JsonRequest request = new JsonRequest("COPY_TRANSACTION");
        request.setRequestId(UUID.randomUUID().toString());
        // The request is addressed to the source board, while to_board_id below names the
        // destination obj.
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("transaction_id", transaction.getId());
        // Step assignment is sent only when members are given; with null or empty members no steps
        // item is added.
        if (toBAMembers != null && !toBAMembers.isEmpty()) {
            List<BinderTransaction.Step> steps = transaction.getSteps();
            if (!steps.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                // index pairs the n-th step with the n-th member. Example: with 3 steps and 2
                // members, step 1 goes to member 1 and step 2 to member 2. The third step fails
                // the size check, is skipped, and is left out of the array.
                int index = 0;
                try {
                    for (BinderTransaction.Step s : steps) {
                        if (index >= toBAMembers.size()) {
                            continue;
                        }
                        JSONObject aJsonObject = new JSONObject();
                        aJsonObject.put("step_id", s.getId());
                        aJsonObject.put("assignee_user_id", toBAMembers.get(index).getUserId());
                        jsonArray.put(aJsonObject);
                        index++;
                    }
                    request.addDataItem("steps", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        request.addDataItem("to_board_id", obj.getObjectId());
        binderSdk.sendRequest(request, (resp, requestId) -> {
            if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                if (callback != null) {
                    JsonResponseData datas = resp.getDatas();
                    BinderTransaction copy = null;
                    if (datas != null) {
                        // The copy is identified by the destination board's id together with the
                        // returned transaction_id.
                        copy = BinderTransaction.fromBinder(obj.getObjectId(), datas.stringValueWithKey("transaction_id"));
                    }
                    callback.onCompleted(copy);
                }
            } else {
                if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void copyTransactionTo(final BinderTransaction transaction, final BinderObject obj,
                                  final Interactor.Callback<BinderTransaction> callback) {
        // Passing null members means the request carries no steps item.
        copyTransactionTo(transaction, obj, null, callback);
    }

    @Override
    public void addAttachmentTo(final BinderObject obj, final BinderTransaction transaction,
                                BinderFile file, final Interactor.Callback<List<BinderReference>> callback) {
        Log.d(TAG, "addAttachmentTo: ");
        // Wraps the single file as a one-element list, so it goes through the same checks and
        // request as the list form.
        addAttachmentTo(obj, transaction, Arrays.asList(file), callback);
    }

    @Override
    public void addAttachmentTo(final BinderObject obj, final BinderTransaction transaction,
                                List<BinderFile> files, final Interactor.Callback<List<BinderReference>> callback) {
        Log.d(TAG, "addAttachmentTo: ");
        // The checks run in order: stored board (406), then transaction, then files (both 400).
        // The first failure returns before any request is built.
        if (binderObject == null) {
            Log.w(TAG, "addAttachmentTo: invalid binder object");
            if (callback != null)
                callback.onError(406, "invalid binder object");
            return;
        }
        if (transaction == null) {
            Log.d(TAG, "addAttachmentTo: invalid transaction object");
            if (callback != null)
                callback.onError(400, "invalid transaction object");
            return;
        }
        if (files == null || files.isEmpty()) {
            Log.d(TAG, "addAttachmentTo: invalid file objects");
            if (callback != null)
                callback.onError(400, "invalid file objects");
            return;
        }
        final JsonRequest request = new JsonRequest("CREATE_TRANSACTION_ATTACHMENT_FROM_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        // A null obj sends the attachments to the stored board itself.
        BinderObject destination = (obj == null) ? binderObject : obj;
        request.addDataItem("to_board_id", destination.getObjectId());
        // Here the transaction is identified by its sequence, not by its id as in the other
        // requests.
        request.addDataItem("transaction_sequence", transaction.getSequence());
        List<String> fileIds = new ArrayList<>();
        // File ids are sent in the order given, and duplicates pass through unchanged.
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        request.addDataItem("files", fileIds);

        binderSdk.sendRequest(request, (resp, requestId) -> {
            if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                // Success always yields a list, which is empty when the response has no data or no
                // transaction_references array.
                List<BinderReference> result = new ArrayList<>();
                JsonResponseData datas = resp.getDatas();
                if (datas != null) {
                    List<String> ids = datas.stringArrayValueWithKey("transaction_references");
                    if (ids != null) {
                        for (String id : ids) {
                            BinderReference ref = new BinderReference();
                            ref.setId(id);
                            // Each reference takes the transaction's object id, because the
                            // response supplies only the reference ids.
                            ref.setObjectId(transaction.getObjectId());
                            result.add(ref);
                        }
                    }
                }
                if (callback != null)
                    callback.onCompleted(result);
            } else {
                if (callback != null)
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }

    @Override
    public void deleteAttachment(final BinderTransaction transaction, final List<BinderReference> binderReferences, final Interactor.Callback<Void> callback) {
        // binderReferences must be non-null; an empty list still sends a request with no
        // references.
        List<String> refIDs = new ArrayList<>(binderReferences.size());
        for (BinderReference ref : binderReferences) {
            refIDs.add(ref.getId());
        }
        final JsonRequest request = new JsonRequest("DELETE_TRANSACTION_REFERENCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        // The transaction id goes in the request's item id here, whereas deleteTransaction sends
        // it as a data item.
        request.setItemId(transaction.getId());
        request.addDataItem("references", refIDs);

        Log.d(TAG, "delete attachment, req={}", request);
        binderSdk.sendRequest(request, (resp, requestId) -> {
            Log.d(TAG, "delete attachment, resp={}", resp);
            if (callback == null) return;
            if (resp.isRequestSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }
}
