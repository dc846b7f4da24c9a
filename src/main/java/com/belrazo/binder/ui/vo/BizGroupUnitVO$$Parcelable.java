/*
 * Packs a BizGroupUnitVO into a Parcel and unpacks it. The layout is an int identity key, then
 * itemId, then objectId, and both directions must keep that order. Within one pass the
 * IdentityCollection links keys to instances, so a unit referenced more than once is written once
 * and read back as a single object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupUnitVO>
{
    /**
     * The name CREATOR and its public static form are required by Android's Parcelable contract.
     */
    public static final Parcelable.Creator<BizGroupUnitVO$$Parcelable> CREATOR = new Parcelable.Creator<BizGroupUnitVO$$Parcelable>() {
        @Override
        public BizGroupUnitVO$$Parcelable createFromParcel(final Parcel parcel) {
            return new BizGroupUnitVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public BizGroupUnitVO$$Parcelable[] newArray(final int size) {
            return new BizGroupUnitVO$$Parcelable[size];
        }
    };
    private BizGroupUnitVO bizGroupUnitVO;
    
    public BizGroupUnitVO$$Parcelable(final BizGroupUnitVO bizGroupUnitVO) {
        this.bizGroupUnitVO = bizGroupUnitVO;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public BizGroupUnitVO getParcel() {
        return this.bizGroupUnitVO;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        write(this.bizGroupUnitVO, parcel, flags, new IdentityCollection());
    }
    
    /**
     * A repeated key returns the cached instance unless it is still reserved, which signals a
     * cycle and throws. A new key builds and fills a fresh object.
     */
    public static BizGroupUnitVO read(final Parcel in, final IdentityCollection identityCollection) {
        final int identity = in.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BizGroupUnitVO)identityCollection.get(identity);
        }
        else {
            // The empty object is registered under a reserved key before any string is read, so a
            // self-reference met during the read is caught by the check above.
            final int reserve = identityCollection.reserve();
            final BizGroupUnitVO bizGroupUnitVO = new BizGroupUnitVO();
            identityCollection.put(reserve, bizGroupUnitVO);
            bizGroupUnitVO.setItemId(in.readString());
            bizGroupUnitVO.setObjectId(in.readString());
            identityCollection.put(identity, bizGroupUnitVO);
            return bizGroupUnitVO;
        }
    }
    
    public static void write(final BizGroupUnitVO bizGroupUnitVO, final Parcel parcel, final int flags, final IdentityCollection identityCollection) {
        final int key = identityCollection.getKey(bizGroupUnitVO);
        // -1 marks an instance not yet written in this pass.
        if (key != -1) {
            parcel.writeInt(key);
        }
        else {
            parcel.writeInt(identityCollection.put(bizGroupUnitVO));
            parcel.writeString(bizGroupUnitVO.getItemId());
            parcel.writeString(bizGroupUnitVO.getObjectId());
        }
    }
}
