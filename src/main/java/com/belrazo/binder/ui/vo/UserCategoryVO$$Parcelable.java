/*
 * Lets a UserCategoryVO travel in an Android Parcel, carrying only its item id and object id.
 * write emits an int handle, then the two strings only the first time the instance appears in the
 * IdentityCollection; repeats carry just the handle. read mirrors this by building a new object
 * for an unseen handle and returning the registered one for a known handle. A fresh
 * IdentityCollection is created per writeToParcel and per CREATOR call, so sharing is resolved
 * only within that call.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserCategoryVO$$Parcelable implements Parcelable, ParcelWrapper<UserCategoryVO> {
    public static final Parcelable.Creator<UserCategoryVO$$Parcelable> CREATOR = new Parcelable.Creator<UserCategoryVO$$Parcelable>() {
        @Override
        public UserCategoryVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserCategoryVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UserCategoryVO$$Parcelable[] newArray(int size) {
            return new UserCategoryVO$$Parcelable[size];
        }
    };

    private UserCategoryVO userCategoryVO;

    public UserCategoryVO$$Parcelable(UserCategoryVO userCategoryVO) {
        this.userCategoryVO = userCategoryVO;
    }

    /**
     * Throws when the handle is known but still reserved, which means the object would be returned
     * before its fields are filled.
     */
    public static UserCategoryVO read(Parcel parcel, IdentityCollection identityMap) {
        int _handle = parcel.readInt();
        if (identityMap.containsKey(_handle)) {
            if (identityMap.isReserved(_handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserCategoryVO) identityMap.get(_handle);
        }

        UserCategoryVO userCategoryVO;

        // Reserves a slot first so that any re-entry while fields are read is detected as a loop;
        // the object is stored under the real handle only once both ids are set.
        int _reservation = identityMap.reserve();
        userCategoryVO = new UserCategoryVO();
        identityMap.put(_reservation, userCategoryVO);
        // Field order is item id then object id and must stay the same as in write, or the two
        // values come back swapped.
        userCategoryVO.setItemId(parcel.readString());
        userCategoryVO.setObjectId(parcel.readString());
        identityMap.put(_handle, userCategoryVO);
        return userCategoryVO;
    }

    public static void write(UserCategoryVO userCategoryVO, Parcel parcel, int _flags, IdentityCollection identityMap) {
        // getKey yields -1 when the instance is new to this collection.
        int _handle = identityMap.getKey(userCategoryVO);
        if (_handle != -1) {
            parcel.writeInt(_handle);
            return;
        }

        // put assigns and returns a handle for the instance; writing it first lets read register
        // the object under the same handle.
        parcel.writeInt(identityMap.put(userCategoryVO));
        parcel.writeString(userCategoryVO.getItemId());
        parcel.writeString(userCategoryVO.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(userCategoryVO, parcel, i, new IdentityCollection());
    }

    @Override
    public UserCategoryVO getParcel() {
        return userCategoryVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
