/*
 * Highlights keyword matches in a string and shows the result in a TextView. Callers chain the
 * colour setters, then setHighlight, then into. setHighlight builds a fresh SpannableString with a
 * background span and a text colour span over each match, and into only displays it.
 */
package com.belrazo.binder.ui.widget;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Marks every occurrence of the search keywords in a text with a highlight background and text
 * color, ignoring case. The keywords are split at whitespace, so "red car" marks both "red" and
 * "car" wherever they appear.
 */
public class WordToSpan {

    private int backgroundHighlight = Color.YELLOW;
    private int colorHighlight = Color.BLACK;
    private SpannableString spannable = new SpannableString("");

    public WordToSpan() {
    }

    /**
     * Colours are read when setHighlight creates the spans, so set them before calling it; a later
     * change does not touch spans already made.
     */
    public WordToSpan setBackgroundHIGHLIGHT(int color) {
        backgroundHighlight = color;
        return this;
    }

    public WordToSpan setColorHIGHLIGHT(int color) {
        colorHighlight = color;
        return this;
    }

    public WordToSpan setHighlight(String text, String keywords) {
        // Null text becomes an empty string, so a later into clears the TextView.
        spannable = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keywords)) {
            return this;
        }
        // Trimming first stops a leading space from yielding an empty first word; whitespace-only
        // keywords still give one empty word, which is skipped below.
        for (String word : keywords.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            int length = word.length();
            for (int i = 0; i + length <= text.length(); i++) {
                if (text.regionMatches(true, i, word, 0, length)) {
                    spannable.setSpan(new BackgroundColorSpan(backgroundHighlight), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(colorHighlight), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Jumps past the match so matches of one word never overlap: with text "aaa"
                    // and word "aa", only 0 to 2 is marked. Different words can still mark
                    // overlapping ranges.
                    i += length - 1;
                }
            }
        }
        return this;
    }

    public void into(TextView textView) {
        if (textView != null) {
            textView.setText(spannable);
        }
    }
}
