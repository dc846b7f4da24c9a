/*
 * Lets a UserObjectVO travel in an Android Parcel, carrying only its item id and object id. write
 * puts an int handle first and the two strings after it, but only for an instance's first
 * appearance in the IdentityCollection; repeats write the handle alone. read builds a new object
 * for an unseen handle and returns the stored one for a seen handle. Each writeToParcel and
 * CREATOR call starts its own IdentityCollection, so sharing is limited to that call.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserObjectVO$$Parcelable implements Parcelable, ParcelWrapper<UserObjectVO> {
    public static final Parcelable.Creator<UserObjectVO$$Parcelable> CREATOR = new Parcelable.Creator<UserObjectVO$$Parcelable>() {
        @Override
        public UserObjectVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserObjectVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UserObjectVO$$Parcelable[] newArray(int size) {
            return new UserObjectVO$$Parcelable[size];
        }
    };

    private UserObjectVO userObjectVO;

    public UserObjectVO$$Parcelable(UserObjectVO userObjectVO) {
        this.userObjectVO = userObjectVO;
    }

    /**
     * A handle that is known yet still reserved means the object is half-built, so this throws
     * instead of returning it.
     */
    public static UserObjectVO read(Parcel parcel, IdentityCollection identityMap) {
        int _handle = parcel.readInt();
        if (identityMap.containsKey(_handle)) {
            if (identityMap.isReserved(_handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserObjectVO) identityMap.get(_handle);
        }

        UserObjectVO userObjectVO;

        // Reserving before reading fields lets a re-entrant read detect the loop; the object is
        // keyed by its real handle only after both ids are set.
        int _reservation = identityMap.reserve();
        userObjectVO = new UserObjectVO();
        identityMap.put(_reservation, userObjectVO);
        // Reads item id then object id, the same order as write; keep both in step.
        userObjectVO.setItemId(parcel.readString());
        userObjectVO.setObjectId(parcel.readString());
        identityMap.put(_handle, userObjectVO);
        return userObjectVO;
    }

    public static void write(UserObjectVO userObjectVO, Parcel parcel, int _flags, IdentityCollection identityMap) {
        // A result of -1 means the instance is new to this collection.
        int _handle = identityMap.getKey(userObjectVO);
        if (_handle != -1) {
            parcel.writeInt(_handle);
            return;
        }

        // put registers the instance and returns the handle written ahead of its fields.
        parcel.writeInt(identityMap.put(userObjectVO));
        parcel.writeString(userObjectVO.getItemId());
        parcel.writeString(userObjectVO.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(userObjectVO, parcel, i, new IdentityCollection());
    }

    @Override
    public UserObjectVO getParcel() {
        return userObjectVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
