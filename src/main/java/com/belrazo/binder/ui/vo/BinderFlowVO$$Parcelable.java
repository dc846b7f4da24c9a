/*
 * Lets a BinderFlowVO be written to and read from an Android Parcel. Each instance is encoded as
 * an integer key and, the first time it appears in a pass, its item id and object id. An
 * IdentityCollection created per top-level write or read maps keys to instances, so a repeated
 * object comes back as the same reference. read must consume the fields in exactly the order write
 * produces them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFlowVO$$Parcelable
		implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFlowVO> {

	@Override
	public com.belrazo.binder.ui.vo.BinderFlowVO getParcel() {
		return vo;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable.write(
				vo, parcel, flags, new IdentityCollection());
	}


	/**
	 * Writes an instance already in the map as its key alone. A new instance gets a key from put,
	 * and the key is written ahead of its two strings. Example: with an empty map the first flow
	 * writes key 0, item id, object id.
	 */
	public static void write(com.belrazo.binder.ui.vo.BinderFlowVO binderflow, android.os.Parcel parcel, int flags, IdentityCollection identitymap) {
		int i = identitymap.getKey(binderflow);
		if (i != -1) {
			parcel.writeInt(i);
		} else {
			parcel.writeInt(identitymap.put(binderflow));
			parcel.writeString(binderflow.getItemId());
			parcel.writeString(binderflow.getObjectId());
		}
	}

	/**
	 * Reads the key first. A reserved key signals that an instance refers back to itself while
	 * being built, so reading is aborted. A known key returns the stored object, and an unknown
	 * key creates and fills a new one.
	 */
	public static com.belrazo.binder.ui.vo.BinderFlowVO read(android.os.Parcel parcel, IdentityCollection identitymap) {
		int i = parcel.readInt();
		if (identitymap.containsKey(i)) {
			if (identitymap.isReserved(i)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.BinderFlowVO)identitymap.get(i);
			}
		} else {
			int reserved = identitymap.reserve();
			com.belrazo.binder.ui.vo.BinderFlowVO binderflow = new com.belrazo.binder.ui.vo.BinderFlowVO();
			// This put comes before the string reads, so the fresh instance holds its own key
			// while its fields are being read.
			identitymap.put(reserved, binderflow);
			binderflow.setItemId(parcel.readString());
			binderflow.setObjectId(parcel.readString());
			// Later copies of key i in this parcel resolve to this same object.
			identitymap.put(i, binderflow);
			return binderflow;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public BinderFlowVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFlowVO binderflow) {
		vo = binderflow;
	}

	public static final Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable> CREATOR = new Parcelable.Creator<com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable>() {

		@Override
		public com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable[] newArray(int i) {
			return new com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable[i];
		}

		@Override
		public com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			// Starts from an empty identity map, as writeToParcel does on the writing side.
			return new com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

	};
	private com.belrazo.binder.ui.vo.BinderFlowVO vo;

}
