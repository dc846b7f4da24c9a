/*
 * Sends file, folder, page and signature operations for one binder as JsonRequest messages through
 * the MxBinderSdk, and passes each response to the caller's callback as a result or as an error
 * code and description. init must run first, because most methods read the binder's object id from
 * the stored BinderObject. Three subscriptions (folders, files, signatures) register a listener
 * under a fresh id and then send a long request under that same id. The onExecute path delivers
 * the full list and fills id-keyed caches; the onResponse path sorts ADD, UPDATE and DELETE
 * entries against those caches and reports them to the listeners given to init. cleanup
 * unregisters every subscription and drops both listeners.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance tracks one binder at a time. Each subscribe method cancels the earlier subscription
 * of its own kind before starting a new one, so at most one folder, one file and one signature
 * subscription is registered per instance.
 */
public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {
    private static final String TAG = "BinderFileFolderInteractorImpl";
    /**
     * Folder whose files were last subscribed; only subscribeSubFiles sets it. handleFilesUpdate
     * uses it to decide whether a newly added file is cached, and deleteFolder sends it as the
     * request's item id.
     */
    private BinderFolder currentFolder;
    /**
     * Set by init. Its object id addresses most requests, so calling those methods before init
     * throws a NullPointerException; createFile is the only method that checks it for null first.
     */
    private BinderObject binderObject;
    /**
     * Receives incremental folder and file changes from the subscriptions. It is null after
     * cleanup, and then updates are still parsed but not reported.
     */
    private BinderFileFolderInteractor.OnBinderFileFolderCallback binderFileFolderCallback;
    /**
     * Receives incremental signature changes. It is null after cleanup, and then parsed signature
     * updates are dropped.
     */
    private BinderFileFolderInteractor.OnSignatureFileCallback signatureFileCallback;
    /**
     * Files of the current file subscription, keyed by id. handleFilesResponse fills it and ADD
     * updates may add to it. Only ids found here are reported for UPDATE, DELETE and page changes.
     * subscribeSubFiles clears it when it is given a different folder reference.
     */
    private Map<String, BinderFile> fileMap = new HashMap<>();
    /**
     * Signature files keyed by id. Each subscribeSignatureFiles call clears it. The full list and
     * ADD updates fill it, and UPDATE and DELETE look ids up in it.
     */
    private Map<String, SignatureFile> signatureFileMap = new HashMap<>();
    private MxBinderSdk binderSdk;
    /**
     * Request id of the live folder subscription, or null when there is none. The same id
     * registers the listener and is set as the request id, which is how replies reach that
     * listener.
     */
    private String folderSubscribeId;
    /**
     * Request id of the live file subscription, or null once cancelled; it pairs the listener with
     * the long request the same way as the folder id.
     */
    private String fileSubscribeId;
    /**
     * Request id of the live signature subscription, or null once cancelled.
     */
    private String signatureSubscribeId;

    /**
     * Fetches the SDK once from SdkFactory; every request and subscription of this instance goes
     * through it.
     */
    public BinderFileFolderInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Unregisters the signature listener only when an id is held, then clears the id, so a
     * repeated call or a call with no subscription does nothing. StringUtils.isEmpty is true for
     * null as well as for "".
     */
    private void cancelSignatureSubscription() {
        if (!StringUtils.isEmpty(signatureSubscribeId)) {
            binderSdk.unregisterSubscribeListener(signatureSubscribeId);
            signatureSubscribeId = null;
        }
    }

    /**
     * Cancels the upload of one file by sending its id as a one-element files list. No local state
     * or cache is touched. The callback gets null on success, or the response's error code and
     * description.
     */
    @Override
    public void cancelUploadingFile(BinderFile file, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CANCEL_UPLOAD_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        // The files key takes a list even for a single id, matching the shape used by the copy,
        // move and delete requests below.
        List<String> fileIds = new ArrayList<>();
        fileIds.add(file.getId());
        req.addDataItem("files", fileIds);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Asks whether a file with this name exists, optionally inside parentFolder; when parentFolder
     * is null, no parent_folder_id is sent. A null or empty name short-circuits with onError(404,
     * "File Not Found") and sends no request.
     */
    @Override
    public void checkFileExists(String filename, BinderFolder parentFolder, final Interactor.Callback<Boolean> callback) {
        if (StringUtils.isEmpty(filename)) {
            if (callback != null) {
                callback.onError(404, "File Not Found");
            }
            return;
        }

        JsonRequest req = new JsonRequest("IS_FILE_EXIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (parentFolder != null) {
            req.addDataItem("parent_folder_id", parentFolder.getId());
        }
        req.addDataItem("name", filename);

        Log.i(TAG, "checkFileExists(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = resp.getDatas();
                    // Starts as false, so a success response that carries no data block reports
                    // "does not exist" instead of failing.
                    boolean isExist = false;
                    if (responseData != null) {
                        isExist = responseData.boolValueWithKey("is_exist");
                    }
                    if (callback != null) {
                        callback.onCompleted(isExist);
                    }
                } else {
                    Log.e(TAG, "checkFileExists(), errorCode={}, message={}",
                            resp.getErrorCode(), resp.getErrorDescription());
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Cancels all three subscriptions and nulls both listeners, leaving the update handlers with
     * nothing to report to. binderObject, currentFolder and both caches keep their values.
     */
    @Override
    public void cleanup() {
        cancelFolderSubscription();
        cancelFileSubscription();
        cancelSignatureSubscription();

        binderFileFolderCallback = null;
        signatureFileCallback = null;
    }

    /**
     * Copies files into the binder whose id is passed as newBinderName and sent as to_board_id,
     * optionally into parentFolder and with optional new names. Empty files or an empty
     * newBinderName logs a warning and returns without calling the callback. Null entries in files
     * are skipped. On success, one BinderFile is built per returned id, with newBinderName as its
     * object id.
     */
    @Override
    public void copyFiles(List<BinderFile> files, String newBinderName, BinderFolder parentFolder,
                          List<String> newFileNames, boolean enableSuppressFeedNew,
                          boolean suppressFeed, final Interactor.Callback<List<BinderFile>> callback) {
        if (CollectionUtil.isEmpty(files)) {
            Log.w(TAG, "copyFiles(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            Log.w(TAG, "copyFiles: destBinderId cannot be empty!");
            return;
        }

        // A separate BinderInteractorImpl loads the source binder for the lifetime of this
        // request. The response listener calls its cleanup on both outcomes, so it stays alive
        // until the server answers.
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.load(binderObject.getObjectId(), null);


        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (parentFolder != null) {
            req.addDataItem("to_folder_id", parentFolder.getId());
        }

        // The value goes under to_board_id, so it must be an existing binder's id, as the
        // UserBinder overload passes.
        req.addDataItem("to_board_id", newBinderName);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            if (file != null) {
                fileIds.add(file.getId());
            }
        }
        // The two feed flags travel as option items rather than data items. Both copy requests in
        // this class add copy_annotations true and copy_comments false.
        req.addOptionItem("supress_feed", suppressFeed);
        req.addOptionItem("enable_supress_feed_new", enableSuppressFeedNew);
        req.addDataItem("files", fileIds);
        // file_names is sent only when non-null and non-empty; otherwise the key is absent from
        // the request.
        if (!CollectionUtil.isEmpty(newFileNames)) {
            req.addDataItem("file_names", newFileNames);
        }
        req.addDataItem("copy_annotations", Boolean.TRUE);
        req.addDataItem("copy_comments", Boolean.FALSE);

        Log.i(TAG, "copyFiles(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // This list shadows the files parameter. Only the id and the object id are set
                    // on each copy. Example: a response with files [{id:"a"},{id:"b"}] and
                    // newBinderName "B1" yields two BinderFiles, "a" and "b", each with object id
                    // "B1".
                    List<BinderFile> files = new ArrayList<>();
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        List<JsonResponseData> fileDatas = data.datasWithKey("files");
                        if (fileDatas != null) {
                            for (JsonResponseData fileData : fileDatas) {
                                String fileId = fileData.stringValueWithKey("id");
                                BinderFile binderFile = new BinderFile();
                                binderFile.setId(fileId);
                                binderFile.setObjectId(newBinderName);
                                files.add(binderFile);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(files);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }

                // Runs after the callback on the success and error paths alike, releasing the
                // helper interactor created before the request.
                binderInteractor.cleanup();
            }
        });
    }

    /**
     * Copies into an existing UserBinder by its binder id, with no new names,
     * enableSuppressFeedNew true and suppressFeed false. newBinder must not be null, because its
     * id is read before any check.
     */
    @Override
    public void copyFiles(List<BinderFile> files, UserBinder newBinder, BinderFolder parentFolder,
                          final Interactor.Callback<List<BinderFile>> callback) {
        copyFiles(files, newBinder.getBinderId(), parentFolder, null, true, false, callback);
    }

    /**
     * Copies files, sending newBinderName under to_new_board_name, whereas the overload above
     * sends an id under to_board_id. Null or empty files logs and returns without calling the
     * callback. An empty name throws IllegalArgumentException. Success reports null, not the
     * copied files.
     */
    @Override
    public void copyFiles(List<BinderFile> files, String newBinderName, BinderFolder parentFolder,
                          final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "copyFiles(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (parentFolder != null) {
            req.addDataItem("to_folder_id", parentFolder.getId());
        }

        req.addDataItem("to_new_board_name", newBinderName);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        req.addDataItem("copy_annotations", Boolean.TRUE);
        req.addDataItem("copy_comments", Boolean.FALSE);

        Log.i(TAG, "copyFiles(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Builds a file from existing pages, sending their ids in list order, with an optional
     * destination name and folder. Null or empty pages, or a missing binderObject, logs a warning
     * and returns with no request and no callback.
     */
    @Override
    public void createFile(final List<BinderPage> pages, final String name, final BinderFolder parentFolder,
                           final Interactor.Callback<Void> callback) {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "createFile(), <pages> cannot be empty!");
            return;
        }

        if (binderObject == null) {
            Log.w(TAG, "createFile(), no binder object!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_CREATE_FILE_WITH_PAGES");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("dest_file_name", name);
        }

        if (parentFolder != null) {
            // Adds the BinderFolder object itself under dest_folder, not its id as the other
            // folder keys here do; how it is serialised depends on JsonRequest.
            req.addDataItem("dest_folder", parentFolder);
        }

        // The capacity of 5 is only a starting size; the list grows for longer page lists.
        List<String> pageIds = new ArrayList<>(5);
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);

        Log.i(TAG, "createFile(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Log.e(TAG, "createFile(), errorCode={}, message={}",
                            resp.getErrorCode(), resp.getErrorDescription());
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Creates a folder named folderName. An empty name throws IllegalArgumentException before
     * anything is sent. The parent travels as the request's item id, and a null parent leaves the
     * item id unset. On success the callback gets a BinderFolder holding only the returned
     * folder_id and this binder's object id, or null when the response carried no data.
     */
    @Override
    public void createFolder(String folderName, BinderFolder parentFolder, final Interactor.Callback<BinderFolder>
            callback) {
        if (StringUtils.isEmpty(folderName)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", folderName);
        if (parentFolder != null) {
            req.setItemId(parentFolder.getId());
        }

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFolder folder = null;
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        String folderId = data.stringValueWithKey("folder_id");
                        folder = new BinderFolder();
                        folder.setId(folderId);
                        folder.setObjectId(binderObject.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(folder);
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
     * Deletes the given files in one request; null or empty input logs and returns without calling
     * the callback. When the SDK reports notifications off for this binder, the request is marked
     * silent. Sequences are gathered alongside the ids so that a successful delete can announce
     * them.
     */
    @Override
    public void deleteFiles(List<BinderFile> files, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        // Both lists are final so the anonymous listener may capture them; only sequences is read
        // inside it.
        final List<String> fileIds = new ArrayList<>();
        final List<Long> sequences = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
            sequences.add(file.getSequence());
        }
        req.addDataItem("files", fileIds);

        Log.i(TAG, "deleteFiles(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // Posted only on success and after the callback, on the default EventBus, with
                    // code 508 and the deleted files' sequences. A failed delete posts nothing.
                    CoreEvent coreEvent = CoreEvent.obtain(binderObject.getObjectId(), 508, sequences);
                    EventBus.getDefault().post(coreEvent);
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes folder, passing recursively through unchanged; a null folder throws
     * IllegalArgumentException.
     */
    @Override
    public void deleteFolder(BinderFolder folder, final boolean recursively, final Interactor.Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }
        JsonRequest req = new JsonRequest("DELETE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        // The folder being deleted goes in folder_id. The item id is currentFolder from the last
        // subscribeSubFiles call, or unset if there was none.
        if (currentFolder != null) {
            req.setItemId(currentFolder.getId());
        }
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("folder_id", folder.getId());
        req.addDataItem("recursively", recursively);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Emails a public view link for any mix of folders, files and pages. Each of those three lists
     * is sent only when non-null and non-empty, the message only when non-empty, and emails
     * always, even when null or empty. Success reports null.
     */
    @Override
    public void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files,
                                   List<BinderPage> pages, List<String> emails, String message, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (BinderFolder folder : folders) {
                folderIds.add(folder.getId());
            }
            req.addDataItem("folders", folderIds);
        }

        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            req.addDataItem("files", fileIds);
        }

        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        req.addDataItem("emails", emails);
        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Stores the binder and both listeners, and must run before the methods that read
     * binderObject. It neither cancels existing subscriptions nor clears the caches, so they stay
     * as they are until a subscribe call or cleanup replaces them.
     */
    @Override
    public void init(BinderObject object, OnBinderFileFolderCallback fileFolderCallback, OnSignatureFileCallback signatureFileCallback) {
        this.binderObject = object;
        this.binderFileFolderCallback = fileFolderCallback;
        this.signatureFileCallback = signatureFileCallback;
    }

    /**
     * Reorders srcFile relative to beforeFile; when beforeFile is null, the before_file key is
     * omitted. A null srcFile logs and returns without calling the callback.
     */
    @Override
    public void moveFile(BinderFile srcFile, BinderFile beforeFile, final Interactor.Callback<Void> callback) {
        if (srcFile == null) {
            Log.w(TAG, "moveFile(), <srcFile> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        req.addDataItem("src_file", srcFile.getId());
        if (beforeFile != null) {
            req.addDataItem("before_file", beforeFile.getId());
        }

        Log.i(TAG, "moveFile(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Moves files, sending newBinderName under to_new_board_name and the optional target folder id
     * under to_folder_id. Null or empty files logs and returns silently. An empty name throws
     * IllegalArgumentException.
     */
    @Override
    public void moveFiles(List<BinderFile> files, BinderFolder parentFolder,
                          String newBinderName, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (parentFolder != null) {
            req.addDataItem("to_folder_id", parentFolder.getId());
        }

        req.addDataItem("to_new_board_name", newBinderName);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);

        Log.i(TAG, "moveFiles(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Moves files, sending srcBinder's binder id as to_board_id, or the current binder's own id
     * when srcBinder is null. fileNames is sent only when non-empty. Null or empty files logs and
     * returns without calling the callback.
     */
    @Override
    public void moveFiles(List<BinderFile> files, UserBinder srcBinder, BinderFolder parentFolder,
                          List<String> fileNames, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }
        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (parentFolder != null) {
            req.addDataItem("to_folder_id", parentFolder.getId());
        }

        if (srcBinder != null) {
            req.addDataItem("to_board_id", srcBinder.getBinderId());
        } else {
            req.addDataItem("to_board_id", binderObject.getObjectId());
        }


        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);

        if (!CollectionUtil.isEmpty(fileNames)) {
            req.addDataItem("file_names", fileNames);
        }

        Log.i(TAG, "moveFiles(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Renames a file. A null file logs and returns; an empty name throws IllegalArgumentException.
     * Both request kinds address the file by its own id and object id, so this method never reads
     * binderObject.
     */
    @Override
    public void renameFile(BinderFile file, String newName, final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "renameFile(), < file> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }

        // A SignatureFile is renamed with UPDATE_BOARD_SIGNATURE and the key name; any other file
        // uses FILE_PAGE and the key new_name. The two places that branch on isSignatureFile must
        // stay in step.
        boolean isSignatureFile = file instanceof SignatureFile;
        JsonRequest req;
        if (isSignatureFile) {
            req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        } else {
            req = new JsonRequest("FILE_PAGE");
        }
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(file.getObjectId());
        if (isSignatureFile) {
            req.addDataItem("name", newName);
        } else {
            req.addDataItem("new_name", newName);
        }

        Log.i(TAG, "renameFile(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Renames a folder by sending UPDATE_FOLDER with the folder id as item id. A null folder or an
     * empty name throws IllegalArgumentException before anything is sent.
     */
    @Override
    public void renameFolder(BinderFolder folder, String newName, final Interactor.Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", newName);
        req.setItemId(folder.getId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Wraps one folder into a one-element list and delegates. A null folder logs and returns
     * without calling the callback.
     */
    @Override
    public void requestPublicViewUrl(BinderFolder folder,
                                     final OnRequestPublicViewUrlCallback callback) {
        if (folder == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }

        requestPublicViewUrl(Arrays.asList(folder), callback);
    }

    /**
     * Wraps one file into a one-element list with no pages and delegates to the file/page
     * overload.
     */
    @Override
    public void requestPublicViewUrl(BinderFile file,
                                     final OnRequestPublicViewUrlCallback callback) {
        requestPublicViewUrl(Arrays.asList(file), null, callback);
    }

    /**
     * Requests public view URLs for folders. A null list logs and returns. An empty list still
     * sends a request, just without the folders key. Feed suppression is always on, and the reply
     * is handled by handlePublicViewUrlResponse.
     */
    @Override
    public void requestPublicViewUrl(List<BinderFolder> folders,
                                     final OnRequestPublicViewUrlCallback
                                             callback) {
        if (folders == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folders> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        req.addOptionItem("supress_feed", Boolean.TRUE);

        if (!folders.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (BinderFolder folder : folders) {
                folderIds.add(folder.getId());
            }
            req.addDataItem("folders", folderIds);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handlePublicViewUrlResponse(resp, callback);
            }
        });
    }

    /**
     * Requests public view URLs for files and pages. Each list is sent whenever it is non-null, so
     * an empty list sends an empty id list, unlike the folder overload, which omits the key. Both
     * null sends a request with neither key.
     */
    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages,
                                     final OnRequestPublicViewUrlCallback
                                             callback) {
        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        req.addOptionItem("supress_feed", Boolean.TRUE);

        if (files != null) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            req.addDataItem("files", fileIds);
        }

        if (pages != null) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handlePublicViewUrlResponse(resp, callback);
            }
        });
    }

    /**
     * Rotates every page of file by handing its page list to rotatePages; a null file logs and
     * returns, and a null or empty page list only logs there.
     */
    @Override
    public void rotateFile(BinderFile file, long rotate) {
        if (file == null) {
            Log.w(TAG, "rotateFile(), < file> cannot be null!");
            return;
        }

        rotatePages(file.getPages(), rotate);
    }

    /**
     * Sends one UPDATE_PAGE carrying the rotate value, addressed by the page's own id and object
     * id. It is fire-and-forget: there is no callback, and a failure is only logged. A null or
     * non-rotatable page is skipped with a warning.
     */
    @Override
    public void rotatePage(BinderPage page, long rotate) {
        if (page == null) {
            Log.w(TAG, "rotatePage(), <page> cannot be null!");
            return;
        }

        if (!isRotatable(page)) {
            Log.w(TAG, "rotatePage(), the page cannot be rotatable.");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("rotate", rotate);

        Log.i(TAG, "rotatePage(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.e(TAG, "rotatePage(), errorCode={}, message={}",
                            resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends one request per page, in list order, and each page is checked on its own. Example: for
     * three pages where the middle one is not rotatable, two UPDATE_PAGE requests go out and one
     * warning is logged.
     */
    @Override
    public void rotatePages(List<BinderPage> pages, long rotate) {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "rotatePages(), <pages> cannot be empty!");
            return;
        }

        for (BinderPage page : pages) {
            rotatePage(page, rotate);
        }
    }

    /**
     * Starts the signature list subscription. The cache is cleared and any earlier subscription
     * cancelled first, so stale entries and listeners do not mix with the new list. onExecute
     * hands the full list to callback, and onResponse feeds incremental changes to
     * signatureFileCallback.
     */
    @Override
    public void subscribeSignatureFiles(final Interactor.Callback<List<SignatureFile>> callback) {
        signatureFileMap.clear();

        cancelSignatureSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        signatureSubscribeId = UUID.randomUUID().toString();
        // The listener is registered before sendLongRequest and under the id later set as the
        // request id; keep that order and pairing so the id has a listener when the request goes
        // out.
        binderSdk.registerSubscribeListener(signatureSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleSignatureFilesUpdate(resp);
            }

            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                handleSignatureFilesResponse(resp, callback);
            }
        });
        req.setRequestId(signatureSubscribeId);
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "signatures");

        Log.i(TAG, "subscribeSignatureFiles(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribes to the files of folder; when folder is null, no item id is set. Comparing
     * references means that passing the same folder object keeps the cache, while any other
     * reference, including switching to or from null, clears it. The else-if branch only runs when
     * both references are the same.
     */
    @Override
    public void subscribeSubFiles(BinderFolder folder, final Interactor.Callback<List<BinderFile>> callback) {
        if (this.currentFolder != folder) {
            fileMap.clear();
        } else if (folder != null && !folder.equals(this.currentFolder)) {
            fileMap.clear();
        }
        // Updated before the request goes out, so updates arriving for this subscription test file
        // membership against the new folder.
        this.currentFolder = folder;

        cancelFileSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        fileSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(fileSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleFilesUpdate(resp);
            }

            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                handleFilesResponse(resp, callback);
            }
        });
        req.setRequestId(fileSubscribeId);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "files");

        Log.i(TAG, "subscribeSubFiles(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribes to the sub-folders of folder, or leaves the item id unset when it is null. No
     * cache is kept for folders, so nothing is cleared. The full list goes to callback and the
     * changes go to binderFileFolderCallback.
     */
    @Override
    public void subscribeSubFolders(BinderFolder folder, final Interactor.Callback<List<BinderFolder>> callback) {
        cancelFolderSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        folderSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(folderSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleFoldersUpdate(resp);
            }

            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                handleFoldersResponse(resp, callback);
            }
        });
        req.setRequestId(folderSubscribeId);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "folders");

        Log.i(TAG, "subscribeSubFolders(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Builds a BinderFolder for this binder from each id in the response's data string array and
     * passes the list to callback. A null response logs and returns without calling the callback.
     * A success without the array yields an empty list. Folders are not cached.
     */
    private void handleFoldersResponse(JsonResponse resp, Interactor.Callback<List<BinderFolder>>
            callback) {
        if (resp == null) {
            Log.w(TAG, "handleFoldersResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFolder> folders = new ArrayList<>();
            String[] folderIds = resp.stringArrayValueWithKey("data");
            if (folderIds != null) {
                for (String id : folderIds) {
                    BinderFolder folder = new BinderFolder();
                    folder.setId(id);
                    folder.setObjectId(binderObject.getObjectId());

                    // folders of type 20 are left out
                    if (folder.getType() != 20) {
                        folders.add(folder);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(folders);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Sorts each entry of the folders array into created, updated or deleted by its operation,
     * ignoring unknown operations. Each folder is rebuilt from its id alone, with no cache lookup.
     * Error responses are dropped silently, and non-empty lists go to the listener in the order
     * created, updated, deleted.
     */
    private void handleFoldersUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFolder> updateFolders = new ArrayList<>();
            List<BinderFolder> createFolders = new ArrayList<>();
            List<BinderFolder> deleteFolders = new ArrayList<>();

            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> folderDatas = data.datasWithKey("folders");
                if (folderDatas != null) {
                    for (JsonResponseData folderData : folderDatas) {
                        String folderId = folderData.stringValueWithKey("id");
                        BinderFolder folder = new BinderFolder();
                        folder.setId(folderId);
                        folder.setObjectId(binderObject.getObjectId());

                        String operation = folderData.stringValueWithKey("operation");
                        // Read after the operation but before sorting, so excluded folders are
                        // skipped for every operation, as in the full-list handler.
                        if (folder.getType() == 20) {
                            continue;
                        }
                        if ("ADD".equals(operation)) {
                            createFolders.add(folder);
                        } else if ("UPDATE".equals(operation)) {
                            updateFolders.add(folder);
                        } else if ("DELETE".equals(operation)) {
                            deleteFolders.add(folder);
                        }
                    }
                }
            }

            if (binderFileFolderCallback != null) {
                if (!createFolders.isEmpty()) {
                    binderFileFolderCallback.onBinderFoldersCreated(createFolders);
                }

                if (!updateFolders.isEmpty()) {
                    binderFileFolderCallback.onBinderFoldersUpdated(updateFolders);
                }

                if (!deleteFolders.isEmpty()) {
                    binderFileFolderCallback.onBinderFoldersDeleted(deleteFolders);
                }
            }
        }

    }

    /**
     * Builds a BinderFile for each id in the data string array, puts each into fileMap (replacing
     * an entry with the same id) and passes the list to callback. Entries are never removed here;
     * the cache is cleared only by subscribeSubFiles.
     */
    private void handleFilesResponse(JsonResponse resp, Interactor.Callback<List<BinderFile>> callback) {
        if (resp == null) {
            Log.w(TAG, "handleFilesResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFile> files = new ArrayList<>();
            String[] fileIds = resp.stringArrayValueWithKey("data");
            if (fileIds != null) {
                for (String id : fileIds) {
                    BinderFile file = new BinderFile();
                    file.setId(id);
                    file.setObjectId(binderObject.getObjectId());
                    files.add(file);

                    fileMap.put(id, file);
                }
            }
            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Turns one incremental file update into listener calls. Result lists are created lazily, so
     * null means nothing of that kind arrived. Non-success responses are ignored without logging.
     */
    private void handleFilesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleFilesUpdate(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFile> updateFiles = null;
            List<BinderFile> createFiles = null;
            List<BinderFile> deleteFiles = null;
            List<BinderPage> updatePages = null;
            List<BinderPage> createPages = null;
            List<BinderPage> deletePages = null;

            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> fileDatas = data.datasWithKey("files");
                if (fileDatas != null) {
                    for (JsonResponseData fileData : fileDatas) {
                        String fileId = fileData.stringValueWithKey("id");
                        String operation = fileData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // ADD reuses the cached BinderFile when present, so listeners see the
                            // same object. Otherwise it creates one and caches it only if
                            // isInFolder(currentFolder) is true, yet reports it as created either
                            // way. A file not cached here has its later UPDATE, DELETE and page
                            // entries ignored.
                            BinderFile file = fileMap.get(fileId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binderObject.getObjectId());

                                if (file.isInFolder(currentFolder)) {
                                    fileMap.put(fileId, file);
                                }
                            }

                            if (createFiles == null) {
                                createFiles = new ArrayList<>();
                            }
                            createFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE is reported only for cached files, and the cached object
                            // itself is changed, so anyone holding it sees the new state. Example:
                            // event FILE_UPLOAD with UPLOADING and progress 42.5 sets status 10
                            // and progress 42.5f. DONE sets 30 and 100f, ERROR sets 40, and
                            // CONVERT_INVALID_PASSWORD sets 80. Any other status leaves the file
                            // unchanged but still reported.
                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (updateFiles == null) {
                                    updateFiles = new ArrayList<>();
                                }
                                updateFiles.add(file);

                                JsonResponseData fileEvent = fileData.dataWithKey("event");
                                if (fileEvent != null && "FILE_UPLOAD".equals
                                        (fileEvent.stringValueWithKey("name"))) {
                                    String uploadStatus = fileEvent.stringValueWithKey("upload_status");
                                    if ("UPLOADING".equals(uploadStatus)) {
                                        double progress = fileEvent.doubleValueWithKey("progress");
                                        file.setConvertStatus(10);
                                        file.setFileUploadProgress((float) progress);
                                    } else if ("DONE".equals(uploadStatus)) {
                                        file.setConvertStatus(30);
                                        file.setFileUploadProgress(100f);
                                    } else if ("ERROR".equals(uploadStatus)) {
                                        file.setConvertStatus(40);
                                    } else if ("CONVERT_INVALID_PASSWORD".equals(uploadStatus)) {
                                        file.setConvertStatus(80);
                                    }
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE is reported only for cached files, and the entry stays in
                            // fileMap afterwards.
                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (deleteFiles == null) {
                                    deleteFiles = new ArrayList<>();
                                }
                                deleteFiles.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // A page change is reported only when its owning file is cached. The
                            // reported BinderPage is new, carrying only page_id and the binder's
                            // object id, and is not attached to the file. The PAGE_UPDATE and
                            // PAGE_DELETE branches follow the same pattern.
                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (createPages == null) {
                                    createPages = new ArrayList<>();
                                }

                                String pageId = fileData.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderObject.getObjectId());

                                createPages.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (updatePages == null) {
                                    updatePages = new ArrayList<>();
                                }

                                String pageId = fileData.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderObject.getObjectId());

                                updatePages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (deletePages == null) {
                                    deletePages = new ArrayList<>();
                                }

                                String pageId = fileData.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderObject.getObjectId());

                                deletePages.add(page);
                            }
                        }
                    }
                }
            }

            // Listener calls run in a fixed order: file order, page order, then created, updated
            // and deleted files, then created, updated and deleted pages. The two order callbacks
            // fire on the mere presence of their keys, even when the update has no file entries,
            // and the file order callback receives null.
            if (binderFileFolderCallback != null) {
                if (data != null && data.hasKey("file_order_update")) {
                    binderFileFolderCallback.onBinderFileOrderUpdated(null);
                }

                if (data != null && data.hasKey("page_order_update")) {
                    binderFileFolderCallback.onBinderPageOrderUpdated();
                }

                if (createFiles != null && !createFiles.isEmpty()) {
                    binderFileFolderCallback.onBinderFilesCreated(createFiles);
                }

                if (updateFiles != null && !updateFiles.isEmpty()) {
                    binderFileFolderCallback.onBinderFilesUpdated(updateFiles);
                }

                if (deleteFiles != null && !deleteFiles.isEmpty()) {
                    binderFileFolderCallback.onBinderFilesDeleted(deleteFiles);
                }

                if (createPages != null && !createPages.isEmpty()) {
                    binderFileFolderCallback.onBinderPagesCreated(createPages);
                }

                if (updatePages != null && !updatePages.isEmpty()) {
                    binderFileFolderCallback.onBinderPagesUpdated(updatePages);
                }

                if (deletePages != null && !deletePages.isEmpty()) {
                    binderFileFolderCallback.onBinderPagesDeleted(deletePages);
                }
            }

        }
    }

    /**
     * Same pattern as the signature cancel: unregisters only when an id is held, then nulls it so
     * repeat calls do nothing.
     */
    private void cancelFileSubscription() {
        if (!StringUtils.isEmpty(fileSubscribeId)) {
            binderSdk.unregisterSubscribeListener(fileSubscribeId);
            fileSubscribeId = null;
        }
    }

    /**
     * Same pattern for the folder subscription id.
     */
    private void cancelFolderSubscription() {
        if (!StringUtils.isEmpty(folderSubscribeId)) {
            binderSdk.unregisterSubscribeListener(folderSubscribeId);
            folderSubscribeId = null;
        }
    }

    /**
     * Shared by both list-based requestPublicViewUrl overloads. On success it reads url,
     * picture_url and download_url from the data block, and all three stay null when the response
     * has no data. On failure it passes the error code and description to
     * onRequestPublicViewUrlFailed.
     */
    private void handlePublicViewUrlResponse(JsonResponse resp,
                                             OnRequestPublicViewUrlCallback callback) {
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = resp.getDatas();
            String url = null;
            String pictureUrl = null;
            String downloadUrl = null;
            if (data != null) {
                url = data.stringValueWithKey("url");
                pictureUrl = data.stringValueWithKey("picture_url");
                downloadUrl = data.stringValueWithKey("download_url");
            }

            if (callback != null) {
                callback.onRequestPublicViewUrlSuccess(url, pictureUrl, downloadUrl);
            }

        } else {
            if (callback != null) {
                callback.onRequestPublicViewUrlFailed(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    // pages of type 40, 20 and 60 cannot be rotated
    private boolean isRotatable(BinderPage page) {
    	// A null page also counts as not rotatable, although rotatePage checks for null before
    	// calling this.
    	return page != null && page.getType() != 40 && page.getType() != 20 && page.getType() != 60;
    }

    /**
     * Reads the full signature list from the signatures array of objects, rather than the data
     * string array used for files and folders. Each signature is built from its id and this
     * binder's object id and cached. A null response logs and returns without calling the
     * callback.
     */
    private void handleSignatureFilesResponse(JsonResponse resp, Interactor.Callback<List<SignatureFile>>
            callback) {
        if (resp == null) {
            Log.w(TAG, "handleSignatureFilesResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<SignatureFile> files = new ArrayList<>();
            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> signatureDatas = data.datasWithKey("signatures");
                if (signatureDatas != null) {
                    for (JsonResponseData signatureData : signatureDatas) {
                        String signatureId = signatureData.stringValueWithKey("id");
                        SignatureFile file = new SignatureFile();
                        file.setId(signatureId);
                        file.setObjectId(binderObject.getObjectId());
                        files.add(file);

                        signatureFileMap.put(signatureId, file);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Turns one incremental signature update into listener calls. ADD reuses or creates a cached
     * entry and always caches it, with no folder test, unlike the file handler. UPDATE and DELETE
     * are reported only for cached ids, and DELETE leaves the entry in the cache. Non-empty lists
     * go out in the order created, updated, deleted.
     */
    private void handleSignatureFilesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleSignatureFilesUpdate(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<SignatureFile> updateSignatures = null;
            List<SignatureFile> createSignatures = null;
            List<SignatureFile> deleteSignatures = null;

            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> signatureDatas = data.datasWithKey("signatures");
                if (signatureDatas != null) {
                    for (JsonResponseData signatureData : signatureDatas) {
                        String signatureId = signatureData.stringValueWithKey("id");
                        String operation = signatureData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            SignatureFile file = signatureFileMap.get(signatureId);
                            if (file == null) {
                                file = new SignatureFile();
                                file.setId(signatureId);
                                file.setObjectId(binderObject.getObjectId());
                                signatureFileMap.put(signatureId, file);
                            }

                            if (createSignatures == null) {
                                createSignatures = new ArrayList<>();
                            }
                            createSignatures.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            SignatureFile file = signatureFileMap.get(signatureId);
                            if (file != null) {
                                if (updateSignatures == null) {
                                    updateSignatures = new ArrayList<>();
                                }
                                updateSignatures.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            SignatureFile file = signatureFileMap.get(signatureId);
                            if (file != null) {
                                if (deleteSignatures == null) {
                                    deleteSignatures = new ArrayList<>();
                                }
                                deleteSignatures.add(file);
                            }
                        }
                    }
                }
            }

            if (signatureFileCallback != null) {
                if (createSignatures != null && !createSignatures.isEmpty()) {
                    signatureFileCallback.onSignatureFilesCreated(createSignatures);
                }

                if (updateSignatures != null && !updateSignatures.isEmpty()) {
                    signatureFileCallback.onSignatureFilesUpdated(updateSignatures);
                }

                if (deleteSignatures != null && !deleteSignatures.isEmpty()) {
                    signatureFileCallback.onSignatureFilesDeleted(deleteSignatures);
                }
            }
        }
    }
}
