/*
 * Wraps a MeetBinderObjectVO so it can be passed through an Android Parcel. It follows the same
 * identity scheme as the other wrappers: a fresh IdentityCollection per top-level write or read,
 * and a shared one when called from outside. A first occurrence writes its identity, then the item
 * id and the object id. read creates the VO with the no-argument constructor and sets those two
 * ids in the same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MeetBinderObjectVO$$Parcelable
    implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.MeetBinderObjectVO>
{

  private com.belrazo.binder.ui.vo.MeetBinderObjectVO meetBinderObjectVO;

  public MeetBinderObjectVO$$Parcelable(com.belrazo.binder.ui.vo.MeetBinderObjectVO wrapped) {
    meetBinderObjectVO = wrapped;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    MeetBinderObjectVO$$Parcelable.write(meetBinderObjectVO, parcel, flags, new IdentityCollection());
  }

  public static void write(com.belrazo.binder.ui.vo.MeetBinderObjectVO vo, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means the VO is not yet in this parcel. Otherwise only its identity is written, as a
    // back-reference.
    int identity = identityMap .getKey(vo);
    if (identity != -1) {
      parcel .writeInt(identity);
      return;
    }
    identity = identityMap .put(vo);
    parcel .writeInt(identity);
    // Neither id accessor is declared in MeetBinderObjectVO itself, so both come from its
    // superclass chain. Only these two values are carried; read must take them in this order.
    parcel .writeString(vo.getItemId());
    parcel .writeString(vo.getObjectId());
  }

  public static com.belrazo.binder.ui.vo.MeetBinderObjectVO read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    // A known identity returns the instance already rebuilt. A reserved one is treated as an
    // instance loop and throws ParcelerRuntimeException.
    if (identityMap .containsKey(identity)) {
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.belrazo.binder.ui.vo.MeetBinderObjectVO) identityMap .get(identity));
    }
    // The instance is stored under a reserved slot before its ids are read, then registered under
    // the parcel's identity so back-references resolve to it.
    int reservedIdentity = identityMap .reserve();
    com.belrazo.binder.ui.vo.MeetBinderObjectVO vo = new com.belrazo.binder.ui.vo.MeetBinderObjectVO();
    identityMap .put(reservedIdentity, vo);
    vo .setItemId(parcel .readString());
    vo .setObjectId(parcel .readString());
    identityMap .put(identity, vo);
    return vo;
  }

  @Override
  public com.belrazo.binder.ui.vo.MeetBinderObjectVO getParcel() {
    return meetBinderObjectVO;
  }

  public static final Parcelable.Creator<com.belrazo.binder.ui.vo.MeetBinderObjectVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.MeetBinderObjectVO$$Parcelable>() {
    @Override
    public com.belrazo.binder.ui.vo.MeetBinderObjectVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.belrazo.binder.ui.vo.MeetBinderObjectVO$$Parcelable(read(parcel, new IdentityCollection()));
    }
    @Override
    public com.belrazo.binder.ui.vo.MeetBinderObjectVO$$Parcelable[] newArray(int size) {
      return new com.belrazo.binder.ui.vo.MeetBinderObjectVO$$Parcelable[size];
    }
  };
}
