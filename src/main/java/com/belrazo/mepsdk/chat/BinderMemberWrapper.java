/*
 * Wraps a binder member, either a user or a team, with list UI state: a checked flag, an enabled
 * flag and an optional cached display name. Equality and hashing use the team id for teams and the
 * user id for users, so a team never equals a user and wrappers with the same id behave as one
 * entry in hash collections. Status queries forward to the member, and team entries always report
 * false for myself and owner.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.util.TextUtils;

import java.util.Objects;

public class BinderMemberWrapper<T extends BinderMember> {
    private T userObject;
    private boolean userChecked;
    private boolean enabled;
    private boolean enableCache;
    private String cachedName;

    /**
     * Starts unchecked, enabled and with caching off; this public constructor leaves the member
     * null, so wrap is how a member gets attached.
     */
    public BinderMemberWrapper() {
        this.userChecked = false;
        this.enabled = true;
        this.enableCache = false;
        this.cachedName = "";
    }

    private BinderMemberWrapper(T userObject) {
        this();
        this.setUserObject(userObject);
    }

    private void setUserObject(T userObject) {
        this.userObject = userObject;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // A team compared with a user falls through to false even if their id strings match.
        if (obj instanceof BinderMemberWrapper) {
            T thisObj = this.getUserObject();
            T thatObj = ((BinderMemberWrapper<T>) obj).userObject;
            if (thisObj.isTeam() && thatObj.isTeam()) {
                String thisTeamId = thisObj.getTeamId();
                String thatTeamId = thatObj.getTeamId();
                return Objects.equals(thisTeamId, thatTeamId);
            } else if (!thisObj.isTeam() && !thatObj.isTeam()) {
                String thisUserId = thisObj.getUserId();
                String thatUserId = thatObj.getUserId();
                return Objects.equals(thisUserId, thatUserId);
            }
        }
        return false;
    }

    /**
     * Returns null for null input and for any entity that is not a BinderMember.
     */
    public static BinderMemberWrapper wrap(EntityBase userObject) {
        if (userObject == null) {
            return null;
        }

        if (userObject instanceof BinderMember) {
            return new BinderMemberWrapper<>((BinderMember) userObject);
        }
        return null;
    }

    public String getName() {
        // With caching off the name is recomputed on every call; with it on, only while the cached
        // value is empty. Teams use the team name and users the full-name helper; with no member
        // the initial empty string is returned.
        if (!enableCache || TextUtils.isEmpty(cachedName)) {
            if (this.userObject instanceof BinderMember) {
                if (this.userObject.isTeam()) {
                    this.cachedName = this.userObject.getTeamName();
                } else {
                    this.cachedName = UserNameUtil.getMemberFullName(this.userObject);
                }
            }
        }
        return this.cachedName;
    }

    public T getUserObject() {
        return this.userObject;
    }

    public int hashCode() {
        T obj = this.userObject;
        if (obj == null) {
            return 0;
        }
        // The team flag is hashed with the id, matching equals, so a team and a user with the same
        // id string get different hashes; a null member hashes to 0.
        return obj.isTeam() ? Objects.hash(true, obj.getTeamId()) : Objects.hash(false, obj.getUserId());
    }

    public boolean isDeleted() {
        if (this.userObject instanceof BinderMember) {
            return ((BinderMember) this.userObject).isDeleted();
        }
        return false;
    }

    public boolean isDisabled() {
        if (this.userObject instanceof BinderMember) {
            return ((BinderMember) this.userObject).isDisabled();
        }
        return false;
    }

    public boolean isEnable() {
        return this.enabled;
    }

    public boolean isExternalUser() {
        if (this.userObject instanceof BinderMember) {
            return ((BinderMember) this.userObject).isExternalUser();
        }
        return false;
    }

    public boolean isMyself() {
        if (this.userObject instanceof BinderMember && !this.userObject.isTeam()) {
            return ((BinderMember) this.userObject).isMyself();
        }
        return false;
    }

    public boolean isOwner() {
        if (this.userObject instanceof BinderMember && !this.userObject.isTeam()) {
            return ((BinderMember) this.userObject).isOwner();
        }
        return false;
    }

    public boolean isUserChecked() {
        return this.userChecked;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnableCache(boolean enabled) {
        this.enableCache = enabled;
    }

    public void setUserChecked(boolean userChecked) {
        this.userChecked = userChecked;
    }
}
