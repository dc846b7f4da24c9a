/*
 * Tints an image with a color filter from a subclass while enabled, and with a single disable
 * color otherwise. The tint is re-evaluated on every drawable state change.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public abstract class BrandableImageView extends AppCompatImageView {

	private int disableColor;
	private Context context;

	public BrandableImageView(Context context) {
		super(context);
		this.context = context;
		initAttributes(context, null, 0);
	}

	public BrandableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(context, attrs, 0);
	}

	public BrandableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(context, attrs, defStyle);
	}

	private void initAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.BrandableImageView, defStyle, 0);

		// The layout attribute mx_disable_color wins; without it, the organization branding's
		// disabled color is used.
		disableColor = typedArray
				.getColor(
						R.styleable.BrandableImageView_mx_disable_color,
						OrgBranding.getInstance().getDisabledColor());
		typedArray.recycle();

	}

	protected abstract ColorFilter getNormalColorFilter();

	@Override
	protected void drawableStateChanged() {
		// Enabling or disabling the view changes its drawable state, so this hook keeps the filter
		// in step without overriding setEnabled.
		super.drawableStateChanged();

		refresh();
	}

	/**
	 * setColorFilter(int) applies the color with SRC_ATOP blending, so a disabled image is drawn
	 * as a flat shape in that color.
	 */
	protected void refresh() {
		if (isEnabled()) {
			setColorFilter(getNormalColorFilter());
		} else {
			setColorFilter(disableColor);
		}
	}

}
