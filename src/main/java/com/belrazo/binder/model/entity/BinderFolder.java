/*
 * Reads a folder's attributes from properties and fetches its child files and child folders from
 * the SDK with RETRIEVE_LIST requests. Each child fetch keeps one list per instance: the list is
 * created once, handed to the response listener and returned to the caller, so later calls refill
 * the same object. Children and parents are reference entities holding only an id and the binder's
 * object id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BinderFolder extends EntityBase {

    /**
     * Id that marks the signing folder; isSignFolder compares this instance's id against it.
     */
    public static final String SIGN_FOLDER_ID = "sign_folder";

    /**
     * Created lazily and reused across getSubFiles calls, so a caller holding the returned list
     * sees it refilled.
     */
    private List<BinderFile> subFiles;
    private List<BinderFolder> subFolders;

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public BinderFolder getParent() {
        // Builds a new parent reference on every call with no caching; null when the parent
        // property is empty.
        BinderFolder parent = null;
        String parentId = super.getProperty("parent");
        if (!StringUtils.isEmpty(parentId)) {
            parent = new BinderFolder();
            parent.setId(parentId);
            parent.setObjectId(mObjectId);
        }
        return parent;
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public List<BinderFile> getSubFiles() {
        if (subFiles == null) {
            subFiles = new ArrayList<>();
        }

        String uuid = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(uuid);
        request.setObjectId(mObjectId);
        // The folder's own id names the item whose files property is listed.
        request.setItemId(getId());
        request.addDataItem("property", "files");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String[] fileIds = response.stringArrayValueWithKey("data");
                    // The list is cleared and refilled only on a SUCCESS response with a non-null
                    // id array under data. A failure or a missing array keeps the previous
                    // contents, while an empty array empties the list.
                    if (fileIds != null) {
                        subFiles.clear();
                        for (String fileId : fileIds) {
                            BinderFile file = new BinderFile();
                            file.setId(fileId);
                            file.setObjectId(mObjectId);
                            subFiles.add(file);
                        }
                    }
                }
            }
        });

        return subFiles;
    }

    public List<BinderFolder> getSubFolders() {
        if (subFolders == null) {
            subFolders = new ArrayList<>();
        }

        String uuid = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(uuid);
        request.setObjectId(mObjectId);
        request.setItemId(getId());
        request.addDataItem("property", "folders");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Same refill rule as getSubFiles, applied to folder ids.
                    String[] folderIds = response.stringArrayValueWithKey("data");
                    if (folderIds != null) {
                        subFolders.clear();
                        for (String folderId : folderIds) {
                            BinderFolder folder = new BinderFolder();
                            folder.setId(folderId);
                            folder.setObjectId(mObjectId);
                            subFolders.add(folder);
                        }
                    }
                }
            }
        });

        return subFolders;
    }

    public int getType() {
        return super.getPropertyIntValue("folder_type");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isSignFolder() {
        // Matches on the stored id alone: an id of sign_folder returns true whatever the
        // folder_type.
        return SIGN_FOLDER_ID.equals(mId);
    }
}
