/*
 * Models a reference that points at binder files and pages, with deletion flags read as boolean
 * properties. getFiles sends a RETRIEVE_LIST request for reference_files and, when the answer
 * succeeds, rebuilds the shared list with a BinderFile or BinderPage per item, all in this
 * reference's object.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FlowReference extends EntityBase {

    private List<EntityBase> files;

    public List<EntityBase> getFiles() {
        // The list is created once and reused. Each successful response replaces what earlier calls
        // added.
        if (files == null) files = new ArrayList<>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "reference_files");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A failed response leaves the previous contents in place, and the list returned
                // before any response arrives shows only what earlier responses built.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    files.clear();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datasWithKey = datas.datasWithKey("reference_files");
                        if (datasWithKey != null) {
                            for (Object data : datasWithKey) {
                                String fileId = ((JsonResponseData) data).stringValueWithKey("id");
                                String type = ((JsonResponseData) data).stringValueWithKey("type");
                                EntityBase file;
                                // Items whose type is neither FILE nor PAGE, including a missing
                                // type, are skipped, so the list can be shorter than the response.
                                if ("FILE".equals(type)) {
                                    file = new BinderFile();
                                    file.setId(fileId);
                                    file.setObjectId(mObjectId);
                                    files.add(file);
                                } else if ("PAGE".equals(type)) {
                                    file = new BinderPage();
                                    file.setId(fileId);
                                    file.setObjectId(mObjectId);
                                    files.add(file);
                                }
                            }
                        }
                    }
                }
            }
        });
        return files;
    }

    /**
     * Without an SDK both deletion flags read as false, through getPropertyBoolValue.
     */
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getPropertyBoolValue("is_original_file_deleted");
    }

}
