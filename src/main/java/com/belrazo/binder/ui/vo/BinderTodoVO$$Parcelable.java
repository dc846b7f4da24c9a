/*
 * Flattens a BinderTodoVO into a Parcel and restores it. Each object is written as an int key,
 * then itemId, then objectId, and read back in that exact order; reordering either side would swap
 * the two ids. The IdentityCollection maps keys to instances within one pass, so an object met a
 * second time is written as its key alone and read back as the same instance.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<BinderTodoVO>
{
    /**
     * The creator unwraps the parcel into a new wrapper; the VO itself is reached through
     * getParcel.
     */
    public static final Parcelable.Creator<BinderTodoVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderTodoVO$$Parcelable>() {
        @Override
        public BinderTodoVO$$Parcelable createFromParcel(final Parcel parcel) {
            return new BinderTodoVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public BinderTodoVO$$Parcelable[] newArray(final int size) {
            return new BinderTodoVO$$Parcelable[size];
        }
    };
    private BinderTodoVO binderTodoVO;
    
    public BinderTodoVO$$Parcelable(final BinderTodoVO binderTodoVO) {
        this.binderTodoVO = binderTodoVO;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public BinderTodoVO getParcel() {
        return this.binderTodoVO;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        write(this.binderTodoVO, parcel, flags, new IdentityCollection());
    }
    
    public static BinderTodoVO read(final Parcel in, final IdentityCollection identityCollection) {
        final int identity = in.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BinderTodoVO)identityCollection.get(identity);
        }
        else {
            // The placeholder is stored under a reserved key before the strings are read. A nested
            // read that reaches this object before it is finished therefore hits the isReserved
            // check above and throws instead of looping.
            final int reserve = identityCollection.reserve();
            final BinderTodoVO binderTodoVO = new BinderTodoVO();
            identityCollection.put(reserve, binderTodoVO);
            binderTodoVO.setItemId(in.readString());
            binderTodoVO.setObjectId(in.readString());
            identityCollection.put(identity, binderTodoVO);
            return binderTodoVO;
        }
    }
    
    public static void write(final BinderTodoVO binderTodoVO, final Parcel parcel, final int flags, final IdentityCollection identityCollection) {
        final int key = identityCollection.getKey(binderTodoVO);
        if (key != -1) {
            parcel.writeInt(key);
        }
        else {
            // put returns the new key for this instance, and that key is written ahead of the
            // fields so read can register the object under the same number.
            parcel.writeInt(identityCollection.put(binderTodoVO));
            parcel.writeString(binderTodoVO.getItemId());
            parcel.writeString(binderTodoVO.getObjectId());
        }
    }
}
