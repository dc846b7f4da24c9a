/*
 * Represents one follower record of a flow, giving its access time and bookmark flag and resolving
 * the actor and current flow as cached reference objects.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

public class BinderFollower extends EntityBase {
    private BinderFlow flow;
    private UserObject actor;

    public long getAccessTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public UserObject getActor() {
        String actorId = super.getProperty("actor");
        if (!StringUtils.isEmpty(actorId)) {
            // The actor and flow are reused while their ids match the stored property, rebuilt
            // when the id changes and set to null when it is empty.
            if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                actor = new UserObject(mObjectId, actorId);
            }
        } else {
            actor = null;
        }
        return actor;
    }

    public BinderFlow getFlow() {
        String flowId = super.getProperty("current_flow");
        if (!StringUtils.isEmpty(flowId)) {
            if (flow == null || !StringUtils.equals(flow.getId(), flowId)) {
                flow = new BinderFlow();
                flow.setId(flowId);
                flow.setObjectId(mObjectId);
            }
        } else {
            flow = null;
        }
        return flow;
    }

    public boolean isBookmarked() {
        return super.getPropertyBoolValue("is_bookmarked");
    }
}
