/*
 * Converts between a UserCategory entity and a value object keeping only the object id and item id
 * inherited from EntityVO. copyFrom fills the ids from a category, and toUserCategory builds a new
 * UserCategory from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserCategory;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class UserCategoryVO extends EntityVO {
    public final static String NAME = "UserCategoryVO";

    public UserCategoryVO() {
    }

    public void copyFrom(UserCategory userCategory) {
        setObjectId(userCategory.getObjectId());
        setItemId(userCategory.getId());
    }

    public UserCategory toUserCategory() {
        UserCategory userCategory = new UserCategory();

        userCategory.setObjectId(getObjectId());
        userCategory.setId(getItemId());

        return userCategory;
    }
}
