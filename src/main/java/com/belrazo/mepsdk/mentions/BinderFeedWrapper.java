package com.belrazo.mepsdk.mentions;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;

/**
 * Holder for one mention feed entry. MentionsListAdapter treats an instance with an empty or null
 * binderId as its load-more placeholder row, so real entries need binderId set. updatedTime drives
 * both the unread dot and the displayed date.
 */
public class BinderFeedWrapper
{
    private String id;
    private String binderId;
    private BinderMember actor;
    private BinderComment binderComment;
    private String displayTitle;
    private long binderCreatedTime;
    private long createdTime;
    private long updatedTime;
    private long sequence;

    public BinderMember getActor() {
        return actor;
    }

    public BinderComment getBinderComment() {
        return binderComment;
    }

    public long getBinderCreatedTime() {
        return binderCreatedTime;
    }

    public String getBinderId() {
        return binderId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getId() {
        return id;
    }

    public long getSequence() {
        return sequence;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setActor(BinderMember actor) {
        this.actor = actor;
    }

    public void setBinderComment(BinderComment binderComment) {
        this.binderComment = binderComment;
    }

    public void setBinderCreatedTime(long binderCreatedTime) {
        this.binderCreatedTime = binderCreatedTime;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Only id is included, so two entries print the same when their ids match.
     */
    @Override
    public String toString() {
        return "BinderFeedWrapper{" +
                "id='" + id + '\'' +
                '}';
    }
}
