/*
 * Extends the emoji-aware text view so that a press held too long on text with clickable spans
 * does not act as a click. On ACTION_DOWN it records the time. On ACTION_UP more than 500 ms later
 * it consumes the event, so the superclass never sees that release. Text without ClickableSpans,
 * or with ignoreSpanTouch set, goes straight to the default handling.
 */
package com.belrazo.binder.ui.widget.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.emoji.widget.EmojiAppCompatTextView;

public class EmojiconTextView extends EmojiAppCompatTextView {
    private boolean ignoreSpanTouch = false;
    private long lastTouchTime;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (!ignoreSpanTouch && text instanceof Spannable) {
            int s = 0, e = text.length();
            // The whole text range is searched, so a span anywhere in the text turns on the timing
            // rule, wherever the touch lands.
            ClickableSpan[] span = ((Spannable) text).getSpans(s, e, ClickableSpan.class);
            if (span != null && span.length > 0) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: down at 1000 ms and up at 1600 ms gives 600 > 500, so true is
                    // returned and super is skipped. An up at 1400 ms falls through to the normal
                    // handling.
                    if (System.currentTimeMillis() - lastTouchTime > 500) {
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
