/*
 * Extends the Material text input layout so its hint color, focused box stroke and box background
 * follow the shared branding color, with an error mode that paints the hint in one fixed color.
 * Several library-private fields are written by reflection: the box bottom offset, the disabled
 * hint color, and the focused stroke and focused fill colors. When one is missing, the stack trace
 * is printed and that step is skipped. As in the edit text, setEnableColor runs on attach and on
 * state changes, only when the branding color has changed. The mx_background_type attribute
 * chooses between a translucent filled box and a rounded rectangle with 12dp side padding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.google.android.material.textfield.TextInputLayout;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

public class BrandingTextInputLayout extends TextInputLayout {
    /**
     * Values of mx_background_type. Any value other than RECTANGLE_BOX gets the translucent filled
     * box.
     */
    public static final int BACKGROUND_TYPE_NONE = 1;
    public static final int BACKGROUND_TYPE_RECTANGLE_BOX = 2;

    protected static final int DISABLED_TEXT_COLOR = -4406580;
    protected static final int UNSELECTED_TEXT_COLOR = -10460311;
    protected static final int BOX_TRANSLUCENT_COLOR = 1608377067;

    /**
     * Lets the constructors read android:enabled straight from the attribute set.
     */
    protected static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private boolean customErrorEnabled = false;
    private boolean hintDisabledColorEnabled = true;
    private int customErrorColor = -3003862;
    private int brandingColor;

    private int backgroundType = BACKGROUND_TYPE_NONE;

    public BrandingTextInputLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
        // Disabling from XML goes through the overridden setEnabled, so the disabled hint color is
        // stored too. This needs a non-null attrs; the one-argument constructor has no attributes
        // to read.
        if (!attrs.getAttributeBooleanValue(ANDROID_NAMESPACE, "enabled", true)) {
            setEnabled(false);
        }
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
        if (!attrs.getAttributeBooleanValue(ANDROID_NAMESPACE, "enabled", true)) {
            setEnabled(false);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingTextInputLayout, defStyleAttr, 0);

        backgroundType = typedArray.getInt(R.styleable.BrandingTextInputLayout_mx_background_type,
                BACKGROUND_TYPE_NONE);

        typedArray.recycle();

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.scaledDensity;
            // The two terms mostly cancel at the standard font scale. At scaledDensity 3 and 480
            // dpi: floor(11 × 0.75) = 8 and floor(25 − 32.4) = −8, total 0. A 1.1 font scale
            // raises scaledDensity to 3.3, giving 11 − 8 = 3 extra pixels.
            int boxLabelOffset = (int) Math.floor(11 * (density - 2.25));

            // smaller the density the bigger we need the offset
            int deltaOffset = (int) Math.floor(25 - 0.0675 * metrics.densityDpi);
            int boxBottomOffsetPx = boxLabelOffset + deltaOffset;

            Field boxBottomOffsetPxField = TextInputLayout.class.getDeclaredField("boxBottomOffsetPx");
            boxBottomOffsetPxField.setAccessible(true);
            // Add to the existing offset
            int originalBoxBottomOffsetPx = boxBottomOffsetPxField.getInt(this);
            // Added once per instance, since initAttributes runs only from the constructors.
            boxBottomOffsetPxField.setInt(this, originalBoxBottomOffsetPx + boxBottomOffsetPx);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the library's private disabled hint color. If the field is missing, the trace is
     * printed and nothing changes.
     */
    private void setInternalDisabledColor(int disabledColor) {
        try {
            Field disableColorField = TextInputLayout.class.getDeclaredField("disabledColor");
            disableColorField.setAccessible(true);
            disableColorField.setInt(this, disabledColor);
        } catch (NoSuchFieldException|IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isAttachedToWindow()) {
            refreshEnableColor();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshEnableColor();
    }

    protected void refreshEnableColor() {
        // Compares against the cached color so repeated state changes do not rebuild the colors.
        int appColor = OrgBranding.getInstance().getBrandingColor();
        if (brandingColor != appColor) {
            brandingColor = appColor;
            setEnableColor(appColor);
        }
    }

    public void setCustomErrorColor(int color) {
        customErrorColor = color;
    }

    /**
     * Acts only on a real change. Enabling gives the hint customErrorColor in every state.
     * Disabling restores the disabled, focused and unselected list using the current branding
     * color.
     */
    public void setCustomErrorEnabled(boolean enabled) {
        if (customErrorEnabled != enabled) {
            customErrorEnabled = enabled;
            if (enabled) {
                // set a custom color
                ColorStateList colorStateList = new ColorStateList(new int[][] {
                        new int[0], // default
                }, new int[] {
                        customErrorColor, // default
                });
                setDefaultHintTextColor(colorStateList);
            } else {
                int brandingColor = OrgBranding.getInstance().getBrandingColor();
                // The first matching state set wins, so disabled comes before focused and the
                // empty default comes last.
                ColorStateList colorStateList = new ColorStateList(new int[][] {
                        new int[] {-android.R.attr.state_enabled }, // disabled
                        new int[] { android.R.attr.state_focused }, // focused
                        new int[0], // default
                }, new int[] {
                        DISABLED_TEXT_COLOR, // disabled
                        brandingColor, // focused
                        UNSELECTED_TEXT_COLOR, // default
                });
                setDefaultHintTextColor(colorStateList);
            }
        }
    }

    public void setEnableColor(int color) {
        // In error mode the hint keeps its error color. The stroke and background below still
        // follow the branding color.
        if (!customErrorEnabled) {
            // set a custom color
            ColorStateList colorStateList = new ColorStateList(new int[][] {
                    new int[] {-android.R.attr.state_enabled }, // disabled
                    new int[] { android.R.attr.state_focused }, // focused
                    new int[0], // default
            }, new int[] {
                    DISABLED_TEXT_COLOR, // disabled
                    color, // focused
                    UNSELECTED_TEXT_COLOR, // default
            });

            setDefaultHintTextColor(colorStateList);
        }

        try {
            // The focused box stroke takes the branding color.
            Field focusedStrokeColorField = TextInputLayout.class.getDeclaredField("focusedStrokeColor");
            focusedStrokeColorField.setAccessible(true);
            focusedStrokeColorField.setInt(this, color);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Use a translucent filled box background unless a rectangle box is drawn
        if (backgroundType != BACKGROUND_TYPE_RECTANGLE_BOX) {
            try {
                // The public setter covers the unfocused fill. The private focused fill is set to
                // the same translucent value so focus does not change it.
                setBoxBackgroundColor(BOX_TRANSLUCENT_COLOR);
                Field focusedFilledBackgroundColorField =
                        TextInputLayout.class.getDeclaredField("focusedFilledBackgroundColor");
                focusedFilledBackgroundColorField.setAccessible(true);
                focusedFilledBackgroundColorField.setInt(this, BOX_TRANSLUCENT_COLOR);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            // Replaces the library box with a rounded stroked rectangle and 12dp of horizontal
            // padding, keeping the existing top and bottom padding.
            setBackground(createBackgroundDrawable());
            int otherPadding = GraphicsUtil.dip2px(getContext(), 12);
            setPadding(otherPadding, getPaddingTop(), otherPadding, getPaddingBottom());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only disabling writes the disabled color; enabling leaves the stored value as it was.
        if (!enabled) {
            setInternalDisabledColor(DISABLED_TEXT_COLOR);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Acts only when hint disabled coloring is turned off: an error makes the disabled color
        // customErrorColor, and clearing it restores DISABLED_TEXT_COLOR. With the default true,
        // the disabled color is left alone.
        if (!hintDisabledColorEnabled && enabled) {
            setInternalDisabledColor(customErrorColor);
        } else if (!hintDisabledColorEnabled){
            setInternalDisabledColor(DISABLED_TEXT_COLOR);
        }
        super.setErrorEnabled(enabled);
    }

    public void setHintDisabledColorEnabled(boolean enable) {
        hintDisabledColorEnabled = enable;
    }

    private Drawable createBackgroundDrawable() {
        // Stroke colors: the branding color when the drawable is focused, the neutral fill
        // resource otherwise. Both are read at the time of the call.
        int whiteGreyColor = getContext().getResources().getColor(R.color.transaction_neutral_fill);
        int materialBrandingColor =
                OrgBranding.getInstance().getBrandingColor();

        ColorStateList colorStateList = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_focused },
                        new int[0]
                },
                new int[] {
                        materialBrandingColor,
                        whiteGreyColor
                }
        );

        GradientDrawable gradientDrawable = new GradientDrawable();
        // setCornerRadius takes pixels, so this is 3px, not 3dp.
        gradientDrawable.setCornerRadius(3);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A stroke from a color list needs API 21 or later; below that the rectangle has no
        // stroke.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gradientDrawable.setStroke(GraphicsUtil.dip2px(getContext(), 2), colorStateList);
        }
        return gradientDrawable;
    }
}
