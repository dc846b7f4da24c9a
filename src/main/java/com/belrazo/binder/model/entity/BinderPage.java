/*
 * Wraps one page of a binder as a view over the property store kept by EntityBase. Almost every
 * getter reads a named property through getProperty or its typed variants, so its values follow
 * the store, except the page type, which getType reads once and keeps. The four download methods
 * start asynchronous property fetches through getPropertyValueAsync and DownloadAdapter. Each is
 * guarded by its own token field, so at most one fetch per property is pending. getComments sends
 * a RETRIEVE_LIST request through the SDK and fills a list from the response. Related entities
 * such as the creator, file and original resource are built on demand from stored ids and share
 * this page's object id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BinderPage extends EntityBase {

    /**
     * Holds page_type after the first getType call. Nothing here resets it, so a later change to
     * that property is not seen by getType, isPlayable, isScreenShare, isWhiteBoard or toString.
     */
    private Integer typeCache = null;
    /**
     * Each token is non-empty exactly while a fetch of its property is pending: it is set before
     * the request and cleared by the adapter once the response reports the request done. While it
     * is set, the matching download method returns without sending anything and its listener is
     * dropped.
     */
    private String thumbnailPathToken;
    private String backgroundPathToken;
    private String vectorPathToken;
    private String originalImagePathToken;
    /**
     * Reused by getCreator while the creator id is unchanged.
     */
    private BinderMember creatorCache;

    public void downloadBackgroundPath(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(backgroundPathToken)) {
            // The token is set before sending, so a response that arrives at once still finds it
            // set and clears it.
            backgroundPathToken = UUID.randomUUID().toString();

            getPropertyValueAsync("background_path", backgroundPathToken,
                    new DownloadAdapter("background_path", listener) {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String reqId) {
                            // The base adapter handles the response and informs the listener
                            // first. The token is cleared only after that, and only for a response
                            // that reports the request done, so earlier responses keep the guard
                            // in place. The other three download methods follow the same order.
                            super.onResponse(jsonResponse, reqId);
                            if (jsonResponse.isRequestDone()) {
                                backgroundPathToken = null;
                            }
                        }
                    });
        }
    }

    public void downloadOriginalImage(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(originalImagePathToken)) {
            originalImagePathToken = UUID.randomUUID().toString();

            getPropertyValueAsync("original_image_path", originalImagePathToken,
                    new DownloadAdapter("original_image_path", listener) {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String reqId) {
                            super.onResponse(jsonResponse, reqId);
                            if (jsonResponse.isRequestDone()) {
                                originalImagePathToken = null;
                            }
                        }
                    });
        }
    }

    public void downloadThumbnailPath(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(thumbnailPathToken)) {
            thumbnailPathToken = UUID.randomUUID().toString();

            getPropertyValueAsync("thumbnail_path", thumbnailPathToken,
                    new DownloadAdapter("thumbnail_path", listener) {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String reqId) {
                            super.onResponse(jsonResponse, reqId);
                            if (jsonResponse.isRequestDone()) {
                                thumbnailPathToken = null;
                            }
                        }
                    });
        }
    }

    public void downloadVectorPath(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(vectorPathToken)) {
            vectorPathToken = UUID.randomUUID().toString();

            getPropertyValueAsync("vector_path", vectorPathToken,
                    new DownloadAdapter("vector_path", listener) {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String reqId) {
                            super.onResponse(jsonResponse, reqId);
                            if (jsonResponse.isRequestDone()) {
                                vectorPathToken = null;
                            }
                        }
                    });
        }
    }

    public boolean existOriginalImage() {
        // Reads original_image_exist, which is a different property from has_original_image, the
        // one behind hasOriginalImage.
        return super.getPropertyBoolValue("original_image_exist");
    }

    public String getBackgroundPath() {
        return super.getProperty("background_path");
    }

    public long getBackgroundSequence() {
        return super.getPropertyLongValue("background");
    }

    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    public int getCommentCount() {
        return (int) super.getPropertyLongValue("comments_count");
    }

    /**
     * Sends a RETRIEVE_LIST request for page_comments and returns the same list the response
     * listener appends to. Each comment gets only its id and object id; its other values come from
     * its own property lookups. A non-success response, or one without page_comments, leaves the
     * list empty. Entries are present only once the SDK has invoked the listener.
     */
    public List<BinderComment> getComments() {
        final List<BinderComment> comments = new ArrayList<>();

        final String reqId = UUID.randomUUID().toString();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(reqId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "page_comments");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData respData = response.getDatas();
                    List<JsonResponseData> dataList = respData.datasWithKey("page_comments");
                    if (dataList != null) {
                        for (JsonResponseData obdData : dataList) {
                            String commentId = obdData.stringValueWithKey("id");

                            EntityBase cmt = new BinderComment();
                            cmt.setId(commentId);
                            cmt.setObjectId(mObjectId);
                            comments.add((BinderComment) cmt);
                        }
                    }
                }
            }
        });

        return comments;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * Returns a BinderMember for the creator id. The cached member is reused while the id stays
     * the same and replaced when it changes. When the property is empty or missing, the cache is
     * dropped and null is returned.
     */
    public BinderMember getCreator() {
        String creatorId = super.getProperty("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            if (creatorCache == null || !StringUtils.equals(creatorCache.getId(), creatorId)) {
                creatorCache = new BinderMember(mObjectId, creatorId);
            }
        } else {
            creatorCache = null;
        }

        return creatorCache;
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    public int getEditorType() {
        return super.getPropertyIntValue("editor_type");
    }

    public int getElementCount() {
        return (int) super.getPropertyLongValue("elements_count");
    }

    /**
     * Builds a new BinderFile on each call from the id in the file property, or returns null when
     * that id is empty. getSignatureFile reads the same property and differs only in the class it
     * returns.
     */
    public BinderFile getFile() {
        String fileId = super.getProperty("file");
        if (StringUtils.isNotEmpty(fileId)) {
            BinderFile file = new BinderFile();
            file.setId(fileId);
            file.setObjectId(mObjectId);

            return file;
        }

        return null;
    }

    public long getHeight() {
        return super.getPropertyLongValue("height");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public String getOriginalDocumentName() {
        return super.getProperty("original_resource_name");
    }

    public String getOriginalImage() {
        return super.getProperty("original_image_path");
    }

    /**
     * Returns a new instance on each call, or null when original_resource is empty; isGif relies
     * on that null.
     */
    public BinderResource getOriginalResource() {
        String resId = super.getProperty("original_resource");
        if (StringUtils.isNotEmpty(resId)) {
            BinderResource res = new BinderResource();
            res.setId(resId);
            res.setObjectId(mObjectId);

            return res;
        }

        return null;
    }

    /**
     * Parses the page_number property. A missing value (parseInt rejects null) or a non-numeric
     * one such as "3a" gives 0, while "12" gives 12.
     */
    public int getPageNumber() {
        String numStr = super.getProperty("page_number");

        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses page_tags as a flat JSON object into a new map from key to string value, so a tag a
     * with value x becomes a→x. An empty or missing property gives an empty map. On a
     * JSONException the stack trace is printed, and the map keeps the entries added before the
     * failure.
     */
    public Map<String, String> getPageTags() {
        Map<String, String> tags = new HashMap<>();
        String tagsString = super.getProperty("page_tags");
        if (!StringUtils.isEmpty(tagsString)) {
            try {
                JSONObject json = new JSONObject(tagsString);
                Iterator<String> iterator = json.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = json.getString(key);
                        tags.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tags;
    }

    public String getPageTypeString() {
        return super.getProperty("page_type_string");
    }

    public int getPositionCommentCount() {
        return (int) super.getPropertyLongValue("position_comments_count");
    }

    public long getRotation() {
        return super.getPropertyLongValue("rotate");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public SignatureFile getSignatureFile() {
        String fileId = super.getProperty("file");
        if (StringUtils.isNotEmpty(fileId)) {
            SignatureFile file = new SignatureFile();
            file.setId(fileId);
            file.setObjectId(mObjectId);

            return file;
        }

        return null;
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public long getThumbnailRotation() {
        return super.getPropertyLongValue("thumbnail_rotate");
    }

    public long getThumbnailSequence() {
        return super.getPropertyLongValue("thumbnail");
    }

    /**
     * The first call stores the page_type value in typeCache; later calls return it without
     * another lookup.
     */
    public int getType() {
        if (typeCache == null) {
            typeCache = super.getPropertyIntValue("page_type");
        }

        return typeCache;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    public String getVectorContentType() {
        return super.getProperty("vector_resource_content_type");
    }

    public long getVectorDuration() {
        return super.getPropertyLongValue("vector_duration");
    }

    public String getVectorName() {
        return super.getProperty("vector_resource_name");
    }

    public String getVectorPath() {
        return super.getProperty("vector_path");
    }

    public long getVectorSequence() {
        return super.getPropertyLongValue("vector");
    }

    public long getVectorSize() {
        return super.getPropertyLongValue("vector_size");
    }

    public String getVectorUrl() {
        return super.getProperty("vector_url");
    }

    public long getWidth() {
        return super.getPropertyLongValue("width");
    }

    /**
     * True when elements_count is at least 1, after getElementCount has cast the count to int.
     */
    public boolean hasAnnotation() {
        return getElementCount() > 0;
    }

    public boolean hasBackground() {
        return super.getPropertyBoolValue("has_background");
    }

    public boolean hasOriginalImage() {
        return super.getPropertyBoolValue("has_original_image");
    }

    public boolean hasThumbnail() {
        return super.getPropertyBoolValue("has_thumbnail");
    }

    public boolean hasVector() {
        return super.getPropertyBoolValue("has_vector");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isEmptyWhiteboard() {
        return super.getPropertyBoolValue("is_empty_whiteBoard");
    }

    /**
     * Needs an original resource whose content type is exactly image/gif; the comparison is
     * case-sensitive. A missing original resource or a null content type gives false.
     */
    public boolean isGif() {
        BinderResource originRes = getOriginalResource();
        return originRes != null && StringUtils.equals("image/gif", originRes.getContentType());
    }

    public boolean isOriginalResourceUploadedByClient() {
        return super.getPropertyBoolValue("is_original_resource_upload_by_client");
    }

    /**
     * Page types 30, 40 and 70 count as playable. Type 80 is checked by isScreenShare and type 0
     * by isWhiteBoard, all against the cached type.
     */
    public boolean isPlayable() {
        int type = getType();
        return type == 30 || type == 40 || type == 70;
    }

    public boolean isScreenShare() {
        return 80 == getType();
    }

    public boolean isServerPage() {
        return super.getPropertyBoolValue("is_server_page");
    }

    public boolean isSignature() {
        return super.getPropertyBoolValue("is_signature");
    }

    public boolean isWhiteBoard() {
        return getType() == 0;
    }

    @Override
    public String toString() {
        // Calls getType, so printing a page fills typeCache as a side effect.
        return super.toString() + " pageType=" + getType() + " size=(" + getWidth() + ":" + getHeight() + ")";
    }

}
