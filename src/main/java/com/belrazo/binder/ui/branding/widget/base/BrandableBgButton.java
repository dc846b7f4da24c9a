package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

/**
 * Base for buttons whose subclasses supply normal and pressed backgrounds and text colors. Nothing
 * is applied in the constructors; the first refresh() happens on attach or on setEnabled.
 */
public abstract class BrandableBgButton extends AppCompatButton {
	/**
	 * Field initializers run after super(context), so getContext() and getResources() are usable
	 * here.
	 */
	private int defaultDisableColor = ContextCompat.getColor(getContext(), R.color.mxBg1);
    /**
     * The one-argument constructor keeps this dimen value; the XML constructors replace it with
     * btn_bg_corner_radius when that attribute is set.
     */
    protected float mCornerRadius = getResources().getDimension(R.dimen.brandable_button_corner);

    public BrandableBgButton(Context context) {
		super(context);
	}

	public BrandableBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        initAttributes(context, attrs);
	}

	public BrandableBgButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initAttributes(context, attrs);
	}

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandableBgButton);
        mCornerRadius = typedArray.getDimension(R.styleable.BrandableBgButton_btn_bg_corner_radius, getResources().getDimension(R.dimen.brandable_button_corner));
        // The TypedArray must be recycled after use.
        typedArray.recycle();
    }

    /**
	 * Override this method to return the normal background drawable
	 * 
	 * @return Drawable for normal background
	 */
	protected abstract Drawable getNormalBgDrawable();

	/**
	 * Override this method to return the drawable for pressed state
	 * 
	 * @return Drawable for pressed state
	 */
	protected abstract Drawable getPressedBgDrawalbe();

	/**
	 * Override this method to return the color for normal state
	 * 
	 * @return Color for normal state
	 */
	protected abstract int getNormalFgColor();

	/**
	 * Override this method to return the color for pressed state
	 * 
	 * @return Color for pressed state
	 */
	protected abstract int getPressedFgColor();

	/**
	 * Override this method to return the drawable for disabled state
	 * 
	 * @return Drawable for disabled state
	 */
	protected Drawable getDisabledBgDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(defaultDisableColor);
        shape.setCornerRadius(mCornerRadius);
        return shape;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Subclass getters are first called here, after construction, so state they read can be
		// set between creation and attach.
		refresh();
	}

	@SuppressWarnings("deprecation")
	protected void refresh() {
		if (Build.VERSION.SDK_INT < 16) {
			if (isEnabled()) {
				setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(
						getNormalBgDrawable(), getPressedBgDrawalbe()));
			} else {
				setBackgroundDrawable(getDisabledBgDrawable());
			}
		} else {
            // setForceDarkAllowed exists only from API 29 (Q).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //Force dark is allowed only while the button is disabled
                setForceDarkAllowed(!isEnabled());
            }
			if (isEnabled()) {
				setBackground(AndroidUtils.selectorBackgroundDrawable(
						getNormalBgDrawable(), getPressedBgDrawalbe()));
			} else {
				setBackground(getDisabledBgDrawable());
			}
		}

		// Disabled text always uses button_text_disabled and ignores the subclass foreground
		// colors.
		if (isEnabled()) {
			setTextColor(AndroidUtils.selectorText(getContext(),
					getNormalFgColor(), getPressedFgColor()));
		} else {
			setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.button_text_disabled));
		}
	}

	/**
	 * Does not refresh; the new color shows on the next setEnabled or attach.
	 */
	public void setDefaultDisableColor(int disableColor) {
		defaultDisableColor = disableColor;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		refresh();
	}
}
