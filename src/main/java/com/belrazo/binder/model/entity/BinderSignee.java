/*
 * BinderSignee models one signer of a signature file and reads its fields from the properties that
 * EntityBase holds for its item id and object id. getActor turns the actor property into a
 * UserObject and caches the binder member that matches it. getStatus combines the submitted flags
 * with the state of the current signature file to produce a numeric code. getElements and
 * getSubmittedElements send a RETRIEVE_LIST request and fill a list from the response callback.
 * The disabled flag and the temporary actor are local state that no request reads or writes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BinderSignee extends EntityBase {
    /**
     * Cached actor built from the actor property; getActor rebuilds it only when the property's id
     * changes.
     */
    public UserObject mActor;
    /**
     * Member whose user id matches mActor, looked up when mActor is rebuilt; stays null when no
     * member matches.
     */
    private BinderMember actorMember;

    /**
     * Only setDisabled changes this flag, and no other method in this class reads it.
     */
    private boolean disabled;
    private UserObject tempActor;

    /**
     * Builds a BinderObject for this signee's object id, then searches current members before
     * deleted users and returns the first one with the same user id. It returns null for an empty
     * id or when nothing matches.
     */
    private BinderMember findMemberByUserId(String userId) {
        if(TextUtils.isEmpty(userId)) {
            return null;
        }
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(this.mObjectId);
        for (BinderMember bm : binderObject.getMembers()) {
            if (bm.getUserId().equals(userId)) {
                return bm;
            }
        }
        for (BinderMember bm : binderObject.getDeletedUsers()) {
            if (bm.getUserId().equals(userId)) {
                return bm;
            }
        }
        return null;
    }

    /**
     * Gets the actor, preferring the matching binder member when one is found.
     *
     * @return the actor
     */
    public UserObject getActor() {
        String actorId = super.getProperty("actor");
        if (!StringUtils.isEmpty(actorId)) {
            // The actor is rebuilt only when none is cached or its id differs from the property.
            // For example, property "u2" with cached "u1" creates a new UserObject and repeats the
            // member search. An empty property keeps whatever was cached before.
            if (mActor == null || !StringUtils.equals(mActor.getId(), actorId)) {
                mActor = new UserObject(mObjectId, actorId);
                actorMember = findMemberByUserId(mActor.getUserId());
            }
        }
        // The matching binder member is preferred over the plain UserObject. Both are null if the
        // actor property has never been set.
        return actorMember == null ? mActor : actorMember;
    }

    /**
     * Gets the created time.
     *
     * @return the created time
     */
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getDeclineReason() {
        return getProperty("msg");
    }

    /**
     * Gets the element count.
     *
     * @return the element count
     */
    public int getElementCount() {
        return super.getPropertyIntValue("elements_count");
    }

    public List<BinderSignatureElement> getElements() {
        final List<BinderSignatureElement> elements = new ArrayList<BinderSignatureElement>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        // The item id is this signee's own id and the object id is the binder's; the property item
        // selects which list the server returns.
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "elements");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData jrd = response.getDatas();
                    // A non-success code or a missing "elements" key leaves the returned list
                    // empty; otherwise the callback adds one element per entry, carrying only its
                    // id and object id.
                    List<JsonResponseData> listJD = jrd.datasWithKey("elements");
                    if (listJD != null) {
                        for (JsonResponseData jd : listJD) {

                            String ele_id = jd.stringValueWithKey("id");
                            BinderSignatureElement ele = new BinderSignatureElement();
                            ele.setId(ele_id);
                            ele.setObjectId(mObjectId);
                            elements.add(ele);
                        }
                    }
                }
            }
        });
        return elements;
    }

    /**
     * Gets the current sign file.
     *
     * @return SignatureFile
     */
    public SignatureFile getSignFile() {
        // A new SignatureFile is created on every call, so callers get a fresh object. The method
        // returns null when current_signature is empty.
        String currentFileID = getProperty("current_signature");
        if (!TextUtils.isEmpty(currentFileID)) {
            SignatureFile currentFile = new SignatureFile();
            currentFile.setId(currentFileID);
            currentFile.setObjectId(this.mObjectId);

            return currentFile;
        } else {
            return null;
        }
    }

    /**
     * Status codes: 0 means no file or not among the ordered signees, 3 means submitted with no
     * elements, 4 submitted with elements, 5 unsubmitted while the file's sign status is 40, 2
     * free to sign now, 1 waiting for an earlier signee.
     */
    public int getStatus() {
        int status = 0;

        final SignatureFile file = this.getSignFile();
        if (file == null) {
            return status;
        }
        List<BinderSignee> orderedSignees = file.getOrderedSigneesToSign();
        // contains relies on equals to match this signee against the file's ordered list.
        if (!orderedSignees.contains(this)) {
            status = 0;
            return status;
        }

        if (this.isSubmitted()) {
            if (this.getSubmittedElementCount() == 0) {
                status = 3;
            } else {
                status = 4;
            }
        } else {
            // Sign status 40 is checked before the signing order, so it overrides whose turn it
            // is. For example, an ordered file at status 30 where another signee is current gives
            // 1.
            if (file.getSignStatus() == 40) {
                status = 5;
            } else if (!file.isOrderSign()) {
                status = 2;
            } else {

                BinderSignee currentSignee = file.getCurrentSignee();
                if (currentSignee.equals(this)) {
                    status = 2;
                } else {
                    status = 1;
                }
            }
        }

        return status;
    }

    public int getSubmittedElementCount() {
        return super.getPropertyIntValue("submitted_elements_count");
    }

    /**
     * Works like getElements but asks for and reads the "submitted_elements" list.
     */
    public List<BinderSignatureElement> getSubmittedElements() {
        final List<BinderSignatureElement> elements = new ArrayList<BinderSignatureElement>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "submitted_elements");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData jrd = response.getDatas();
                    List<JsonResponseData> listJD = jrd.datasWithKey("submitted_elements");
                    if (listJD != null) {
                        for (JsonResponseData jd : listJD) {

                            String ele_id = jd.stringValueWithKey("id");
                            BinderSignatureElement ele = new BinderSignatureElement();
                            ele.setId(ele_id);
                            ele.setObjectId(mObjectId);
                            elements.add(ele);
                        }
                    }
                }
            }
        });
        return elements;
    }

    public UserObject getTempActor() {
        return tempActor;
    }

    /**
     * Gets the updated time.
     *
     * @return the updated time
     */
    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean isAnonymousSignee() {
        return super.getPropertyBoolValue("is_anonymous");
    }

    /**
     * Checks if is completed.
     *
     * @return true, if is completed
     */
    public boolean isCompleted() {
        // true exactly when getStatus would give 4 for a signee on the file's ordered list.
        return this.isSubmitted() && this.getSubmittedElementCount() > 0;
    }

    /**
     * Checks if is deleted.
     *
     * @return true, if is deleted
     */
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Checks if is submitted.
     *
     * @return true, if is submitted
     */
    public boolean isSubmitted() {
        return super.getPropertyBoolValue("is_submitted");
    }

    public void setDisabled(boolean disable) {
        this.disabled = disable;
    }

    public void setTempActor(UserObject temp) {
        this.tempActor = temp;
    }
}
