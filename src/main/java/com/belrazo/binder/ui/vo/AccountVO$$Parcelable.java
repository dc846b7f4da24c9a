/*
 * Wraps an AccountVO so Android can carry it in a Parcel. writeToParcel flattens the wrapped value
 * through the static write, and CREATOR rebuilds it through the static read. Both sides share an
 * IdentityCollection that gives each instance an integer key, so an instance met again in the same
 * pass is stored as its key alone. The two strings must be read back in the order they are
 * written: item id, then object id.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AccountVO$$Parcelable
    implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.AccountVO>
{

    @Override
    public com.belrazo.binder.ui.vo.AccountVO getParcel() {
        return vo;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        com.belrazo.binder.ui.vo.AccountVO$$Parcelable.write(vo, parcel, flags, new IdentityCollection());
    }


    /**
     * Writes the key first. A new instance gets its key from put and is followed by its item id
     * and object id; an instance already in the map adds only its key. Example: the same account
     * written twice with one map gives key 0, two strings, then 0 again.
     */
    public static void write(com.belrazo.binder.ui.vo.AccountVO account, android.os.Parcel parcel, int flags, IdentityCollection identitymap) {
        int i = identitymap.getKey(account);
        if (i != -1) {
            parcel.writeInt(i);
        } else {
            parcel.writeInt(identitymap.put(account));
            parcel.writeString(account.getItemId());
            parcel.writeString(account.getObjectId());
        }
    }

    /**
     * Mirrors write. A known key returns the instance already built for it. A key still reserved
     * means that instance is mid-build, so the stream loops back on itself and an error is thrown.
     * An unknown key builds a new AccountVO from the strings that follow.
     */
    public static com.belrazo.binder.ui.vo.AccountVO read(android.os.Parcel parcel, IdentityCollection identitymap) {
        int i = parcel.readInt();
        if (identitymap.containsKey(i)) {
            if (identitymap.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.belrazo.binder.ui.vo.AccountVO)identitymap.get(i);
            }
        } else {
            int reserved = identitymap.reserve();
            com.belrazo.binder.ui.vo.AccountVO account = new com.belrazo.binder.ui.vo.AccountVO();
            // The new object is registered under a fresh key before its fields are read. The later
            // put under key i is what back-references in the stream resolve to.
            identitymap.put(reserved, account);
            account.setItemId(parcel.readString());
            account.setObjectId(parcel.readString());
            identitymap.put(i, account);
            return account;
        }
    }

    @Override
    public int describeContents() {
        // Zero, since the written contents hold only an int and strings, with no file descriptors.
        return 0;
    }

    public AccountVO$$Parcelable(com.belrazo.binder.ui.vo.AccountVO account) {
        vo = account;
    }

    public static final Parcelable.Creator<com.belrazo.binder.ui.vo.AccountVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.AccountVO$$Parcelable>() {

            @Override
            public com.belrazo.binder.ui.vo.AccountVO$$Parcelable[] newArray(int i) {
                return new com.belrazo.binder.ui.vo.AccountVO$$Parcelable[i];
            }

            @Override
            public com.belrazo.binder.ui.vo.AccountVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
                // Each top-level read starts a new identity map, matching the new map in
                // writeToParcel, so keys from one parcel never resolve against another.
                return new com.belrazo.binder.ui.vo.AccountVO$$Parcelable(com.belrazo.binder.ui.vo.AccountVO$$Parcelable.read(parcel, new IdentityCollection()));
            }

    };
    private com.belrazo.binder.ui.vo.AccountVO vo;

}
