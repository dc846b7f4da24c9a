/*
 * Writes a BizGroupMemberVO into an Android Parcel and reads it back. Each object becomes an int
 * key followed by two strings, itemId then objectId. The IdentityCollection records which
 * instances and keys have been seen in the current pass, so a member written twice takes only its
 * key the second time and is restored as one shared instance.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupMemberVO>
{
    /**
     * Android looks up this exact public static field to create instances, and arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<BizGroupMemberVO$$Parcelable> CREATOR = new Parcelable.Creator<BizGroupMemberVO$$Parcelable>() {
        @Override
        public BizGroupMemberVO$$Parcelable createFromParcel(final Parcel parcel) {
            return new BizGroupMemberVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public BizGroupMemberVO$$Parcelable[] newArray(final int size) {
            return new BizGroupMemberVO$$Parcelable[size];
        }
    };
    private BizGroupMemberVO bizGroupMemberVO;
    
    public BizGroupMemberVO$$Parcelable(final BizGroupMemberVO bizGroupMemberVO) {
        this.bizGroupMemberVO = bizGroupMemberVO;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public BizGroupMemberVO getParcel() {
        return this.bizGroupMemberVO;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        write(this.bizGroupMemberVO, parcel, flags, new IdentityCollection());
    }
    
    /**
     * A known key that is still only reserved means the object is being built further up this same
     * read. Returning it would hand back a half-filled object, so the read stops with an exception
     * instead.
     */
    public static BizGroupMemberVO read(final Parcel in, final IdentityCollection identityCollection) {
        final int identity = in.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BizGroupMemberVO)identityCollection.get(identity);
        }
        else {
            // Reserving and storing the empty object before reading its fields lets a loop be
            // detected. The later put under the parcel's own key lets later references to that key
            // find this instance.
            final int reserve = identityCollection.reserve();
            final BizGroupMemberVO bizGroupMemberVO = new BizGroupMemberVO();
            identityCollection.put(reserve, bizGroupMemberVO);
            bizGroupMemberVO.setItemId(in.readString());
            bizGroupMemberVO.setObjectId(in.readString());
            identityCollection.put(identity, bizGroupMemberVO);
            return bizGroupMemberVO;
        }
    }
    
    public static void write(final BizGroupMemberVO bizGroupMemberVO, final Parcel parcel, final int flags, final IdentityCollection identityCollection) {
        final int key = identityCollection.getKey(bizGroupMemberVO);
        if (key != -1) {
            parcel.writeInt(key);
        }
        else {
            // The key returned by put is written first, so read sees the same number before the
            // fields.
            parcel.writeInt(identityCollection.put(bizGroupMemberVO));
            parcel.writeString(bizGroupMemberVO.getItemId());
            parcel.writeString(bizGroupMemberVO.getObjectId());
        }
    }
}
