/*
 * Represents a team as server-side properties. Name, team id and member count are cached in fields
 * after their first useful read. Equality accepts a match on both ids or on a shared non-empty
 * team id. getMembers asks the SDK for the team's user list, and its callback fills the list that
 * the method returns.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class UserTeam extends EntityBase {

    private static final String TAG = "UserTeam";

    private String name = null;
    private int memberCount = 0;
    private String teamId = null;

    /**
     * A local flag set only through setDeleted and never read from properties.
     */
    private boolean deleted = false;

    public UserTeam() {
        super();
    }

    public UserTeam(String id, String objectId) {
        super(id, objectId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserTeam userTeam = (UserTeam) o;
        // Two teams are equal when they share both object id and id, or when their team ids are set
        // and match, even if the other ids differ.
        if (Objects.equals(getObjectId(), userTeam.getObjectId()) && Objects.equals(getId(), userTeam.getId())) {
            return true;
        }

        if (!TextUtils.isEmpty(getTeamId()) && Objects.equals(getTeamId(), userTeam.getTeamId())) {
            return true;
        }

        // Reached only when neither id rule matched; the result is then left to EntityBase.
        return super.equals(o);
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("group_created_time");
    }

    public String getDescription() {
        return super.getProperty("group_description");
    }

    public String getName() {
        // Only a non-empty name is cached, so an empty "group_name" is looked up again on every
        // call.
        if (TextUtils.isEmpty(name)) {
            name = super.getProperty("group_name");
        }

        return name;
    }

    public String getTeamId() {
        // The team id is cached once non-empty; equals and getMembers both rely on it.
        if (TextUtils.isEmpty(teamId)) {
            teamId = super.getProperty("group_id");
        }

        return teamId;
    }

    public int getMemberCount() {
        // Zero doubles as "not read", so a team whose count really is 0 reads the property again
        // on every call; the long value is narrowed to int.
        if (memberCount == 0) {
            memberCount = (int) super.getPropertyLongValue("group_members_count");
        }

        return memberCount;
    }

    public int getType() {
        return super.getPropertyIntValue("group_type");
    }

    public boolean isPublicTeam() {
        return super.getPropertyBoolValue("is_public_team");
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_group_owner");
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public List<TeamMember> getMembers() {
        final List<TeamMember> members = new ArrayList<>();
        final String token = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(token);
        // The request targets the team id, not this entity's object id.
        request.setObjectId(getTeamId());
        request.addDataItem("property", "group_users");
        Log.i(TAG, "getMembers(), request={}", request);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResponseCodeType typeTmp = response.getCodeType();
                // Any response that is not a success leaves the list unchanged.
                if (typeTmp != JsonResponse.ResponseCodeType.SUCCESS) {
                    return;
                }

                List<JsonResponseData> datas = response.getDatas().datasWithKey("group_users");
                TeamMember member;
                if (datas != null) {
                    String memberId;
                    for (JsonResponseData jsonData : datas) {
                        memberId = jsonData.stringValueWithKey("id");
                        member = new TeamMember();
                        member.setId(memberId);
                        // Each member carries only its "id" from the response and the team id as
                        // its object id.
                        member.setObjectId(UserTeam.this.getTeamId());
                        members.add(member);
                    }
                }
            }
        });

        // The list is returned at once; it holds only the entries the callback has added by the
        // time it is read.
        return members;
    }

    public boolean isACDTeam() {
        return super.getPropertyBoolValue("is_acd_team");
    }

    public boolean isSRTeam() {
        return super.getPropertyBoolValue("is_sr_team");
    }
}
