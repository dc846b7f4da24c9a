/*
 * Extends the Material text input field so its underline, cursor and text colors follow the shared
 * branding color, and adds an error mode that tints the underline with one fixed color. It also
 * draws a configurable suffix right after the typed text, in the hint color, showing only the part
 * of that suffix not yet typed. The branding color is applied on attach and on every drawable
 * state change, but setEnableColor only runs when that color differs from the last one applied.
 * onDraw computes the suffix remainder into suffixText, which getText(boolean) then reads, so that
 * value reflects the last draw. Layout attributes supply the default underline color, the suffix
 * and whether the underline is hidden.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

public class BrandingTextInputEditText extends TextInputEditText {

    /**
     * Entries of the disabled and enabled text color list built at the end of setEnableColor.
     */
    protected static final int DISABLED_TEXT_COLOR = -4406580;
    protected static final int ENABLED_TEXT_COLOR = -14737114;
    /**
     * Used for the disabled state of the underline tint, and for every state when the underline is
     * hidden.
     */
    protected static final int DISABLED_UNDERLINE_COLOR = 0;

    /**
     * Underline tint for the enabled, unfocused state; from mx_default_underline_color, else the
     * mxGrey40 resource.
     */
    private int underlineColor;

    /**
     * While true, setEnableColor leaves the background tint alone, so the error tint set by
     * setCustomErrorEnabled stays in place.
     */
    private boolean customErrorEnabled = false;
    private int customErrorColor = -3003862;
    /**
     * Last branding color applied. It starts at 0, so the first refresh applies any branding color
     * other than 0.
     */
    private int brandingColor;

    private boolean hideUnderline = false;

    private String customSuffix;
    /**
     * Suppresses both the drawn suffix and the suffix that getText(boolean) appends.
     */
    private boolean suffixHidden;
    private final TextPaint suffixPaint = new TextPaint();
    /**
     * Suffix remainder from the last onDraw. It is null before the first draw and after a draw
     * that returned early.
     */
    private String suffixText;

    public BrandingTextInputEditText(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public BrandingTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each attribute falls back to its default when it is not set in the layout or the style.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.BrandingTextInputEdit, defStyleAttr, 0);
        underlineColor = typedArray.getColor(R.styleable.BrandingTextInputEdit_mx_default_underline_color,
                getResources().getColor(R.color.mxGrey40));
        customSuffix = typedArray.getString(R.styleable.BrandingTextInputEdit_custom_suffix);
        hideUnderline = typedArray.getBoolean(R.styleable.BrandingTextInputEdit_mx_hide_underline, false);
        typedArray.recycle();
    }

    /**
     * Reads TextView's private hint field directly, bypassing any getHint override. Throws if the
     * field is missing or cannot be accessed.
     */
    private CharSequence getSuperHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field field = TextView.class.getDeclaredField("mHint");
        field.setAccessible(true);
        return (CharSequence) field.get(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Before attach, nothing is refreshed here; onAttachedToWindow does the first refresh.
        if (isAttachedToWindow()) {
            refreshEnableColor();
        }
    }

    public String getCustomSuffix() {
        return customSuffix;
    }

    @Override
    public CharSequence getHint() {
        // On devices whose uppercased manufacturer name contains this string, the hint is read
        // from the field. If reflection fails, the error is printed and the normal hint is
        // returned instead.
        if (Build.MANUFACTURER.toUpperCase().contains("MEIZU")) {
            try {
                return getSuperHintHack();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return super.getHint();
    }

    /**
     * When the flag is true and a remainder is showing, returns the typed text joined with
     * suffixText as a String. For example, "acme.br" plus "and.example" gives
     * "acme.brand.example". With no typed text it returns the remainder alone. Otherwise it
     * returns the editable text unchanged.
     */
    public CharSequence getText(boolean ignoreSuffix) {
        if (ignoreSuffix) {
            if (TextUtils.isEmpty(suffixText) || suffixHidden) {
                return getText();
            }
            if (getText() != null) {
                return getText().toString() + suffixText;
            }
            return suffixText;
        }
        return getText();
    }

    /**
     * Removes every plain space (U+0020) but no other whitespace. The first replace strips them
     * all, so the next indexOf returns -1 and the loop ends. For example, "a b c" becomes "abc".
     * Null input returns null.
     */
    private String removeSpaces(CharSequence text) {
        if (text == null) return null;
        String tmp = text.toString();
        int startIndex = 0;
        while (true) {
            int index = tmp.indexOf(" ", startIndex);
            if (index == -1) {
                break;
            }
            tmp = tmp.replace(" ", "");
            startIndex = index;
        }
        return tmp;
    }

    public CharSequence getText(boolean ignoreSuffix, boolean ignoreSpaces) {
        CharSequence charSequence = getText(ignoreSuffix);
        // Spaces are removed only when asked for and when there is text. The result is then a
        // String, not the editable.
        if (ignoreSpaces && charSequence != null) {
            return removeSpaces(charSequence);
        }
        return charSequence;
    }

    /**
     * Only stores the flag, with no redraw. It takes effect on the next draw and on the next
     * getText(boolean).
     */
    public void hideSuffix(boolean hide) {
        suffixHidden = hide;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // First branding refresh; later refreshes come through drawableStateChanged.
        refreshEnableColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final CharSequence charSequence = getText();

        if (charSequence != null && !suffixHidden) {
            final String text = charSequence.toString();
            // Nothing is drawn when no suffix is set, or when the field is unfocused and empty, so
            // an empty field without focus shows just its hint.
            if (TextUtils.isEmpty(customSuffix) || (!hasFocus() && TextUtils.isEmpty(text))) {
                return;
            }
            // Cleared so a remainder from an earlier draw is never drawn again.
            suffixText = null;
            // Matching ignores the spaces the user typed, but the draw position below is measured
            // on the text as shown.
            String currentText = removeSpaces(text);

            // Show the part of the suffix that has not been typed yet
            for (int i = customSuffix.length(); i >= 0; i--) {
                // Longest prefix first, down to the empty prefix, which always matches, so a
                // remainder is always found. With ".brand.example", "acme.br" ends with ".br",
                // giving "and.example". "acme" matches only the empty prefix, giving the whole
                // suffix. A fully typed suffix gives "", and nothing is drawn.
                String suffix = customSuffix.substring(0, i);
                if (currentText.endsWith(suffix)) {
                    suffixText = customSuffix.substring(i, customSuffix.length());
                    break;
                }
            }

            if (customSuffix.equals(".brand.example")) {
                // The legacy host only replaces the remainder when nothing of the main suffix
                // matched, or when the exact ".legacy." prefix was typed. For example, "acme.l"
                // matches no main prefix, so ".l" gives "egacy.example". "acme." matches the main
                // "." first and keeps "brand.example". "acme.legacy." matches the exact prefix,
                // giving "example".
                String secondaryDomainSuffix = AppLinkUtils.getSecondaryDomainSuffix(getContext());
                if (!TextUtils.isEmpty(secondaryDomainSuffix)) {
                    String secondaryHost = ".legacy.example";
                    for (int i = secondaryHost.length(); i >= 1; i--) {
                        String hostPrefix = secondaryHost.substring(0, i);
                        if (currentText.endsWith(hostPrefix)) {
                            if (customSuffix.equals(suffixText) || hostPrefix.equals(".legacy.")) {
                                suffixText = secondaryHost.substring(i, secondaryHost.length());
                                break;
                            }
                        }
                    }
                }

                String regionalHost = ".regional.example";
                // Runs whether or not a secondary domain exists, and after the legacy step, under
                // the same rule. For example, "acme.regional." first gets "brand.example" from its
                // trailing ".", but the exact ".regional." match replaces that with "example".
                for (int i = regionalHost.length(); i >= 1; i--) {
                    String tmpSuffix = regionalHost.substring(0, i);
                    if (currentText.endsWith(tmpSuffix)) {
                        if (customSuffix.equals(suffixText) || tmpSuffix.equals(".regional.")) {
                            suffixText = regionalHost.substring(i, regionalHost.length());
                            break;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(suffixText)) {
                // The remainder starts where the typed text ends: the text's width in suffixPaint
                // plus the left padding, drawn on the text baseline.
                int x = (int) suffixPaint.measureText(text) + getPaddingLeft();
                canvas.drawText(suffixText, Math.max(x, 0), getBaseline(), suffixPaint);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Copies the field's own paint so the suffix matches its size and typeface, then takes the
        // hint color. This runs after XML inflation.
        suffixPaint.set(getPaint());
        suffixPaint.setAntiAlias(true);
        suffixPaint.setColor(getCurrentHintTextColor());
        suffixPaint.setTextAlign(Paint.Align.LEFT);
    }

    protected void refreshEnableColor() {
        // Only a changed branding color triggers setEnableColor. An unchanged one costs just this
        // comparison.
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
     * Acts only on a real change. Enabling tints the underline customErrorColor in every state.
     * Disabling restores the state list using the current branding color. A color set later
     * through setCustomErrorColor shows only the next time this is switched on.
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
                setSupportBackgroundTintList(colorStateList);
            } else {
                int brandingColor = OrgBranding.getInstance().getBrandingColor();
                // The first matching state set wins, so disabled is checked before focused, and
                // the empty default entry must come last.
                ColorStateList colorStateList = new ColorStateList(new int[][] {
                        new int[] {-android.R.attr.state_enabled }, // disabled
                        new int[] { android.R.attr.state_focused }, // focused
                        new int[0], // default
                }, new int[] {
                        DISABLED_UNDERLINE_COLOR, // disabled
                        brandingColor, // focused
                        underlineColor, // default
                });
                setSupportBackgroundTintList(colorStateList);
            }
        }
    }

    /**
     * Only stores the value, with no redraw; the next onDraw uses it.
     */
    public void setCustomSuffix(String customSuffix) {
        this.customSuffix = customSuffix;
    }

    /**
     * In error mode the underline tint is kept, but the cursor and text colors below are still
     * updated.
     */
    public void setEnableColor(int color) {
        if (!customErrorEnabled) {
            // set a custom color
            if (hideUnderline) {
                ColorStateList colorStateList = new ColorStateList(new int[][] {
                        new int[0], // default
                }, new int[] {
                        DISABLED_UNDERLINE_COLOR, // default
                });
                setSupportBackgroundTintList(colorStateList);
            } else {
                ColorStateList colorStateList = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{android.R.attr.state_focused}, // focused
                        new int[0], // default
                }, new int[]{
                        DISABLED_UNDERLINE_COLOR, // disabled
                        color, // focused
                        underlineColor, // default
                });
                setSupportBackgroundTintList(colorStateList);
            }

        }
        // Recolors the cursor through TextView's private fields: the cursor resource id, then the
        // editor object, then its two-slot cursor drawable array, with both slots holding the same
        // tinted drawable. Any failure, such as a missing field or a null value, is printed and
        // skipped, and the text color is still set.
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(this);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(this);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
            // SRC_IN keeps the drawable's shape from its alpha and fills that shape with the
            // branding color.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text color depends only on enabled state, not on the branding color passed in.
        setTextColor(new ColorStateList(new int[][] {
                                // enabled state list
                                new int[] { -android.R.attr.state_enabled },
                                new int[] { android.R.attr.state_enabled },
                        }, new int[] {
                                DISABLED_TEXT_COLOR, // disabled
                                ENABLED_TEXT_COLOR, // enabled
                        }));
    }
}
