/*
 * Wraps a checklist entity and turns the creator id and the task id list in its properties into
 * lightweight BinderMember and ChecklistTask objects that share this checklist's object id.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BinderChecklist extends EntityBase {

    /**
     * A new member is built on every call, with no caching; returns null when no creator id is
     * stored.
     */
    public BinderMember getCreator() {
        String creatorId = super.getProperty( "checklist_creator" );
        if( !StringUtils.isEmpty( creatorId ) ) {
            BinderMember creator = new BinderMember();
            creator.setId( creatorId );
            creator.setObjectId( mObjectId );
            return creator;
        }
        return null;
    }

    public String getName() {
        return super.getProperty( "name" );
    }

    /**
     * Never returns null: a missing tasks array yields an empty list.
     */
    public List<ChecklistTask> getTasks() {
        List<ChecklistTask> tasks = new ArrayList<ChecklistTask>();
        ArrayList<String> task_ids = super.getPropertyStringArrayValue( "tasks" );
        if( task_ids != null ) {
            for( String id : task_ids ) {
                ChecklistTask task = new ChecklistTask();
                task.setId( id );
                task.setObjectId( mObjectId );
                tasks.add( task );
            }
        }
        return tasks;
    }
}
