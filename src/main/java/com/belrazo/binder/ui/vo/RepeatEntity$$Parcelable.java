/*
 * Wraps a RepeatEntity so it can be passed through an Android Parcel, using the same identity
 * scheme as the other wrappers. A first occurrence writes its identity, then the end date as a
 * Serializable, end type, the selected days as a count followed by their strings, frequency type
 * and interval. read consumes the values in that order, and a count of -1 stands for a null list.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RepeatEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.RepeatEntity>
{

  private com.belrazo.binder.ui.vo.RepeatEntity repeatEntity;

  public RepeatEntity$$Parcelable(com.belrazo.binder.ui.vo.RepeatEntity wrapped) {
    repeatEntity = wrapped;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    RepeatEntity$$Parcelable.write(repeatEntity, parcel, flags, new IdentityCollection());
  }

  public static void write(com.belrazo.binder.ui.vo.RepeatEntity entity, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means the entity has not been written yet. Any other value goes out alone as a
    // back-reference.
    int identity = identityMap .getKey(entity);
    if (identity != -1) {
      parcel .writeInt(identity);
      return;
    }
    identity = identityMap .put(entity);
    parcel .writeInt(identity);
    // A null end date is allowed: Parcel writes it as null and readSerializable returns null. A
    // set Date goes through Java serialization.
    parcel .writeSerializable(entity.getEndDate());
    parcel .writeInt(entity.getEndType());
    // A null list is written as count -1. Otherwise the count precedes the strings, so a two-day
    // list goes out as 2 followed by its two strings in list order.
    if (entity.getSelectDays() == null) {
      parcel .writeInt(-1);
    } else {
      parcel .writeInt(entity .getSelectDays() .size());
      for (java.lang.String day : entity .getSelectDays()) {
        parcel .writeString(day);
      }
    }
    parcel .writeInt(entity.getFreqType());
    // getInterval returns 1 for any stored value of 0 or less, so such an interval is read back as
    // 1.
    parcel .writeInt(entity.getInterval());
  }

  public static com.belrazo.binder.ui.vo.RepeatEntity read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    // A known identity returns the entity already rebuilt. A reserved one means an instance loop
    // and throws ParcelerRuntimeException.
    if (identityMap .containsKey(identity)) {
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.belrazo.binder.ui.vo.RepeatEntity) identityMap .get(identity));
    }
    // The entity is stored under a reserved slot before its fields are read, then under the
    // parcel's identity once complete.
    int reservedIdentity = identityMap .reserve();
    com.belrazo.binder.ui.vo.RepeatEntity entity = new com.belrazo.binder.ui.vo.RepeatEntity();
    identityMap .put(reservedIdentity, entity);
    entity .setEndDate(((java.util.Date) parcel .readSerializable()));
    entity .setEndType(parcel .readInt());
    java.util.ArrayList<java.lang.String> selectDays;
    int size = parcel .readInt();
    // Any negative count rebuilds a null list, which RepeatEntity.getSelectDays later replaces
    // with an empty one. Otherwise the list is presized to the count and filled in order.
    if (size < 0) {
      selectDays = null;
    } else {
      selectDays = new java.util.ArrayList<java.lang.String>(size);
      for (int index = 0; index < size; index++) {
        java.lang.String day;
        day = parcel .readString();
        selectDays .add(day);
      }
    }
    entity .setSelectDays(selectDays);
    entity .setFreqType(parcel .readInt());
    entity .setInterval(parcel .readInt());
    identityMap .put(identity, entity);
    return entity;
  }

  @Override
  public com.belrazo.binder.ui.vo.RepeatEntity getParcel() {
    return repeatEntity;
  }

  public static final Parcelable.Creator<com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable>() {
    @Override
    public com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }
    @Override
    public com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable[] newArray(int size) {
      return new com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable[size];
    }
  };
}
