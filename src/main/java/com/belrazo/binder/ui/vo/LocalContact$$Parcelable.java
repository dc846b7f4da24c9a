/*
 * Wraps a LocalContact so it can be passed through an Android Parcel, using an IdentityCollection
 * to write a repeated instance only once. writeToParcel and the CREATOR each start a fresh
 * collection, while the static write and read also accept a shared one. A first occurrence writes
 * its identity, then name, invited flag as 1 or 0, phone number and email. read creates a
 * LocalContact with the no-argument constructor and sets these four properties in that same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LocalContact$$Parcelable
    implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.LocalContact>
{

  private com.belrazo.binder.ui.vo.LocalContact localContact;

  public LocalContact$$Parcelable(com.belrazo.binder.ui.vo.LocalContact wrapped) {
    localContact = wrapped;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    LocalContact$$Parcelable.write(localContact, parcel, flags, new IdentityCollection());
  }

  public static void write(com.belrazo.binder.ui.vo.LocalContact contact, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 from getKey means this contact has not been written yet. Any other value is written alone
    // as a back-reference, and the fields are skipped.
    int identity = identityMap .getKey(contact);
    if (identity != -1) {
      parcel .writeInt(identity);
      return;
    }
    identity = identityMap .put(contact);
    parcel .writeInt(identity);
    parcel .writeString(contact.getName());
    // Written as 1 or 0; read restores it with == 1. The order from here on (phone number before
    // email) must match read exactly.
    parcel .writeInt(contact.isInvited()? 1 : 0);
    parcel .writeString(contact.getPhoneNum());
    parcel .writeString(contact.getEmail());
  }

  public static com.belrazo.binder.ui.vo.LocalContact read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    // A known identity returns the instance already built for it. A reserved one signals an
    // instance loop and raises ParcelerRuntimeException.
    if (identityMap .containsKey(identity)) {
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.belrazo.binder.ui.vo.LocalContact) identityMap .get(identity));
    }
    // The new contact is stored under a reserved slot before its fields are read, then registered
    // under the parcel's identity, so later references in the same parcel return this object.
    int reservedIdentity = identityMap .reserve();
    com.belrazo.binder.ui.vo.LocalContact contact = new com.belrazo.binder.ui.vo.LocalContact();
    identityMap .put(reservedIdentity, contact);
    contact .setName(parcel .readString());
    contact .setInvited(parcel .readInt() == 1);
    contact .setPhoneNum(parcel .readString());
    contact .setEmail(parcel .readString());
    identityMap .put(identity, contact);
    return contact;
  }

  @Override
  public com.belrazo.binder.ui.vo.LocalContact getParcel() {
    return localContact;
  }

  public static final Parcelable.Creator<com.belrazo.binder.ui.vo.LocalContact$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.LocalContact$$Parcelable>() {
    @Override
    public com.belrazo.binder.ui.vo.LocalContact$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.belrazo.binder.ui.vo.LocalContact$$Parcelable(read(parcel, new IdentityCollection()));
    }
    @Override
    public com.belrazo.binder.ui.vo.LocalContact$$Parcelable[] newArray(int size) {
      return new com.belrazo.binder.ui.vo.LocalContact$$Parcelable[size];
    }
  };
}
