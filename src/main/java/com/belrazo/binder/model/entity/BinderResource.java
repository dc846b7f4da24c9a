/*
 * Represents a stored resource whose values are read through EntityBase properties. download and
 * downloadWithAnnotation fetch the content_path or resource_with_annotation_path property
 * asynchronously through DownloadAdapter, and they share one pending-request token. getName
 * prefers the name of the linked BinderFile over the resource's own name. getNameWithExt borrows
 * the extension from the resource's own name when the chosen name has none. The linked creator,
 * file and meet-chat resource objects are built from ids stored in properties.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class BinderResource extends EntityBase {

    private UserObject creatorCache;
    private BinderFile fileCache;
    /**
     * Shared by both download methods: while either fetch is pending, a call to either method
     * returns without sending and its listener is dropped. The token is cleared when the response
     * reports the request done.
     */
    private String downloadPathToken;

    public void download(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(downloadPathToken)) {
            downloadPathToken = UUID.randomUUID().toString();

            getPropertyValueAsync("content_path", downloadPathToken,
                    new DownloadAdapter("content_path", listener) {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String reqId) {
                            // The base adapter informs the listener before the token is cleared.
                            super.onResponse(jsonResponse, reqId);
                            if (jsonResponse.isRequestDone()) {
                                downloadPathToken = null;
                            }
                        }
                    });
        }
    }

    public void downloadWithAnnotation(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(downloadPathToken)) {
            downloadPathToken = UUID.randomUUID().toString();

            getPropertyValueAsync("resource_with_annotation_path", downloadPathToken,
                    new DownloadAdapter("resource_with_annotation_path", listener) {
                        @Override
                        public void onResponse(JsonResponse jsonResponse, String reqId) {
                            super.onResponse(jsonResponse, reqId);
                            if (jsonResponse.isRequestDone()) {
                                downloadPathToken = null;
                            }
                        }
                    });
        }
    }

    public long getContentLength() {
        return super.getPropertyLongValue("content_length");
    }

    public String getContentType() {
        return super.getProperty("content_type");
    }

    /**
     * Builds the UserObject from the id in the resource property. It is cached while that id stays
     * the same and cleared when the id is empty.
     */
    public UserObject getCreator() {
        String resId = super.getProperty("resource");
        if (!StringUtils.isEmpty(resId)) {
            if (creatorCache == null || !StringUtils.equals(creatorCache.getId(), resId)) {
                creatorCache = new UserObject(mObjectId, resId);
            }
        } else {
            creatorCache = null;
        }

        return creatorCache;
    }

    /**
     * Keeps the cached BinderFile while resource_file holds the same id. It is replaced when the
     * id changes, and null is returned when the id is empty.
     */
    public BinderFile getFile() {
        String fileId = super.getProperty("resource_file");
        if (!StringUtils.isEmpty(fileId)) {
            if (fileCache == null || !StringUtils.equals(fileCache.getId(), fileId)) {
                fileCache = new BinderFile();
                fileCache.setId(fileId);
                fileCache.setObjectId(mObjectId);
            }
        } else {
            fileCache = null;
        }
        return fileCache;
    }

    /**
     * Returns a new BinderResource for attached_meet_chat_resource, or null when that id is empty.
     */
    public BinderResource getMeetChatRecordResources() {
        BinderResource meetChatRecord = null;
        String animojiId = getProperty("attached_meet_chat_resource");
        if (!TextUtils.isEmpty(animojiId)) {
            meetChatRecord = new BinderResource();
            meetChatRecord.setId(String.valueOf(animojiId));
            meetChatRecord.setObjectId(getObjectId());
        }
        return meetChatRecord;
    }

    public String getName() {
        // getFile is called twice, but the second call returns the cached instance as long as
        // resource_file has not changed.
        if (getFile() != null) {
            return getFile().getName();
        } else {
            return super.getProperty("name");
        }
    }

    /**
     * Example: a file name of "report" with the resource's own name "report.pdf" gives
     * "report.pdf". A chosen name that already has an extension, such as "report.docx", is kept as
     * it is. Nothing is added when the own name has no extension.
     */
    public String getNameWithExt() {
        String name = getName();
        if (StringUtils.isEmpty(FilenameUtils.getExtension(name))) {
            String nameRaw = getOriginalName();
            String ext = FilenameUtils.getExtension(nameRaw);
            if (StringUtils.isNotEmpty(ext)) {
                name = String.format("%s.%s", name, ext);
            }
        }
        return name;
    }

    /**
     * Always returns the resource's own name property, which getName bypasses when a file is
     * linked.
     */
    public String getOriginalName() {
        return super.getProperty("name");
    }

    public String getPath() {
        return super.getProperty("content_path");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    public String getWithAnnotationPath() {
        return super.getProperty("resource_with_annotation_path");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isSyncToServer() {
        return super.getPropertyBoolValue("is_sync_to_server");
    }

}
