/*
 * Sends signature requests for boards through the SDK: copying a content library signature into
 * another binder, deleting page signature elements or signees, and updating a signature file's
 * name, template flag or signees. Each method builds a JsonRequest with a random UUID request id
 * and the binder as object id, adds the file as item id where one applies, and sends it
 * asynchronously with an OnResponseListener. A successful response goes to the callback's
 * onCompleted, and any other response goes to onError with the server's code and description;
 * every callback may be null. The SDK is looked up from SdkFactory on each call, so the class
 * keeps no state.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SignatureInteractorImpl implements Interactor {
    private final static String TAG = SignatureInteractorImpl.class.getSimpleName();

    public SignatureInteractorImpl() {
    }

    /**
     * Copy a content library signature to a new binder
     *
     * @param fromBinderId    the binder id where the content library signature exists
     * @param toBinderId      the binder where the signature copied to
     * @param fromLibSigId    the content library signature id
     * @param callback        this will callback with the new signature in binder, NULL will be
     *                        returned if operation succeed and no new signature was created
     */
    public void copyContentLibrary(String fromBinderId, String toBinderId, String fromLibSigId, final Callback<SignatureFile> callback) {
        JsonRequest req = new JsonRequest("COPY_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        // The source binder is the request's object, and the target binder goes in to_board_id.
        req.setObjectId(fromBinderId);
        req.addDataItem("signature_id", fromLibSigId);
        req.addDataItem("to_board_id", toBinderId);
        Log.i(TAG, "copyContentLibrary, req={}", req);

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "copyContentLibrary, response={}", response);
                if (response.isRequestSuccess()) {
                    // The new SignatureFile carries only the target binder id and the returned
                    // signature id; no other fields are filled.
                    String signatureFileId = response.getDatas().stringValueWithKey("signature_id");
                    if (!StringUtils.isEmpty(signatureFileId)) {
                        SignatureFile sigFile = new SignatureFile();
                        sigFile.setObjectId(toBinderId);
                        sigFile.setId(signatureFileId);
                        if (callback != null) {
                            callback.onCompleted(sigFile);
                        }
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

    /**
     * Delete the given signature elements from a signature document.
     *
     * @param fileId    signature document id.
     * @param elements  the file element list to be deleted.
     */
    public void deleteSignatureElements(String binderId, String fileId, List<BinderPageElement> elements, final Callback<Void> callback) {
        // A null or empty list logs a warning and returns without calling the callback.
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(fileId);
        req.setObjectId(binderId);
        // Only the element ids are sent, in list order, under the elements key.
        List<String> ids = new ArrayList<>();
        for (BinderPageElement element : elements) {
            ids.add(element.getId());
        }
        req.addDataItem("elements", ids);
        Log.i(TAG, "deleteSignatureElements(), req={}", req);

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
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

    /**
     * Delete signees from a signature file.
     */
    public void deleteSigner(List<String> emails, SignatureFile file, final Callback<Void> callback) {
        // Both guards return without invoking the callback, so a caller waiting on it gets no
        // result.
        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "deleteSigner: <signees> cannot be empty!");
            return;
        }

        if (file == null) {
            Log.w(TAG, "deleteSigner: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        // The file supplies both ids: its own id as the item and its object id as the binder.
        req.setItemId(file.getId());
        req.setObjectId(file.getObjectId());

        req.addDataItem("signees", emails);
        Log.i(TAG, "deleteSigner: req={}", req);

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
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

    /**
     * Update the name and template flag of a signature file.
     */
    public void updateSignatureFile(BinderFile file,
                                    String name,
                                    boolean asTemplate,
                                    final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(file.getObjectId());
        req.setItemId(file.getId());
        // A null or empty name is left out of the request, while is_template is always included;
        // for example, name "" with asTemplate true sends only is_template.
        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }
        req.addDataItem("is_template", asTemplate);
        Log.i(TAG, "updateSignatureFile: req={}", req);

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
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

    public void updateSignatureSigner(String objectId,
                                      String fileId,
                                      List<String> signees,
                                      List<String> signeeUserIds,
                                      final Callback<Void> callback) {
        // Both lists are sent as given, with no checks, side by side in one request under signees
        // and user_ids.
        JsonRequest req = new JsonRequest("UPDATE_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(fileId);
        req.addDataItem("signees", signees);
        req.addDataItem("user_ids", signeeUserIds);
        Log.i(TAG, "updateSignatureSigner, req={}", req);

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "updateSignatureSigner, response={}", response);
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
}
