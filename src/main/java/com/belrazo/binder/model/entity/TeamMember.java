/*
 * Read-only view of a team membership, in which each getter reads a named property from the
 * inherited user store on each call, covering organization, team id and name, and the owner flag.
 */
package com.belrazo.binder.model.entity;

public class TeamMember extends UserObject {
    public TeamMember() {
        super();
    }

    public TeamMember(String objectId, String id) {
        super(objectId, id);
    }

    @Override
    public String getOrgId() {
        return super.getProperty("org_id");
    }

    @Override
    public String getOrgName() {
        return super.getProperty("org_name");
    }

    @Override
    public String getTeamId() {
        return super.getProperty("team_id");
    }

    public String getTeamName() {
        return super.getProperty("team_name");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }
}
