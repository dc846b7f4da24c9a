/*
 * Parcelable contact reference with only a public no-argument constructor, which Parceler's bean
 * serialization uses to create instances.
 */
package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * Holds only objectId and itemId of a UserContact.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserContactVO extends EntityVO {

    public UserContactVO() {
    }
}
