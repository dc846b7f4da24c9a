/*
 * Lets a BinderFileVO, including its sign-file flag, travel inside an Android Parcel. The static
 * write emits an identity key and, for a first sighting only, the flag as an int followed by the
 * item id and object id. The static read consumes the same sequence. An IdentityCollection shared
 * through one pass turns a repeated instance into a bare key and, on reading, back into the same
 * object. The field order is a contract between write and read: changing one without the other
 * shifts every later value.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFileVO$$Parcelable
    implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFileVO>
{

    @Override
    public com.belrazo.binder.ui.vo.BinderFileVO getParcel() {
        return vo;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable.write(vo, parcel, flags, new IdentityCollection());
    }


    /**
     * The key comes first so that read can tell a back-reference from a new object before it
     * consumes any field.
     */
    public static void write(com.belrazo.binder.ui.vo.BinderFileVO binderfile, android.os.Parcel parcel, int flags, IdentityCollection identitymap) {
        int i = identitymap.getKey(binderfile);
        if (i != -1) {
            parcel.writeInt(i);
        } else {
            parcel.writeInt(identitymap.put(binderfile));
            // The boolean travels as an int: 1 for a sign file, 0 otherwise.
            int i1;
            if (binderfile.isSignFile())
                i1 = 1;
            else
                i1 = 0;
            parcel.writeInt(i1);
            parcel.writeString(binderfile.getItemId());
            parcel.writeString(binderfile.getObjectId());
        }
    }

    /**
     * The branches go: a known, reserved key means a loop and throws; a known key returns the
     * earlier instance; a new key builds a fresh BinderFileVO.
     */
    public static com.belrazo.binder.ui.vo.BinderFileVO read(android.os.Parcel parcel, IdentityCollection identitymap) {
        int i = parcel.readInt();
        if (identitymap.containsKey(i)) {
            if (identitymap.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.belrazo.binder.ui.vo.BinderFileVO)identitymap.get(i);
            }
        } else {
            int reserved = identitymap.reserve();
            com.belrazo.binder.ui.vo.BinderFileVO binderfile = new com.belrazo.binder.ui.vo.BinderFileVO();
            // The object is put in the map before its fields are read, so the key is claimed while
            // the fields are read.
            identitymap.put(reserved, binderfile);
            boolean flag;
            // Only exactly 1 reads as true and every other value gives false. This int must be
            // consumed before the strings because write emits it first.
            if (parcel.readInt() == 1)
                flag = true;
            else
                flag = false;
            binderfile.setSignFile(flag);
            binderfile.setItemId(parcel.readString());
            binderfile.setObjectId(parcel.readString());
            // Registering under the key read from the stream lets later occurrences of that key in
            // the same parcel return this object.
            identitymap.put(i, binderfile);
            return binderfile;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BinderFileVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFileVO binderfile) {
        vo = binderfile;
    }

    public static final Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable>() {

            @Override
            public com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable[] newArray(int i) {
                return new com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable[i];
            }

            @Override
            public com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
                // Uses a new identity map, so keys written by one writeToParcel call resolve only
                // within this read.
                return new com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable.read(parcel, new IdentityCollection()));
            }
    };
    private com.belrazo.binder.ui.vo.BinderFileVO vo;

}
