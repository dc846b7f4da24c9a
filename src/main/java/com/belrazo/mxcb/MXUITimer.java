/*
 * Runs a listener callback again and again on the main thread. startTimer posts the first run at
 * once, then each run reposts itself after the delay until stopTimer clears mTimerRun.
 */
package com.belrazo.mxcb;

import android.os.Handler;
import android.os.Looper;

public class MXUITimer extends Handler {

    public static interface OnTimerListener {
        void onTimer();
    }

    private OnTimerListener mListener;
    private int mDelayMillis;
    private TimerRunnable mTimerRun;

    public MXUITimer() {
        super(Looper.getMainLooper());
    }

    public void startTimer(OnTimerListener listener, int delay) {
        // A restart removes the pending run first, so two chains never run side by side.
        if (mTimerRun != null)
            stopTimer();

        mListener = listener;
        mDelayMillis = delay;

        if (mTimerRun == null)
            mTimerRun = new TimerRunnable();

        post(mTimerRun);
    }

    public void stopTimer() {
        removeCallbacks(mTimerRun);
        mTimerRun = null;
    }

    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onTimer();
            }

            // Only the runnable still held in mTimerRun reposts itself. A run whose onTimer called
            // stopTimer, or replaced the timer, ends its chain here.
            if (mTimerRun == this)
                postDelayed(this, mDelayMillis);
        }
    }
}
