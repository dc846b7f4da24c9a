/*
 * Bean-serialized team reference holding only an object id and an item id. from and copyFrom fill
 * it from a UserTeam, taking the item id from getId. toUserTeam builds a new UserTeam back from
 * the two ids.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

import org.parceler.Parcel;

/**
 * Holds only objectId and itemId of a UserTeam.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserTeamVO extends EntityVO {
    public final static String NAME = "UserTeamVO";

    public UserTeamVO() {
    }

    /**
     * Same copy as copyFrom, on a fresh instance. team must not be null.
     */
    public static UserTeamVO from(UserTeam team) {
        UserTeamVO vo = new UserTeamVO();
        vo.copyFrom(team);
        return vo;
    }

    public void copyFrom(UserTeam team) {
        setObjectId(team.getObjectId());
        setItemId(team.getId());
    }

    /**
     * Returns a new UserTeam built from the two ids only.
     */
    public UserTeam toUserTeam() {
        return new UserTeam(getObjectId(), getItemId());
    }
}
