/*
 * Builds a translucent, untitled dialog in code, with a large elapsed-time label and a cancel
 * hint. A main-thread handler refreshes the label every 200 ms while the dialog is shown. build is
 * the only way to get an instance, because it creates the views that updateTimer writes to. show
 * restarts the clock and starts the ticking. dismiss stops the ticking, so the repeating runnable
 * does not outlive the window.
 */
package com.belrazo.binder.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.Locale;

/**
 * Floating panel shown while a voice message is held to record: the elapsed time and a hint
 * that sliding up cancels. It neither dims nor takes touches, so the hold gesture goes on.
 */
public class AudioRecordProgressDialog extends Dialog {

    /**
     * Refresh period; the shown time lags the real elapsed time by at most about this much.
     */
    private static final long TICK_MS = 200L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTimerView;
    /**
     * Measured on elapsedRealtime, so the count keeps running through deep sleep and ignores
     * wall-clock changes.
     */
    private long mStartTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            // Re-posting itself makes the runnable repeat until removeCallbacks cancels it.
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    private AudioRecordProgressDialog(Context context) {
        super(context);
    }

    public static AudioRecordProgressDialog build(Context context) {
        AudioRecordProgressDialog dialog = new AudioRecordProgressDialog(context);
        dialog.initViews(context);
        return dialog;
    }

    private void initViews(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        mTimerView = new TextView(context);
        mTimerView.setTextColor(Color.WHITE);
        mTimerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        mTimerView.setGravity(Gravity.CENTER);
        content.addView(mTimerView);

        TextView hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText(R.string.Slide_up_to_cancel);
        content.addView(hintView);

        setContentView(content);
        // Not cancelable, so the back key does not close it; only dismiss does.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Not focusable as well as not touchable, so key input and the keyboard stay with the
            // window behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Fills the label with 0:00 before the first show.
        resetDialog();
    }

    /**
     * Starts the elapsed time again from 0:00.
     */
    public void resetDialog() {
        mStartTime = SystemClock.elapsedRealtime();
        updateTimer();
    }

    private void updateTimer() {
        long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
        // Minutes are not padded and keep growing past 59: 125 seconds shows 2:05, and 3725 shows
        // 62:05. Locale.US keeps the digits ASCII.
        mTimerView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void show() {
        // Reset before super.show, so the first frame already reads 0:00.
        resetDialog();
        super.show();
        // Removing any pending tick first keeps a repeated show from starting a second ticking
        // chain.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTick);
        super.dismiss();
    }
}
