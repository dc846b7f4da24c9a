/*
 * Carries an EntityVO through an Android Parcel using Parceler's identity scheme. write stores an
 * identity key and, the first time an object is seen, its item id and then its object id; read
 * consumes them in that same order to rebuild the bean. An IdentityCollection shared across one
 * write or read maps repeated references to a single key, so an object seen twice is written once
 * and restored as the same instance.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EntityVO$$Parcelable implements Parcelable, ParcelWrapper<EntityVO> {
    private EntityVO entityVO;

    public EntityVO$$Parcelable(EntityVO wrapped) {
        entityVO = wrapped;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(entityVO, parcel, flags, new IdentityCollection());
    }

    /**
     * When entityVO is already registered, only its key is written; otherwise it is registered and
     * its two strings follow, in the order read expects.
     */
    public static void write(EntityVO entityVO, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(entityVO);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(entityVO));
            parcel.writeString(entityVO.getItemId());
            parcel.writeString(entityVO.getObjectId());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public EntityVO getParcel() {
        return entityVO;
    }

    public static final Parcelable.Creator<EntityVO$$Parcelable> CREATOR = new Parcelable.Creator<EntityVO$$Parcelable>() {
        @Override
        public EntityVO$$Parcelable createFromParcel(Parcel in) {
            return new EntityVO$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public EntityVO$$Parcelable[] newArray(int size) {
            return new EntityVO$$Parcelable[size];
        }
    };

    public static EntityVO read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (EntityVO) identityMap.get(identity);
            }
        } else {
            // A key is reserved before the new instance is filled, so a reference back to it
            // during construction is detected as a loop; the result is then stored under both the
            // reserved key and the key read from the parcel.
            int reservedKey = identityMap.reserve();
            EntityVO result = new EntityVO();
            identityMap.put(reservedKey, result);
            result.setItemId(parcel.readString());
            result.setObjectId(parcel.readString());
            identityMap.put(identity, result);
            return result;
        }
    }
}
