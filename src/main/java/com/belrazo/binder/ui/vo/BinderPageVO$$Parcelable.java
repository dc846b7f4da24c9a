/*
 * Carries a BinderPageVO through an Android Parcel as an integer identity key followed by its item
 * id and object id as two strings, and rebuilds it from the same sequence. writeToParcel and
 * CREATOR each start a fresh IdentityCollection, so keys only link repeats inside one write or one
 * read. A caller that packs several objects into one parcel can pass a shared collection to the
 * static read and write, so the same instance written twice comes back as one object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<BinderPageVO>
{
    /**
     * Android finds this field by reflection when unparceling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<BinderPageVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderPageVO$$Parcelable>() {
        @Override
        public BinderPageVO$$Parcelable createFromParcel(final Parcel parcel) {
            return new BinderPageVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public BinderPageVO$$Parcelable[] newArray(final int size) {
            return new BinderPageVO$$Parcelable[size];
        }
    };
    private BinderPageVO binderPageVO;
    
    public BinderPageVO$$Parcelable(final BinderPageVO binderPageVO) {
        this.binderPageVO = binderPageVO;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public BinderPageVO getParcel() {
        return this.binderPageVO;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        write(this.binderPageVO, parcel, flags, new IdentityCollection());
    }
    
    /**
     * Reads the key first. A key already seen returns the earlier instance. A new key reserves a
     * slot, builds the object and reads its fields in the order write produced them.
     */
    public static BinderPageVO read(final Parcel in, final IdentityCollection identityCollection) {
        final int identity = in.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BinderPageVO)identityCollection.get(identity);
        }
        else {
            final int reserve = identityCollection.reserve();
            final BinderPageVO binderPageVO = new BinderPageVO();
            identityCollection.put(reserve, binderPageVO);
            binderPageVO.setItemId(in.readString());
            binderPageVO.setObjectId(in.readString());
            identityCollection.put(identity, binderPageVO);
            return binderPageVO;
        }
    }
    
    public static void write(final BinderPageVO binderPageVO, final Parcel parcel, final int flags, final IdentityCollection identityCollection) {
        // A value other than -1 means this instance was already written in this pass, so only its
        // key goes out and the two strings are skipped.
        final int key = identityCollection.getKey(binderPageVO);
        if (key != -1) {
            parcel.writeInt(key);
        }
        else {
            parcel.writeInt(identityCollection.put(binderPageVO));
            parcel.writeString(binderPageVO.getItemId());
            parcel.writeString(binderPageVO.getObjectId());
        }
    }
}
