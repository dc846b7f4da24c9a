/*
 * A user object that also records three flags for whether the phone, work phone or extension
 * number matched; the flags start false and are set from outside.
 */
package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.UserObject;

public class UserContactSearchItem extends UserObject{
    private boolean phoneNumMatched;
    private boolean workPhoneNumMatched;
    private boolean extPhoneNumMatched;

    public UserContactSearchItem(UserObject user) {
        // Only the id and object id are copied from the given user; its other fields keep their
        // defaults.
        super();
        super.setId(user.getId());
        super.setObjectId(user.getObjectId());
    }

    public boolean isExtPhoneNumMatched() {
        return extPhoneNumMatched;
    }

    public boolean isPhoneNumMatched() {
        return phoneNumMatched;
    }

    public boolean isWorkPhoneNumMatched() {
        return workPhoneNumMatched;
    }

    public void setIsExtPhoneNumMatched(boolean matched) {
        extPhoneNumMatched = matched;
    }

    public void setIsPhoneNumMatched(boolean matched) {
        phoneNumMatched = matched;
    }

    public void setIsWorkPhoneNumMatched(boolean matched) {
        workPhoneNumMatched = matched;
    }

}
