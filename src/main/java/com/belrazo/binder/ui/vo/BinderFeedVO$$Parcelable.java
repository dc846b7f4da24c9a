/*
 * Lets a BinderFeedVO travel inside an Android Parcel. The static write and read encode an integer
 * identity key followed by the item id and object id. Within one pass, a repeated instance is
 * written as its key only, and on reading that key resolves back to the same object. writeToParcel
 * and CREATOR each start from a new IdentityCollection, so keys are only meaningful within a
 * single parcel.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFeedVO$$Parcelable
		implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFeedVO> {

	@Override
	public com.belrazo.binder.ui.vo.BinderFeedVO getParcel() {
		return vo;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable.write(
				vo, parcel, flags, new IdentityCollection());
	}


	/**
	 * getKey returns -1 for an instance not yet seen. In that case put assigns a new key, which is
	 * written before the two strings. Otherwise only the existing key is emitted, and no fields
	 * are written.
	 */
	public static void write(com.belrazo.binder.ui.vo.BinderFeedVO binderfeed, android.os.Parcel parcel, int flags, IdentityCollection identitymap) {
		int i = identitymap.getKey(binderfeed);
		if (i != -1) {
			parcel.writeInt(i);
		} else {
			parcel.writeInt(identitymap.put(binderfeed));
			parcel.writeString(binderfeed.getItemId());
			parcel.writeString(binderfeed.getObjectId());
		}
	}

	/**
	 * A known key that is still reserved means the object is being built, so the stream refers
	 * back into itself and reading stops with an error. A known key that is not reserved returns
	 * the stored instance. An unknown key leads to a new instance whose strings are read in the
	 * order write emitted them.
	 */
	public static com.belrazo.binder.ui.vo.BinderFeedVO read(android.os.Parcel parcel, IdentityCollection identitymap) {
		int i = parcel.readInt();
		if (identitymap.containsKey(i)) {
			if (identitymap.isReserved(i)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.BinderFeedVO)identitymap.get(i);
			}
		} else {
			int reserved = identitymap.reserve();
			com.belrazo.binder.ui.vo.BinderFeedVO binderfeed = new com.belrazo.binder.ui.vo.BinderFeedVO();
			// Registers the instance under a fresh key before any field is read; the put under key
			// i then lets later back-references find it.
			identitymap.put(reserved, binderfeed);
			binderfeed.setItemId(parcel.readString());
			binderfeed.setObjectId(parcel.readString());
			identitymap.put(i, binderfeed);
			return binderfeed;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public BinderFeedVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFeedVO binderfeed) {
		vo = binderfeed;
	}

	public static final Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable>() {

		@Override
		public com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable[] newArray(int i) {
			return new com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable[i];
		}

		@Override
		public com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			// Unwraps nothing here: the rebuilt BinderFeedVO is handed straight to the wrapper
			// constructor.
			return new com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

	};
	private com.belrazo.binder.ui.vo.BinderFeedVO vo;

}
