/*
 * Offers mention suggestions inside a multi-token text field. MentionTokenizer decides which
 * stretch of text before the cursor is the mention being typed. The framework filters the adapter
 * with that stretch, and a chosen suggestion is written back through terminateToken. An
 * OnAutoMentionedListener hears each filter string and each coming popup before the framework acts
 * on them, so it can prepare the adapter first.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

/**
 * Text field that suggests people to mention once "@" is typed. The text from the "@" up to the
 * cursor is the filter (for example "@jo"); picking a suggestion replaces it with "@" + the
 * suggestion's text and a space, e.g. "@John Smith ".
 */
public class AutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Null until set; every callback is skipped while it is null.
     */
    private OnAutoMentionedListener mOnAutoMentionedListener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A lone "@" is enough to list everyone.
        setThreshold(1);
        setTokenizer(new MentionTokenizer());
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        mOnAutoMentionedListener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        // The listener hands the filter string to the adapter before the filter runs.
        if (mOnAutoMentionedListener != null) {
            // start comes from findTokenStart, so the constraint includes the "@": typing "hi @jo"
            // with the cursor at the end gives start 3 and the constraint "@jo".
            mOnAutoMentionedListener.onPerformFiltering(text.subSequence(start, end));
        }
        super.performFiltering(text, start, end, keyCode);
    }

    @Override
    public void showDropDown() {
        // Called before super, so the listener runs before the popup appears.
        if (mOnAutoMentionedListener != null) {
            mOnAutoMentionedListener.onPopupShowing();
        }
        super.showDropDown();
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Suggestions that give no text (disabled users) cannot be picked.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        super.replaceText(text);
    }

    /**
     * A token starts at an "@" that opens the text or follows whitespace, and runs to the cursor
     * on the same line.
     */
    static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0) {
                char c = text.charAt(i - 1);
                if (c == '\n') {
                    break;
                }
                if (c == '@' && (i == 1 || Character.isWhitespace(text.charAt(i - 2)))) {
                    return i - 1;
                }
                i--;
            }
            // No mention before the cursor: an empty token, so nothing is filtered.
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();
            while (i < len) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    return i;
                }
                i++;
            }
            return len;
        }

        /**
         * The replaced range begins at the "@", so it is put back in front; the trailing space
         * separates the finished mention from what follows.
         */
        @Override
        public CharSequence terminateToken(CharSequence text) {
            return "@" + text + " ";
        }
    }

    /**
     * Both callbacks run ahead of the framework's own filtering and popup display.
     */
    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence constraint);

        void onPopupShowing();
    }
}
