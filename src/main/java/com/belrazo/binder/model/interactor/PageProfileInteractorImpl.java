/*
 * Wraps every server operation on one binder page as a JsonRequest sent through the binder SDK,
 * with results returned asynchronously to a per-call callback or to the page-level callback stored
 * by init. init must run first, because almost every request reads the stored page's id and object
 * id. The subscription methods register a listener under a random request id and then send a long
 * request with that same id. The listener's onExecute goes to a full-list handler and its
 * onResponse to a delta handler, and both merge items into id-keyed maps. Signature calls chain
 * requests: an upload is followed by an online or local element update, and assigning an element
 * may first create a signee. cleanup drops each listener and sends the page unsubscribe request.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class PageProfileInteractorImpl implements PageProfileInteractor {
    private final static String logTag = "PageProfileInteractorImpl";

    /**
     * Page that every request targets, set only by init. Methods that read its id without checking
     * it for null throw NullPointerException if they are called before init. The signee and
     * signature-element helpers check it first and return early instead.
     */
    private BinderPage page;

    /**
     * Request id of the page-event subscription. subscribe creates it only when it is empty and
     * reuses it afterwards, and unsubscribe clears it so that the next subscribe registers a new
     * listener.
     */
    private String pageSubscribeId;
    /**
     * Request id of the current element subscription. subscribeElements replaces it on every call
     * and unsubscribeElements clears it.
     */
    private String elementsSubscribeId;
    // shared by the activities and the comments subscriptions
    private String activitiesSubscribeId;
    /**
     * Request id of the position-comment subscription, replaced on each subscribePositionComments
     * call and cleared by unsubscribePositionComments.
     */
    private String positionCommentsSubscribeId;

    /**
     * Cache of page elements keyed by server id. The list handler and the ADD deltas reuse the
     * same instance for an id, so callers holding an element see it reported again by identity.
     * Only subscribeElements clears it.
     */
    private Map<String, BinderPageElement> elements = new HashMap<>();
    /**
     * Cache of page comments keyed by id, filled by the comment list and delta handlers. Nothing
     * in this class clears it, so entries outlive a switch to the activities subscription.
     */
    private Map<String, BinderComment> comments = new HashMap<>();
    /**
     * Cache of position comments keyed by id, filled only by the position-comment handlers and
     * never cleared in this class.
     */
    private Map<String, BinderPositionComment> positionComments = new HashMap<>();
    /**
     * Cache of file activities keyed by id, filled only by the activity handlers and never cleared
     * in this class.
     */
    private Map<String, BinderFeed> activities = new HashMap<>();

    /**
     * SDK instance taken from SdkFactory when this object is built. All requests and listener
     * registrations in this class go through it.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * Page-level listener for page events and subscription deltas. It may be null, and every use
     * checks it first, so deltas that arrive without it still update the caches.
     */
    private OnBinderPageCallback callback;

    @Override
    public void cleanup() {
        unsubscribeElements();
        unsubscribeActivities();
        unsubscribePositionComments();
        unsubscribe();
    }

    @Override
    public void init(BinderPage page, OnBinderPageCallback callback) {
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_PAGE");

        if (StringUtils.isEmpty(pageSubscribeId)) {
            pageSubscribeId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(pageSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse res, String id) {

                }

                @Override
                public void onResponse(JsonResponse res, String id) {
                    handlePageUpdated(res);
                }
            });
        }
        // The request id is the same id the listener was registered under above, which ties this
        // request to that listener.
        req.setRequestId(pageSubscribeId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Walks the event list in order and forwards each of the three known event names to the page
     * callback. Other names, non-success codes, missing data and a null callback are all dropped,
     * and only a null response is logged. For example, the events [PAGE_UPDATED,
     * PAGE_VECTOR_UPDATED] fire onPageUpdated and then onPageVectorUpdated.
     */
    private void handlePageUpdated(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handlePageUpdated(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = res.getDatas();
            if (datas != null) {
                List<JsonResponseData> events = datas.datasWithKey("event");
                if (events != null) {
                    for (final JsonResponseData json : events) {
                        String name = json.stringValueWithKey("name");
                        if ("PAGE_VECTOR_UPDATED".equals(name)) {
                            if (callback != null) {
                                callback.onPageVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(name)) {
                            if (callback != null) {
                                callback.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(name)) {
                            if (callback != null) {
                                callback.onPageDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends UNSUBSCRIBE_BOARD_PAGE with no response listener, then unregisters the page listener
     * and clears its id. With no page set it returns before either step, so a registered listener
     * would stay registered.
     */
    private void unsubscribe() {
        if (this.page == null) {
            Log.w(logTag, "unsubscribe(), no page object!");
            return;
        }

        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");

        // A fresh random id is used here instead of pageSubscribeId, so this request carries no
        // link to the subscription listener's id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "unsubscribe(), req={}", req);
        binderSdk.sendRequest(req, null);

        // Clearing the id here is what lets a later subscribe call register a new listener instead
        // of reusing the old id.
        if (StringUtils.isNotEmpty(pageSubscribeId)) {
            binderSdk.unregisterSubscribeListener(pageSubscribeId);

            pageSubscribeId = null;
        }
    }

    @Override
    public void rename(String name, Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(name)) {
            Log.w(logTag, "<name> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("new_name", name);

        Log.i(logTag, "rename(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                // Same shape as most response listeners in this class: res is read without a null
                // check, and only a SUCCESS code counts as completion.
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void rotate(long rotateValue, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("rotate", rotateValue);

        Log.i(logTag, "rotate(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void submitSigneeViewTime(BinderSignee signee, Interactor.Callback<Void> callback) {
        if (signee == null) {
            return;
        }

        JsonRequest req = new JsonRequest("SUBMIT_SIGNEE_VIEW_TIME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signee.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "submitSigneeViewTime: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void requestPageEditor(Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("REQUEST_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "requestPageEditor(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void removePageEditor(Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("REMOVE_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void updateVector(String snapshot, boolean blocking, Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(snapshot)) {
            Log.w(logTag, "updateVector(), <filePath> cannot be empty!");
            return;
        }

        File owNote = CoreFileUtil.copyFileToDirectory(snapshot,
                binderSdk.getResourceTempFolder());

        JsonRequest req = new JsonRequest("UPDATE_PAGE_VECTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("file_path", owNote.getAbsolutePath());
        // The blocking parameter is sent under the generate_feed key, unchanged, so true here sets
        // generate_feed true.
        req.addDataItem("generate_feed", blocking);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void createSignatureElement(String svgTag, int type, final Interactor.Callback<BinderPageElement> callback) {
        if (svgTag == null) {
            Log.w(logTag, "createSignatureElement: no svg tag!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Marks the request silent when notifications are off for the page's binder.
        // createElement, createComment and createPositionComment make the same check.
        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }
        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("type", type);

        Log.i(logTag, "createSignatureElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // If a successful response carries no data, the callback completes with null
                    // rather than an element.
                    BinderPageElement elem = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("element_id");
                        // The element returned here is new and carries only element_id and the
                        // object id. It is not put into the elements map, so a later ADD delta for
                        // the same id creates a separate cached instance.
                        elem = new BinderSignatureElement();
                        elem.setId(id);
                        elem.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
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
    public void updateSignatureElement(BinderPageElement element,
                                       String svgTag,
                                       List<String> resourceNames,
                                       List<String> resourcePaths,
                                       Interactor.Callback<Void> callback) {
        if (element != null && svgTag != null) {
            JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(element.getId());
            req.setObjectId(page.getObjectId());
            req.addDataItem("svg_tag", svgTag);
            req.addDataItem("resource_names", resourceNames);

            List<String> paths = new ArrayList<>();
            if (resourcePaths != null) {
                for (String path : resourcePaths) {
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }

                    // Each kept path is copied into the SDK temp folder, and the copy's absolute
                    // path is what is sent.
                    File snapshot = CoreFileUtil.copyFileToDirectory(path,
                            SdkFactory.getBinderSdk().getResourceTempFolder());
                    paths.add(snapshot.getAbsolutePath());
                }
            }
            req.addDataItem("resource_paths", paths);

            Log.i(logTag, "updateSignatureElement(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse res, String requestId) {
                    if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(res.getErrorCode(), res.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
        }
    }

    @Override
    public void signElement(BinderSignatureElement element,
                            String svgTag,
                            String resourceName,
                            String resourcePath,
                            Interactor.Callback<Void> callback) {
        Log.i(logTag, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);
        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        }

        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            updateSignatureElementState(element, svgTag, element.isLocalSigned(), callback);
        } else {
            uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, false, callback);
        }
    }

    @Override
    public void signElementOffline(BinderSignatureElement element,
                                   String svgTag,
                                   String resourceName,
                                   String resourcePath,
                                   Interactor.Callback<Void> callback) {
        Log.i(logTag, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);
        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        }

        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            // offline operation
            boolean localSigned = svgTag != null ? element.isLocalSigned() : false;
            updateSignatureElementOffline(element, svgTag, localSigned,callback);
        } else {
            // The upload route does not apply the null-tag override above: its listener passes
            // element.isLocalSigned() as it stands.
            uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, true, callback);
        }
    }

    @Override
    public void unassignSignatureElement(BinderPageElement element, Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(logTag, "unassignSignatureElement: no element!");
            return;
        }
        if (page == null) {
            Log.w(logTag, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void uploadSignatureElementResource(BinderSignatureElement element,
                                               String svgTag,
                                               String resourceName,
                                               String resourcePath,
                                               boolean isOffline,
                                               Interactor.Callback<Void> callback) {

        Log.i(logTag, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", element, svgTag, resourceName, resourcePath, isOffline, callback);
        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // The name and path are each added only when non-empty, so a direct call with both empty
        // sends neither item.
        if(!StringUtils.isEmpty(resourceName))
            req.addDataItem("resource_name", resourceName);
        if(!StringUtils.isEmpty(resourcePath))
            req.addDataItem("resource_path", resourcePath);

        Log.i(logTag, "uploadSignatureElementResource(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // isOffline is captured from the call, so the follow-up type is fixed when the
                    // upload is sent.
                    if(isOffline) {
                        updateSignatureElementOffline(element, svgTag, element.isLocalSigned(), callback);
                    } else {
                        updateSignatureElementState(element, svgTag, element.isLocalSigned(), callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Online element update that sends only svg_tag and is_signed, with no resources. Both element
     * and svgTag are required. If either is null it logs a warning and never calls the callback,
     * which also ends the signElement and upload chains silently.
     */
    private void updateSignatureElementState(BinderPageElement element,
                                             String svgTag,
                                             boolean isLocalSigned,
                                             final Interactor.Callback<Void> callback) {
        Log.i(logTag, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svgTag, isLocalSigned, callback);
        if (element != null && svgTag != null) {
            JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(element.getId());
            req.setObjectId(page.getObjectId());
            req.addDataItem("svg_tag", svgTag);
            req.addDataItem("is_signed", isLocalSigned);

            Log.i(logTag, "updateSignatureElement(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse res, String requestId) {
                    if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(res.getErrorCode(), res.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
        }
    }

    /**
     * Sends LOCAL_UPDATE_SIGNATURE_ELEMENT. svg_tag is included only when non-empty, while
     * is_signed is always sent, so a call from signElementOffline with a null tag sends is_signed
     * false alone. A null element or page returns without calling the callback.
     */
    private void updateSignatureElementOffline(BinderPageElement element,
                                               String svgTag,
                                               boolean isSigned,
                                               final Interactor.Callback<Void> callback) {
        Log.i(logTag,
                "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}",
                element,
                svgTag,
                isSigned,
                callback);
        if (element == null) {
            Log.w(logTag, "updateSignatureElementOffline: no page element!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        if (!StringUtils.isEmpty(svgTag)) {
            req.addDataItem("svg_tag", svgTag);
        }

        req.addDataItem("is_signed", isSigned);

        Log.i(logTag, "updateSignatureElementOffline: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void assignSignatureElementTo(final BinderPageElement element,
                                         UserObject member,
                                         final Interactor.Callback<Void> callback) {
        if (member == null) {
            Log.w(logTag, "assignSignatureElementTo: no signee!");
            return;
        }

        final BinderSignee signee = getSigneeByUserId(member);
        if (signee == null || TextUtils.isEmpty(signee.getId())) {
            // create the signee
            createSignee(member, new Interactor.Callback<BinderSignee>() {
                @Override
                public void onCompleted(BinderSignee result) {
                    Log.i(logTag, "onCompleted");
                    // A null result, which comes from a successful create response without data,
                    // ends the chain without calling the callback.
                    if (result != null) {
                        assignSignatureElementToSignee(element, result, callback);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(logTag, "onError: errorCode={}, message={}", errCode, errMsg);
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            });
        } else {
            // A signee id is already known, so the assignment request is sent directly without
            // creating anything.
            assignSignatureElementToSignee(element, signee, callback);
        }
    }

    /**
     * Sends ASSIGN_PAGE_SIGNATURE_ELEMENT with the element as the item and signee_id in the data.
     * A null element, signee or page logs a warning and returns without calling the callback.
     */
    private void assignSignatureElementToSignee(BinderPageElement element,
                                                BinderSignee signing_signee, Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(logTag, "assignSignatureElementTo: no element!");
            return;
        }
        if (signing_signee == null) {
            Log.w(logTag, "assignSignatureElementTo: no signee!");
            return;
        }
        if (page == null) {
            Log.w(logTag, "assignSignatureElementTo: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("signee_id", signing_signee.getId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void createSignee(UserObject member, Interactor.Callback<BinderSignee> callback) {
        if (member == null) {
            Log.w(logTag, "createSignee: no member object!");
            return;
        }
        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return;
        }

        BinderSignee signee = getSigneeByUserId(member);
        if (signee != null && !TextUtils.isEmpty(signee.getId())) {
            Log.i(logTag, "No need to create signee as it was existed.");
            callback.onCompleted(signee);
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());
        // A member with an empty user id is sent by email, which matches the key that
        // getSigneeByUserId uses for its lookup.
        if (StringUtils.isEmpty(member.getUserId())) {
            req.addDataItem("email", member.getEmail());
        } else {
            req.addDataItem("user_id", member.getUserId());
        }

        Log.i(logTag, "createSignee: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderSignee elem = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("signee_id");
                        elem = new BinderSignee();
                        elem.setId(id);
                        elem.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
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
    public void createSignee(String email, Interactor.Callback<BinderSignee> callback) {
        if (StringUtils.isEmpty(email)) {
            Log.w(logTag, "createSignee: email must not be empty!");
            if (callback != null) {
                callback.onError(404, "Email is empty");
            }
            return;
        }
        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return;
        }

        BinderSignee signee = getSigneeByEmail(email);
        if (signee != null && !TextUtils.isEmpty(signee.getId())) {
            Log.i(logTag, "No need to create signee as it was existed.");
            callback.onCompleted(signee);
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());
        if (!StringUtils.isEmpty(email)) {
            req.addDataItem("email", email);
        }

        Log.i(logTag, "createSignee: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderSignee elem = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("signee_id");
                        elem = new BinderSignee();
                        elem.setId(id);
                        elem.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends GET_SIGNEE for the page's file, keyed by user id or by email when the user id is
     * empty, and returns a new BinderSignee once sendRequest returns. The listener fills in the id
     * and object id of that same object only on success with data. A null page file or member
     * returns null instead.
     */
    private BinderSignee getSigneeByUserId(UserObject member) {
        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return null;
        } else if (member == null) {
            Log.w(logTag, "getSigneeByUserId: <member> cannot be null!");
            return null;
        }

        final BinderSignee signee = new BinderSignee();
        JsonRequest req = new JsonRequest("GET_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());

        if (StringUtils.isEmpty(member.getUserId())) {
            req.addDataItem("email", member.getEmail());
        } else {
            req.addDataItem("user_id", member.getUserId());
        }
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        // This writes into the object already handed back to the caller, so
                        // callers see the id only once this listener has run.
                        signee.setId(datas.stringValueWithKey("signee_id"));
                        signee.setObjectId(page.getObjectId());
                    } else {
                        Log.w(logTag, "onResponse: no data!");
                    }
                }
            }
        });

        return signee;
    }

    /**
     * Email-keyed version of getSigneeByUserId. It returns the same kind of object, filled in by
     * the listener on success, or null for an empty email or a missing page file.
     */
    private BinderSignee getSigneeByEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            Log.w(logTag, "getSigneeByEmail: <email> cannot be null!");
            return null;
        } else if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByEmail: cannot get file object!");
            return null;
        }

        final BinderSignee signee = new BinderSignee();
        JsonRequest req = new JsonRequest("GET_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("email", email);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        signee.setId(datas.stringValueWithKey("signee_id"));
                        signee.setObjectId(page.getObjectId());
                    } else {
                        Log.w(logTag, "onResponse: no data!");
                    }
                }
            }
        });

        return signee;
    }

    @Override
    public void deleteSignatureElements(List<BinderPageElement> elementsToDelete, Interactor.Callback<Void> callback) {
        if (elementsToDelete == null || elementsToDelete.isEmpty()) {
            Log.w(logTag, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        List<String> elementIdList = new ArrayList<>();
        for (BinderPageElement elem : elementsToDelete) {
            elementIdList.add(elem.getId());
        }

        req.addDataItem("elements", elementIdList);

        Log.i(logTag, "deleteSignatureElements(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void createSignees(JSONArray signees, Interactor.Callback<BinderSignee> callback) {
        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_SIGNATURE_SIGNEES");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("signees", signees);

        Log.i(logTag, "createSignee: req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void updateSigneeSignature(BinderSignee signee, String resourcePath, String resourceName,
                                      String initialsText, int style, Interactor.Callback<Void> callback) {
        if (signee == null) {
            return;
        } else if (page == null) {
            Log.w(logTag, "updateSigneeSignature: <mPage> cannot be null!");
            callback.onError(404, "");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signee.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("resource_path", resourcePath);
        req.addDataItem("resource_name", resourceName);
        req.addDataItem("initials_text", initialsText);
        req.addDataItem("signature_style", style);

        Log.i(logTag, "updateSigneeSignature: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void updateSigneeInitials(BinderSignee signee, String initialsText, int style,
                                     boolean isClearSignature,
                                     Interactor.Callback<Void> callback) {
        if (signee == null) {
            return;
        } else if (page == null) {
            Log.w(logTag, "updateSigneeInitials: <mPage> cannot be null!");
            callback.onError(404, "");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REQUEST_SIGNEE_UPDATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signee.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("initials_text", initialsText);
        req.addDataItem("signature_style", style);
        req.addDataItem("is_clear_signature", isClearSignature);

        Log.i(logTag, "updateSigneeInitials: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void updateEditorType(int editorType, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_PAGE_EDITOR_TYPE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("editor_type", editorType);

        Log.i(logTag, "updateEditorType: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only unregisters the local listener and clears the id. No request is sent here to end the
     * element subscription.
     */
    private void unsubscribeElements() {
        if (StringUtils.isNotEmpty(elementsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(elementsSubscribeId);

            elementsSubscribeId = null;
        }
    }

    @Override
    public void subscribeElements(final Interactor.Callback<List<BinderPageElement>> callback) {
        // Clearing first means elements from an earlier subscription are rebuilt as new instances,
        // so old references are no longer the cached ones.
        elements.clear();
        unsubscribeElements();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        elementsSubscribeId = UUID.randomUUID().toString();

        binderSdk.registerSubscribeListener(elementsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse res, String id) {
                handleElementsResponse(res, callback);
            }

            @Override
            public void onResponse(JsonResponse res, String id) {
                handleElementsUpdate(res);
            }
        });

        req.setRequestId(elementsSubscribeId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "elements");
        // The subscribe flag is set on every list request in this class that registers a listener:
        // elements, activities, comments and position comments.
        req.setSubscribe(true);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Merges deltas by id. ADD reuses or creates and caches an element, UPDATE reports only cached
     * ones, and DELETE removes and reports only cached ones. For example, [ADD e1, UPDATE e9 not
     * cached, DELETE e1] yields created [e1] and deleted [e1], drops e9, and leaves e1 out of the
     * map. The batches fire in the order created, updated, deleted, each only when non-empty.
     */
    private void handleElementsUpdate(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handleElementsUpdate(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> deleted = new ArrayList<>();
            List<BinderPageElement> updated = new ArrayList<>();
            List<BinderPageElement> created = new ArrayList<>();

            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("elements");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            BinderPageElement elem = this.elements.get(id);
                            // An ADD for an id that is already cached keeps the existing instance
                            // instead of replacing it.
                            if (elem == null) {
                                elem = new BinderPageElement();
                                elem.setId(id);
                                elem.setObjectId(page.getObjectId());

                                this.elements.put(id, elem);
                            }
                            created.add(elem);
                        } else if ("UPDATE".equals(operation)) {
                            BinderPageElement elem = this.elements.get(id);
                            if (elem != null) {
                                updated.add(elem);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderPageElement elem = this.elements.remove(id);
                            if (elem != null) {
                                deleted.add(elem);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                if (!created.isEmpty()) {
                    callback.onPageElementsCreated(created);
                }

                if (!updated.isEmpty()) {
                    callback.onPageElementsUpdated(updated);
                }

                if (!deleted.isEmpty()) {
                    callback.onPageElementsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Builds the full list in server order, reusing cached instances and caching new ones. Cached
     * elements missing from the list are not removed. A success response with no data gives
     * onCompleted with an empty list, and a null response only logs a warning.
     */
    private void handleElementsResponse(JsonResponse res, Interactor.Callback<List<BinderPageElement>> callback) {
        if (res == null) {
            Log.w(logTag, "handleElementsResponse(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> retList = new ArrayList<>();
            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("elements");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");

                        BinderPageElement elem = this.elements.get(id);
                        if (elem == null) {
                            elem = new BinderPageElement();
                            elem.setId(id);
                            elem.setObjectId(page.getObjectId());

                            this.elements.put(id, elem);
                        }
                        retList.add(elem);
                    }
                }
            }


            if (callback != null) {
                callback.onCompleted(retList);
            }
        } else {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
        }
    }

    @Override
    public void createElement(String svgTag, Interactor.Callback<BinderPageElement> callback) {
        // Shortest form: type 0, no resources or snapshots, and the feed is not suppressed.
        createElement(svgTag, 0, callback, false);
    }

    @Override
    public void createElement(String svgTag, int type, Interactor.Callback<BinderPageElement> callback, boolean isHideMessage) {
        // Passes null for both paths, so resource_names is omitted and resource_paths is sent as
        // an empty list.
        createElement(svgTag, type, (String) null, (String) null, callback, isHideMessage);
    }

    @Override
    public void updateElement(BinderPageElement element, String svgTag, Interactor.Callback<BinderPageElement> callback) {
        // Passes null resources, so resource_names is sent as null and resource_paths as an empty
        // list.
        updateElement(element, svgTag, null, null, callback);
    }

    @Override
    public void deleteElement(BinderPageElement element, Interactor.Callback<Void> callback) {
        // Wraps the single element in a one-item list, so it sends the same DELETE_PAGE_ELEMENT
        // request as deleteElements.
        deleteElements(Arrays.asList(element), callback);
    }

    @Override
    public void createElement(String svgTag, int type, String resourcePath, String snapshotPath, Interactor.Callback<BinderPageElement> callback, boolean isHideMessage) {
        createElement(svgTag, type, resourcePath != null ?
                Arrays.asList(resourcePath) :
                null, snapshotPath != null ?
                Arrays.asList(snapshotPath) :
                null, callback, isHideMessage);
    }

    @Override
    public void createElement(String svgTag, int type, List<String> resourcePaths,
                              List<String> snapshotPaths,
                              Interactor.Callback<BinderPageElement> callback, boolean isHideMessage) {
        if (StringUtils.isEmpty(svgTag)) {
            Log.w(logTag, "createElement(), <svgTag> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }
        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("type", type);
        // resourcePaths fills resource_names, while resource_paths is built from the snapshot
        // copies below.
        if (resourcePaths != null) {
            req.addDataItem("resource_names", resourcePaths);
        }

        List<String> paths = new ArrayList<>();
        if (snapshotPaths != null) {
            for (String path : snapshotPaths) {
                if (StringUtils.isEmpty(path)) {
                    continue;
                }

                File snapshot = CoreFileUtil.copyFileToDirectory(path,
                        SdkFactory.getBinderSdk().getResourceTempFolder());
                paths.add(snapshot.getAbsolutePath());
            }
        }
        req.addDataItem("resource_paths", paths);
        req.addOptionItem("supress_feed", isHideMessage);

        Log.i(logTag, "createElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderPageElement elem = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        // When the elements map already holds item_id, the cached instance is
                        // returned, so the caller shares the object that delta reports use.
                        // Otherwise a new instance is returned that is not cached.
                        String id = datas.stringValueWithKey("item_id");

                        elem = elements.get(id);
                        if (elem == null) {
                            elem = new BinderPageElement();
                            elem.setId(id);
                            elem.setObjectId(page.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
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
    public void updateElement(BinderPageElement element,
                              String svgTag,
                              List<String> resourcePaths,
                              List<String> snapshotPaths,
                              Interactor.Callback<BinderPageElement> callback) {
        if (element != null && svgTag != null) {
            JsonRequest req = new JsonRequest("UPDATE_PAGE_ELEMENT");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(element.getId());
            req.setObjectId(page.getObjectId());
            req.addDataItem("svg_tag", svgTag);
            req.addDataItem("resource_names", resourcePaths);

            List<String> paths = new ArrayList<>();
            if (snapshotPaths != null) {
                for (String path : snapshotPaths) {
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }

                    File snapshot = CoreFileUtil.copyFileToDirectory(path,
                            SdkFactory.getBinderSdk().getResourceTempFolder());
                    paths.add(snapshot.getAbsolutePath());
                }
            }
            req.addDataItem("resource_paths", paths);

            Log.i(logTag, "updateElement(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse res, String requestId) {
                    if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        BinderPageElement elem = null;

                        JsonResponseData datas = res.getDatas();
                        if (datas != null) {
                            String id = datas.stringValueWithKey("item_id");
                            elem = elements.get(id);
                            if (elem == null) {
                                elem = new BinderPageElement();
                                elem.setId(id);
                                elem.setObjectId(page.getObjectId());
                            }
                        }

                        if (callback != null) {
                            callback.onCompleted(elem);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(res.getErrorCode(), res.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(logTag, "updateElement(), <element> or <svgTag> cannot be null!");
        }
    }

    @Override
    public void deleteElements(List<BinderPageElement> elementsToDelete, Interactor.Callback<Void> callback) {
        if (elementsToDelete == null || elementsToDelete.isEmpty()) {
            Log.w(logTag, "deleteElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        List<String> elementIdList = new ArrayList<>();
        for (BinderPageElement elem : elementsToDelete) {
            elementIdList.add(elem.getId());
        }

        req.addDataItem("elements", elementIdList);

        Log.i(logTag, "deleteElements(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Unregisters whichever listener holds the shared id, which can be the activities one or the
     * comments one. No request is sent.
     */
    private void unsubscribeActivities() {
        if (StringUtils.isNotEmpty(activitiesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(activitiesSubscribeId);

            activitiesSubscribeId = null;
        }
    }

    @Override
    public void subscribeActivities(boolean allPages, final Interactor.Callback<List<BinderFeed>> callback) {
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        activitiesSubscribeId = UUID.randomUUID().toString();

        binderSdk.registerSubscribeListener(activitiesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse res, String id) {
                handleActivitiesResponse(res, callback);
            }

            @Override
            public void onResponse(JsonResponse res, String id) {
                handleActivitiesUpdate(res);
            }
        });

        req.setRequestId(activitiesSubscribeId);
        if (page.getFile() != null) {
            req.setItemId(page.getFile().getId());
        }
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "file_activities");
        if (!allPages) {
            req.addDataItem("page_id", page.getId());
        }
        req.setSubscribe(true);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Applies activity deltas to the activities map with the same ADD, UPDATE and DELETE rules as
     * element deltas. Batches fire in the order created, updated, deleted, each only when
     * non-empty, and non-success codes are ignored.
     */
    private void handleActivitiesUpdate(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handleCommentsUpdate(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> deleted = new ArrayList<>();
            List<BinderFeed> updated = new ArrayList<>();
            List<BinderFeed> created = new ArrayList<>();

            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("file_activities");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");


                        if ("ADD".equals(operation)) {
                            BinderFeed comment = this.activities.get(id);
                            if (comment == null) {
                                comment = new BinderFeed();
                                comment.setId(id);
                                comment.setObjectId(page.getObjectId());

                                this.activities.put(id, comment);
                            }
                            created.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed comment = this.activities.get(id);
                            if (comment != null) {
                                updated.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFeed comment = this.activities.remove(id);
                            if (comment != null) {
                                deleted.add(comment);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                if (!created.isEmpty()) {
                    callback.onPageActivitiesCreated(created);
                }

                if (!updated.isEmpty()) {
                    callback.onPageActivitiesUpdated(updated);
                }

                if (!deleted.isEmpty()) {
                    callback.onPageActivitiesDeleted(deleted);
                }
            }
        }
    }

    /**
     * Builds the full activity list in server order, reusing or caching each BinderFeed by id. The
     * result goes to the callback passed to subscribeActivities, and non-success codes go to
     * onError.
     */
    private void handleActivitiesResponse(JsonResponse res, Interactor.Callback<List<BinderFeed>> callback) {
        if (res == null) {
            Log.w(logTag, "handleActivitisResponse(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> retList = new ArrayList<>();
            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("file_activities");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");

                        BinderFeed comment = this.activities.get(id);
                        if (comment == null) {
                            comment = new BinderFeed();
                            comment.setId(id);
                            comment.setObjectId(page.getObjectId());

                            this.activities.put(id, comment);
                        }
                        retList.add(comment);
                    }
                }
            }


            if (callback != null) {
                callback.onCompleted(retList);
            }
        } else {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
        }
    }

    @Override
    public void createComment(String commentText, List<String> userIds, String mediaPath, long mediaDuration, final Interactor.Callback<BinderComment> callback) {
        // Same as the full overload with no original comment.
        createComment(commentText, userIds, mediaPath, mediaDuration, null, callback);
    }

    @Override
    public void createComment(String commentText, List<String> userIds, String mediaPath, long mediaDuration, BinderComment originalComment, final Interactor.Callback<BinderComment> callback) {
        JsonRequest req = new JsonRequest(
                StringUtils.isEmpty(mediaPath) ? "CREATE_PAGE_COMMENT" : "UPLOAD_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        if (StringUtils.isNotEmpty(mediaPath)) {
            File resource = CoreFileUtil.copyFileToDirectory(mediaPath,
                    SdkFactory.getBinderSdk().getResourceTempFolder());

            req.addDataItem("path", resource.getAbsolutePath());
            req.addDataItem("duration", mediaDuration);
        } else if (StringUtils.isEmpty(commentText)) {
            // This check only catches null or zero-length text. For example, the text "   " passes
            // here and is then sent as an empty string after trimming.
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }

        if (StringUtils.isNotEmpty(commentText)) {
            // Text is trimmed before sending, so the text "  hi " is sent as "hi".
            // createPositionComment sends its text untrimmed.
            req.addDataItem("text", commentText.trim());
        }

        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", userIds);
        }

        if (originalComment != null) {
            // Only the original comment's id is sent, under original_comment.
            req.addDataItem("original_comment", originalComment.getId());
        }

        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        Log.i(logTag, "createComment(), req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderComment elem = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("item_id");
                        elem = new BinderComment();
                        elem.setId(id);
                        elem.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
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
    public void updateComment(BinderComment comment, String commentText,
                              List<String> userIds,
                              final Interactor.Callback<Void> callback) {
        updateComment(comment, -1, -1, commentText, userIds, callback);
    }

    @Override
    public void updateComment(BinderComment comment,
                              int indexX,
                              int indexY,
                              String commentText,
                              List<String> userIds,
                              final Interactor.Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.setItemId(comment.getId());

        if (!StringUtils.isEmpty(commentText)) {
            req.addDataItem("text", commentText.trim());
        }
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", userIds);
        }
        // Only non-negative indexes are sent, so the pair (-1, 5) sends index_y 5 alone.
        if (indexX != -1 && indexX >= 0) {
            req.addDataItem("index_x", indexX);
        }
        if (indexY != -1 && indexY >= 0) {
            req.addDataItem("index_y", indexY);
        }
        // is_modified is true for any non-null text, including an empty string that was not added
        // as text above.
        req.addDataItem("is_modified", commentText != null);

        Log.i(logTag, "updateComment(), req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("comment_id", comment.getId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void subscribeComments(final Interactor.Callback<List<BinderComment>> callback) {
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        activitiesSubscribeId = UUID.randomUUID().toString();

        binderSdk.registerSubscribeListener(activitiesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse res, String id) {
                handleCommentsResponse(res, callback);
            }

            @Override
            public void onResponse(JsonResponse res, String id) {
                handleCommentsUpdate(res);
            }
        });

        req.setRequestId(activitiesSubscribeId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "page_comments");
        req.setSubscribe(true);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Applies comment deltas to the comments map with the same ADD, UPDATE and DELETE rules as
     * element deltas. Batches fire in the order created, updated, deleted, only when non-empty,
     * and non-success codes are ignored.
     */
    private void handleCommentsUpdate(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handleCommentsUpdate(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> deleted = new ArrayList<>();
            List<BinderComment> updated = new ArrayList<>();
            List<BinderComment> created = new ArrayList<>();

            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("page_comments");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            BinderComment comment = this.comments.get(id);
                            if (comment == null) {
                                comment = new BinderComment();
                                comment.setId(id);
                                comment.setObjectId(page.getObjectId());

                                this.comments.put(id, comment);
                            }
                            created.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            BinderComment comment = this.comments.get(id);
                            if (comment != null) {
                                updated.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderComment comment = this.comments.remove(id);
                            if (comment != null) {
                                deleted.add(comment);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                if (!created.isEmpty()) {
                    callback.onPageCommentsCreated(created);
                }

                if (!updated.isEmpty()) {
                    callback.onPageCommentsUpdated(updated);
                }

                if (!deleted.isEmpty()) {
                    callback.onPageCommentsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Builds the full comment list in server order, reusing or caching each BinderComment by id.
     * Cached comments missing from the list stay in the map.
     */
    private void handleCommentsResponse(JsonResponse res, Interactor.Callback<List<BinderComment>> callback) {
        if (res == null) {
            Log.w(logTag, "handleCommentsResponse(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> retList = new ArrayList<>();
            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("page_comments");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");

                        BinderComment comment = this.comments.get(id);
                        if (comment == null) {
                            comment = new BinderComment();
                            comment.setId(id);
                            comment.setObjectId(page.getObjectId());

                            this.comments.put(id, comment);
                        }
                        retList.add(comment);
                    }
                }
            }


            if (callback != null) {
                callback.onCompleted(retList);
            }
        } else {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
        }
    }

    /**
     * Unregisters the position-comment listener and clears its id. No request is sent.
     */
    private void unsubscribePositionComments() {
        if (StringUtils.isNotEmpty(positionCommentsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(positionCommentsSubscribeId);

            positionCommentsSubscribeId = null;
        }
    }

    @Override
    public void subscribePositionComments(final Interactor.Callback<List<BinderPositionComment>> callback) {
        unsubscribePositionComments();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        positionCommentsSubscribeId = UUID.randomUUID().toString();

        binderSdk.registerSubscribeListener(positionCommentsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse res, String id) {
                handlePositionCommentsResponse(res, callback);
            }

            @Override
            public void onResponse(JsonResponse res, String id) {
                handlePositionCommentsUpdate(res);
            }
        });

        req.setRequestId(positionCommentsSubscribeId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "page_position_comments");
        req.setSubscribe(true);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Applies position-comment deltas with the same ADD, UPDATE and DELETE rules as element
     * deltas, and reports them through the page callback in the order created, updated, deleted.
     */
    private void handlePositionCommentsUpdate(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handlePositionCommentsUpdate(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPositionComment> updated = new ArrayList<>();
            List<BinderPositionComment> created = new ArrayList<>();
            List<BinderPositionComment> deleted = new ArrayList<>();

            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("page_position_comments");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            BinderPositionComment comment = this.positionComments.get(id);
                            if (comment == null) {
                                comment = new BinderPositionComment();
                                comment.setId(id);
                                comment.setObjectId(page.getObjectId());

                                this.positionComments.put(id, comment);
                            }
                            created.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            BinderPositionComment comment = this.positionComments.get(id);
                            if (comment != null) {
                                updated.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderPositionComment comment = this.positionComments.remove(id);
                            if (comment != null) {
                                deleted.add(comment);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                if (!created.isEmpty()) {
                    callback.onPositionCommentsCreated(created);
                }

                if (!updated.isEmpty()) {
                    callback.onPositionCommentsUpdated(updated);
                }

                if (!deleted.isEmpty()) {
                    callback.onPositionCommentsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Builds the full position-comment list in server order, reusing or caching each instance by
     * id. The result goes to the callback passed to subscribePositionComments.
     */
    private void handlePositionCommentsResponse(JsonResponse res, Interactor.Callback<List<BinderPositionComment>> callback) {
        if (res == null) {
            Log.w(logTag, "handlePositionCommentsResponse(), no response content!");
            return;
        }

        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPositionComment> retList = new ArrayList<>();
            JsonResponseData json = res.getDatas();
            if (json != null) {
                List<JsonResponseData> jsonList = json.datasWithKey("page_position_comments");
                if (jsonList != null) {
                    for (JsonResponseData item : jsonList) {
                        String id = item.stringValueWithKey("id");

                        BinderPositionComment comment = this.positionComments.get(id);
                        if (comment == null) {
                            comment = new BinderPositionComment();
                            comment.setId(id);
                            comment.setObjectId(page.getObjectId());

                            this.positionComments.put(id, comment);
                        }
                        retList.add(comment);
                    }
                }
            }


            if (callback != null) {
                callback.onCompleted(retList);
            }
        } else {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
        }
    }

    @Override
    public void createPositionComment(int indexX, int indexY, String text, String mediaPath, long mediaLength, List<String> userIds, final Interactor.Callback<BinderPositionComment> callback) {
        Log.i(logTag, "createPositionComment() called with: x = {}, y = {}, text = {}, mediaPath = {}, mediaLength = {}, callback = {}", indexX, indexY, text, mediaPath, mediaLength, callback);
        JsonRequest req = new JsonRequest("CREATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        if (StringUtils.isNotEmpty(mediaPath)) {
            File resource = CoreFileUtil.copyFileToDirectory(mediaPath,
                    SdkFactory.getBinderSdk().getResourceTempFolder());

            req.addDataItem("path", resource.getAbsolutePath());
            req.addDataItem("duration", mediaLength);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }

        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }

        req.addDataItem("index_x", indexX);
        req.addDataItem("index_y", indexY);

        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", userIds);
        }

        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        Log.i(logTag, "createPositionComment(), req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderPositionComment elem = null;
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("comment_id");
                        elem = new BinderPositionComment();
                        elem.setId(id);
                        elem.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }
}
