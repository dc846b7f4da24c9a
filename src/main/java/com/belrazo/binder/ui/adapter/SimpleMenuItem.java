/*
 * Holds one menu row: a label given either as a string resource id or as provided text, an
 * optional detail value, a disclosure flag, a position type, an id and a padding resource.
 * Constructors that take no disclosure flag set it to true. equals and hashCode use only the
 * position type and the id, so labels and values play no part in identity.
 */
package com.belrazo.binder.ui.adapter;

public class SimpleMenuItem {

	protected int mId;
	protected int mStringResId;
	protected CharSequence mProvidedDetail;
	protected CharSequence mProvidedLabel;
	protected boolean mDisclosure;

	/**
	 * Subclasses that override the padding accessors bypass this field, as CellMenuRowItem does
	 * with its own field.
	 */
	private int paddingResource = 0;

	protected int mPositionType;

	public SimpleMenuItem() {

	}

	/**
	 * @param stringResId
	 */
	public SimpleMenuItem(int stringResId, int positionType) {
		this(stringResId, true, positionType);
	}

	/**
	 * @param label
	 */
	public SimpleMenuItem(CharSequence label, int positionType) {
		this(label, true, positionType);
	}

	public SimpleMenuItem(int stringResId, boolean discloseFlag, int positionType) {
		mStringResId = stringResId;
		mDisclosure = discloseFlag;
		mPositionType = positionType;
	}

	public SimpleMenuItem(CharSequence label, boolean discloseFlag,
			int positionType) {
		mProvidedLabel = label;
		mDisclosure = discloseFlag;
		mPositionType = positionType;
	}

	/**
	 * @param stringResId
	 * @param value
	 */
	public SimpleMenuItem(int stringResId, CharSequence value, int positionType) {
		this(stringResId, value, positionType, true);
	}

	/**
	 * @param label
	 * @param value
	 */
	public SimpleMenuItem(CharSequence label, CharSequence value,
			int positionType) {
		// This label-and-value form has no flag overload, so disclosure is always on.
		mProvidedLabel = label;
		mProvidedDetail = value;
		mDisclosure = true;
		mPositionType = positionType;
	}

	/**
	 * @param stringResId
	 * @param value
	 * @param discloseFlag
	 */
	public SimpleMenuItem(int stringResId, CharSequence value, int positionType,
			boolean discloseFlag) {
		mStringResId = stringResId;
		mProvidedDetail = value;
		mDisclosure = discloseFlag;
		mPositionType = positionType;
	}

	/**
	 * @return the mProvidedLabel
	 */
	public CharSequence getProvidedLabel() {
		return mProvidedLabel;
	}

	/**
	 * @param providedLabel
	 *            the mProvidedLabel to set
	 */
	public void setProvidedLabel(CharSequence providedLabel) {
		this.mProvidedLabel = providedLabel;
	}

	/**
	 * @return the mProvidedDetail
	 */
	public CharSequence getProvidedValue() {
		return mProvidedDetail;
	}

	/**
	 * @param providedValue
	 *            the mProvidedDetail to set
	 */
	public SimpleMenuItem setProvidedValue(CharSequence providedValue) {
		this.mProvidedDetail = providedValue;
		return this;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getStringResId() {
		return mStringResId;
	}

	public boolean isDisclosure() {
		return mDisclosure;
	}

	public void setDisclosure(boolean disclosure) {
		this.mDisclosure = disclosure;
	}

	public void setType(int type) {
		mPositionType = type;
	}

	public int getType() {
		return mPositionType;
	}

	@Override
	public int hashCode() {
		// Mixes the same two fields that equals compares. For example, type 1 and id 2 give
		// 31*(31*17+1)+2 = 16370.
		final int prime = 31;
		int result = 17;
		result = prime * result + mPositionType;
		result = prime * result + mId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a CellMenuRowItem never equals a plain SimpleMenuItem
		// with the same type and id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SimpleMenuItem other = (SimpleMenuItem) obj;
		if (mPositionType != other.mPositionType) {
			return false;
		}
		if (mId != other.mId) {
			return false;
		}
		return true;
	}

	public int getPaddingResource() {
		return paddingResource;
	}

	public void setPaddingResource(int paddingResource) {
		this.paddingResource = paddingResource;
	}

}
