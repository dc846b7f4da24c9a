/*
 * Wraps one file entry of a binder, reading each attribute from named properties through the
 * inherited property getters. Related page, folder, resource and creator come back as lightweight
 * references that carry only an id and the binder's object id. Those references are cached in
 * fields, rebuilt only when the stored id changes, and dropped when the property is empty. The
 * convert status and upload progress are set by callers and feed getTotalProgress, while
 * isResourceConverting and isResourceInvalidPassword read the server's conversion status instead.
 * getPages asks the SDK for the page list with a RETRIEVE_LIST request.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class BinderFile extends EntityBase {
    /**
     * Cached binder id; filled lazily from the board_id property when empty, or set directly by
     * setBinderId.
     */
    private String binderId;

    /**
     * Client-side conversion state written by setConvertStatus; separate from the server value
     * returned by getServerConvertStatus.
     */
    private int convertStatus;
    /**
     * Upload value written by setFileUploadProgress and scaled by 100 in getTotalProgress while
     * the client status is 10.
     */
    private float uploadProgress;
    private BinderPage firstPage;
    private BinderFolder parentFolder;
    private BinderResource originalResource;
    private BinderMember creator;

    public String getBinderId() {
        // An explicitly set id wins; the property is consulted only while the field is null or
        // empty, and the value read is kept for later calls.
        if (TextUtils.isEmpty(binderId)) {
            binderId = super.getProperty("board_id");
        }
        return binderId;
    }

    public int getConvertStatus() {
        return convertStatus;
    }

    public long getCreatedTime() {
        // Prefers the original creation time, treating 0 as absent: an original value of 0 and a
        // created_time of 1700 gives 1700.
        long time = getOriginalCreatedTime();
        if (time == 0) {
            time = super.getPropertyLongValue("created_time");
        }
        return time;
    }

    public BinderMember getCreator() {
        String creatorId = super.getProperty("creator");
        if (!TextUtils.isEmpty(creatorId)) {
            // Reuses the cached member while its id still matches the creator property, so
            // repeated calls return the same object; a changed id builds a fresh member scoped to
            // this binder's object id.
            if (creator == null || !Objects.equals(creator.getId(), creatorId)) {
                creator = new BinderMember(mObjectId, creatorId);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    public String getExtension() {
        String ext = null;
        BinderResource originalResource = getOriginalResource();
        if (originalResource != null) {
            // The original resource name is tried first, so a resource named "scan.PDF" gives
            // "PDF".
            ext = FilenameUtils.getExtension(originalResource.getName());
        }
        // When the resource gives null or empty, as with no resource or a name without a dot, the
        // file's own name is used instead.
        if (TextUtils.isEmpty(ext)) {
            ext = FilenameUtils.getExtension(getName());
        }
        return ext;
    }

    public BinderPage getFirstPage() {
        String firstPageId = super.getProperty("first_page");
        if (!TextUtils.isEmpty(firstPageId)) {
            // Same caching rule as getCreator: the page is rebuilt only when the first_page id
            // differs from the cached page's id.
            if (firstPage == null || !Objects.equals(firstPageId, firstPage.getId())) {
                firstPage = new BinderPage();
                firstPage.setId(firstPageId);
                firstPage.setObjectId(mObjectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    public long getLastModifiedTime() {
        return super.getPropertyLongValue("last_modified_time");
    }

    public long getLastUsedTime() {
        return super.getPropertyLongValue("last_used_timestamp");
    }

    public String getName() {
        String name = super.getProperty("name");
        // With no stored name, the name comes from the first page; it stays null or empty when
        // there is no first page either.
        if (TextUtils.isEmpty(name)) {
            BinderPage page = getFirstPage();
            if (page != null) {
                name = page.getName();
            }
        }
        return name;
    }

    public long getOriginalCreatedTime() {
        return super.getPropertyLongValue("original_created_time");
    }

    public BinderResource getOriginalResource() {
        String resId = super.getProperty("original_resource");
        if (!TextUtils.isEmpty(resId)) {
            // The resource reference is reused while its id matches original_resource and rebuilt
            // when the id changes.
            if (originalResource == null || !Objects.equals(originalResource.getId(), resId)) {
                originalResource = new BinderResource();
                originalResource.setId(resId);
                originalResource.setObjectId(mObjectId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("page_count");
    }

    public List<BinderPage> getPages() {
        // The returned list is the same instance the response listener appends to. Only a SUCCESS
        // response adds entries, one page per non-null item under pages, each holding just its id
        // and the binder's object id; any other response leaves it empty.
        final List<BinderPage> pages = new ArrayList<>();
        // A fresh random request id is generated for every call.
        String uuid = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(uuid);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "pages");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    for (JsonResponseData pageData : response.getDatas().datasWithKey("pages")) {
                        if (pageData == null) {
                            continue;
                        }
                        String id = pageData.stringValueWithKey("id");
                        BinderPage page = new BinderPage();
                        page.setId(id);
                        page.setObjectId(mObjectId);
                        pages.add(page);
                    }
                }
            }
        });
        return pages;
    }

    public BinderFolder getParent() {
        String parentId = super.getProperty("parent");
        if (!TextUtils.isEmpty(parentId)) {
            // The parent reference is reused while its id matches the parent property, rebuilt
            // when it differs and cleared when the property is empty.
            if (parentFolder == null || !Objects.equals(parentFolder.getId(), parentId)) {
                parentFolder = new BinderFolder();
                parentFolder.setId(parentId);
                parentFolder.setObjectId(mObjectId);
            }
        } else {
            parentFolder = null;
        }
        return parentFolder;
    }

    public String getPinId() {
        return super.getProperty("pin");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public int getServerConvertStatus() {
        return super.getPropertyIntValue("file_covert_status");
    }

    public int getTotalConvertedPages() {
        return super.getPropertyIntValue("converted_page_count");
    }

    public int getTotalPages() {
        return super.getPropertyIntValue("total_page_count");
    }

    public float getTotalProgress() {
        // Progress comes from the client-side status only: status 10 scales the upload value, so
        // 0.45 gives 45.0; status 30 gives 100; any other status gives 0.
        switch (this.convertStatus) {
            case 10:
                return this.uploadProgress * 100;
            case 30:
                return 100.0f;
            default:
                return 0;
        }
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean hasOriginalResource() {
        return getOriginalResource() != null;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isInFolder(BinderFolder folder) {
        BinderFolder parent = getParent();
        // The identity check lets a null argument match a file with no parent; otherwise
        // BinderFolder.equals decides.
        return parent == folder || (parent != null && parent.equals(folder));
    }

    public boolean isResourceConverting() {
        // Reads the server status, not the field set by setConvertStatus; the local variable only
        // shadows that field. Codes 10 and 20 both count as converting.
        int convertStatus = getServerConvertStatus();
        return convertStatus == 20 || convertStatus == 10;
    }

    public boolean isResourceInvalidPassword() {
        return getServerConvertStatus() == 80;
    }

    public boolean isServerFile() {
        return super.getPropertyBoolValue("is_server_file");
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public void setFileUploadProgress(float progress) {
        this.uploadProgress = progress;
    }

    public SignatureFile toSignatureFile() {
        // Builds a new signature-file reference holding this file's id and object id; no other
        // property is copied.
        SignatureFile signFile = new SignatureFile();
        signFile.setId(getId());
        signFile.setObjectId(getObjectId());
        return signFile;
    }
}
