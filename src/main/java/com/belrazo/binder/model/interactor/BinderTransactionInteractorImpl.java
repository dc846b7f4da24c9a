/*
 * Drives one transaction item inside a binder through the binder SDK: reopening and submitting its
 * steps, changing its expiration date, and keeping two subscriptions, one on its steps and one on
 * its references. init must run first, since every request reads the stored transaction's object
 * id. Step pushes become fresh Step objects reported in created/updated/deleted groups to the init
 * callback. References are cached in referenceMap by id, so the initial list given to
 * subscribeReferences' callback and later change batches share the same instances. cleanup
 * unregisters whichever of the two subscriptions is active.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BinderTransactionInteractorImpl implements BinderTransactionInteractor {

    private static final String logTag = "BinderTransactionInteractorImpl";

    private BinderTransaction transaction;
    private BinderTransactionInteractor.OnBinderTransactionCallback transactionCallback;
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Cache of reference id to BinderReference, shared by the initial references list and later
     * update batches; entries are removed only by DELETE updates.
     */
    private Map<String, BinderReference> referenceMap = new HashMap<>();

    /**
     * The two subscription ids are kept so cleanup can unregister the matching listeners; null
     * means that subscription is not active.
     */
    private String stepsSubscribeId;
    private String referencesSubscribeId;

    @Override
    public void init(BinderTransaction transaction, OnBinderTransactionCallback callback) {
        this.transaction = transaction;
        this.transactionCallback = callback;
    }

    @Override
    public void cleanup() {
        // Each id is unregistered only if set and then nulled, so calling cleanup twice is
        // harmless.
        if (!StringUtils.isEmpty(stepsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(stepsSubscribeId);
            stepsSubscribeId = null;
        }

        if (!StringUtils.isEmpty(referencesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(referencesSubscribeId);
            referencesSubscribeId = null;
        }
    }

    @Override
    public void reopenStep(BinderTransaction transaction, final BinderTransaction.Step step, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("REOPEN_TRANSCATION_STEP");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id comes from the transaction given to init, while the item id comes from the
        // transaction argument.
        req.setObjectId(this.transaction.getObjectId());
        req.setItemId(transaction.getId());
        req.addDataItem("step_id", step.getId());

        Log.d(logTag, "reopen step, req={}", req);
        // With a null callback the response is only logged; otherwise isRequestSuccess decides
        // between onCompleted and onError with the server's code and description.
        binderSdk.sendRequest(req, (resp, requestId) -> {
            Log.d(logTag, "reopen step, resp={}", resp);
            if (callback == null) {
                return;
            }

            if (resp.isRequestSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }

    @Override
    public void submitStep(BinderTransaction transaction, final BinderTransaction.Step step, final BinderTransaction.StepAction action, final int status, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SUBMIT_TRANSCATION_STEP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.transaction.getObjectId());
        req.setItemId(transaction.getId());
        req.addDataItem("step_id", step.getId());
        // The action's mId is sent as the button id, and status is passed through unchanged.
        req.addDataItem("btn_id", action.mId);
        req.addDataItem("status", status);

        Log.d(logTag, "submit step, req={}", req);
        binderSdk.sendRequest(req, (resp, requestId) -> {
            Log.d(logTag, "submit step, resp={}", resp);
            if (callback == null) {
                return;
            }

            if (resp.isRequestSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }

    @Override
    public void subscribeSteps() {
        stepsSubscribeId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request goes out. Its onExecute
        // is empty, so the initial result of this subscription is ignored and only pushed step
        // changes reach handleStepsUpdate.
        binderSdk.registerSubscribeListener(stepsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse result, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse result, String requestId) {
                handleStepsUpdate(result);
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(stepsSubscribeId);
        req.setItemId(transaction.getId());
        req.setObjectId(this.transaction.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "steps");

        // Sent as a long request with no response listener; results arrive only through the
        // listener registered under stepsSubscribeId.
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeReferences(final Callback<List<BinderReference>> callback) {
        // Any previous references subscription is dropped first, so calling this again replaces it
        // instead of adding a second listener.
        unsubscribeReferences();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(referencesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse result, String requestId) {
                // Results from onExecute are delivered as a full list to the caller's callback,
                // while onResponse results go to handleReferencesUpdate as change batches.
                handleReferencesResponse(result, callback);
            }

            @Override
            public void onResponse(JsonResponse result, String requestId) {
                handleReferencesUpdate(result);
            }
        });
        req.setRequestId(referencesSubscribeId);
        req.setObjectId(transaction.getObjectId());
        req.setItemId(transaction.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "transaction_references");
        Log.d(logTag, "subscribeReferences(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * A null response logs and returns. On success, each entry under "steps" becomes a new Step
     * and is grouped by its operation; entries with any other operation are dropped. Non-success
     * responses are ignored.
     */
    private void handleStepsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleFoldersUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderTransaction.Step> updatedSteps = new ArrayList<>();
            List<BinderTransaction.Step> createdSteps = new ArrayList<>();
            List<BinderTransaction.Step> deletedSteps = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> steps = data.datasWithKey("steps");
                if (steps != null) {
                    for (JsonResponseData step : steps) {
                        String stepId = step.stringValueWithKey("id");
                        // Steps are not cached: a new Step holding only the transaction's object
                        // id and the step id is built for every entry, whatever its operation.
                        BinderTransaction.Step objStep = new BinderTransaction.Step(transaction.getObjectId(), stepId);
                        String op = step.stringValueWithKey("operation");
                        if ("ADD".equals(op)) {
                            createdSteps.add(objStep);
                        } else if ("UPDATE".equals(op)) {
                            updatedSteps.add(objStep);
                        } else if ("DELETE".equals(op)) {
                            deletedSteps.add(objStep);
                        }
                    }

                }
            }

            // Groups are reported in the order created, updated, deleted, each only when
            // non-empty, and only if a transaction callback was given to init.
            if (transactionCallback != null) {
                if (!createdSteps.isEmpty()) {
                    transactionCallback.onTransStepsCreated(createdSteps);
                }

                if (!updatedSteps.isEmpty()) {
                    transactionCallback.onTransStepsUpdated(updatedSteps);
                }

                if (!deletedSteps.isEmpty()) {
                    transactionCallback.onTransStepsDeleted(deletedSteps);
                }

            }

        }
    }

    /**
     * Builds the full references list from "transaction_references", reusing or caching a
     * BinderReference per id. References without files are still cached but are left out of the
     * reported list. The result is then ordered by sequence, e.g. sequences 5 and 2 come back as
     * [2, 5]. A null response calls neither callback method.
     */
    private void handleReferencesResponse(JsonResponse response, Callback<List<BinderReference>> callback) {
        if (response == null) {
            Log.w(logTag, "handleReferencesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> references = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> referenceDatas = data.datasWithKey("transaction_references");
                if (referenceDatas != null) {
                    for (JsonResponseData referenceData : referenceDatas) {
                        String refId = referenceData.stringValueWithKey("id");
                        BinderReference reference = referenceMap.get(refId);
                        if (reference == null) {
                            reference = new BinderReference();
                            reference.setId(refId);
                            reference.setObjectId(transaction.getObjectId());
                            referenceMap.put(refId, reference);
                        }
                        // Only references that carry files are reported
                        List<EntityBase> files = reference.getFiles();
                        if (files != null && !files.isEmpty()) {
                            references.add(reference);
                        }
                    }
                }
            }

            // Long.compare gives an ascending order by sequence without the overflow that
            // subtracting two longs could cause.
            Collections.sort(references, new Comparator<BinderReference>() {
                @Override
                public int compare(BinderReference ref1, BinderReference ref2) {
                    return Long.compare(ref1.getSequence(), ref2.getSequence());
                }
            });

            if (callback != null) {
                callback.onCompleted(references);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one pushed batch to referenceMap: ADD reuses or creates and caches; UPDATE reports
     * only cached ids; DELETE removes and reports only if present; unknown operations are skipped.
     * Unlike the initial list, references here are reported whether or not they carry files, and
     * they are not sorted.
     */
    private void handleReferencesUpdate(JsonResponse result) {
        if (result == null) {
            Log.w(logTag, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (result.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> createdReferences = new ArrayList<>();
            List<BinderReference> updatedReferences = new ArrayList<>();
            List<BinderReference> deletedReferences = new ArrayList<>();

            JsonResponseData data = result.getDatas();
            if (data != null) {
                List<JsonResponseData> referenceDatas = data.datasWithKey("transaction_references");
                if (referenceDatas != null) {
                    for (JsonResponseData referenceData : referenceDatas) {
                        String refId = referenceData.stringValueWithKey("id");
                        String op = referenceData.stringValueWithKey("operation");
                        if ("ADD".equals(op)) {
                            BinderReference ref = referenceMap.get(refId);
                            if (ref == null) {
                                ref = new BinderReference();
                                ref.setId(refId);
                                ref.setObjectId(transaction.getObjectId());
                                referenceMap.put(refId, ref);
                            }

                            createdReferences.add(ref);
                        } else if ("UPDATE".equals(op)) {
                            BinderReference ref = referenceMap.get(refId);
                            if (ref != null) {
                                updatedReferences.add(ref);
                            }
                        } else if ("DELETE".equals(op)) {
                            BinderReference ref = referenceMap.remove(refId);
                            if (ref != null) {
                                deletedReferences.add(ref);
                            }
                        }
                    }
                }
            }

            // Listeners fire in the order created, updated, deleted, and only for non-empty
            // groups; nothing is reported when no transaction callback is set.
            if (transactionCallback != null) {
                if (!createdReferences.isEmpty()) {
                    transactionCallback.onAttachmentsCreated(createdReferences);
                }

                if (!updatedReferences.isEmpty()) {
                    transactionCallback.onAttachmentsUpdated(updatedReferences);
                }

                if (!deletedReferences.isEmpty()) {
                    transactionCallback.onAttachmentsDeleted(deletedReferences);
                }
            }

        }
    }

    @Override
    public void updateExpirationDate(long dateLong, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TRANSACTION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(transaction.getObjectId());
        req.setItemId(transaction.getId());
        // The long value is sent unchanged as expiration_date; no unit or range is checked here.
        req.addDataItem("expiration_date", dateLong);

        Log.d(logTag, "update transaction, req={}", req);
        // A null callback means the response is only logged.
        binderSdk.sendRequest(req, (resp, requestId) -> {
            Log.d(logTag, "update transaction, resp={}", resp);
            if (callback == null) {
                return;
            }

            if (resp.isRequestSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        });
    }

    private void unsubscribeReferences() {
        // The guard makes this a no-op when no references subscription is active, and nulling the
        // id lets cleanup skip it later.
        if (!StringUtils.isEmpty(referencesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(referencesSubscribeId);
            referencesSubscribeId = null;
        }
    }

}
