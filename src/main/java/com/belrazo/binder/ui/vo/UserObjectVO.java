/*
 * Converts between a UserObject entity and a value object holding only the object id and item id
 * inherited from EntityVO. from and copyFrom read both ids in, and toUserObject builds a new
 * UserObject from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserObject;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class UserObjectVO extends EntityVO {
    public final static String NAME = "UserObjectVO";

    public UserObjectVO() {
    }

    /**
     * Same result as the no-argument constructor followed by copyFrom; object must be non-null
     * because its getters are called.
     */
    public static UserObjectVO from(UserObject object) {
        UserObjectVO vo = new UserObjectVO();

        vo.setObjectId(object.getObjectId());
        vo.setItemId(object.getId());

        return vo;
    }

    public void copyFrom(UserObject object) {
        setObjectId(object.getObjectId());
        setItemId(object.getId());
    }

    public UserObject toUserObject() {
        UserObject object = new UserObject();
        object.setId(getItemId());
        object.setObjectId(getObjectId());
        return object;
    }
}
