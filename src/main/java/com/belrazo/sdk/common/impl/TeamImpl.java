/*
 * Wraps a UserTeam as a fixed Team snapshot whose id, name, member list and owner are all computed
 * once in the constructor from the team's members. Only the team's id and object id travel through
 * a Parcel. CREATOR rebuilds the snapshot from a UserTeam that holds just those two values.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class TeamImpl implements Team {
    private final UserTeam team;
    private final String teamId;
    private final String teamName;
    private final List<User> members;
    private final User owner;

    public TeamImpl(UserTeam team) {
        this.team = team;
        this.teamId = team.getTeamId();
        this.teamName = team.getName();
        // The team field is assigned before this line because createMemberList and findOwner both
        // read it.
        this.members = createMemberList();
        this.owner = findOwner();
    }

    private List<User> createMemberList() {
        final List<User> users = new ArrayList<>();
        if (team == null) return users;

        for (TeamMember teamMember : team.getMembers()) {
            users.add(new UserImpl(teamMember));
        }
        return users;
    }

    /**
     * Returns the first member flagged as owner as a new UserImpl, or null when no member is
     * flagged. It still equals the matching entry in members, because UserImpl equality compares
     * the wrapped object.
     */
    private User findOwner() {
        for (TeamMember teamMember : team.getMembers()) {
            if (teamMember.isOwner()) {
                return new UserImpl(teamMember);
            }
        }
        return null;
    }

    @Override
    public List<User> getMembers() {
        // The same list instance is returned on every call, so callers share it.
        return members;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public String getTeamName() {
        return teamName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR.
        dest.writeString(team.getId());
        dest.writeString(team.getObjectId());
    }

    public static final Parcelable.Creator<TeamImpl> CREATOR = new Parcelable.Creator<TeamImpl>() {
        public TeamImpl createFromParcel(Parcel in) {
            UserTeam userTeam = new UserTeam();
            userTeam.setId(in.readString());
            userTeam.setObjectId(in.readString());
            return new TeamImpl(userTeam);
        }

        public TeamImpl[] newArray(int size) {
            return new TeamImpl[size];
        }
    };
}
