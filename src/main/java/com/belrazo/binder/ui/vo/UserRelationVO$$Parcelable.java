/*
 * Lets a UserRelationVO travel in an Android Parcel, carrying only its item id and object id.
 * write emits an int handle and then the two strings when the instance first appears in the
 * IdentityCollection, and only the handle on any later appearance. read reverses this, creating an
 * object for an unseen handle and reusing the registered one for a seen handle. writeToParcel and
 * CREATOR each start from a new IdentityCollection, so instance reuse is resolved only inside one
 * top-level call.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserRelationVO$$Parcelable implements Parcelable, ParcelWrapper<UserRelationVO> {
    public static final Parcelable.Creator<UserRelationVO$$Parcelable> CREATOR = new Parcelable.Creator<UserRelationVO$$Parcelable>() {
        @Override
        public UserRelationVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserRelationVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UserRelationVO$$Parcelable[] newArray(int size) {
            return new UserRelationVO$$Parcelable[size];
        }
    };

    private UserRelationVO userRelationVO;

    public UserRelationVO$$Parcelable(UserRelationVO userRelationVO) {
        this.userRelationVO = userRelationVO;
    }

    /**
     * If the handle is known but still reserved, the object is in the middle of being built, so
     * this throws rather than return it.
     */
    public static UserRelationVO read(Parcel parcel, IdentityCollection identityMap) {
        int _handle = parcel.readInt();
        if (identityMap.containsKey(_handle)) {
            if (identityMap.isReserved(_handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserRelationVO) identityMap.get(_handle);
        }

        UserRelationVO userRelationVO;

        // The reservation flags this object as in progress; it is stored under its real handle
        // only after both fields are read.
        int _reservation = identityMap.reserve();
        userRelationVO = new UserRelationVO();
        identityMap.put(_reservation, userRelationVO);
        // The order is item id then object id, as in write; changing one side alone swaps the two
        // values.
        userRelationVO.setItemId(parcel.readString());
        userRelationVO.setObjectId(parcel.readString());
        identityMap.put(_handle, userRelationVO);
        return userRelationVO;
    }

    public static void write(UserRelationVO userRelationVO, Parcel parcel, int _flags, IdentityCollection identityMap) {
        // getKey returns -1 for an instance this collection has not yet written.
        int _handle = identityMap.getKey(userRelationVO);
        if (_handle != -1) {
            parcel.writeInt(_handle);
            return;
        }

        // The handle from put goes out before the fields so that read can register the object
        // under it.
        parcel.writeInt(identityMap.put(userRelationVO));
        parcel.writeString(userRelationVO.getItemId());
        parcel.writeString(userRelationVO.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(userRelationVO, parcel, i, new IdentityCollection());
    }

    @Override
    public UserRelationVO getParcel() {
        return userRelationVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
