/*
 * Wraps a GoogleContact so it can be passed through an Android Parcel. writeToParcel and the
 * CREATOR each start a fresh IdentityCollection and pass it to the static write or read. Other
 * wrappers can call those with a shared collection, so an instance met twice is written once and
 * read back as the same object. The wire format is an identity int, followed, on a first
 * occurrence only, by name, the invited flag as an int, and email. read must consume exactly the
 * order that write produces.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GoogleContact$$Parcelable
    implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.GoogleContact>
{

  private com.belrazo.binder.ui.vo.GoogleContact googleContact;

  public GoogleContact$$Parcelable(com.belrazo.binder.ui.vo.GoogleContact wrapped) {
    googleContact = wrapped;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    GoogleContact$$Parcelable.write(googleContact, parcel, flags, new IdentityCollection());
  }

  public static void write(com.belrazo.binder.ui.vo.GoogleContact contact, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey yields -1 for an instance not yet written in this parcel. Any other value means the
    // contact already went out, so only its identity is written as a back-reference and the fields
    // are skipped.
    int identity = identityMap .getKey(contact);
    if (identity != -1) {
      parcel .writeInt(identity);
      return;
    }
    identity = identityMap .put(contact);
    parcel .writeInt(identity);
    parcel .writeString(contact.getName());
    // The boolean is written as 1 or 0. read turns it back with == 1, so true round-trips as 1 and
    // false as 0.
    parcel .writeInt(contact.isInvited()? 1 : 0);
    parcel .writeString(contact.getEmail());
  }

  public static com.belrazo.binder.ui.vo.GoogleContact read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    // An identity already in the collection is a back-reference, and the stored instance is
    // returned. If that identity is still marked reserved, it is treated as an instance loop and
    // ParcelerRuntimeException is thrown.
    if (identityMap .containsKey(identity)) {
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.belrazo.binder.ui.vo.GoogleContact) identityMap .get(identity));
    }
    // A slot is reserved and the new instance stored in it before any field is read. Afterwards
    // the instance is registered under the identity taken from the parcel, so later
    // back-references resolve to this same object.
    int reservedIdentity = identityMap .reserve();
    com.belrazo.binder.ui.vo.GoogleContact contact = new com.belrazo.binder.ui.vo.GoogleContact();
    identityMap .put(reservedIdentity, contact);
    contact .setName(parcel .readString());
    contact .setInvited(parcel .readInt() == 1);
    contact .setEmail(parcel .readString());
    identityMap .put(identity, contact);
    return contact;
  }

  @Override
  public com.belrazo.binder.ui.vo.GoogleContact getParcel() {
    return googleContact;
  }

  public static final Parcelable.Creator<com.belrazo.binder.ui.vo.GoogleContact$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.GoogleContact$$Parcelable>() {
    @Override
    public com.belrazo.binder.ui.vo.GoogleContact$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.belrazo.binder.ui.vo.GoogleContact$$Parcelable(read(parcel, new IdentityCollection()));
    }
    @Override
    public com.belrazo.binder.ui.vo.GoogleContact$$Parcelable[] newArray(int size) {
      return new com.belrazo.binder.ui.vo.GoogleContact$$Parcelable[size];
    }
  };
}
