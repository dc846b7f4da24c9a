/*
 * Reads a flow's attributes from named properties and turns id lists and single ids into reference
 * entities that carry only an id and an object id. getBaseObject picks the entity class from the
 * numeric base_object_type, whose value is cached after its first non-zero read. Counts, dates and
 * flags are plain property reads. getCommentCount prefers a page base object's own count, and
 * getReferences keeps only references whose files still exist.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BinderFlow extends AbsTodo {
    // 0 means the type has not been loaded yet
    private int cachedBaseObjectType = 0;

    public List<BinderFeed> getActivities() {
        // Each call builds new feed objects, one per id in activities, in list order; a missing
        // property gives an empty list, never null.
        List<BinderFeed> feeds = new ArrayList<>();
        ArrayList<String> feedIds = super.getPropertyStringArrayValue("activities");
        if (feedIds != null) {
            for (String feedId : feedIds) {
                BinderFeed feed = new BinderFeed();
                feed.setId(feedId);
                feed.setObjectId(mObjectId);
                feeds.add(feed);
            }
        }
        return feeds;
    }

    public EntityBase getBaseObject() {
        // Returns null when no base object id is stored, and also when the type code matches none
        // of the branches below.
        String objectId = super.getProperty("base_object");
        if (StringUtils.isEmpty(objectId)) {
            return null;
        }

        // The type code decides the class: 20 returns a BinderPage and 70 a BinderFile, both
        // scoped to this binder's object id.
        int objectType = getBaseObjectType();
        if (objectType == 10) {
            BinderComment comment = new BinderComment();
            comment.setId(objectId);
            comment.setObjectId(mObjectId);
            return comment;
        } else if (objectType == 20) {
            BinderPage page = new BinderPage();
            page.setId(objectId);
            page.setObjectId(mObjectId);
            return page;
        } else if (objectType == 30) {
            BinderPositionComment positionComment = new BinderPositionComment();
            positionComment.setId(objectId);
            positionComment.setObjectId(mObjectId);
            return positionComment;
        } else if (objectType == 40) {
            BinderTodo todo = new BinderTodo();
            todo.setId(objectId);
            todo.setObjectId(mObjectId);
            return todo;
        } else if (objectType == 50) {
            SignatureFile file = new SignatureFile();
            file.setId(objectId);
            file.setObjectId(mObjectId);
            return file;
        } else if (objectType == 60) {
            // The type 60 entity is scoped by the SDK's current user id rather than by the
            // binder's object id.
            UserBinder meetCtx = new UserBinder();
            meetCtx.setId(objectId);
            meetCtx.setObjectId(mBinderSdk.getUserId());
            return meetCtx;
        } else if (objectType == 70) {
            BinderFile file = new BinderFile();
            file.setId(objectId);
            file.setObjectId(mObjectId);
            return file;
        } else if (objectType == 80) {
            // Type 80 is built by BinderTransaction.fromBinder from the binder object id and the
            // base object id.
            return BinderTransaction.fromBinder(mObjectId, objectId);
        }
        return null;
    }

    public int getBaseObjectType() {
        // Because 0 marks the unloaded state, a stored type of 0 is read again on every call; any
        // other value is kept for the lifetime of this instance.
        if (cachedBaseObjectType == 0) {
            cachedBaseObjectType = super.getPropertyIntValue("base_object_type");
        }
        return cachedBaseObjectType;
    }

    @Override
    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public List<BinderChecklist> getChecklist() {
        List<BinderChecklist> checklists = new ArrayList<>();
        // Same construction as getActivities: fresh BinderChecklist objects, one per id, and an
        // empty list when the property is absent.
        ArrayList<String> checklistIds = super.getPropertyStringArrayValue("checklists");
        if (checklistIds != null) {
            for (String checklistId : checklistIds) {
                BinderChecklist cl = new BinderChecklist();
                cl.setId(checklistId);
                cl.setObjectId(mObjectId);
                checklists.add(cl);
            }
        }
        return checklists;
    }

    public int getChecklistCount() {
        return super.getPropertyIntValue("checklist_count");
    }

    @Override
    public int getCommentCount() {
        // A page base object supplies its own comment count; any other base object, or none, falls
        // back to total_comments. The base object is rebuilt on each call.
        EntityBase baseObject = getBaseObject();
        if (baseObject instanceof BinderPage) {
            return ((BinderPage) baseObject).getCommentCount();
        }

        return getTotalCommentCount();
    }

    public List<BinderComment> getComments() {
        List<BinderComment> comments = new ArrayList<>();
        // Fresh comment references per stored id, in order; an empty list when no ids are stored.
        ArrayList<String> commentIds = super.getPropertyStringArrayValue("comments");
        if (commentIds != null) {
            for (String commentId : commentIds) {
                BinderComment comment = new BinderComment();
                comment.setId(commentId);
                comment.setObjectId(mObjectId);
                comments.add(comment);
            }
        }
        return comments;
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    @Override
    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public List<BinderFollower> getFollowers() {
        List<BinderFollower> followers = new ArrayList<>();
        // Fresh follower references per stored id; an empty list when the followers property is
        // absent.
        ArrayList<String> followerIds = super.getPropertyStringArrayValue("followers");
        if (followerIds != null) {
            for (String followerId : followerIds) {
                BinderFollower follower = new BinderFollower();
                follower.setId(followerId);
                follower.setObjectId(mObjectId);
                followers.add(follower);
            }
        }
        return followers;
    }

    public BinderChecklist getLastChecklist() {
        BinderChecklist lastChecklist = null;
        // Unlike getOriginalFeed, nothing is cached here: a new checklist is created on every
        // call, or null when no id is stored.
        String lastChecklistId = super.getProperty("last_checklist");
        if (!StringUtils.isEmpty(lastChecklistId)) {
            lastChecklist = new BinderChecklist();
            lastChecklist.setId(lastChecklistId);
            lastChecklist.setObjectId(mObjectId);
        }
        return lastChecklist;
    }

    public BinderFeed getOriginalFeed() {
        String originalFeedId = super.getProperty("base_object_feed");
        if (!StringUtils.isEmpty(originalFeedId)) {
            // mOriginalFeed is reused while its id matches base_object_feed, rebuilt when it
            // differs and cleared when the property is empty.
            if (mOriginalFeed == null || !StringUtils.equals(originalFeedId, mOriginalFeed.getId())) {
                mOriginalFeed = new BinderFeed();
                mOriginalFeed.setId(originalFeedId);
                mOriginalFeed.setObjectId(mObjectId);
            }
        } else {
            mOriginalFeed = null;
        }
        return mOriginalFeed;
    }

    @Override
    public List<FlowReference> getReferences() {
        List<FlowReference> flowRefs = new ArrayList<>();
        ArrayList<String> refIds = super.getPropertyStringArrayValue("references");
        if (refIds != null) {
            for (String refId : refIds) {
                FlowReference ref = new FlowReference();
                ref.setId(refId);
                ref.setObjectId(mObjectId);
                // A reference is kept only if its original file is not deleted and it lists at
                // least one file. A reference with a null or empty file list is skipped, so the
                // result can be shorter than the references property.
                List<EntityBase> fileList = ref.getFiles();
                if (!ref.isOriginalFileDeleted() && fileList != null && !fileList.isEmpty()) {
                    flowRefs.add(ref);
                }
            }
        }
        return flowRefs;
    }

    public int getRepliedCommentCount() {
        // The replied-comment count is read from the activity_count property.
        return super.getPropertyIntValue("activity_count");
    }

    public int getTotalCommentCount() {
        return super.getPropertyIntValue("total_comments");
    }

    public int getTotalCompletedTaskCount() {
        return super.getPropertyIntValue("total_completed_actions");
    }

    public int getTotalPositionCommentCount() {
        return super.getPropertyIntValue("total_position_comments");
    }

    public int getTotalTaskCount() {
        return super.getPropertyIntValue("total_actions");
    }

    @Override
    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    public boolean hasTodoFlag() {
        return super.getPropertyBoolValue("flow_is_todo");
    }

    public boolean isBookmarked() {
        return super.getPropertyBoolValue("is_bookmarked");
    }

    @Override
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isPure() {
        // True only for the exact type string pure_flow_todo; the comparison is case-sensitive.
        return getType().equals("pure_flow_todo");
    }

    public BinderTodo getTodo() {
        return null;
    }
}
