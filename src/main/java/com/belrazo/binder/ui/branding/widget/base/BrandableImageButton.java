/*
 * Keeps an image button's color filter matching its enabled state: every drawable state change
 * reapplies either the subclass's normal filter or the OrgBranding disabled filter.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Image button filtered by the subclass's filter while enabled, and by the disabled filter while
 * disabled.
 */
public abstract class BrandableImageButton extends AppCompatImageButton {

	public BrandableImageButton(Context context) {
		super(context);
	}

	public BrandableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrandableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called on every drawable state change, so it runs often and should not do heavy work.
	 */
	protected abstract ColorFilter getNormalColorFilter();

	protected ColorFilter getDisabledColorFilter() {
		return OrgBranding.getInstance().getDisabledColorFilter();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Enabled changes trigger drawableStateChanged(), which keeps the filter in step with
		// isEnabled().
		refresh();
	}

	/**
	 * A subclass can call this directly after its normal filter changes, since without a drawable
	 * state change nothing would reapply it.
	 */
	protected void refresh() {
		if (isEnabled()) {
			setColorFilter(getNormalColorFilter());
		} else {
			setColorFilter(getDisabledColorFilter());
		}
	}
}
