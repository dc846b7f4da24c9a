/*
 * Lets a BinderObjectVO travel inside an Android Parcel, including its inner object id. The static
 * write emits an identity key and, for a first appearance, three strings: inner object id, item
 * id, object id. The static read consumes them in that order. A shared IdentityCollection turns
 * repeated instances into bare keys and restores them as the same object. Reordering a string on
 * one side only would put values into the wrong fields.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderObjectVO$$Parcelable
		implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderObjectVO> {

	@Override
	public com.belrazo.binder.ui.vo.BinderObjectVO getParcel() {
		return vo;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable.write(
				vo, parcel, flags, new IdentityCollection());
	}


	/**
	 * A known instance is written as its key alone. A new one is written as the key from put
	 * followed by the inner object id, item id and object id.
	 */
	public static void write(com.belrazo.binder.ui.vo.BinderObjectVO binderobject, android.os.Parcel parcel, int flags, IdentityCollection identitymap) {
		int i = identitymap.getKey(binderobject);
		if (i != -1) {
			parcel.writeInt(i);
		} else {
			parcel.writeInt(identitymap.put(binderobject));
			parcel.writeString(binderobject.getInnerObjectId());
			parcel.writeString(binderobject.getItemId());
			parcel.writeString(binderobject.getObjectId());
		}
	}

	/**
	 * Reserved key: the instance is mid-build, so the stream loops and reading fails. Registered
	 * key: the earlier object is returned. New key: the three strings fill a new object.
	 */
	public static com.belrazo.binder.ui.vo.BinderObjectVO read(android.os.Parcel parcel, IdentityCollection identitymap) {
		int i = parcel.readInt();
		if (identitymap.containsKey(i)) {
			if (identitymap.isReserved(i)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.BinderObjectVO)identitymap.get(i);
			}
		} else {
			int reserved = identitymap.reserve();
			com.belrazo.binder.ui.vo.BinderObjectVO binderobject = new com.belrazo.binder.ui.vo.BinderObjectVO();
			// Putting the new object in the map before reading its strings claims a key for it
			// first.
			identitymap.put(reserved, binderobject);
			// The inner object id is read first because write emits it first.
			binderobject.setInnerObjectId(parcel.readString());
			binderobject.setItemId(parcel.readString());
			binderobject.setObjectId(parcel.readString());
			// Later occurrences of key i resolve to this object.
			identitymap.put(i, binderobject);
			return binderobject;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public BinderObjectVO$$Parcelable(com.belrazo.binder.ui.vo.BinderObjectVO binderobject) {
		vo = binderobject;
	}

	public static final Parcelable.Creator<com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable>() {

		@Override
		public com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable[] newArray(int i) {
			return new com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable[i];
		}

		@Override
		public com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			// Each top-level read uses its own identity map.
			return new com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable(com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

	};
	private com.belrazo.binder.ui.vo.BinderObjectVO vo;

}
