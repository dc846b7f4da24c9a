/*
 * Gives a button a text color that switches between an enabled color supplied by a subclass and a
 * grey disabled color. It also tints its compound drawables with the same state list whenever the
 * drawable state changes. The constructors install the state list at once. The list is built a
 * single time and cached, so later changes in getNormalTextColor are not picked up.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public abstract class BrandableButton extends AppCompatButton {

	private ColorStateList textColors;

	public BrandableButton(Context context) {
		super(context);
		applyTextColor();
	}

	public BrandableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTextColor();
	}

	public BrandableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTextColor();
	}

	protected int getDisabledTextColor() {
		return ContextCompat.getColor(getContext(), R.color.mxGrey20);
	}

	protected abstract int getNormalTextColor();

	protected abstract ColorFilter getNormalColorFilter();

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	private void applyTextColor() {
		super.setTextColor(getColorStateList());
	}

	private ColorStateList getColorStateList() {
		if (textColors == null) {
			// ColorStateList matches specs in order, and the first match wins. An enabled view
			// takes colors[0]. The empty spec matches any state, so every other case, which means
			// disabled, takes colors[1].
			int[] colors = new int[] { getNormalTextColor(), getDisabledTextColor() };
			int[][] states = new int[2][];
			states[0] = new int[] { android.R.attr.state_enabled };
			states[1] = new int[] {};
			textColors = new ColorStateList(states, colors);
		}
		return textColors;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Positions 0 to 3 are left, top, right and bottom. Each one that is present is passed to
		// AndroidUtils.tint with the cached state list.
		final Drawable[] compounds = super.getCompoundDrawables();
		if (null != compounds) {
			if (compounds.length > 0 && null != compounds[0]) {
				AndroidUtils.tint(compounds[0], getColorStateList());
			}

			if (compounds.length > 1 && null != compounds[1]) {
				AndroidUtils.tint(compounds[1], getColorStateList());
			}

			if (compounds.length > 2 && null != compounds[2]) {
				AndroidUtils.tint(compounds[2], getColorStateList());
			}

			if (compounds.length > 3 && null != compounds[3]) {
				AndroidUtils.tint(compounds[3], getColorStateList());
			}
		}

	}
}
