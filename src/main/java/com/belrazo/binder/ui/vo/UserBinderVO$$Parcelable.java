/*
 * Lets a UserBinderVO travel in an Android Parcel, carrying only its item id and object id. Each
 * instance is written as an int handle followed by the two strings, but only on its first
 * appearance in the IdentityCollection. Later appearances write just the handle, and read hands
 * back the instance already built for that handle. CREATOR and writeToParcel each use a fresh
 * IdentityCollection, so instance sharing is tracked only within a single top-level call.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserBinderVO$$Parcelable implements Parcelable, ParcelWrapper<UserBinderVO> {
    public static final Parcelable.Creator<UserBinderVO$$Parcelable> CREATOR = new Parcelable.Creator<UserBinderVO$$Parcelable>() {
        @Override
        public UserBinderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserBinderVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UserBinderVO$$Parcelable[] newArray(int size) {
            return new UserBinderVO$$Parcelable[size];
        }
    };

    private UserBinderVO userBinderVO;

    public UserBinderVO$$Parcelable(UserBinderVO userBinderVO) {
        this.userBinderVO = userBinderVO;
    }

    /**
     * A known handle that is still only reserved means the object is mid-construction, so this
     * throws instead of returning a partly built value.
     */
    public static UserBinderVO read(Parcel parcel, IdentityCollection identityMap) {
        int _handle = parcel.readInt();
        if (identityMap.containsKey(_handle)) {
            if (identityMap.isReserved(_handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserBinderVO) identityMap.get(_handle);
        }

        UserBinderVO userBinderVO;

        // The reservation marks this object as in progress before its fields are read; it gets its
        // real handle only after both setters run.
        int _reservation = identityMap.reserve();
        userBinderVO = new UserBinderVO();
        identityMap.put(_reservation, userBinderVO);
        // Item id is read first and object id second, the same order write uses; the two sides
        // must change together.
        userBinderVO.setItemId(parcel.readString());
        userBinderVO.setObjectId(parcel.readString());
        identityMap.put(_handle, userBinderVO);
        return userBinderVO;
    }

    public static void write(UserBinderVO userBinderVO, Parcel parcel, int _flags, IdentityCollection identityMap) {
        // -1 means this instance has not yet been written with this collection.
        int _handle = identityMap.getKey(userBinderVO);
        if (_handle != -1) {
            parcel.writeInt(_handle);
            return;
        }

        // Registers the instance and writes its new handle ahead of the fields, as read expects.
        parcel.writeInt(identityMap.put(userBinderVO));
        parcel.writeString(userBinderVO.getItemId());
        parcel.writeString(userBinderVO.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(userBinderVO, parcel, i, new IdentityCollection());
    }

    @Override
    public UserBinderVO getParcel() {
        return userBinderVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
