/*
 * Converts between a UserBinder entity and a value object holding only its object id and item id
 * from EntityVO. fromUserBinder and copyFrom read the ids in, and toUserBinder builds a new
 * UserBinder from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class UserBinderVO extends EntityVO {
    public final static String NAME = "UserBinderVO";

    public UserBinderVO() {

    }

    /**
     * Takes the object id first and the item id second, the reverse of some call orders elsewhere,
     * so check argument order at call sites.
     */
    public UserBinderVO(String objectId, String id) {
        setObjectId(objectId);
        setItemId(id);
    }

    /**
     * Same result as the no-argument constructor followed by copyFrom.
     */
    public static UserBinderVO fromUserBinder(UserBinder model) {
        UserBinderVO vo = new UserBinderVO();

        vo.copyFrom(model);

        return vo;
    }

    public void copyFrom(UserBinder binder) {
        setObjectId(binder.getObjectId());
        setItemId(binder.getId());
    }

    public UserBinder toUserBinder() {
        UserBinder userbinder = new UserBinder();

        userbinder.setObjectId(getObjectId());
        userbinder.setId(getItemId());

        return userbinder;
    }
}
