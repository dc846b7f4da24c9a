/*
 * Represents a binder reference and reads its times and flags from EntityBase properties. getFiles
 * sends a RETRIEVE_LIST request for reference_files. It turns each listed item into a BinderFile
 * or a BinderPage that shares this reference's object id. The creator and sequence are cached
 * after their first successful read.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BinderReference extends EntityBase {

    /**
     * Every getFiles call returns this one list and clears it before sending a new request. A list
     * a caller got earlier is therefore emptied and refilled as well.
     */
    private List<EntityBase> files;

    private BinderMember creatorCache;
    /**
     * -1 means the sequence has not been read yet. If the stored value is itself negative, the
     * sentinel stays, and getSequence reads the property again on each call.
     */
    private long sequenceCache = -1;

    public final long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * Once built, the member is kept even if the creator property later changes. An empty id
     * leaves the cache null, so the next call tries again.
     */
    public final BinderMember getCreator() {
        if (creatorCache == null) {
            String creatorId = super.getProperty("creator");
            if (!TextUtils.isEmpty(creatorId)) {
                creatorCache = new BinderMember(mObjectId, creatorId);
            }
        }

        return creatorCache;
    }

    public List<EntityBase> getFiles() {
        if (files == null) {
            files = new ArrayList<>();
        }
        files.clear();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "reference_files");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    JsonResponseData respData = response.getDatas();
                    if (respData != null) {
                        List<JsonResponseData> dataList = respData.datasWithKey("reference_files");
                        if (dataList != null) {
                            for (JsonResponseData obData : dataList) {
                                String objId = obData.stringValueWithKey("id");

                                String objType = obData.stringValueWithKey("type");
                                // Items whose type is neither FILE nor PAGE are skipped. Both
                                // comparisons are exact and case-sensitive.
                                if ("FILE".equals(objType)) {
                                    EntityBase file = new BinderFile();
                                    file.setId(objId);
                                    file.setObjectId(mObjectId);

                                    files.add(file);

                                } else if ("PAGE".equals(objType)) {
                                    EntityBase page = new BinderPage();
                                    page.setId(objId);
                                    page.setObjectId(mObjectId);

                                    files.add(page);
                                }
                            }
                        }
                    }
                }
            }
        });

        return files;
    }

    public final long getSequence() {
        if (sequenceCache < 0) {
            sequenceCache = getPropertyLongValue("sequence");
        }

        return sequenceCache;
    }

    public final long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getPropertyBoolValue("is_original_file_deleted");
    }

    /**
     * Passes both ids to the EntityBase constructor; with the no-argument form they are set later
     * through setId and setObjectId.
     */
    public BinderReference(String objectId, String id) {
        super(objectId, id);
    }

    public BinderReference() {
        super();
    }

}
