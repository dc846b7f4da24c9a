package com.belrazo.binder.ui.adapter;

import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * A menu row that is either a header/separator or a labelled row, with an optional icon, sub
 * title, text colour, gravity, and a switch, checkbox or radio widget state.
 */
public class CellMenuRowItem extends SimpleMenuItem {

	public enum WidgetType {
		Switch, Checkbox, Radio, None
	}

	/** icon resource */
	protected int mIconResId = 0;
	/** icon resource */
	protected int mDefaultIconRedId = 0;
	/** icon path */
	protected CharSequence mIconPath;
	/** is show icon frame, default is show */
	protected boolean mbIconFrame = true;

	/** Divider Title Information */
	protected boolean mIsHeader = false;
	protected CharSequence mHeaderTitle;

	/** label row item decorate */
	protected boolean mIsDecorated = true;

	protected int mDisclosureResId = 0;

	protected int mIconProvidedResId = 0;

	protected int mResPadding = 0;

	protected boolean mIsConstItem = false;

	/**
	 * The widget type, checked state and listener are only stored here. This class never applies
	 * them to a view.
	 */
	protected WidgetType mWidgetType = WidgetType.None;
	protected boolean mIsChecked = false;
	protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	
	/**Sub title text information*/
	protected CharSequence mSubTitleText;
	private int gravity = Gravity.NO_GRAVITY;
	
	
	/**
	 * Stays 0 until setTextColor is called.
	 */
	protected int mTextColor;
	
	
	
	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}

	public int getGravity() {
		return gravity;
	}

	public CharSequence getSubTitle() {
		return mSubTitleText;
	}

	public void setSubTitle(CharSequence subTitle) {
		this.mSubTitleText = subTitle;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public WidgetType getWidgetType() {
		return mWidgetType;
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}
	
	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	public void setWidgetType(WidgetType type) {
		mWidgetType = type;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean checked) {
		mIsChecked = checked;
	}

	public CellMenuRowItem() {
	}

	/**
	 * constuct the label row
	 * 
	 * @param label
	 * @param positionType
	 */
	public CellMenuRowItem(CharSequence label, boolean disclosure,
			int positionType) {
		super(label, disclosure, positionType);
	}

	/**
	 * constuct the label row
	 * 
	 * @param labelResId
	 * @param positionType
	 */
	public CellMenuRowItem(int labelResId, boolean disclosure, int positionType) {
		super(labelResId, disclosure, positionType);
	}

	/**
	 * construct a label row menu item
	 * 
	 * @param icon
	 * @param label
	 * @param detail
	 */
	public CellMenuRowItem(CharSequence icon, String headTitle, String label,
			String detail, int positionType) {
		// The head title is stored as the sub title, not as mHeaderTitle, so this row is not a
		// header. This base constructor sets disclosure to true.
		super(label, detail, positionType);
		mSubTitleText = headTitle;
		mIconPath = icon;		
	}

	/**
	 * construct a label row menu item
	 * 
	 * @param iconResId
	 * @param label
	 * @param positionType
	 */
	public CellMenuRowItem(int iconResId, String label, int positionType) {
		// Passing null as the detail selects the base (label, value, positionType) constructor, so
		// disclosure ends up true.
		super(label, null, positionType);
		mSubTitleText = null;
		mIconResId = iconResId;
	}

	/**
	 * construct a separator
	 * 
	 * @param title
	 */
	public CellMenuRowItem(CharSequence title) {
		mIsHeader = true;
		mHeaderTitle = title;
		// Separator rows use the no-argument base constructor, so label, detail, id and disclosure
		// keep their defaults (null, 0, false), and the position type is fixed at 3.
		mPositionType = 3;
	}

	/**
	 * @return the mIconResId
	 */
	public int getIconResId() {
		return mIconResId;
	}

	/**
	 * @param iconResId
	 *            the mIconResId to set
	 */
	public void setIconResId(int iconResId) {
		this.mIconResId = iconResId;
	}
	
	/**
	 * @return the mIconPath
	 */
	public CharSequence getIconPath() {
		return mIconPath;
	}

	/**
	 * @param iconPath
	 *            the mIconPath to set
	 */
	public void setIconPath(CharSequence iconPath) {
		this.mIconPath = iconPath;
	}

	/**
	 * @return the mbIconFrame
	 */
	public boolean isShowIconFrame() {
		return mbIconFrame;
	}

	/**
	 * @param bIconFrame
	 *            the mbIconFrame to set
	 */
	public void setIconFrame(boolean bIconFrame) {
		this.mbIconFrame = bIconFrame;
	}

	/**
	 * Returns mDefaultIconRedId, which is separate from mIconResId and mIconProvidedResId.
	 */
	public int getDefaultResId() {
		return mDefaultIconRedId;
	}

	public void setDefaultResId(int defaultIconRedId) {
		this.mDefaultIconRedId = defaultIconRedId;
	}

	/**
	 * set whether the label is decorated
	 * 
	 * @param decorate
	 */
	public void setDecorated(boolean decorate) {
		mIsDecorated = decorate;
	}

	public boolean isDecorated() {
		return mIsDecorated;
	}

	public int getDisclosureResId() {
		return mDisclosureResId;
	}

	public void setDisclosureResId(int discloseResId) {
		mDisclosureResId = discloseResId;
	}

	public int getProvidedIconRes() {
		return mIconProvidedResId;
	}

	public void setProvidedIconRes(int resId) {
		mIconProvidedResId = resId;
	}

	/**
	 * Padding is kept in this class's own field, so the base class padding stays 0 for every
	 * CellMenuRowItem.
	 */
	@Override
	public void setPaddingResource(int resId) {
		mResPadding = resId;
	}

	@Override
	public int getPaddingResource() {
		return mResPadding;
	}

	public boolean isConstItem() {
		return mIsConstItem;
	}

	public void setConstItem(boolean constItem) {
		this.mIsConstItem = constItem;
	}
}
