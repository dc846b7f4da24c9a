/*
 * Models a signature document as a view over properties held by the binder SDK, reading its fields
 * on each call. Signees and pages are not stored: each call to getOrderedSignees or getPages
 * builds a RETRIEVE_LIST request for this item and fills a new list from the response listener. As
 * a result, getCurrentSignee, getOrderedSigneesToSign, getFirstPage and getPageCount each send a
 * fresh request. Related resources, the creator and the user's own signee are built as objects
 * carrying only an id and this file's object id. Parcelling carries just the item id and object
 * id.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SignatureFile extends BinderFile implements Parcelable {
    private static final String logTag = SignatureFile.class.getSimpleName();
    /**
     * Cached creator, which getCreator reuses while the creator property keeps the same id.
     */
    private BinderMember creator;

    /**
     * Builds a new resource handle on each call from converted_pdf_with_coc_resource, or returns
     * null when that id is null or empty; getConvertedPdf works the same way with
     * converted_pdf_resource.
     */
    public BinderResource getConvertedCOC() {
        String resourceId;
        resourceId = getProperty("converted_pdf_with_coc_resource");
        if (resourceId == null || resourceId.equals(""))
            return null;
        BinderResource resource = new BinderResource();
        resource.setId(resourceId);
        resource.setObjectId(this.mObjectId);
        return resource;
    }

    public BinderResource getConvertedPdf() {
        String resourceId;
        resourceId = getProperty("converted_pdf_resource");
        if (resourceId == null || resourceId.equals(""))
            return null;
        BinderResource resource = new BinderResource();
        resource.setId(resourceId);
        resource.setObjectId(this.mObjectId);
        return resource;
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * Rebuilt only when the creator id changes; an empty id clears the cache and returns null.
     */
    @Override
    public BinderMember getCreator() {
        String creatorId = super.getProperty("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            if ((creator == null)
                    || !StringUtils.equals(creator.getId(), creatorId)) {
                creator = new BinderMember();
                creator.setId(creatorId);
                creator.setObjectId(this.mObjectId);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    /**
     * Without sign-by-order, the current user's own unsubmitted signee is returned first.
     * Otherwise, or when that signee is absent or already submitted, the first unsubmitted entry
     * in signee order is returned. The result is null when every signee has submitted or the list
     * is empty.
     */
    public BinderSignee getCurrentSignee() {
        BinderSignee currentSign = null;
        if (!isOrderSign()) {
            BinderSignee selfSign = mySignee();
            if (selfSign != null && !selfSign.isSubmitted())
                return selfSign;
        }

        List<BinderSignee> signees = getOrderedSignees();
        for (BinderSignee sig : signees)
            if (!sig.isSubmitted()) {
                currentSign = sig;
                break;
            }
        return currentSign;
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    public String getFileName() {
        return super.getProperty("file_name");
    }

    /**
     * Returns null when the page list is empty, including when the page request did not report
     * SUCCESS.
     */
    @Override
    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        if (pages.size() > 0) {
            return pages.get(0);
        }
        return null;
    }

    @Override
    public String getName() {
        return super.getProperty("name");
    }

    public String getOrderNumber() {
        return super.getProperty("order_number");
    }

    /**
     * Entries are added inside the response listener, only for a SUCCESS code. Null data items are
     * skipped, and each signee keeps only its id and this file's object id. The list handed back
     * is the same one the listener appends to.
     */
    public List<BinderSignee> getOrderedSignees() {
        final List<BinderSignee> result = new ArrayList<BinderSignee>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "signee");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    for (JsonResponseData jsonResponseData : jsonResponse.getDatas().datasWithKey("signee")) {
                        if (jsonResponseData == null) {
                            continue;
                        }

                        String signId = jsonResponseData.stringValueWithKey("id");
                        BinderSignee entity = new BinderSignee();
                        entity.setId(signId);
                        entity.setObjectId(mObjectId);
                        result.add(entity);
                    }
                }
            }
        });
        return result;
    }

    /**
     * Keeps only signees that have at least one element, in their original order.
     */
    public List<BinderSignee> getOrderedSigneesToSign() {
        List<BinderSignee> result = new ArrayList<BinderSignee>();

        List<BinderSignee> signees = getOrderedSignees();

        for (BinderSignee s : signees) {
            if (s.getElementCount() > 0)
                result.add(s);
        }

        return result;
    }

    /**
     * Counts by fetching the full page list, so each call sends a request.
     */
    @Override
    public int getPageCount() {
        return getPages().size();
    }

    /**
     * Same request and fill flow as getOrderedSignees, but for the pages property.
     */
    @Override
    public List<BinderPage> getPages() {
        final List<BinderPage> result = new ArrayList<BinderPage>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "pages");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    for (JsonResponseData jsonResponseData : jsonResponse.getDatas().datasWithKey("pages")) {
                        if (jsonResponseData == null) {
                            continue;
                        }

                        String pageId = jsonResponseData.stringValueWithKey("id");
                        BinderPage page = new BinderPage();
                        page.setId(pageId);
                        page.setObjectId(mObjectId);
                        result.add(page);
                    }
                }
            }
        });
        return result;
    }

    public int getSignStatus() {
        return super.getPropertyIntValue("status");
    }

    @Override
    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    @Override
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * isDeclined and isFinished compare the status property with the fixed codes 40 and 30; any
     * other code makes both false.
     */
    public boolean isDeclined() {
        return getSignStatus() == 40;
    }

    public boolean isFinished() {
        return getSignStatus() == 30;
    }

    public boolean isOrderSign() {
        return super.getPropertyBoolValue("sign_by_order");
    }

    public boolean isSigning() {
        return super.getPropertyBoolValue("is_signing");
    }

    /**
     * Returns a new signee object on each call, or null when my_signee is empty.
     */
    public BinderSignee mySignee() {
        String signeeId = super.getProperty("my_signee");
        BinderSignee result = null;
        if (!StringUtils.isEmpty(signeeId)) {
            result = new BinderSignee();
            result.setId(signeeId);
            result.setObjectId(mObjectId);
        }
        return result;
    }

    /**
     * Sends SIGNATURE_SET_SIGNING with the flag; the outcome is only logged, and this method
     * changes none of this object's fields.
     */
    public void setSignStatus(boolean isSigning) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("SIGNATURE_SET_SIGNING");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("is_signing", isSigning);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.i(logTag, "setSignStatus: completed");
                } else {
                    Log.e(logTag, "setSignStatus: errorCode={}, errorMsg={}",
                            jsonResponse.getErrorCode(),
                            jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Reads the id and object id in the same order writeToParcel writes them, so the rebuilt file
     * carries only those two ids.
     */
    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {

        public SignatureFile createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            SignatureFile entity = new SignatureFile();
            entity.setId(id);
            entity.setObjectId(objectId);
            return entity;
        }

        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }

    @Override
    public boolean isServerFile() {
        return true;
    }
}
