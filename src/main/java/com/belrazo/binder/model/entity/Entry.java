/*
 * Represents an entry in a binder object, read through EntityBase property getters, with a child
 * list and a thumbnail download. getEntries sends a RETRIEVE_LIST request for the entries property
 * and fills a reused list from the response, and downloadThumbnailPath starts at most one
 * thumbnail_path download at a time, tracked by thumbnailRequestId.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Entry extends EntityBase {

    private List<Entry> entries = new ArrayList<>();

    private String thumbnailRequestId;

    public List<Entry> getEntries() {
        // The list is cleared and returned at once; children are added only when the response
        // listener runs, and an unsuccessful or empty response leaves it empty.
        entries.clear();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "entries");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = jsonResponse.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datasWithKey = datas.datasWithKey("entries");
                        if (datasWithKey != null) {
                            for (Object data : datasWithKey) {
                                String id = ((JsonResponseData) data).stringValueWithKey("id");
                                // Each child keeps only its id from the response and this entry's
                                // object id, so its properties are read from the SDK when asked
                                // for.
                                EntityBase entityBase = new Entry();
                                entityBase.setId(id);
                                entityBase.setObjectId(mObjectId);
                                entries.add((Entry) entityBase);
                            }
                        }
                    }
                }
            }
        });
        return entries;
    }

    public void downloadThumbnailPath(OnDownloadListener listener) {
        // A non-empty id means a download is in flight, so repeated calls are ignored until a
        // response reports the request done and clears it.
        if (StringUtils.isEmpty(thumbnailRequestId)) {
            thumbnailRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("thumbnail_path", thumbnailRequestId, new DownloadAdapter
                    ("thumbnail_path", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // DownloadAdapter handles the listener first; the id is cleared only once the
                    // response reports the request done, not on earlier responses.
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        thumbnailRequestId = null;
                    }
                }
            });
        }
    }

    public long getLength() {
        return super.getPropertyLongValue("length");
    }

    public long getModifiedTime() {
        return super.getPropertyLongValue("modified");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getSubItemCount() {
        return super.getPropertyLongValue("length");
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public boolean hasThumbnail() {
        return true;
    }

}
