/*
 * Holds the text style shared by text elements and audio bubbles. BubbleTagData extends it and
 * parcels these fields before its own.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * Text style of a text annotation: colors, font and alignment. A null or Integer.MIN_VALUE
 * outline color means no outline.
 */
public class TextTagData {
    /**
     * Boxed so a color can be null; BubbleTagData parcels it with writeValue, which keeps null.
     */
    public Integer mFontColor;
    public Integer mOutlineColor;
    public float mFontSize;
    public String mFontName;
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    public String mAlign;
    public float mStrokeWidth;

    public TextTagData() {
    }

    /**
     * The named font in the bold/italic style; without a name, the default font in that style.
     */
    public Typeface getTypeface() {
        int style = Typeface.NORMAL;
        // Both flags give BOLD_ITALIC, one alone gives BOLD or ITALIC, and neither leaves NORMAL.
        if (mIsFontBold && mIsFontItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (mIsFontBold) {
            style = Typeface.BOLD;
        } else if (mIsFontItalic) {
            style = Typeface.ITALIC;
        }
        if (!TextUtils.isEmpty(mFontName)) {
            return Typeface.create(mFontName, style);
        }
        return Typeface.create(Typeface.DEFAULT, style);
    }
}
