/*
 * Catches delete presses in two places: dispatchKeyEvent for key events, and a wrapper around the
 * input connection for keyboards that delete text directly. Both notify the listener before
 * passing the deletion on, so the listener runs while the text is still unchanged.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Message input with mention suggestions that also reports delete key presses, including
 * backspaces from the soft keyboard and from the emoji panel, to an OnDelKeyEventListener.
 */
public class EmojiconAutoMentionedTextView extends AutoMentionedTextView {

    /**
     * Null until set; presses are not reported while it is null.
     */
    private OnDelKeyEventListener mDelKeyEventListener;

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        mDelKeyEventListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Null is passed through when there is no connection to wrap.
        return connection != null ? new DelKeyInputConnection(connection, true) : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware keys and EmojiconsFragment.backspace() arrive here.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            notifyDeleteClick();
        }
        return super.dispatchKeyEvent(event);
    }

    private void notifyDeleteClick() {
        if (mDelKeyEventListener != null) {
            mDelKeyEventListener.onDeleteClick();
        }
    }

    private class DelKeyInputConnection extends InputConnectionWrapper {

        DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Soft keyboards often send a backspace as this call instead of a key event.
            if (beforeLength == 1 && afterLength == 0) {
                notifyDeleteClick();
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}
