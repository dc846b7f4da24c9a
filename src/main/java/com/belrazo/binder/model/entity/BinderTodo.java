package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BinderTodo extends AbsTodo {

    /**
     * Any two BinderTodo objects with the same sequence are equal, even if the super check fails.
     */
    @Override
    public boolean equals(Object another) {
        if (super.equals(another)) {
            return true;
        } else if (another instanceof BinderTodo) {
            long thisSeq = this.getSequence();
            long anotherSeq = ((BinderTodo)another).getSequence();
            if(thisSeq != anotherSeq){
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Gets the activity count.
     *
     * @return the activity count
     */
    public int getActivityCount() {
        // The long is narrowed to int, so values above Integer.MAX_VALUE wrap; 2147483648 becomes
        // -2147483648.
        return (int)super.getPropertyLongValue("activity_count");
    }

    /**
     * Gets the binder id.
     *
     * @return the binder id
     */
    @Override
    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    /**
     * Gets the comment count.
     *
     * @return the comment count
     */
    @Override
    public int getCommentCount() {
        // This is the same narrowing as the activity count, so large counts wrap to negative.
        return (int)super.getPropertyLongValue("comment_count");
    }

    /**
     * Gets the comments.
     *
     * @return the comments
     */
    public List<BinderComment> getComments() {
        final List<BinderComment> comments = new ArrayList<BinderComment>();
        final String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "todo_comments");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS){
                    JsonResponseData rd = response.getDatas();
                    if(rd == null){
                        return;
                    }
                    List<JsonResponseData> todoComments = rd.datasWithKey("todo_comments");
                    if(todoComments == null){
                        return;
                    }
                    for(JsonResponseData todoComment:todoComments){
                        String comment_id = todoComment.stringValueWithKey("id");
                        BinderComment c = new BinderComment();
                        c.setId(comment_id);
                        c.setObjectId(mObjectId);
                        comments.add(c);
                    }
                }
            }
        });
        return comments;
    }

    public int getCompletableEditorType() {
        return this.getPropertyIntValue("completable_editor_type");
    }

    /**
     * Gets the created time.
     *
     * @return the created time
     */
    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    @Override
    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public int getEditableEditorType() {
        return this.getPropertyIntValue("editable_editor_type");
    }

    /**
    * Gets the original feed
    *
    * @return the original feed
    */
    public BinderFeed getOriginalFeed() {
        // The feed is cached and rebuilt only when the feed id changes. Unlike the signee actor,
        // it is cleared to null when the property is empty.
        String feed_id = super.getProperty("base_object_feed");
        if (!StringUtils.isEmpty(feed_id)) {
            if (mOriginalFeed == null || !StringUtils.equals(feed_id, mOriginalFeed.getId())) {
                mOriginalFeed = new BinderFeed();
                mOriginalFeed.setId(feed_id);
                mOriginalFeed.setObjectId(mObjectId);
            }
        } else {
            mOriginalFeed = null;
        }
        return mOriginalFeed;
    }


    /**
     * Gets the pin object id
     *
     * @return the pin object id
     */
    public String getPinId() {
        return getProperty("pin");
    }


    /**
     * Gets the references
     *
     * @return the references whose original file still exists and has files
     */
    @Override
    public List<BinderReference> getReferences() {
        List<BinderReference> references = new ArrayList<BinderReference>();
        ArrayList<String> refList = super.getPropertyStringArrayValue("todo_references");
        if (refList != null) {
            for (String refId : refList) {
                BinderReference ref = new BinderReference();
                ref.setId(refId);
                ref.setObjectId(this.mObjectId);
                // Each reference queries its files before filtering. A reference is dropped when
                // its original file is deleted or its file list is null or empty.
                List<EntityBase> fileList = ref.getFiles();
                if (!ref.isOriginalFileDeleted() && fileList != null && !fileList.isEmpty()) {
                    references.add(ref);
                }
            }
        }
        return references;
    }


    /**
     * Gets the updated time.
     *
     * @return the update time
     */
    public long getUpdateTime() {
        // The value is read from "updated_time" even though the method is named getUpdateTime.
        return super.getPropertyLongValue("updated_time");
    }


    /**
     * Checks if todo has references or not!
     *
     * @return true if todo has references, else false.
     */
    @Override
    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    /**
     * Checks if is deleted.
     *
     * @return true, if is deleted
     */
    @Override
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * Checks if is serverTodo.
     *
     * @return true, if is serverTodo
     */
    public boolean isServerTodo() {
        return super.getPropertyBoolValue("is_server_todo");
    }
}
