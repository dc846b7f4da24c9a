/*
 * An emoji-capable text view that shows TextWithFormula content after optional mention
 * highlighting, edit-tag handling and URL spans. setTextWithFormula runs MentionMeUtil with the
 * highlight type when mention wrapping is on. If the text holds the edit-tag marker, it trims the
 * marker and builds the edit-tag string with EditTagUtil. Either result is set as the text, with
 * URL spans added unless the caller turns them off.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.HighlightType;
import com.belrazo.binder.ui.util.MentionMeUtil;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;

public class LaTeXtView extends EmojiconTextView {
    /**
     * Only the last characters of the text, as many as this marker has, are removed, so the marker
     * is expected at the very end.
     */
    private static final String EDIT_TAG_IDENTIFIER = "~!@#_EDIT_TAG_~!@#";

    public int align;
    private boolean mentionWrapEnabled = true;
    private HighlightType highlightType;

    /**
     * The mention-wrap flag and highlight type are fixed at construction and used on every
     * setTextWithFormula call.
     */
    public LaTeXtView(Context context, boolean mentionWrapEnabled, HighlightType type) {
        this(context, null, 0, mentionWrapEnabled, type);
    }

    public LaTeXtView(Context context, AttributeSet attrs, int defStyle, boolean mentionWrapEnabled, HighlightType type) {
        super(context, attrs, defStyle);
        HighlightType defaultType = HighlightType.BRANDING_BACKGROUND;
        this.mentionWrapEnabled = mentionWrapEnabled;
        this.highlightType = type;
    }

    public void setTextWithFormula(TextWithFormula text) {
        // The one-argument form always adds URL spans.
        setTextWithFormula(text, true);
    }

    /**
     * When the marker is present, the trailing characters are cut before EditTagUtil builds its
     * string, so that string never contains the marker.
     */
    public void setTextWithFormula(TextWithFormula text, boolean setUrlSpan) {
        if (mentionWrapEnabled) {
            MentionMeUtil.wrapText(text, highlightType);
        }
        //check if it is edit text with tag
        if (text.toString().contains(EDIT_TAG_IDENTIFIER)) {
            //remove edit tag from this message
            text.replace(text.length() - EDIT_TAG_IDENTIFIER.length(), text.length(), "");
            SpannableStringBuilder newText = EditTagUtil.getEditTagString(text);
            setText(setUrlSpan ? EditTagUtil.setUrlSpan(newText) : newText);
        } else {
            setText(setUrlSpan ? EditTagUtil.setUrlSpan(text) : text);
        }
    }
}
