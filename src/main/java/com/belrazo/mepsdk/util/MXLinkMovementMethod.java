/*
 * Highlights a NoUnderLineClickSpan while it is being touched. On touch down it finds the span
 * under the finger, marks it pressed and selects its text. A move off that span clears both, and
 * every move restarts a 500 ms timer that also clears them; any other action clears them at once.
 * Every event is then passed on to LinkMovementMethod.
 */
package com.belrazo.mepsdk.util;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class MXLinkMovementMethod extends LinkMovementMethod {

    private Handler handler = new Handler();
    private NoUnderLineClickSpan pressedSpan;

    /**
     * Created on the first getInstance call, then shared by every TextView that uses it, together
     * with its pressed span and handler.
     */
    private static MXLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new MXLinkMovementMethod();

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findClickSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            NoUnderLineClickSpan touchedSpan = findClickSpan(widget, buffer, event);
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            // Any earlier timer is cancelled first, so only the latest move's 500 ms timer fires;
            // that timer clears the press even if the finger is still on the span.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pressedSpan != null) {
                        pressedSpan.setPressed(false);
                        pressedSpan = null;
                    }
                    Selection.removeSelection(buffer);
                }
            }, 500);
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }


    /**
     * Maps the touch point into layout coordinates by subtracting padding and adding scroll, then
     * takes the character offset on that line. Example: a touch at x 40 with 16 of left padding
     * and no scroll looks up x 24.
     */
    private NoUnderLineClickSpan findClickSpan(TextView widget,
                                               Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        NoUnderLineClickSpan[] link = buffer.getSpans(off, off,
                NoUnderLineClickSpan.class);

        NoUnderLineClickSpan touchedSpan = null;
        // getOffsetForHorizontal snaps to the nearest character, so the range check keeps only a
        // span that actually contains the offset; the first match wins.
        if (link.length > 0 &&
                isOffsetInSpan(off, buffer, link[0])) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }

    private boolean isOffsetInSpan(int offset, Spannable buffer, Object span) {
        // Both ends are inclusive, so an offset just after the span's last character still counts
        // as inside it.
        return offset >= buffer.getSpanStart(span) && offset <= buffer.getSpanEnd(span);
    }
}
