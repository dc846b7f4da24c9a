/*
 * Lets a UserContactVO travel in an Android Parcel, carrying only its item id and object id. Each
 * instance is written once as an int handle plus the two strings; any later occurrence in the same
 * IdentityCollection is written as the handle alone. read turns an unseen handle into a new object
 * and a seen handle into the object already registered. Because writeToParcel and CREATOR each
 * make a new IdentityCollection, that deduplication covers only one top-level call.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserContactVO$$Parcelable implements Parcelable, ParcelWrapper<UserContactVO> {
    public static final Parcelable.Creator<UserContactVO$$Parcelable> CREATOR = new Parcelable.Creator<UserContactVO$$Parcelable>() {
        @Override
        public UserContactVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserContactVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UserContactVO$$Parcelable[] newArray(int size) {
            return new UserContactVO$$Parcelable[size];
        }
    };

    private UserContactVO userContactVO;

    public UserContactVO$$Parcelable(UserContactVO userContactVO) {
        this.userContactVO = userContactVO;
    }

    /**
     * A known handle that is only reserved signals an object still under construction, so this
     * throws rather than return it incomplete.
     */
    public static UserContactVO read(Parcel parcel, IdentityCollection identityMap) {
        int _handle = parcel.readInt();
        if (identityMap.containsKey(_handle)) {
            if (identityMap.isReserved(_handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserContactVO) identityMap.get(_handle);
        }

        UserContactVO userContactVO;

        // The object is reserved before its fields are read and put under its real handle only
        // after both setters run.
        int _reservation = identityMap.reserve();
        userContactVO = new UserContactVO();
        identityMap.put(_reservation, userContactVO);
        // Item id first, object id second, matching write; the order must change on both sides
        // together.
        userContactVO.setItemId(parcel.readString());
        userContactVO.setObjectId(parcel.readString());
        identityMap.put(_handle, userContactVO);
        return userContactVO;
    }

    public static void write(UserContactVO userContactVO, Parcel parcel, int _flags, IdentityCollection identityMap) {
        // -1 means this instance has not been written yet with this collection.
        int _handle = identityMap.getKey(userContactVO);
        if (_handle != -1) {
            parcel.writeInt(_handle);
            return;
        }

        // The new handle from put is written before the fields so read can register the object
        // under it.
        parcel.writeInt(identityMap.put(userContactVO));
        parcel.writeString(userContactVO.getItemId());
        parcel.writeString(userContactVO.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(userContactVO, parcel, i, new IdentityCollection());
    }

    @Override
    public UserContactVO getParcel() {
        return userContactVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
