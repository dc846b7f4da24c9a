package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PageViewInteractorImpl implements PageViewInteractor {

    private static final String logTag = PageViewInteractorImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;
    private BinderObject binderObject;
    /**
     * Id of the active subscription, which doubles as the listener key in the SDK; null when
     * nothing is subscribed.
     */
    private String subscribeRequestId;

    /**
     * Receives the grouped change events from handlePagesUpdate; when null, events still update
     * the caches but nobody is told.
     */
    private BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback;

    /**
     * Caches keyed by id. The list handlers and ADD/PAGE_CREATE events put entries here. DELETE
     * and PAGE_DELETE events remove them.
     */
    private Map<String, BinderFile> files;
    private Map<String, BinderPage> pages;

    /**
     * The caches start empty and nothing here ever clears them, so entries outlive
     * clearSubscription and a later resubscribe reuses them.
     */
    public PageViewInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
        files = new HashMap();
        pages = new HashMap();
    }

    @Override
    public void cleanup() {
        clearSubscription();
    }

    /**
     * Only stores the two values and sends nothing; every request method dereferences
     * binderObject, so calling one before init throws a NullPointerException.
     */
    @Override
    public void init(BinderObject binderObject,
                     BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback) {
        this.binderObject = binderObject;
        this.pageCallback = pageCallback;

    }

    /**
     * Sends one SET_LOCAL_MODE request; a SUCCESS code becomes onCompleted(null), and any other
     * code becomes onError with the response's code and description; a null callback is allowed.
     */
    @Override
    public void setLocalMode(boolean isLocalMode,
                             final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SET_LOCAL_MODE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("is_local_mode", isLocalMode);

        Log.i(logTag, "setLocalMode(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp,
                                   String requestId) {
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
     * A null folder sends the request without an item id, so it names only the binder object.
     */
    @Override
    public void subscribePages(BinderFolder folder,
                               final Interactor.Callback<List<EntityBase>> callback) {
        // Only one listener is kept at a time; without this the previous listener would stay
        // registered under its old id.
        clearSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        subscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so a response to this id already
        // has a listener to reach.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse jsonResponse,
                                  String requestId) {
                handleFilesResponse(jsonResponse, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse,
                                   String requestId) {
                handlePagesUpdate(jsonResponse);
            }
        });

        req.setRequestId(subscribeRequestId);
        if (folder != null)
            req.setItemId(folder.getId());
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "files");

        Log.i(logTag, "subscribePages(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * A null file logs and returns before clearSubscription, so any current subscription stays
     * active and the callback is never called.
     */
    @Override
    public void subscribePages(SignatureFile f,
                               final Interactor.Callback<List<BinderPage>> callback) {

        if (f==null) {
            Log.w(logTag, "subscribePages: no signature file");
            return;
        }
        clearSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        subscribeRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse jsonResponse,
                                  String requestId) {
                handlePagesResponse(jsonResponse, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse,
                                   String requestId) {
                handleSubscribeResponse(jsonResponse);
            }
        });

        req.setRequestId(subscribeRequestId);
        req.setItemId(f.getId());
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "pages");

        Log.i(logTag, "subscribePages(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Reads "data" as an array of file ids and, in response order, returns the cached BinderFile
     * for each id, creating and caching one that holds only its id and object id when none exists.
     * For example, with "a" cached and data ["a","b"], the callback gets [cached a, new b] and
     * files then holds both. A missing array yields an empty list, a duplicate id adds the same
     * object twice, and a null response returns without calling the callback.
     */
    private void handleFilesResponse(JsonResponse resp,
                                     Interactor.Callback<List<EntityBase>> callback) {
        if (resp == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> data = new ArrayList<>();
            String[] dataStrArray = resp.stringArrayValueWithKey("data");
            if (dataStrArray != null) {
                int length = dataStrArray.length;
                for (int index = 0; index < length; index++) {
                    String stringValue = dataStrArray[index];
                    BinderFile file = files.get(stringValue);
                    if (file == null) {
                        file = new BinderFile();
                        file.setId(stringValue);
                        file.setObjectId(binderObject.getObjectId());

                        files.put(stringValue, file);
                    }
                    data.add(file);
                }
            }

            if (callback != null)
                callback.onCompleted(data);
        } else {
            if (callback != null)
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        }
    }

    /**
     * Same caching as handleFilesResponse, except the ids come from the "id" field of each object
     * in the nested "pages" list of the response data rather than from a flat string array.
     */
    private void handlePagesResponse(JsonResponse resp,
                                      Interactor.Callback<List<BinderPage>> callback) {
        if (resp == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPage> data = new ArrayList<>();

            JsonResponseData r = resp.getDatas();
            if (r!=null) {
                List<JsonResponseData> pageList = r.datasWithKey("pages");
                if (pageList != null) {
                    for (JsonResponseData p:pageList) {
                        String id = p.stringValueWithKey("id");
                        BinderPage page = pages.get(id);
                        if (page == null) {
                            page = new BinderPage();
                            page.setId(id);
                            page.setObjectId(binderObject.getObjectId());
                            pages.put(id, page);
                        }
                        data.add(page);
                    }
                }
            }

            if (callback != null)
                callback.onCompleted(data);
        } else {
            if (callback != null)
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        }
    }

    /**
     * Walks the "files" list of change entries, where each entry's "operation" picks a branch, and
     * files the affected cached objects into six lists. Only after the loop is the page callback
     * notified, so listeners see every change already applied. A non-success response is dropped
     * without a log, and an unknown operation is ignored.
     */
    private void handlePagesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handlePagesUpdate(), no response content!");
            return;
        }
        Log.d(logTag, "handlePagesUpdate(),  response = {}", resp);

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData r = resp.getDatas();
            // Each list stays null until its first entry, so the callbacks below fire only for
            // kinds that actually occurred.
            List<BinderFile> files_added = null;
            List<BinderFile> files_updated = null;
            List<BinderFile> files_deleted = null;
            List<BinderPage> pages_added = null;
            List<BinderPage> pages_updated = null;
            List<BinderPage> pages_deleted = null;

            if(r!=null)
            {
                List<JsonResponseData> fileList = r.datasWithKey("files");
                if (fileList != null) {
                    for (JsonResponseData f:fileList) {
                        String id = f.stringValueWithKey("id");
                        String op = f.stringValueWithKey("operation");
                        // A new object made here is stored in files, so a later UPDATE for this
                        // id finds it.
                        if ("ADD".equals(op)) {
                            BinderFile file = files.get(id);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(binderObject.getObjectId());
                                files.put(id, file);
                            }
                            if (files_added == null)
                                files_added = new ArrayList<>();
                            files_added.add(file);
                        } else if ("UPDATE".equals(op)) {
                            BinderFile file = files.get(id);
                            if (file!=null) {
                                if (files_updated == null)
                                    files_updated = new ArrayList<>();
                                // The file is listed before its event is applied, but the listed
                                // object is the same one that is changed just below, so listeners
                                // see the new status.
                                files_updated.add(file);
                                JsonResponseData event = f.dataWithKey("event");
                                if (event!=null) {
                                    String n = event.stringValueWithKey("name");
                                    if ("FILE_UPLOAD".equals(n)) {
                                        String status = event.stringValueWithKey("upload_status");
                                        if ("UPLOADING".equals(status)) {
                                            // The progress double is narrowed to float; for
                                            // example, a progress of 0.5 sets convert status 10
                                            // and upload progress 0.5.
                                            float progress = (float)event.doubleValueWithKey("progress");
                                            file.setConvertStatus(10);
                                            file.setFileUploadProgress(progress);
                                        } else if ("DONE".equals(status)) {
                                            // DONE forces progress to 100 whatever value was last
                                            // reported.
                                            file.setConvertStatus(30);
                                            file.setFileUploadProgress(100f);
                                        } else if ("ERROR".equals(status)) {
                                            file.setConvertStatus(40);
                                        } else if("CONVERT_INVALID_PASSWORD".equals(status)){
                                            file.setConvertStatus(80);
                                        }
                                    } else  if("FILE_CONVERT_STATUS_CHANGED".equals(n)){
                                        // The server's integer is copied as is, with no mapping.
                                        int fileConvertStatus = event.intValueWithKey("file_convert_status");
                                        file.setConvertStatus(fileConvertStatus);
                                    }
                                }
                            }
                        } else if ("DELETE".equals(op)) {
                            // Removing returns the cached object, which is then reported as
                            // deleted; an id not in the cache produces no event.
                            BinderFile file = files.remove(id);
                            if (file != null) {
                                if (files_deleted == null)
                                    files_deleted = new ArrayList<>();
                                files_deleted.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(op)) {
                            String page_id = f.stringValueWithKey("page_id");
                            BinderPage page = pages.get(page_id);
                            if (page == null) {
                                page = new BinderPage();
                                page.setId(page_id);
                                page.setObjectId(binderObject.getObjectId());
                                pages.put(page_id, page);
                            }
                            if (pages_added == null)
                                pages_added = new ArrayList<>();
                            pages_added.add(page);
                        } else if ("PAGE_UPDATE".equals(op)) {
                            String page_id = f.stringValueWithKey("page_id");
                            BinderPage page = pages.get(page_id);
                            if (page!=null) {
                                if (pages_updated == null)
                                    pages_updated = new ArrayList<>();
                                pages_updated.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(op)) {
                            String page_id = f.stringValueWithKey("page_id");
                            BinderPage page = pages.remove(page_id);
                            if (page != null) {
                                if (pages_deleted == null)
                                    pages_deleted = new ArrayList<>();
                                pages_deleted.add(page);
                            }
                        }
                    }
                }
            }

            if (pageCallback != null) {
                // Order changes are signalled only by the presence of these keys; their contents
                // are not read, and the file-order callback is passed null.
                if (r != null && r.hasKey("file_order_update")) {
                    pageCallback.onBinderFileOrderUpdated(null);
                }

                if (r != null && r.hasKey("page_order_update")) {
                    pageCallback.onBinderPageOrderUpdated();
                }

                // Callbacks go out in a fixed order: file order, page order, then created, updated
                // and deleted files, then created, updated and deleted pages.
                if (files_added != null && !files_added.isEmpty())
                    pageCallback.onBinderFilesCreated(files_added);
                if (files_updated != null && !files_updated.isEmpty())
                    pageCallback.onBinderFilesUpdated(files_updated);
                if (files_deleted != null && !files_deleted.isEmpty())
                    pageCallback.onBinderFilesDeleted(files_deleted);
                if (pages_added != null && !pages_added.isEmpty())
                    pageCallback.onBinderPagesCreated(pages_added);
                if (pages_updated != null && !pages_updated.isEmpty())
                    pageCallback.onBinderPagesUpdated(pages_updated);
                if (pages_deleted != null && !pages_deleted.isEmpty())
                    pageCallback.onBinderPagesDeleted(pages_deleted);
            }
        }
    }

    private void handleSubscribeResponse(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        resp.getCodeType();
    }

    /**
     * An empty or null id means no subscription, so nothing is unregistered; resetting to null
     * makes a second call a no-op.
     */
    private void clearSubscription() {
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Passes -1 for both editor types, which the full overload treats as "leave the field out".
     */
    @Override
    public void createTodo(String name,
                           List<String> userIds,
                           final Interactor.Callback<BinderTodo> callback) {
        createTodo(name, userIds, -1, -1, callback);
    }

    @Override
    public void createTodo(String name,
                           List<String> userIds,
                           int editableTodoEditorType,
                           int completeTodoEditorType,
                           final Interactor.Callback<BinderTodo> callback) {
        // A null or empty name throws before any request is built.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", name);
        // A null or empty user list leaves mentioned_user_ids out of the request.
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", userIds);
        }
        // Each editor type goes into the request only when it is not -1, so callers using the
        // short overload send neither field.
        if (editableTodoEditorType != -1 ) {
            req.addDataItem("editable_editor_type", editableTodoEditorType);
        }

        if (completeTodoEditorType != -1 ) {
            req.addDataItem("completable_editor_type", completeTodoEditorType);
        }

        Log.i(logTag, "createTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp,
                                   String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // parse todo id from response
                        String key = "todo_id";
                        String id = datas.stringValueWithKey(key);
                        // initialize BinderTodo object
                        todo = new BinderTodo();
                        todo.setId(id);
                        todo.setObjectId(binderObject.getObjectId());
                    }

                    if (callback != null)
                        callback.onCompleted(todo);
                } else {
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });

    }
}
