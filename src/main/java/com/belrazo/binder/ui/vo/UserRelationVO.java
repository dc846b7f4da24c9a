/*
 * Converts between a UserRelation entity and a value object that keeps only the object id and item
 * id inherited from EntityVO. from and copyFrom read both ids from a relation, and toUserRelation
 * builds a new UserRelation from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserRelation;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class UserRelationVO extends EntityVO {
    public final static String NAME = "UserRelationVO";

    public UserRelationVO() {

    }

    public static UserRelationVO from(UserRelation relation) {
        UserRelationVO vo = new UserRelationVO();

        vo.setObjectId(relation.getObjectId());
        vo.setItemId(relation.getId());

        return vo;
    }

    public void copyFrom(UserRelation relation) {
        setObjectId(relation.getObjectId());
        setItemId(relation.getId());
    }

    /**
     * Passes the object id first and the item id second to the two-argument constructor.
     */
    public UserRelation toUserRelation() {
        return new UserRelation(getObjectId(), getItemId());
    }
}
