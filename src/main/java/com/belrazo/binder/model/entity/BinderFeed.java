package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BinderFeed extends EntityBase {
    private final static String TAG = "BinderFeed";

    /**
     * Chooses between property-backed values and locally held fields. It is set by the constructor
     * or setIsOffline and checked by every offline-only setter.
     */
    private boolean mIsOffline;
    private BinderObject mBinderObject;
    private BinderFolder mFolder;
    private BinderFile mFile;
    private BinderPage mFirstPage;
    private BinderComment mPageComment;
    private BinderTodo mTodo;
    private BinderComment mTodoComment;
    private BinderTransaction mTransaction;
    private BinderComment mFlowComment;
    private BinderPositionComment mPositionComment;
    private SignatureFile mSignatureFile;
    private SignatureFile mOriginalSignatureFile;
    private BinderSignee mSignee;
    private BinderMember mDelegate;
    private BinderResource mResource;
    private BinderResource mOriginalResource;
    private BinderMember mActor;
    private BinderFlow mActivityFlow;
    private BinderTodo mActivityTodo;
    private UserBinder mMeet;
    private UserBinder mUserBoard;
    private List<BinderResource> mEmailAttachments;
    /**
     * Feed type that getType returns while offline. Only setType writes it, so an offline feed
     * whose type was never set reports 0.
     */
    private int mOfflineType;
    private BinderComment mBinderComment;
    /**
     * A fraction that getTotalProgress scales only while mConvertStatus is 10; for example, 0.25
     * is reported as 25.0.
     */
    private float mFileUploadProgress;
    /**
     * Refreshed from properties on each online read. While offline it keeps the last online value
     * or whatever setCreatedTime stored.
     */
    private long mCreatedTime;
    /**
     * Same rule as mCreatedTime, using updated_time and setUpdatedTime.
     */
    private long mUpdatedTime;
    /**
     * Held only in memory and never read from properties; getTotalProgress picks its result from
     * this value.
     */
    private int mConvertStatus = 0;
    /**
     * Zero means the type has not been read yet, so a feed whose stored type really is 0 reads the
     * property again on every getType call.
     */
    private int mCachedType = 0;

    public BinderFeed() {
        // Online by default, so the getters read from properties and the offline-only setters
        // throw.
        this(false);
    }

    public BinderFeed(boolean isOffline) {
        mIsOffline = isOffline;
    }

    /**
     * Child stubs that the getters create later reuse the binder ID given here as their object ID.
     */
    public static BinderFeed newInstance(String feedId, String binderId) {
        BinderFeed feed = new BinderFeed();
        feed.setId(feedId);
        feed.setObjectId(binderId);
        return feed;
    }

    /**
     * Builds a new member on every call and does not cache it. Returns null when
     * view_token_actor_file_as is empty.
     */
    public BinderMember getBotUser() {
        String uid = super.getProperty("view_token_actor_file_as");
        if (!TextUtils.isEmpty(uid)) {
            BinderMember member = new BinderMember();
            member.setId(uid);
            member.setObjectId(mObjectId);
            return member;
        }
        return null;
    }

    /**
     * Keeps the cached signee while its ID still matches feed_signature_signee. A different ID
     * replaces it with a fresh stub, and an empty property clears it, so callers must handle null.
     */
    public BinderSignee getSignee() {
        String signeeId = super.getProperty("feed_signature_signee");
        if (!TextUtils.isEmpty(signeeId)) {
            if (mSignee == null || !Objects.equals(mSignee.getId(), signeeId)) {
                mSignee = new BinderSignee();
                mSignee.setId(signeeId);
                mSignee.setObjectId(mObjectId);
            }
        } else {
            mSignee = null;
        }
        return mSignee;
    }

    /**
     * Uses the same ID-keyed caching as getSignee, keyed on feed_signature_file; returns null when
     * that property is empty.
     */
    public SignatureFile getSignatureFile() {
        String signatureId = super.getProperty("feed_signature_file");
        if (!TextUtils.isEmpty(signatureId)) {
            if (mSignatureFile == null || !Objects.equals(mSignatureFile.getId(), signatureId)) {
                mSignatureFile = new SignatureFile();
                mSignatureFile.setId(signatureId);
                mSignatureFile.setObjectId(mObjectId);
            }
        } else {
            mSignatureFile = null;
        }
        return mSignatureFile;
    }

    public boolean isSelfSigned() {
        return super.getPropertyBoolValue("feed_is_self_sign");
    }

    /**
     * Caches its stub separately from getSignatureFile, so the current and original signature
     * files can differ by ID.
     */
    public SignatureFile getOriginalSignatureFile() {
        String origSignatureId = super.getProperty("feed_original_signature_file");
        if (!TextUtils.isEmpty(origSignatureId)) {
            if (mOriginalSignatureFile == null || !Objects.equals(mOriginalSignatureFile.getId(), origSignatureId)) {
                mOriginalSignatureFile = new SignatureFile();
                mOriginalSignatureFile.setId(origSignatureId);
                mOriginalSignatureFile.setObjectId(mObjectId);
            }
        } else {
            mOriginalSignatureFile = null;
        }
        return mOriginalSignatureFile;
    }

    public long getSequence() {
        return super.getPropertyLongValue("feed_sequence");
    }

    /**
     * Online, each call overwrites mCreatedTime from created_time, so a timestamp set while
     * offline is replaced the first time this runs online.
     */
    public long getCreatedTime() {
        if (!mIsOffline) {
            mCreatedTime = super.getPropertyLongValue("created_time");
        }
        return mCreatedTime;
    }

    public long getUpdatedTime() {
        if (!mIsOffline) {
            mUpdatedTime = super.getPropertyLongValue("updated_time");
        }
        return mUpdatedTime;
    }

    /**
     * Offline, returns the injected type without touching properties. Online, reads type once and
     * reuses it, so later changes to that property are not seen unless the cached value is 0.
     */
    public int getType() {
        if (mIsOffline) {
            return mOfflineType;
        } else {
            if (mCachedType == 0)
                mCachedType = getPropertyIntValue("type");
            return mCachedType;
        }
    }

    public long getViewTokenSequence() {
        return super.getPropertyLongValue("view_token_sequence");
    }

    public String getEmailSubject() {
        return super.getProperty("email_subject");
    }

    public int getEmailAttachmentCount() {
        // Narrows the stored long to an int with a plain cast.
        return (int) super.getPropertyLongValue("email_attachment_files_count");
    }

    /**
     * Reuses one list instance across calls and empties it before each request, so a caller still
     * holding the list from an earlier call sees it cleared and refilled. Entries are added inside
     * the response listener, so whether any are present on return depends on when sendRequest
     * invokes that listener.
     */
    public List<BinderResource> getEmailAttachments() {
        if (mEmailAttachments == null) {
            mEmailAttachments = new ArrayList<>();
        }

        mEmailAttachments.clear();

        // start retrieving on the children list
        String reqId = UUID.randomUUID().toString();
        // Requests the email_attachment_files child list for this feed item within its binder,
        // tagged with a request ID that is random for each call.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(reqId);
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "email_attachment_files");

        // send request
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A non-success response adds nothing, so the list stays empty after the clear
                // above.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> attachments = response.getDatas().datasWithKey("email_attachment_files");
                    if (attachments != null) {
                        for (JsonResponseData data : attachments) {
                            String attachmentId = data.stringValueWithKey("id");
                            // Skips IDs already in the list, so an ID repeated in the response
                            // yields only one resource.
                            if (findEmailAttachment(attachmentId) == null) {
                                BinderResource attachment = new BinderResource();
                                attachment.setObjectId(mObjectId);
                                attachment.setId(attachmentId);
                                mEmailAttachments.add(attachment);
                            }
                        }
                    }
                }
            }
        });

        return mEmailAttachments;
    }

    /**
     * Linear search by ID. Returns null when the list is absent, is empty or has no match, and
     * skips null entries.
     */
    private BinderResource findEmailAttachment(String attachmentId) {
        BinderResource resource = null;
        if (mEmailAttachments != null && !mEmailAttachments.isEmpty()) {
            for (BinderResource file : mEmailAttachments) {
                if (file != null && Objects.equals(file.getId(), attachmentId)) {
                    resource = file;
                    break;
                }
            }
        }
        return resource;
    }

    /**
     * Keyed on the feed's object ID rather than a property. With an empty object ID, a new
     * BinderObject without an object ID is created on every call, so the result is never null.
     */
    public BinderObject getBinderObject() {
        String binderId = getObjectId();
        if (!TextUtils.isEmpty(binderId)) {
            if (mBinderObject == null || !Objects.equals(binderId, mBinderObject.getObjectId())) {
                mBinderObject = new BinderObject();
                mBinderObject.setObjectId(binderId);
            }
        } else {
            mBinderObject = new BinderObject();
        }
        return mBinderObject;
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public String getBinderName() {
        return super.getProperty("board_name");
    }

    /**
     * Online, an empty owner_delegate gives an empty member rather than null, unlike most other
     * getters. Offline, the property is ignored and the value cached by an earlier online call is
     * returned as it is.
     */
    public BinderMember getDelegate() {
        String id = null;
        if (!mIsOffline) {
            id = super.getProperty("owner_delegate");
            if (!TextUtils.isEmpty(id)) {
                if (mDelegate == null || !Objects.equals(mDelegate.getId(), id)) {
                    mDelegate = new BinderMember();
                    mDelegate.setId(id);
                    mDelegate.setObjectId(mObjectId);
                }
            } else {
                mDelegate = new BinderMember();
            }
        }
        // This can be null only offline, because the online branch either keeps a non-null cached
        // member or creates one. The warnings record the ID, mode and type for that case.
        if (mDelegate == null) {
            Log.w(TAG, "getDelegate(), id={}", id);
            Log.w(TAG, "getDelegate(), mIsOffline={}", mIsOffline);
            Log.w(TAG, "getDelegate(), feed type={}", getType());
        }
        return mDelegate;
    }

    /**
     * Same ID-keyed caching as getResource, but keyed on original_resource with its own cached
     * stub.
     */
    public BinderResource getOriginalResource() {
        String resourceId = super.getProperty("original_resource");
        if (!TextUtils.isEmpty(resourceId)) {
            if (mOriginalResource == null || !Objects.equals(mOriginalResource.getId(), resourceId)) {
                mOriginalResource = new BinderResource();
                mOriginalResource.setId(resourceId);
                mOriginalResource.setObjectId(mObjectId);
            }
        } else {
            mOriginalResource = null;
        }
        return mOriginalResource;
    }

    /**
     * Returns the cached resource while its ID matches the resource property, and null once that
     * property is empty.
     */
    public BinderResource getResource() {
        String resourceId = super.getProperty("resource");
        if (!TextUtils.isEmpty(resourceId)) {
            if (mResource == null || !Objects.equals(mResource.getId(), resourceId)) {
                mResource = new BinderResource();
                mResource.setId(resourceId);
                mResource.setObjectId(mObjectId);
            }
        } else {
            mResource = null;
        }
        return mResource;
    }

    /**
     * Caches a flow stub keyed on feed_activity_flow. getFlow, which reads the flow property,
     * builds a separate uncached stub.
     */
    public BinderFlow getActivityFlow() {
        String flowId = super.getProperty("feed_activity_flow");
        if (!TextUtils.isEmpty(flowId)) {
            if (mActivityFlow == null || !Objects.equals(mActivityFlow.getId(), flowId)) {
                mActivityFlow = new BinderFlow();
                mActivityFlow.setId(flowId);
                mActivityFlow.setObjectId(mObjectId);
            }
        } else {
            mActivityFlow = null;
        }
        return mActivityFlow;
    }

    public BinderTodo getActivityTodo() {
        String todoId = super.getProperty("activity_todo");
        if (!TextUtils.isEmpty(todoId)) {
            if (mActivityTodo == null || !Objects.equals(mActivityTodo.getId(), todoId)) {
                mActivityTodo = new BinderTodo();
                mActivityTodo.setId(todoId);
                mActivityTodo.setObjectId(mObjectId);
            }
        } else {
            mActivityTodo = null;
        }
        return mActivityTodo;
    }

    /**
     * Goes through getResource, so it returns null whenever the resource property is empty.
     */
    public String getResourceName() {
        BinderResource resource = getResource();
        if (resource != null) {
            return resource.getName();
        }
        return null;
    }

    /**
     * The type 1200 branch can return the signature file's creator without touching mActor.
     * Otherwise it follows getDelegate: online it always yields a member, empty if actor is unset,
     * and offline it returns whatever setActor or an earlier online call cached, which may be
     * null.
     */
    public BinderMember getActor() {
        // for a signed signature file feed, the actor is the file's creator
        if (getType() == 1200) {
            SignatureFile signatureFile = getSignatureFile();
            if (signatureFile != null && signatureFile.getSignStatus() == 30) {
                return signatureFile.getCreator();
            }
        }

        // Stays null offline, so the warnings below log a null ID along with the mode and type.
        String id = null;
        if (!mIsOffline) {
            id = super.getProperty("actor");
            if (!TextUtils.isEmpty(id)) {
                if (mActor == null || !Objects.equals(mActor.getId(), id)) {
                    mActor = new BinderMember();
                    mActor.setId(id);
                    mActor.setObjectId(mObjectId);
                }
            } else {
                mActor = new BinderMember();
            }
        }
        if (mActor == null) {
            Log.w(TAG, "getActor(), id={}", id);
            Log.w(TAG, "getActor(), mIsOffline={}", mIsOffline);
            Log.w(TAG, "getActor(), feed type={}", getType());
        }
        return mActor;
    }

    public String getActorId() {
        // Calls getId on getActor's result with no null check, so it throws NullPointerException
        // whenever getActor returns null, for example offline with nothing cached.
        return getActor().getId();
    }

    public String getSenderName() {
        return null;
    }

    /**
     * Works only offline. The stored member stays until an online getActor call replaces it with
     * one built from the actor property.
     */
    public void setActor(BinderMember member) {
        if (!mIsOffline)
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        mActor = member;
    }

    public BinderFolder getFolder() {
        String folderId = super.getProperty("folder");
        if (!TextUtils.isEmpty(folderId)) {
            if (mFolder == null || !Objects.equals(mFolder.getId(), folderId)) {
                mFolder = new BinderFolder();
                mFolder.setId(folderId);
                mFolder.setObjectId(mObjectId);
            }
        } else {
            mFolder = null;
        }
        return mFolder;
    }

    /**
     * Uses the folder stub's name whenever the folder ID is set, and reads folder_name only when
     * that ID is empty.
     */
    public String getFolderName() {
        BinderFolder folder = getFolder();
        if (folder != null) {
            return folder.getName();
        }
        return super.getProperty("folder_name");
    }

    public BinderFile getFile() {
        String fileId = super.getProperty("file");
        if (!TextUtils.isEmpty(fileId)) {
            if (mFile == null || !Objects.equals(mFile.getId(), fileId)) {
                mFile = new BinderFile();
                mFile.setId(fileId);
                mFile.setObjectId(mObjectId);
            }
        } else {
            mFile = null;
        }
        return mFile;
    }

    /**
     * Calls getFile twice; the second call returns the same cached stub because the file ID has
     * not changed in between.
     */
    public String getFileName() {
        if (getFile() != null) {
            return getFile().getName();
        }
        // fall back to the file name stored on the feed
        return super.getProperty("file_name");
    }

    /**
     * Builds fresh stubs on every call without caching. A missing files property gives an empty
     * list, never null.
     */
    public List<BinderFile> getFiles() {
        List<BinderFile> tmp = new ArrayList<>();
        ArrayList<String> values = super.getPropertyStringArrayValue("files");
        if (values != null) {
            for (String i : values) {
                BinderFile file = new BinderFile();
                file.setId(i);
                file.setObjectId(mObjectId);
                tmp.add(file);
            }
        }
        return tmp;
    }

    public int getFileCount() {
        // Narrows the stored long count to an int with a cast, as getEmailAttachmentCount does.
        return (int) super.getPropertyLongValue("files_count");
    }

    public int getPageCount() {
        return super.getPropertyIntValue("pages_count");
    }

    /**
     * Reads file_name directly. getFileName uses it only as a fallback and prefers the file stub's
     * name.
     */
    public String getFeedFileName() {
        return super.getProperty("file_name");
    }

    public String getFeedSignatureFileName() {
        return super.getProperty("signature_name");
    }

    /**
     * Same ID-keyed caching as getFile, keyed on first_page.
     */
    public BinderPage getFirstPage() {
        String pageId = super.getProperty("first_page");
        if (!TextUtils.isEmpty(pageId)) {
            if (mFirstPage == null || !Objects.equals(mFirstPage.getId(), pageId)) {
                mFirstPage = new BinderPage();
                mFirstPage.setId(pageId);
                mFirstPage.setObjectId(mObjectId);
            }
        } else {
            mFirstPage = null;
        }
        return mFirstPage;
    }

    /**
     * Unlike getEmailAttachments, each call returns a new list and adds a page for every ID in the
     * response, repeated IDs included. As there, entries appear only once the listener has run.
     */
    public List<BinderPage> getPages() {
        final List<BinderPage> tmp = new ArrayList<>();

        // start retrieving on the children list
        String reqId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(reqId);
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        // Asks for the pages child list of this feed item within its binder.
        req.addDataItem("property", "pages");

        // send request
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> pics = response.getDatas().datasWithKey("pages");
                    if (pics != null) {
                        for (JsonResponseData data : pics) {
                            String pic_id = data.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(pic_id);
                            page.setObjectId(mObjectId);
                            tmp.add(page);
                        }
                    }
                }
            }
        });
        return tmp;
    }

    public BinderComment getTodoComment() {
        String commentId = super.getProperty("todo_comment");
        if (!TextUtils.isEmpty(commentId)) {
            if (mTodoComment == null || !Objects.equals(mTodoComment.getId(), commentId)) {
                mTodoComment = new BinderComment();
                mTodoComment.setId(commentId);
                mTodoComment.setObjectId(mObjectId);
            }
        } else {
            mTodoComment = null;
        }
        return mTodoComment;
    }

    public BinderTodo getTodo() {
        String todoId = super.getProperty("todo");
        if (!TextUtils.isEmpty(todoId)) {
            if (mTodo == null || !Objects.equals(mTodo.getId(), todoId)) {
                mTodo = new BinderTodo();
                mTodo.setId(todoId);
                mTodo.setObjectId(mObjectId);
            }
        } else {
            mTodo = null;
        }
        return mTodo;
    }

    public long getTodoDueDate() {
        return super.getPropertyLongValue("todo_due_date");
    }

    public BinderComment getPageComment() {
        String commentId = super.getProperty("page_comment");
        if (!TextUtils.isEmpty(commentId)) {
            if (mPageComment == null || !Objects.equals(mPageComment.getId(), commentId)) {
                mPageComment = new BinderComment();
                mPageComment.setId(commentId);
                mPageComment.setObjectId(mObjectId);
            }
        } else {
            mPageComment = null;
        }
        return mPageComment;
    }

    public int getPageCommentCount() {
        // Narrows the stored long count to an int.
        return (int) super.getPropertyLongValue("page_comments_count");
    }

    public boolean isPageComment() {
        return getType() == 260;
    }

    /**
     * Caches a position comment stub keyed on page_position_comment, kept apart from the plain
     * page comment.
     */
    public BinderPositionComment getPositionComment() {
        String commentId = super.getProperty("page_position_comment");
        if (!TextUtils.isEmpty(commentId)) {
            if (mPositionComment == null || !Objects.equals(mPositionComment.getId(), commentId)) {
                mPositionComment = new BinderPositionComment();
                mPositionComment.setId(commentId);
                mPositionComment.setObjectId(mObjectId);
            }
        } else {
            mPositionComment = null;
        }
        return mPositionComment;
    }

    public boolean isPositionCommentFeed() {
        return super.getPropertyBoolValue("is_position_comment");
    }

    public boolean isPositionCommentReplyFeed() {
        return super.getPropertyBoolValue("is_position_comment_reply");
    }

    /**
     * Builds a new stub on every call instead of caching, so two calls for the same ID return
     * distinct objects.
     */
    public BinderFlow getFlow() {
        String flowId = super.getProperty("flow");
        BinderFlow flow = null;
        if (!TextUtils.isEmpty(flowId)) {
            flow = new BinderFlow();
            flow.setId(flowId);
            flow.setObjectId(mObjectId);
        }
        return flow;
    }

    /**
     * Uncached like getFlow; getAttachedFiles uses this reference for every type except 606.
     */
    public FlowReference getFlowReference() {
        String refId = super.getProperty("flow_reference");
        FlowReference ref = null;
        if (!TextUtils.isEmpty(refId)) {
            ref = new FlowReference();
            ref.setId(refId);
            ref.setObjectId(mObjectId);
        }
        return ref;
    }

    /**
     * Offline, the property is ignored and the last online value is returned. There is no setter,
     * so an offline feed that was never read online returns null.
     */
    public BinderComment getFlowComment() {
        if (!mIsOffline) {
            String commentId = super.getProperty("flow_comment");
            if (!TextUtils.isEmpty(commentId)) {
                if (mFlowComment == null || !Objects.equals(mFlowComment.getId(), commentId)) {
                    mFlowComment = new BinderComment();
                    mFlowComment.setId(commentId);
                    mFlowComment.setObjectId(mObjectId);
                }
            } else {
                mFlowComment = null;
            }
        }
        return mFlowComment;
    }

    /**
     * Builds the stub through BinderTransaction.fromBinder instead of setters, but caches it by ID
     * the same way.
     */
    public BinderTransaction getTransaction() {
        String transactionId = super.getProperty("transaction");
        if (!TextUtils.isEmpty(transactionId)) {
            if (mTransaction == null || !Objects.equals(mTransaction.getId(), transactionId)) {
                mTransaction = BinderTransaction.fromBinder(mObjectId, transactionId);
            }
        } else {
            mTransaction = null;
        }
        return mTransaction;
    }

    public void setConvertStatus(int convertStatus) {
        mConvertStatus = convertStatus;
    }

    public int getConvertStatus() {
        return mConvertStatus;
    }

    public void setFileUploadProgress(float progress) {
        mFileUploadProgress = progress;
    }

    /**
     * Maps mConvertStatus to a percentage. Status 10 scales the upload fraction (0.42 becomes
     * 42.0), 30 gives 100, and 20 or any other value gives 0.
     */
    public float getTotalProgress() {
        switch (mConvertStatus) {
            case 10:
                return mFileUploadProgress * 100.0f;
            case 20:
                return 0.0f;
            case 30:
                return 100.0f;
        }
        return 0.0f;
    }

    /**
     * Never returns null. An empty property or JSON that fails to parse both give an empty
     * JSONObject, and a parse failure only prints a stack trace.
     */
    public JSONObject getTransactionDisplayStatus() {
        String json = super.getProperty("display_status");
        try {
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Gives the meet stub the current SDK user ID as its object ID instead of the feed's binder
     * ID, unlike the other child stubs.
     */
    public UserBinder getMeet() {
        String meetId = super.getProperty("meet");
        if (!TextUtils.isEmpty(meetId)) {
            if (mMeet == null || !Objects.equals(mMeet.getId(), meetId)) {
                mMeet = new UserBinder();
                mMeet.setId(meetId);
                mMeet.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            mMeet = null;
        }
        return mMeet;
    }

    public String getMeetId() {
        return super.getProperty("meet_board_id");
    }

    public int getMeetStatus() {
        return super.getPropertyIntValue("meet_status");
    }

    /**
     * Returns the first member from getEffectedUsers, or null when that list is empty.
     */
    public BinderMember getEffectedUser() {
        List<BinderMember> effectedUsers = getEffectedUsers();
        if (effectedUsers != null && !effectedUsers.isEmpty()) {
            return effectedUsers.get(0);
        }
        return null;
    }

    /**
     * A missing property gives an immutable empty list. Otherwise it returns a new list with one
     * member per stored ID, in stored order, each tied to this feed's binder.
     */
    public List<BinderMember> getEffectedUsers() {
        ArrayList<String> users = this.getPropertyStringArrayValue("effected_users");
        if (users == null) {
            return Collections.emptyList();
        }

        List<BinderMember> ret = new ArrayList<>(users.size());
        for (String id : users) {
            BinderMember m = new BinderMember(mObjectId, id);
            ret.add(m);
        }
        return ret;
    }

    public long getMeetScheduledStartTime() {
        return super.getPropertyLongValue("meet_schedule_start_time");
    }

    public long getMeetScheduledEndTime() {
        return super.getPropertyLongValue("meet_schedule_end_time");
    }

    public long getMeetStartedTime() {
        return super.getPropertyLongValue("meet_started_time");
    }

    public long getMeetEndedTime() {
        return super.getPropertyLongValue("meet_ended_time");
    }

    public int getLastMeetStatus() {
        return super.getPropertyIntValue("meet_last_status");
    }

    public String getSenderEmail() {
        return super.getProperty("sender_email");
    }

    public String getBoardViewTokens() {
        return super.getProperty("view_tokens_token");
    }

    public String getCurrentUserId() {
        return super.getProperty("current_user_id");
    }

    public String getCurrentUserToken() {
        return super.getProperty("current_user_token");
    }

    public boolean isEmailFeed() {
        return super.getPropertyBoolValue("is_email_feed");
    }

    public boolean hasActor() {
        return super.getPropertyBoolValue("has_actor");
    }

    public boolean isMeetFeed() {
        return super.getPropertyBoolValue("is_meet_feed");
    }

    public boolean isTodoFeed() {
        return super.getPropertyBoolValue("is_todo_feed");
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("call_log_end_time");
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("call_log_start_time");
    }

    public int getCallStatus() {
        // Narrows the stored long status to an int.
        return (int) super.getPropertyLongValue("call_log_status");
    }

    /**
     * Starts from an empty InnerBinder, so the result is never null. When userboard holds an ID
     * that differs from mUserBoard's, it builds a user binder under the current SDK user and
     * returns that binder's inner binder; otherwise the empty one is returned.
     */
    public InnerBinder getInnerBinder() {
        InnerBinder innerBinder = new InnerBinder();
        String boardId = super.getProperty("userboard");
        if (!TextUtils.isEmpty(boardId)) {
            if (mUserBoard == null || !Objects.equals(boardId, mUserBoard.getId())) {
                UserBinder userBinder = new UserBinder();
                userBinder.setObjectId(mBinderSdk.getUserId());
                userBinder.setId(boardId);
                innerBinder = userBinder.getInnerBinder();
            }
        }
        return innerBinder;
    }

    /**
     * Switching modes clears no cached fields. After going online, the property-backed getters
     * read properties again on their next call, and offline values for times and actor are
     * overwritten there.
     */
    public void setIsOffline(boolean isOffline) {
        if (mIsOffline != isOffline) {
            mIsOffline = isOffline;
        }
    }

    /**
     * Writes only mOfflineType and leaves mCachedType untouched, so after going online getType
     * reports the type property instead.
     */
    public void setType(int feedType) {
        if (!mIsOffline)
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        mOfflineType = feedType;
    }

    /**
     * Returns null rather than an empty list when the property is missing or holds no entries,
     * because the list is allocated only for the first entry.
     */
    public List<BinderTransaction.ActionLog> getStepLogs() {
        List<BinderTransaction.ActionLog> tmp = null;
        ArrayList<String> values = super.getPropertyStringArrayValue("transaction_step_logs");
        if (values != null) {
            for (String i : values) {
                BinderTransaction.ActionLog log = new BinderTransaction.ActionLog(mObjectId, i);
                if (tmp == null) {
                    tmp = new ArrayList<>();
                }
                tmp.add(log);
            }
        }
        return tmp;
    }

    /**
     * Follows the same rule as getStepLogs: null unless transaction_steps holds at least one ID.
     */
    public List<BinderTransaction.Step> getSteps() {
        List<BinderTransaction.Step> tmp = null;
        ArrayList<String> values = super.getPropertyStringArrayValue("transaction_steps");
        if (values != null) {
            for (String i : values) {
                BinderTransaction.Step step = new BinderTransaction.Step(mObjectId, i);
                if (tmp == null) {
                    tmp = new ArrayList<>();
                }
                tmp.add(step);
            }
        }
        return tmp;
    }

    public long getTimestamp() {
        return super.getPropertyLongValue("timestamp");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getPinnedFeedContentType() {
        return super.getPropertyIntValue("pinned_content_type");
    }

    public boolean isFlowAttachmentDeleted() {
        return super.getPropertyBoolValue("flow_attachment_is_deleted");
    }

    public boolean isTodoAttachmentDeleted() {
        return super.getPropertyBoolValue("todo_attachment_is_deleted");
    }

    public boolean isServerFeed() {
        return super.getPropertyBoolValue("is_server_feed");
    }

    /**
     * Returns false when getActor returns null, which can happen offline with nothing cached or
     * when the signature file path returns a null creator.
     */
    public boolean isSentFromMyself() {
        BinderMember actor = getActor();
        if (actor == null)
            return false;
        return actor.isMyself();
    }

    public long getMeetRecordSequence() {
        return super.getPropertyLongValue("session_recording_sequence");
    }

    public String getMeetRecordName() {
        return super.getProperty("session_recording_name");
    }

    public String getMeetRecordUrl() {
        return super.getProperty("session_recording_url");
    }

    public String getMeetTopic() {
        return super.getProperty("meet_topic");
    }

    public String getMeetKey() {
        return super.getProperty("meet_key");
    }

    public String getMeetRRule() {
        return super.getProperty("meet_rrule");
    }

    public int getTransactionStatus() {
        return super.getPropertyIntValue("transaction_status");
    }

    public int getTransactionType() {
        return getPropertyIntValue("transaction_type");
    }

    public final long getExpiryDate() {
        return getPropertyLongValue("transaction_expiration_date");
    }

    /**
     * True only when the type is 1222 and transaction_status is 10.
     */
    public boolean isTransactionStatusUpdated() {
        return getType() == 1222 &&
                getTransactionStatus() == 10;
    }

    /**
     * True for type 1222 when display_status is empty or cannot be parsed, because
     * getTransactionDisplayStatus then returns an empty object of length 0.
     */
    public boolean isOnlyTransactionStatusUpdated() {
        return getType() == 1222 &&
                getTransactionDisplayStatus().length() == 0;
    }

    public String getTransactionTitle() {
        return super.getProperty("title");
    }

    public long getDueDate() {
        return super.getPropertyLongValue("flow_due_date");
    }

    public boolean isFlowReply() {
        return super.getPropertyBoolValue("is_flow_reply");
    }

    public List<EntityBase> getAttachedFiles() {
        List<EntityBase> attchment = null;
        if(this.getType() == 606) {
            BinderReference ref = getTodoReference();
            if(ref != null) {
                attchment = ref.getFiles();
            }
        } else {
            FlowReference ref = getFlowReference();
            if(ref != null) {
                attchment = ref.getFiles();
            }
        }
        return attchment;
    }

    public BinderReference getTodoReference() {
        String refId = super.getProperty("todo_reference");
        BinderReference ref = null;
        if (!TextUtils.isEmpty(refId)) {
            ref = new BinderReference();
            ref.setId(refId);
            ref.setObjectId(mObjectId);
        }
        return ref;
    }

    public long getFavoriteTimestamp() {
        return super.getPropertyLongValue("favorite_timestamp");
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public boolean isPinned() {
        // Always false; no property is read.
        return false;
    }

    public boolean isMeetDeleted() {
        return super.getPropertyBoolValue("is_meet_deleted");
    }

    /**
     * Reads board_comment only online. Offline, it returns whatever setBinderComment or an earlier
     * online call left cached.
     */
    public BinderComment getBinderComment() {
        if (!mIsOffline) {
            String commentId = super.getProperty("board_comment");
            if (!TextUtils.isEmpty(commentId)) {
                if (mBinderComment == null || !Objects.equals(mBinderComment.getId(), commentId)) {
                    mBinderComment = new BinderComment();
                    mBinderComment.setId(commentId);
                    mBinderComment.setObjectId(mObjectId);
                }
            } else {
                mBinderComment = null;
            }
        }
        return mBinderComment;
    }

    /**
     * Works only offline. The stored comment is replaced by the next online getBinderComment call.
     */
    public void setBinderComment(BinderComment comment) {
        if (!mIsOffline)
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        mBinderComment = comment;
    }

    /**
     * Works only offline. The value holds until getCreatedTime runs online and reads created_time.
     */
    public void setCreatedTime(long timestamp) {
        if (!mIsOffline)
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        mCreatedTime = timestamp;
    }

    /**
     * Works only offline. The value holds until getUpdatedTime runs online and reads updated_time.
     */
    public void setUpdatedTime(long timestamp) {
        if (!mIsOffline)
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        mUpdatedTime = timestamp;
    }

    public boolean isOffline() {
        return mIsOffline;
    }
}
