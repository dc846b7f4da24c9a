/*
 * Converts between a TeamMember entity and a value object that keeps only the object id and item
 * id inherited from EntityVO. copyFrom reads these two ids in, and toTeamMember builds a fresh
 * TeamMember from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamMember;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class TeamMemberVO extends EntityVO {
    /**
     * The paired Parcelable wrapper creates instances through this no-argument constructor and the
     * two id setters.
     */
    public TeamMemberVO() {
    }

    public void copyFrom(TeamMember teamMember) {
        setObjectId(teamMember.getObjectId());
        setItemId(teamMember.getId());
    }

    public TeamMember toTeamMember() {
        TeamMember teamMember = new TeamMember();
        teamMember.setId(super.getItemId());
        teamMember.setObjectId(super.getObjectId());
        return teamMember;
    }
}
