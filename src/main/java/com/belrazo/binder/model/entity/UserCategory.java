/*
 * Exposes a binder category's properties, classifies it by its integer category_type, and carries
 * a binder count that callers set.
 */
package com.belrazo.binder.model.entity;

public class UserCategory extends EntityBase {

    /**
     * Held only in memory rather than read from properties; it is zero until setBinderCount is
     * called.
     */
    private int binderCount;

    public int getBinderCount() {
        return binderCount;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public String getTeamId() {
        return super.getProperty("group_id");
    }

    /**
     * isDefault, isTeam and isOrg each test a single category_type value (0, 20, 30), so at most
     * one of them is true.
     */
    public boolean isDefault() {
        return super.getPropertyIntValue("category_type") == 0;
    }

    public boolean isOrg() {
        return super.getPropertyIntValue("category_type") == 30;
    }

    public boolean isOrgInvited() {
        return super.getPropertyBoolValue("is_org_invited");
    }

    public boolean isTeam() {
        return super.getPropertyIntValue("category_type") == 20;
    }

    public void setBinderCount(int binderCount) {
        this.binderCount = binderCount;
    }
}
