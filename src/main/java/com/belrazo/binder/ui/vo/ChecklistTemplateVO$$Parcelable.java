/*
 * Sends a ChecklistTemplateVO through an Android Parcel and rebuilds it. Each object is written as
 * an int key, then itemId, then objectId, and read in the same order. A new IdentityCollection per
 * writeToParcel or createFromParcel limits key sharing to one pass. Within that pass a template
 * seen again is written as its key only and restored as the same instance.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChecklistTemplateVO$$Parcelable implements Parcelable, ParcelWrapper<ChecklistTemplateVO>
{
    /**
     * Android resolves this public static CREATOR field by name when it unparcels a wrapper or
     * needs an array of them.
     */
    public static final Parcelable.Creator<ChecklistTemplateVO$$Parcelable> CREATOR = new Parcelable.Creator<ChecklistTemplateVO$$Parcelable>() {
        @Override
        public ChecklistTemplateVO$$Parcelable createFromParcel(final Parcel parcel) {
            return new ChecklistTemplateVO$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ChecklistTemplateVO$$Parcelable[] newArray(final int size) {
            return new ChecklistTemplateVO$$Parcelable[size];
        }
    };
    private ChecklistTemplateVO checklistTemplateVO;
    
    public ChecklistTemplateVO$$Parcelable(final ChecklistTemplateVO checklistTemplateVO) {
        this.checklistTemplateVO = checklistTemplateVO;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public ChecklistTemplateVO getParcel() {
        return this.checklistTemplateVO;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        write(this.checklistTemplateVO, parcel, flags, new IdentityCollection());
    }
    
    /**
     * Example: keys 0 then 0 in one read produce one object, which is returned twice. A key that
     * is reserved but not yet filled throws instead.
     */
    public static ChecklistTemplateVO read(final Parcel in, final IdentityCollection identityCollection) {
        final int identity = in.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ChecklistTemplateVO)identityCollection.get(identity);
        }
        else {
            // Reserve first, fill the fields second, then register under the parcel's key. This
            // order is what lets the isReserved check detect an instance loop.
            final int reserve = identityCollection.reserve();
            final ChecklistTemplateVO checklistTemplateVO = new ChecklistTemplateVO();
            identityCollection.put(reserve, checklistTemplateVO);
            checklistTemplateVO.setItemId(in.readString());
            checklistTemplateVO.setObjectId(in.readString());
            identityCollection.put(identity, checklistTemplateVO);
            return checklistTemplateVO;
        }
    }
    
    public static void write(final ChecklistTemplateVO checklistTemplateVO, final Parcel parcel, final int flags, final IdentityCollection identityCollection) {
        final int key = identityCollection.getKey(checklistTemplateVO);
        // A known key means the template was already written in this pass, so repeating the
        // strings would only add bytes read would not expect.
        if (key != -1) {
            parcel.writeInt(key);
        }
        else {
            parcel.writeInt(identityCollection.put(checklistTemplateVO));
            parcel.writeString(checklistTemplateVO.getItemId());
            parcel.writeString(checklistTemplateVO.getObjectId());
        }
    }
}
