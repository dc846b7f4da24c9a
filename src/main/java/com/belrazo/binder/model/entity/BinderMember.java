/*
 * Extends a user object with one binder's membership data: access level, team membership,
 * timestamps and status codes read from properties. The numeric type property drives many
 * branches; isTeam is type 1, isOrg type 2, isOrgMember type 3, and getOrgId treats type 4 apart.
 * Equality, sequence, isMyself and isOwner all check isTeam first. The sequence, the deletion flag
 * and the team object are cached per instance, and rsvpStatus exists only on the client.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

public class BinderMember extends UserObject {
    /**
     * Filled on the first getSequence call and never refreshed afterwards.
     */
    private Long cachedSequence;
    private UserTeam team;
    /**
     * Latches to true: once is_board_user_deleted reads true it is not read again.
     */
    private boolean deleted;
    /**
     * Client-only RSVP value set by setRsvpStatus; it is 0 until set.
     */
    private int rsvpStatus = 0;

    public BinderMember() {
    }

    public BinderMember(String binderId, String memId) {
        super(binderId, memId);
    }

    /**
     * The access codes checked below are 100 for viewer, 200 for editor and 300 for owner.
     */
    private int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // teams are compared by team id, other members by user id
        BinderMember other = (BinderMember) obj;
        // Two teams match only when their team ids are set. Two members that both lack the user id
        // match. A team compared with a non-team goes by user id.
        if (this.isTeam() && other.isTeam()) {
            if (!TextUtils.isEmpty(getTeamId()) && Objects.equals(getTeamId(), other.getTeamId())) {
                return true;
            }
        } else {
            if (Objects.equals(getUserId(), other.getUserId())) {
                return true;
            }
        }
        // When neither id rule matched, the parent class's equals decides.
        return super.equals(obj);
    }

    public int getAOSM() {
        return getPropertyIntValue("aosm");
    }

    @Deprecated
    public long getAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public long getCreateTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getFirstUnreadFeedTime() {
        return super.getPropertyLongValue("first_unread_feed_timestamp");
    }

    public int getGroupStatus() {
        return super.getPropertyIntValue("user_group_status");
    }

    public long getInvitedTime() {
        return getPropertyLongValue("invited_time");
    }

    public long getLastAccessedTime() {
        return super.getPropertyLongValue("last_accessed_time");
    }

    public int getNotificationLevel() {
        return super.getPropertyIntValue("push_notification_level");
    }

    @Override
    public String getOrgId() {
        // Type 4 members take the org id from org_id; every other type uses board_user_group_id.
        if (super.getType() == 4) {
            return super.getProperty("org_id");
        } else {
            return super.getProperty("board_user_group_id");
        }
    }

    public int getRsvpStatus() {
        return rsvpStatus;
    }

    @Override
    public long getSequence() {
        if (cachedSequence == null) {
            // A team's sequence comes from its UserTeam; every other member uses the inherited
            // sequence.
            if (isTeam()) {
                cachedSequence = getTeam().getSequence();
            } else {
                cachedSequence = super.getSequence();
            }
        }
        return cachedSequence;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public UserTeam getTeam() {
        if (team == null) {
            // Created once from this member's object id and id, then reused.
            team = new UserTeam(getObjectId(), getId());
        }
        return team;
    }

    @Override
    public String getTeamId() {
        return super.getProperty("group_id");
    }

    public List<String> getTeamIds() {
        return super.getPropertyStringArrayValue("teams");
    }

    public int getTeamMembersCount() {
        if (getTeam() != null) {
            // getTeam builds the team on demand, so the count comes from the team's own member
            // count.
            return getTeam().getMemberCount();
        }
        return 0;
    }

    public String getTeamName() {
        return super.getProperty("team_name");
    }

    public long getUpdatedTime() {
        return getPropertyLongValue("updated_time");
    }

    public boolean isDelegate() {
        return super.getPropertyBoolValue("is_owner_delegate");
    }

    public boolean isDeleted() {
        // A false result is read again on the next call, while a true one stays cached.
        if (!deleted) {
            deleted = getPropertyBoolValue("is_board_user_deleted");
        }
        return deleted;
    }

    @Override
    public boolean isDeletedUser() {
        // A deleted user needs both the membership deleted flag and the disabled state.
        return isDeleted() && isDisabled();
    }

    public boolean isEditor() {
        return getAccessType() == 200;
    }

    public boolean isFromTeam() {
        return super.getPropertyBoolValue("is_from_team");
    }

    public boolean isGroupPendingUser() {
        return getGroupStatus() == 30;
    }

    @Override
    public boolean isMyself() {
        // Teams are never treated as the current user.
        if (isTeam()) {
            return false;
        }
        return super.isMyself();
    }

    public boolean isOrg() {
        return super.getType() == 2;
    }

    public boolean isOrgMember() {
        return super.getType() == 3;
    }

    public boolean isOwner() {
        // A team never counts as owner, whatever its access type.
        if (isTeam()) {
            return false;
        }
        return getAccessType() == 300;
    }

    public boolean isPersonal() {
        // Any type other than team (1) or org (2) counts as personal, including type 3.
        return !isTeam() && !isOrg();
    }

    public boolean isSystemUser() {
        // Requires a bot with owner access, so a team never qualifies, because isOwner is false
        // for teams.
        return isBot() && isOwner();
    }

    public boolean isTeam() {
        return super.getType() == 1;
    }

    public boolean isViewer() {
        return getAccessType() == 100;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }
}
