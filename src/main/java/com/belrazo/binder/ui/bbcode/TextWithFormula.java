/*
 * A SpannableStringBuilder subclass that only forwards its two constructors, so styled text can
 * start empty or from existing text, spans included.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.SpannableStringBuilder;

/**
 * Styled text of one text block of a rich text: the spans of its inline codes (bold, links,
 * colours, ...).
 */
public class TextWithFormula extends SpannableStringBuilder {

    public TextWithFormula() {
        super();
    }

    public TextWithFormula(CharSequence text) {
        super(text);
    }
}
