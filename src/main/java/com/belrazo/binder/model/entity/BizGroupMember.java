/*
 * Represents a member of a business group, reading role, order, status and admin or owner flags
 * from its properties, plus a checked flag held only in memory for selection.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BizGroupMember extends UserObject {

    public BizGroupMember(String objectId, String id) {
        super(objectId, id);
    }

    @Deprecated
    public BizGroupMember() {
        super();
    }

    /**
     * Builds the role from the acl JSON together with the internal-user flag; when acl is empty or
     * not valid JSON it falls back to UserRole.from with null data, logging the parse failure.
     */
    public UserRole getACL() {
        String jsonString = getProperty("acl");
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                JSONObject jobj = new JSONObject(jsonString);
                return UserRole.from(new JsonResponseData(jobj), isInternalUser());
            } catch (JSONException jex) {
                Log.e("BizGroupMember", "getACL failed");
            }
        }
        return UserRole.from(null, isInternalUser());
    }

    /**
     * Members without order_number get Float.MAX_VALUE, so they come after numbered members in an
     * ascending sort.
     */
    public float getOrderNumber() {
        return super.getPropertyFloatValue("order_number", Float.MAX_VALUE);
    }

    @Override
    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public int getStatus() {
        return getPropertyIntValue("status");
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Status 30 marks a pending member.
     */
    public boolean isPending() {
        return super.getPropertyIntValue("status") == 30;
    }

    public boolean isTeamAdmin() {
        return getPropertyBoolValue("is_group_admin");
    }

    public boolean isTeamOwner() {
        return getPropertyBoolValue("is_group_owner");
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Not backed by a property, so it starts false in each new instance.
     */
    private boolean checked;

}
