/*
 * Builds JSON requests for one binder object and hands them to the binder SDK. The requests turn
 * local files, content URIs, links and blank whiteboards into CREATE_FILE or UPLOAD_ORIGINAL_FILE
 * requests, with GET_UPLOAD_FEED_ID and CANCEL_UPLOAD_FILE supporting uploads. init() must supply
 * the object first, and every create and upload method throws IllegalStateException while it is
 * missing. When a content filter listener is set, the methods that take a ChatContent first
 * describe the file to that listener and re-enter themselves only once it allows the file. The
 * create and upload responses all pass through handleCreateFileResponse, which turns success,
 * error and pending results into calls on the caller's callback.
 */
package com.belrazo.binder.model.interactor;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.ChatContentImpl;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by all requests: the SDK handle, the target object from init() and the
 * optional filter listener. The target can be swapped by calling init() again, and cleanup()
 * clears only the listener.
 */
public class FileImportInteractorImpl implements FileImportInteractor {
    private static final String TAG = "FileImportInteractorImpl";

    /**
     * Fetched once in the constructor. Every request goes through its sendRequest, and its
     * isSendNotificationOff check decides whether a create request is marked silent.
     */
    private MxBinderSdk binderSdk;
    /**
     * Null until init(). The create and upload methods throw IllegalStateException while it is
     * null, and its object id is stamped on every request and on each file built from a success
     * response.
     */
    private BinderObject binderObject;
    /**
     * Optional gate set by setChatContentFilteredListener and cleared by cleanup(). While it is
     * null, every filter branch is skipped and requests go out on the first pass.
     */
    private OnChatContentFilteredListener chatContentFilteredListener;

    public FileImportInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject object) {
        // Only stores the reference and sends nothing. Calling init() again points all later
        // requests, and responses still in flight, at the new object's id.
        this.binderObject = object;
    }

    /**
     * Sends a CREATE_FILE of type note that carries the clip's size, media length and optional
     * thumbnail and background paths. Nothing is returned, so the outcome reaches the caller only
     * through callback. Passing a non-null content skips the filter step entirely.
     */
    @Override
    public void createClipFile(final BinderFolder folder, final String path, final String name, final long width, final long height,
            final String backgroundPath, final String thumbnailPath, final long mediaLength, final boolean suppressFeed, ChatContent content, final Interactor.Callback<BinderFile> callback) {
        // These checks also run on the re-entry from the filter, where they pass again because the
        // same arguments are handed back.
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Filtering happens only on a first pass. The re-entry below passes the built content,
        // which is non-null, so this branch is skipped then and the method recurses at most once.
        if (chatContentFilteredListener != null && content == null) {
            ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.File);
            try {
                // The size is read from the file at path. If that throws, the error is only
                // printed, the size stays at ChatContentImpl's default, and filtering still goes
                // ahead with the extension alone.
                impl.setSize(FileUtilsCompat.sizeOf(new File(path)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The extension is what follows the last dot of the file name. For example,
            // "/sdcard/a/clip.mp4" gives "mp4", and a name with no dot gives an empty string.
            impl.setExtension(FilenameUtils.getExtension(path));
            final ChatContent filteredContent = (ChatContent) impl;
            // The listener may call handle at once or later. Either way, this method returns right
            // after handing off, and the caller learns the result only from callback.
            chatContentFilteredListener.onChatContentFiltered(filteredContent, new ChatContentFilter() {
                @Override
                public void handle(boolean allowed) {
                    Log.i(TAG, "createVideoFile(), result={}", allowed);

                    if (allowed) {
                        // Re-enters with the non-null filteredContent so that the second pass
                        // skips the filter and builds and sends the request.
                        createClipFile(folder, path, name, width, height, backgroundPath, thumbnailPath, mediaLength, suppressFeed, filteredContent, callback);

                    } else {
                        // A refusal is reported as error code 403 with a fixed message, and no
                        // request is sent.
                        if (callback != null) {
                            callback.onError(403, "file not allowed");
                        }
                    }
                }
            });
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        // The request is marked silent when the SDK reports notifications switched off for this
        // object. Otherwise the silent flag is left as JsonRequest sets it.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        // Progress reporting is requested for clip, image, video, pdf and upload requests. Audio,
        // location, URL, web note and whiteboard requests leave it unset.
        req.setReportProgress(true);

        req.addDataItem("type", "note");
        req.addDataItem("path", path);
        // A null name is sent as an empty string, so the name key is always present in the
        // request.
        req.addDataItem("name", (name == null ? "" : name));
        // Optional paths are added only when non-empty, so a missing value leaves the key out
        // rather than sending it blank.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addDataItem("background_path", backgroundPath);
        }
        // Dimensions and media length are sent as given, zero included. No defaults are applied
        // here, unlike in createWhiteboardFile.
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", mediaLength);
        // The folder id becomes the request's item id. Without a folder, the request carries no
        // item id.
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        // The option key is spelled supress_feed throughout this class. Changing its spelling
        // changes the key that is sent.
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createClipFile(), req={}", req);

        // The value returned by sendRequest is discarded here, so this method offers nothing but
        // the callback.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Every response to this request, whatever its code type, goes to the shared
                // handler with the caller's callback.
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Uses the same two-pass filter flow as createClipFile but sends type image with an optional
     * original_path. It also returns the JsonResponse that sendRequest gives back, or the value
     * captured from the filtered re-entry.
     */
    @Override
    public JsonResponse createImageFile(final BinderFolder folder, final String path, final String name, final long width, final long height, final String thumbnailPath, final String originalPath, final boolean suppressFeed, ChatContent content, final Interactor.Callback<BinderFile> callback) {
        Log.d(TAG, "createImageFile()");

        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if (chatContentFilteredListener != null && content == null) {
            ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.File);
            try {
                impl.setSize(FileUtilsCompat.sizeOf(new File(path)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            impl.setExtension(FilenameUtils.getExtension(path));
            final ChatContent chatContent = (ChatContent) impl;

            // Holds the re-entry's response so the outer call can return it. If handle runs before
            // onChatContentFiltered returns, the outer call returns that response. If handle runs
            // later, or the file is refused, the outer call returns null and a later response set
            // here has no reader.
            final AtomicReference<JsonResponse> resultRef = new AtomicReference<>(null);

            chatContentFilteredListener.onChatContentFiltered(chatContent, new ChatContentFilter() {
                @Override
                public void handle(boolean allowed) {
                    Log.i(TAG, "createImageFile(), result={}", allowed);

                    if (allowed) {
                        // Re-enters with chatContent, which is non-null, so this inner call skips
                        // the filter and returns sendRequest's value directly.
                        JsonResponse response = createImageFile(folder, path, name, width, height, thumbnailPath, originalPath, suppressFeed, chatContent, callback);
                        resultRef.set(response);
                    } else {
                        if (callback != null) {
                            callback.onError(403, "file not allowed");
                        }
                    }
                }
            });

            return resultRef.get();
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);

        req.addDataItem("type", "image");
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null ? "" : name));
        // The thumbnail path and original_path are each added only when non-empty. For example, a
        // thumbnail with no original sends thumbnail_path and leaves out original_path.
        if (!StringUtils.isEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        if (!StringUtils.isEmpty(originalPath)) {
            req.addDataItem("original_path", originalPath);
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createImageFile(), req={}", req);

        // Returns whatever sendRequest returns. The response itself still reaches the handler
        // through the listener.
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Sends an audio CREATE_FILE straight away, since this method takes no ChatContent and so has
     * no filter step. It returns nothing and does not request progress reporting.
     */
    @Override
    public void createAudioFile(final BinderFolder folder, final String path, final String name,
            final long width, final long height, final String backgroundPath,
            final String thumbnailPath, final long mediaLength,
            final boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // The request is built in the same order as the other create methods: the common header
        // first, then the typed data items, then the folder and feed option.
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "audio");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null ? "" : name));

        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addDataItem("background_path", backgroundPath);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", mediaLength);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createAudioFile(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Sends a video either from a plain path or from a content URI. With useFileDescriptor true,
     * uri is required and its string form is sent as path. With it false, path is required and uri
     * is ignored. The filter flow and the returned value match createImageFile.
     */
    @Override
    @Deprecated
    public JsonResponse createVideoFile(final BinderFolder folder, final Uri uri, final String path, final String name, final long size, final long width, final long height, final String backgroundPath, final String thumbnailPath, final long mediaLength, final boolean useFileDescriptor, final boolean suppressFeed, final ChatContent content, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        // Only the source that is actually used is validated. For example, useFileDescriptor true
        // with a null path but a valid uri passes both checks.
        if (useFileDescriptor && uri == null) {
            throw new IllegalArgumentException("<uri> must not be empty!");
        }
        if (!useFileDescriptor && StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if (chatContentFilteredListener != null && content == null) {
            ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.File);
            try {
                // The size comes from the caller's size argument rather than from disk, because
                // path may be empty when useFileDescriptor is true.
                impl.setSize(size);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The extension is taken from name rather than path for the same reason. A null name
            // gives a null extension.
            impl.setExtension(FilenameUtils.getExtension(name));
            final ChatContent chatContent = (ChatContent) impl;

            final AtomicReference<JsonResponse> resultRef = new AtomicReference<>(null);

            chatContentFilteredListener.onChatContentFiltered(chatContent, new ChatContentFilter() {
                @Override
                public void handle(boolean allowed) {
                    Log.i(TAG, "createVideoFile(), result={}", allowed);

                    if (allowed) {
                        // The re-entry repeats every argument unchanged, including
                        // useFileDescriptor and uri, so the second pass picks the same source as
                        // the first.
                        JsonResponse response = createVideoFile(folder, uri, path, name, size, width, height, backgroundPath, thumbnailPath, mediaLength, useFileDescriptor, suppressFeed, chatContent, callback);
                        resultRef.set(response);
                    } else {
                        if (callback != null) {
                            callback.onError(403, "file not allowed");
                        }
                    }
                }
            });

            return resultRef.get();
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);

        req.addDataItem("type", "video");
        // uri cannot be null here when useFileDescriptor is true, because the check above would
        // already have thrown.
        req.addDataItem("path", useFileDescriptor ? uri.toString() : path);
        req.addDataItem("name", (name == null ? "" : name));
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addDataItem("background_path", backgroundPath);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", mediaLength);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);
        // Unlike the optional data keys, this option is always sent, with its false value
        // included.
        req.addOptionItem("use_file_descriptor", useFileDescriptor);

        Log.i(TAG, "createVideoFile(), req={}", req);

        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    // file creation response handling
    private void handleCreateFileResponse(JsonResponse response, Interactor.Callback<BinderFile> callback) {
        Log.d(TAG, "handleCreateFileResponse(), response={}", response);
        // Dispatches on the response code type. SUCCESS, ERROR and PENDING each lead to at most
        // one callback call, and any other type is ignored without notice.
        JsonResponse.ResponseCodeType type = response.getCodeType();

        // The data may be null. The SUCCESS and PENDING branches both check it before reading, and
        // a SUCCESS with no data still completes with a null file.
        JsonResponseData respDatas = response.getDatas();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            String file_id = null;
            EntityBase entity = null;

            if (respDatas != null) {

                // Two response shapes are accepted. In one, a list sits under file_id and its
                // first entry carries the id as item_id; in the other, file_id is a plain string.
                // For example, {file_id:[{item_id:"F1"}]} and {file_id:"F1"} both yield F1. A null
                // or empty list falls through to the string read, while a null first entry leaves
                // the id null.
                List<JsonResponseData> list = respDatas.datasWithKey("file_id");
                if (list != null && !list.isEmpty()) {
                    JsonResponseData data = list.get(0);
                    if (data != null) {
                        file_id = data.stringValueWithKey("item_id");
                    }
                } else {
                    file_id = respDatas.stringValueWithKey("file_id");
                }

                Log.d(TAG, "handleCreateFileResponse(), id={}", file_id);

                // An empty or missing id leaves entity null, so success is then reported with a
                // null file instead of an error.
                if (!StringUtils.isEmpty(file_id)) {
                    entity = new BinderFile();
                    entity.setId(file_id);
                    // The object id is read when the response arrives rather than when the request
                    // was sent, so an init() call in between stamps the newer object's id.
                    entity.setObjectId(binderObject.getObjectId());
                }
            }

            // The raw Callback cast lets the EntityBase-typed variable be passed to a callback
            // declared for BinderFile. The value itself is always a BinderFile or null.
            if (callback != null) {
                ((Interactor.Callback) callback).onCompleted(entity);
            }
        } else if (type == JsonResponse.ResponseCodeType.ERROR) {
            if (callback != null) {
                // The error code and description are passed through from the response unchanged.
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        } else if (type == JsonResponse.ResponseCodeType.PENDING) {
            if (respDatas != null) {
                // A PENDING response with a non-empty fd value is reported only to callbacks that
                // implement Callback2, passing the response's request id. Plain callbacks, and
                // PENDING responses without fd, get no call.
                String fd = respDatas.stringValueWithKey("fd");
                if (!TextUtils.isEmpty(fd) && callback instanceof Interactor.Callback2) {
                    String requestId = response.getRequestId();
                    ((Interactor.Callback2) callback).onFileDescriptorCompleted(requestId);
                }
            }
        }
    }

    @Override
    public void createPdfFile(final BinderFolder folder, final String path, final String name, final long width, final long height, final String backgroundPath, final String thumbnailPath, final boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // The common header is the same as in the other create methods: a fresh request id, the
        // object id, and the silent flag when notifications are off.
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);

        req.addDataItem("type", "pdf");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null ? "" : name));

        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createPdfFile(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Sends a geo_location CREATE_FILE for the file at path, using the same two-pass filter flow
     * and return value as createImageFile. It can also attach string tags.
     */
    @Override
    public JsonResponse createLocationFile(final BinderFolder folder, final String path, final String name, final long width, final long height, final String thumbnailPath, final Map<String, String> tags, final boolean suppressFeed, ChatContent content, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if (chatContentFilteredListener != null && content == null) {
            ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.File);
            try {
                impl.setSize(FileUtilsCompat.sizeOf(new File(path)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            impl.setExtension(FilenameUtils.getExtension(path));
            final ChatContent chatContent = (ChatContent) impl;

            // Same capture as in createImageFile: null is returned unless handle runs before
            // onChatContentFiltered returns.
            final AtomicReference<JsonResponse> resultRef = new AtomicReference<>(null);

            chatContentFilteredListener.onChatContentFiltered(chatContent, new ChatContentFilter() {
                @Override
                public void handle(boolean allowed) {
                    Log.i(TAG, "createLocationFile(), result={}", allowed);

                    if (allowed) {
                        JsonResponse response = createLocationFile(folder, path, name, width, height, thumbnailPath, tags, suppressFeed, chatContent, callback);
                        resultRef.set(response);
                    } else {
                        if (callback != null) {
                            callback.onError(403, "file not allowed");
                        }
                    }
                }
            });

            return resultRef.get();
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "geo_location");
        req.addDataItem("path", path);

        req.addDataItem("name", (name == null ? "" : name));
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }

        // Each map entry becomes one object with name and string_value. For example, {"lat":"1.5"}
        // becomes [{"name":"lat","string_value":"1.5"}]. An empty map sends an empty list, and a
        // null map omits tags.
        if (tags != null) {
            List<JSONObject> jsonTags = new ArrayList<JSONObject>();
            Set<String> keySet = tags.keySet();
            try {
                for (String key : keySet) {
                    JSONObject json = new JSONObject();
                    json.put("name", key);
                    json.put("string_value", tags.get(key));
                    jsonTags.add(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            req.addDataItem("tags", jsonTags);
        }

        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createLocationFile(), req={}", req);

        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createUrlFile(final BinderFolder folder, final String url, final String name, final boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "url");
        req.addDataItem("url", url);
        // Unlike the other create methods, an empty or null name omits the key instead of sending
        // an empty string.
        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }

        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createUrlFile(), req={}", req);

        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createWebNote(final BinderFolder folder, final String path, final String name, final int width, final int height, final String description, final boolean suppressFeed, ChatContent content, final int editorType, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if (chatContentFilteredListener != null && content == null) {
            ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.File);
            try {
                impl.setSize(FileUtilsCompat.sizeOf(new File(path)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            impl.setExtension(FilenameUtils.getExtension(path));
            final ChatContent chatContent = (ChatContent) impl;

            chatContentFilteredListener.onChatContentFiltered(chatContent, new ChatContentFilter() {
                @Override
                public void handle(boolean allowed) {
                    Log.i(TAG, "createWebNote(), result={}", allowed);

                    if (allowed) {
                        createWebNote(folder, path, name, width, height, description, suppressFeed, chatContent, editorType, callback);
                    } else {
                        if (callback != null) {
                            callback.onError(403, "file not allowed");
                        }
                    }
                }
            });
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "web");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null ? "" : name));
        // The value -1 means no editor type, and the key is then left out. Any other value, zero
        // included, is sent.
        if (editorType != -1) {
            req.addDataItem("editor_type", editorType);
        }

        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createWebNote(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createWhiteboardFile(final BinderFolder folder, final int width, final int height, final String name, final boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "whiteboard");
        // A zero dimension falls back to 768 wide and 1024 high. For example, width 0 and height
        // 600 sends 768 by 600, while negative values are sent as given.
        req.addDataItem("width", width == 0 ? 768 : width); // set default width
        req.addDataItem("height", height == 0 ? 1024 : height); // set default height
        req.addDataItem("name", (name == null ? "" : name));
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "createWhiteboardFile(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void cleanup() {
        chatContentFilteredListener = null;
    }

    @Override
    public void generateUploadFileFeed(final FileImportInteractor.UploadFileFeed feed) {
        // A null feed is logged and ignored rather than thrown, unlike the argument checks in the
        // create methods.
        if (feed == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_UPLOAD_FEED_ID");
        req.setRequestId(UUID.randomUUID().toString());
        // binderObject is dereferenced without the init check used elsewhere, so init() must have
        // run before this is called.
        req.setObjectId(binderObject.getObjectId());

        Log.i(TAG, "generateUploadFileFeed(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData respDatas = resp.getDatas();
                    if (respDatas != null) {
                        feed.mFeedId = respDatas.stringValueWithKey("upload_feed_id");
                        feed.mFileId = respDatas.stringValueWithKey("upload_file_id");
                    }
                }
            }
        });
    }

    @Override
    public JsonResponse uploadResourceFile(final BinderFolder folder, final String path, final String name, final boolean suppressFeed, ChatContent content, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if (chatContentFilteredListener != null && content == null) {
            ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.File);
            try {
                impl.setSize(FileUtilsCompat.sizeOf(new File(path)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            impl.setExtension(FilenameUtils.getExtension(path));
            final ChatContent chatContent = (ChatContent) impl;

            final AtomicReference<JsonResponse> resultRef = new AtomicReference<>(null);

            chatContentFilteredListener.onChatContentFiltered(chatContent, new ChatContentFilter() {
                @Override
                public void handle(boolean allowed) {
                    Log.i(TAG, "uploadResourceFile(), result={}", allowed);

                    if (allowed) {
                        JsonResponse response = uploadResourceFile(folder, path, name, suppressFeed, chatContent, callback);
                        resultRef.set(response);
                    } else {
                        if (callback != null) {
                            callback.onError(403, "file not allowed");
                        }
                    }
                }
            });

            return resultRef.get();
        }

        final FileImportInteractor.UploadFileFeed feed = new FileImportInteractor.UploadFileFeed();
        // The ids are read as soon as generateUploadFileFeed returns. They are present only if its
        // response listener has already run by then.
        generateUploadFileFeed(feed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.mFeedId, feed.mFileId);

        // If either id is missing, the upload stops here and returns null without calling
        // callback, so callers must treat null as a failure with no callback.
        if (StringUtils.isEmpty(feed.mFeedId) || StringUtils.isEmpty(feed.mFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return null;
        }

        JsonRequest req = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        // Upload requests are never marked silent, even when notifications are off for this
        // object.
        req.setReportProgress(true);

        req.addDataItem("path", path);
        req.addDataItem("name", (name == null ? "" : name));
        req.addDataItem("upload_id", feed.mFeedId);
        req.addDataItem("upload_file_id", feed.mFileId);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(TAG, "uploadResourceFile(), req={}", req);

        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse uploadResourceFile(final BinderFolder folder, final Uri uri, final String name, final boolean original, ChatContent content, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (uri == null) {
            throw new IllegalArgumentException("invalid uri!");
        }

        // FileInfo is built from the URI before the filter check and built again on the re-entry,
        // because the re-entry runs this method from the top.
        FileInfo fileInfo = FileInfo.fromUri(SdkFactory.getContext(), uri);
        Log.i(TAG, "uploadResourceFile: fileInfo={}", fileInfo);

        if (chatContentFilteredListener != null && content == null) {
            ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.File);
            try {
                // The size and the extension come from fileInfo, not from the name argument. For
                // example, a URI whose file name is "doc.pdf" filters as "pdf" even if name is
                // "Report".
                impl.setSize(fileInfo.getSize());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            impl.setExtension(FilenameUtils.getExtension(fileInfo.getName()));
            final ChatContent chatContent = (ChatContent) impl;

            final AtomicReference<JsonResponse> resultRef = new AtomicReference<>(null);

            chatContentFilteredListener.onChatContentFiltered(chatContent, new ChatContentFilter() {
                @Override
                public void handle(boolean allowed) {
                    Log.i(TAG, "uploadResourceFile(), result={}", allowed);

                    if (allowed) {
                        JsonResponse response = uploadResourceFile(folder, uri, name, original, chatContent, callback);
                        resultRef.set(response);
                    } else {
                        if (callback != null) {
                            callback.onError(403, "file not allowed");
                        }
                    }
                }
            });

            return resultRef.get();
        }

        final FileImportInteractor.UploadFileFeed feed = new FileImportInteractor.UploadFileFeed();
        generateUploadFileFeed(feed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.mFeedId, feed.mFileId);

        // TextUtils.isEmpty treats null and "" alike, the same as StringUtils.isEmpty in the path
        // version.
        if (TextUtils.isEmpty(feed.mFeedId) || TextUtils.isEmpty(feed.mFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return null;
        }

        JsonRequest req = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.setReportProgress(true);

        // The URI's string form is sent as path, matching how createVideoFile sends a URI source.
        req.addDataItem("path", uri.toString());
        req.addDataItem("name", (name == null ? "" : name));
        req.addDataItem("upload_id", feed.mFeedId);
        req.addDataItem("upload_file_id", feed.mFileId);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", original);
        req.addOptionItem("use_file_descriptor", Boolean.TRUE);

        Log.i(TAG, "uploadResourceFile(), req={}", req);

        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener listener) {
        // Passing null turns filtering off, with the same effect as cleanup().
        chatContentFilteredListener = listener;
    }

    @Override
    public void cancelUploadingFile(BinderFile file, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CANCEL_UPLOAD_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binderObject.getObjectId());
        List<String> files = new ArrayList<String>();
        files.add(file.getId());
        req.addDataItem("files", files);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String respId) {
                // Any non-SUCCESS type, PENDING included, is reported to the callback as an error
                // here.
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
}
