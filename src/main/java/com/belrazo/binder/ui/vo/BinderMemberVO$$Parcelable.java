/*
 * Lets a BinderMemberVO be packed into and restored from an Android Parcel. Each member is written
 * as an integer key from a shared IdentityCollection, followed by its item id and object id the
 * first time it appears. A member that appears again is written as its key only. Reading restores
 * those keys to the same instances. The read order of the strings must match the write order
 * exactly.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderMemberVO$$Parcelable
		implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderMemberVO> {

	@Override
	public com.belrazo.binder.ui.vo.BinderMemberVO getParcel() {
		return vo;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable.write(
				vo, parcel, flags, new IdentityCollection());
	}


	/**
	 * Writes the key ahead of any field. An unseen member gets a new key from put and then writes
	 * both ids; a member already seen writes only its existing key.
	 */
	public static void write(com.belrazo.binder.ui.vo.BinderMemberVO bindermember, android.os.Parcel parcel, int flags, IdentityCollection identitymap) {
		int i = identitymap.getKey(bindermember);
		if (i != -1) {
			parcel.writeInt(i);
		} else {
			parcel.writeInt(identitymap.put(bindermember));
			parcel.writeString(bindermember.getItemId());
			parcel.writeString(bindermember.getObjectId());
		}
	}

	/**
	 * A key still reserved means the stream points back into an object under construction, so this
	 * throws rather than return an incomplete member. A known key returns the stored member, and
	 * otherwise a new one is built.
	 */
	public static com.belrazo.binder.ui.vo.BinderMemberVO read(android.os.Parcel parcel, IdentityCollection identitymap) {
		int i = parcel.readInt();
		if (identitymap.containsKey(i)) {
			if (identitymap.isReserved(i)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.BinderMemberVO)identitymap.get(i);
			}
		} else {
			int reserved = identitymap.reserve();
			com.belrazo.binder.ui.vo.BinderMemberVO bindermember = new com.belrazo.binder.ui.vo.BinderMemberVO();
			// The put under a fresh key comes before the fields are read, so the key is claimed
			// before any string is consumed.
			identitymap.put(reserved, bindermember);
			bindermember.setItemId(parcel.readString());
			bindermember.setObjectId(parcel.readString());
			// Binds the stream's key to this member so later references to it return the same
			// instance.
			identitymap.put(i, bindermember);
			return bindermember;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public BinderMemberVO$$Parcelable(com.belrazo.binder.ui.vo.BinderMemberVO bindermember) {
		vo = bindermember;
	}

	public static final Parcelable.Creator<com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable>() {

		@Override
		public com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable[] newArray(int i) {
			return new com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable[i];
		}

		@Override
		public com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			// A new identity map per read matches the new map per writeToParcel.
			return new com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable(com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

	};
	private com.belrazo.binder.ui.vo.BinderMemberVO vo;

}
