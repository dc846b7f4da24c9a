/*
 * Parceler wrapper that flattens a UserTeamVO into an Android Parcel and back. Each object is
 * written once as a numeric handle followed by its item id and object id. A later write of the
 * same instance writes only the handle. On reading, handles map back to instances already built,
 * so shared references stay shared. The IdentityCollection passed through write and read holds
 * that mapping, and read must consume fields in the order write produces them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for UserTeamVO. It writes handle, itemId, objectId, and read must consume them
 * in that order.
 */
public class UserTeamVO$$Parcelable implements Parcelable, ParcelWrapper<UserTeamVO> {
    /**
     * Each top-level read starts with a fresh identity map, matching writeToParcel.
     */
    public static final Parcelable.Creator<UserTeamVO$$Parcelable> CREATOR = new Parcelable.Creator<UserTeamVO$$Parcelable>() {
        @Override
        public UserTeamVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserTeamVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public UserTeamVO$$Parcelable[] newArray(int size) {
            return new UserTeamVO$$Parcelable[size];
        }
    };

    private UserTeamVO userTeamVO;

    public UserTeamVO$$Parcelable(UserTeamVO userTeamVO) {
        this.userTeamVO = userTeamVO;
    }

    /**
     * An already-mapped handle returns the instance built earlier in this parcel.
     */
    public static UserTeamVO read(Parcel parcel, IdentityCollection identityMap) {
        int _handle = parcel.readInt();
        // This handle has already been met in this parcel.
        if (identityMap.containsKey(_handle)) {
            // A reserved handle means construction of that object has not finished, so the parcel
            // holds a loop.
            if (identityMap.isReserved(_handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserTeamVO) identityMap.get(_handle);
        }

        UserTeamVO userTeamVO;

        // Reserving before the field reads lets a reference back to this object be caught as a
        // loop.
        int _reservation = identityMap.reserve();
        userTeamVO = new UserTeamVO();
        identityMap.put(_reservation, userTeamVO);
        // Item id first, then object id, the order write uses. Swapping the order in only one of
        // the two methods would swap the ids on every round trip.
        userTeamVO.setItemId(parcel.readString());
        userTeamVO.setObjectId(parcel.readString());
        // From here on, the same handle resolves to this instance.
        identityMap.put(_handle, userTeamVO);
        return userTeamVO;
    }

    /**
     * For an object already written, only its handle goes out; otherwise a new handle and both
     * ids.
     */
    public static void write(UserTeamVO userTeamVO, Parcel parcel, int _flags, IdentityCollection identityMap) {
        // -1 means this instance has not yet been written with this map.
        int _handle = identityMap.getKey(userTeamVO);
        // Example: writing the same VO twice with one map sends a handle and two strings the first
        // time, and only that handle the second time.
        if (_handle != -1) {
            parcel.writeInt(_handle);
            return;
        }

        // put assigns and returns a new handle, and read later uses that same number as the key
        // for the rebuilt instance.
        parcel.writeInt(identityMap.put(userTeamVO));
        parcel.writeString(userTeamVO.getItemId());
        parcel.writeString(userTeamVO.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new map for each top-level write keeps handles local to one parcel.
        write(userTeamVO, parcel, i, new IdentityCollection());
    }

    @Override
    public UserTeamVO getParcel() {
        return userTeamVO;
    }

    @Override
    public int describeContents() {
        // The content holds no file descriptors.
        return 0;
    }
}
