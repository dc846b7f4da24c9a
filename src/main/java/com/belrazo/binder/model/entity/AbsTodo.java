package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.List;

public abstract class AbsTodo extends EntityBase {

    public static final String FLOW_TODO        = "flow_todo";
    public static final String PURE_FLOW_TODO   = "pure_flow_todo";
    public static final String OLD_TODO         = "old_todo";
    public static final String INVALID_TODO     = "invalid_todo";
    private BinderMember cachedAssignee;

    protected BinderFeed mOriginalFeed;
    private BinderMember cachedCreator;

    /**
     * Rebuilds the cached member only when the assignee id differs from the cached one, so
     * repeated calls return the same object; an empty id clears the cache and returns null.
     */
    public BinderMember getAssignee() {
        String assigneeId = getProperty( "assignee" );
        if( !StringUtils.isEmpty( assigneeId ) ) {
            if( cachedAssignee == null || !StringUtils.equals( cachedAssignee.getId(), assigneeId ) ) {
                cachedAssignee = new BinderMember();
                cachedAssignee.setId( assigneeId );
                cachedAssignee.setObjectId( mObjectId );
            }
        } else {
            cachedAssignee = null;
        }
        return cachedAssignee;
    }

    public abstract String getBinderId();

    public abstract int getCommentCount();

    public abstract long getCreatedTime();

    /**
     * Same caching rule as getAssignee, keyed on the creator property.
     */
    public BinderMember getCreator() {
        String creatorId = super.getProperty( "creator" );
        if( !StringUtils.isEmpty( creatorId ) ) {
            if( cachedCreator == null || !StringUtils.equals( creatorId, cachedCreator.getId() ) ) {
                cachedCreator = new BinderMember();
                cachedCreator.setId( creatorId );
                cachedCreator.setObjectId( mObjectId );
            }
        } else {
            cachedCreator = null;
        }
        return cachedCreator;
    }

    public abstract long getDueDate();

    public String getName() {
        return getProperty( "name" );
    }

    public String getNote() {
        return getProperty( "note" );
    }

    /**
     * Parses the stored text as a double and returns 0 when it is empty or malformed; for example
     * 12.5 stays 12.5, while abc gives 0.
     */
    public double getOrderNumber() {
        String orderNumber = super.getProperty( "order_number" );
        if( TextUtils.isEmpty( orderNumber ) ) {
            return 0;
        }
        try {
            return Double.valueOf( orderNumber );
        } catch( NumberFormatException e ) {
            return 0;
        }
    }

    public abstract List getReferences();

    public long getReminderTime() {
        return getPropertyLongValue( "my_reminder_time" );
    }

    public long getSequence() {
        return getPropertyLongValue( "sequence" );
    }

    public String getType() {
        return super.getProperty( "todo_type" );
    }

    public abstract boolean hasReferences();

    public abstract boolean isDeleted();

    public boolean isCompleted() {
        return getPropertyBoolValue( "is_completed" );
    }

    public boolean isMarked() {
        return getPropertyBoolValue( "is_marked" );
    }

}
