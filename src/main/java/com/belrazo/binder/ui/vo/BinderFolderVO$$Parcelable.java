/*
 * Lets a BinderFolderVO cross an Android Parcel. write encodes an identity key and, for a first
 * appearance only, the item id then the object id; read walks the same layout back. An
 * IdentityCollection threaded through each call keeps one key per instance, so shared references
 * survive the round trip. writeToParcel and CREATOR each begin with an empty collection.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFolderVO$$Parcelable
		implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFolderVO> {

	@Override
	public com.belrazo.binder.ui.vo.BinderFolderVO getParcel() {
		return vo;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable.write(
				vo, parcel, flags, new IdentityCollection());
	}


	/**
	 * getKey returns -1 for an unseen folder. That case writes the key that put returns, followed
	 * by both ids. A folder already seen writes only its key, so its fields are never written
	 * twice.
	 */
	public static void write(com.belrazo.binder.ui.vo.BinderFolderVO binderfolder, android.os.Parcel parcel, int flags, IdentityCollection identitymap) {
		int i = identitymap.getKey(binderfolder);
		if (i != -1) {
			parcel.writeInt(i);
		} else {
			parcel.writeInt(identitymap.put(binderfolder));
			parcel.writeString(binderfolder.getItemId());
			parcel.writeString(binderfolder.getObjectId());
		}
	}

	/**
	 * Three outcomes: a reserved key throws because the stream refers to an object that is still
	 * being built; a registered key returns the existing object; a new key builds a folder from
	 * the next two strings.
	 */
	public static com.belrazo.binder.ui.vo.BinderFolderVO read(android.os.Parcel parcel, IdentityCollection identitymap) {
		int i = parcel.readInt();
		if (identitymap.containsKey(i)) {
			if (identitymap.isReserved(i)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.BinderFolderVO)identitymap.get(i);
			}
		} else {
			int reserved = identitymap.reserve();
			com.belrazo.binder.ui.vo.BinderFolderVO binderfolder = new com.belrazo.binder.ui.vo.BinderFolderVO();
			// Registering before the reads claims a key for the object before any field is read.
			identitymap.put(reserved, binderfolder);
			binderfolder.setItemId(parcel.readString());
			binderfolder.setObjectId(parcel.readString());
			// Keyed by the value from the stream, so any later back-reference to i returns this
			// folder.
			identitymap.put(i, binderfolder);
			return binderfolder;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public BinderFolderVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFolderVO binderfolder) {
		vo = binderfolder;
	}

	public static final Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable>() {

		@Override
		public com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable[] newArray(int i) {
			return new com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable[i];
		}

		@Override
		public com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			// The identity map is local to this call, so no keys leak between separately created
			// parcels.
			return new com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

	};
	private com.belrazo.binder.ui.vo.BinderFolderVO vo;

}
