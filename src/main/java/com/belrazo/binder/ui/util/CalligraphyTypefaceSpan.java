/*
 * Span that swaps in one fixed typeface for both measuring and drawing. It fakes any bold or
 * italic style that the text's previous typeface had but the new typeface lacks.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CalligraphyTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    /**
     * Create a {@link android.text.style.MetricAffectingSpan} that changes the typeface of the text
     * it is applied to.
     * 
     * @param typeface the new typeface to apply to the text
     */
    public CalligraphyTypefaceSpan(Typeface typeface) {
        if (typeface == null) {
            throw new IllegalArgumentException("typeface is null");
        }
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint);
    }

    private void applyTypeface(Paint paint) {
        Typeface old = paint.getTypeface();
        int oldStyle = 0;

        if (old != null)
            oldStyle = old.getStyle();

        // Keeps the style bits set on the old typeface but missing from the new one. Old
        // BOLD_ITALIC over a plain typeface leaves both bits, so both are faked. Old BOLD over a
        // bold typeface leaves none.
        int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }
}
