package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer on the main looper. Each tick calls nativeOnTimer, then waits mDelayMillis again
 * until stopTimer runs.
 */
public class JniUiTimer extends Handler {
    private int mDelayMillis;
    private long mNativePointer;
    private TimerRunnable mTimerRun;

    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            // Trigger the event
            nativeOnTimer(mNativePointer);
            // Re-posting itself makes the timer repeat; stopTimer removes the pending post, or
            // replaces this runnable so it is not re-posted, and ends the chain.
            if (mTimerRun == this) {
                postDelayed(this, mDelayMillis);
            }
        }
    }

    private native void nativeOnTimer(long nativePointer);

    public JniUiTimer(long nativePointer) {
        super(Looper.getMainLooper());
        mNativePointer = nativePointer;
    }

    public void startTimer(int delayMillis) {
        // Restarting drops the old callback first, so only one chain is ever pending.
        if (mTimerRun != null) {
            stopTimer();
        }
        mDelayMillis = delayMillis;
        if (mTimerRun == null) {
            mTimerRun = new TimerRunnable();
        }
        postDelayed(mTimerRun, delayMillis);
    }

    public void stopTimer() {
        removeCallbacks(mTimerRun);
        mTimerRun = null;
    }
}
