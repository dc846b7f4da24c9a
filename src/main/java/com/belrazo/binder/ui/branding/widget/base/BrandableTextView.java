/*
 * Colors a text view's text and compound drawables according to whether the view is enabled.
 * Subclasses supply the enabled text color and the drawable filter. Disabled colors come from a
 * layout attribute, the branding singleton or a dark-mode grey. Both updates run when the view is
 * attached and on later drawable state changes; state changes before attachment are ignored and
 * left to onAttachedToWindow.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public abstract class BrandableTextView extends AppCompatTextView {

	private int disableTextColor;
    private Context context;
	protected int mCornerRadius;

	public BrandableTextView(Context context) {
		super(context);
        this.context = context;
		initAttributes(context, null, 0);
	}

	public BrandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
		initAttributes(context, attrs, 0);
	}

	public BrandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
		initAttributes(context, attrs, defStyle);
	}

	private void initAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.BrandableTextView, defStyle, 0);

		// Defaults to mxGrey40 when the layout omits mx_disable_text_color.
		disableTextColor = typedArray.getColor(
				R.styleable.BrandableTextView_mx_disable_text_color,
				getResources().getColor(R.color.mxGrey40));

        // The fallback dimension is cast to int, which truncates, so 4.75 becomes 4. A value taken
        // from the attribute is instead converted by getDimensionPixelSize.
        mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.BrandableTextView_mx_corner_radius, (int)getResources().getDimension(R.dimen.brandable_button_corner));

		typedArray.recycle();

	}

	protected abstract int getNormalTextColor();

	protected abstract ColorFilter getNormalColorFilter();

	private void updateCompoundFilters() {
		final Drawable[] compounds = super.getCompoundDrawables();
		if (null == compounds) {
			return;
		}

		ColorFilter filter;
		if (isEnabled()) {
			filter = getNormalColorFilter();
		} else {
			// Every disabled view shares the branding's disabled filter rather than using a
			// per-view attribute.
			filter = OrgBranding.getInstance().getDisabledColorFilter();
		}

		if (compounds.length > 0 && null != compounds[0]) {
			compounds[0].setColorFilter(filter);
		}

		if (compounds.length > 1 && null != compounds[1]) {
			compounds[1].setColorFilter(filter);
		}

		if (compounds.length > 2 && null != compounds[2]) {
			compounds[2].setColorFilter(filter);
		}

		if (compounds.length > 3 && null != compounds[3]) {
			compounds[3].setColorFilter(filter);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Before attachment nothing is updated here. onAttachedToWindow applies both updates, so
		// the first colors appear at that point.
		if (isAttachedToWindow()) {
			updateTextColor();
			updateCompoundFilters();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		updateTextColor();
		updateCompoundFilters();
	}

	private void updateTextColor() {
		if (isEnabled()) {
			super.setTextColor(getNormalTextColor());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(this.context)) {
            super.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
        } else {
			super.setTextColor(disableTextColor);
		}
	}

}
