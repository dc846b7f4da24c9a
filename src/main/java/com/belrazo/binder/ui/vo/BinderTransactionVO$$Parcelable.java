/*
 * Moves a BinderTransactionVO across a Parcel and rebuilds it on the other side. The wire form is
 * an int identity key, then the item id string, then the object id string. read and write must
 * keep this order in step. The IdentityCollection passed between them ties each key to one
 * instance for the length of a single pass, so repeats inside a larger structure are written once
 * and restored as the same object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderTransactionVO$$Parcelable implements Parcelable, ParcelWrapper<BinderTransactionVO>
{
    /**
     * This must remain a public static field named CREATOR for Android's Parcel machinery to
     * locate it.
     */
    public static final Parcelable.Creator<BinderTransactionVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderTransactionVO$$Parcelable>() {
        @Override
        public BinderTransactionVO$$Parcelable createFromParcel(final Parcel parcel) {
            return new BinderTransactionVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public BinderTransactionVO$$Parcelable[] newArray(final int size) {
            return new BinderTransactionVO$$Parcelable[size];
        }
    };
    private BinderTransactionVO binderTransactionVO;
    
    public BinderTransactionVO$$Parcelable(final BinderTransactionVO binderTransactionVO) {
        this.binderTransactionVO = binderTransactionVO;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public BinderTransactionVO getParcel() {
        return this.binderTransactionVO;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        write(this.binderTransactionVO, parcel, flags, new IdentityCollection());
    }
    
    /**
     * Example: a parcel holding 0, "a", "b" yields a new object with itemId "a" and objectId "b".
     * A later 0 in the same pass returns that same instance.
     */
    public static BinderTransactionVO read(final Parcel in, final IdentityCollection identityCollection) {
        final int identity = in.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BinderTransactionVO)identityCollection.get(identity);
        }
        else {
            // The reserved slot marks the object as under construction until the final put, which
            // is what the isReserved check tests.
            final int reserve = identityCollection.reserve();
            final BinderTransactionVO binderTransactionVO = new BinderTransactionVO();
            identityCollection.put(reserve, binderTransactionVO);
            binderTransactionVO.setItemId(in.readString());
            binderTransactionVO.setObjectId(in.readString());
            identityCollection.put(identity, binderTransactionVO);
            return binderTransactionVO;
        }
    }
    
    public static void write(final BinderTransactionVO binderTransactionVO, final Parcel parcel, final int flags, final IdentityCollection identityCollection) {
        final int key = identityCollection.getKey(binderTransactionVO);
        // getKey gives -1 for an instance not yet written in this pass; any other value is an
        // earlier key, which is all that needs writing.
        if (key != -1) {
            parcel.writeInt(key);
        }
        else {
            parcel.writeInt(identityCollection.put(binderTransactionVO));
            parcel.writeString(binderTransactionVO.getItemId());
            parcel.writeString(binderTransactionVO.getObjectId());
        }
    }
}
