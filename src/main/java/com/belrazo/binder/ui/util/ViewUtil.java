/*
 * Static view helpers: the on-screen width of an audio progress bar from its duration, a
 * per-call-site guard against double clicks, and shrinking a TextView's text to fit its width. The
 * click guard keeps a static map from call site to last click time, shared by every caller in the
 * process.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.HashMap;
import java.util.Map;

public class ViewUtil {
    /**
     * Recordings up to this many seconds all get the base width.
     */
    private final static int MIN_PB_AUDIO_LENGTH_SECONDS = 10;
    private static Map<String, Long> clickTimestamps = new HashMap<String, Long>();
    private static int FAST_CLICK_INTERVAL = 600;

    private ViewUtil() {
    }

    public static int getPbAudioProgressWidth(long duration) {
        // The cast binds to duration before the division, so this is whole seconds, truncated:
        // 10999 ms gives 10.
        int sec = (int) duration/1000;
        int normalLength = UIDevice.dip2px(ApplicationDelegate.getContext(), 30);
        if (sec <= MIN_PB_AUDIO_LENGTH_SECONDS)
            return normalLength;
        else {
            // Each second past 10 adds the pixel width of 120 dp divided by 50 in integer
            // division; if that width is 240 px, each second adds 4 px, so 20 s gives the 30 dp
            // base plus 40 px.
            int dis = UIDevice.dip2px(ApplicationDelegate.getContext(), 120)/50 * (sec - MIN_PB_AUDIO_LENGTH_SECONDS);
            return normalLength + dis;
        }
    }

    public static boolean isFastDoubleClick() {
        // Last resort if there are too many items in this memory cache,
        // we might experience memory leaking.
        if (clickTimestamps.size() > 1000) {
            clickTimestamps.clear();
        }

        StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
        // Element 1 is the direct caller of this method, so the key is that caller's file name
        // joined to its line number, and each click site is timed on its own.
        StackTraceElement curEelemnt = stackTraceElements[1];
        String position = curEelemnt.getFileName() + curEelemnt.getLineNumber();
        Long last = clickTimestamps.get(position);
        // The first click from a site is compared against 0, which gives a huge gap, so it is
        // never reported as fast.
        long timestamp = (last == null ? 0 : last.longValue());
        long now = System.currentTimeMillis();
        clickTimestamps.put(position, now);
        long timeD = now - timestamp;
        // Every call stores the new time, so a quick run of clicks keeps reporting true as long as
        // each gap stays under 600 ms.
        return timeD > 0 && timeD < FAST_CLICK_INTERVAL;
    }

    /**
     * 在给定的范围内根据view的width自动调节文字大小
     *
     * @param textView view whose text size is adjusted
     * @param max      maximum text size in pixels
     * @param min      minimum text size in pixels
     */
    public static void resizeText(TextView textView, int max, int min) {
        Paint textViewPaint = textView.getPaint();
        int viewWidth = textView.getWidth();
        // A view that has not been laid out yet has width 0, and its text size is left untouched.
        if (viewWidth == 0) {
            return;
        }
        // This is the same Paint object the view uses, so measuring after the size change below
        // reflects the max size.
        Paint testPaint = textViewPaint;

        //计算文字宽度
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, max);
        // Ratio of view width to text width at max size: a 300 px view with 600 px of text gives
        // 0.5, so the size becomes max times 0.5, raised to min if that is smaller. Text that
        // already fits stays at max.
        float width = viewWidth / testPaint.measureText(textView.getText().toString());
        if (width <= 1) {
            // 字小文长，此时需要字体缩小处理，使其文字长度减小，至少保证是能够正常显示
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(min, max * width));
        }
    }
}
