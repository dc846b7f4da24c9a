/*
 * Base class for activities. When the activity's base context is attached, the ModuleRegistry
 * installer, if one is set, installs into it. onCreate and onDestroy keep AppManager's activity
 * list in step, and onPause hides the soft keyboard. On each resume it runs the queued
 * MXEventManager events this activity accepts. Events it declines, or accepts while finishing, go
 * back into the shared queue for a later resume.
 */
package com.belrazo.binder.ui.base;

import app.module.ModuleRegistry;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AppManager;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.binder.ui.util.MXEventRunnable;
import com.belrazo.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Bound to the looper of the thread that constructs the activity, so posted work runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (ModuleRegistry.getInstaller() != null) {
            ModuleRegistry.getInstaller().install(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Posted rather than called directly, so the events run only after onResume and the
        // current message have finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeMXEvent();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        View contentView = findViewById(android.R.id.content);
        AndroidUtils.hideSoftKeyboard(this, contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged: hasFocus={}", hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    private void consumeMXEvent() {
        // By the end of the loop it holds, in order, every event this activity declined or could
        // not run because it was finishing.
        ConcurrentLinkedQueue<MXEventRunnable> events = new ConcurrentLinkedQueue<>();
        while (MXEventManager.getInstance().hasEvent()) {
            MXEventRunnable event = MXEventManager.getInstance().removeEvent();
            // A null result ends the drain, even if hasEvent still reports events.
            if (event == null) {
                break;
            }

            if (!event.accept(this)) {
                events.add(event);
                Log.d(TAG, "consumeMXEvent: {} not matched", this.getClass().getSimpleName());
                continue;
            }

            if (isFinishing()) {
                Log.i(TAG, "consumeMXEvent(), {} is finishing", this);
                events.add(event);
                continue;
            }

            Log.d(TAG, "consumeMXEvent: this={}", this.getClass().getSimpleName());
            event.run(this);
        }

        // Example: the queue holds [A, B], A is accepted and run, B is declined. B is kept and the
        // queue is left holding only B. When nothing is kept, the queue is left as the loop left
        // it.
        if (!events.isEmpty()) {
            MXEventManager.getInstance().getEventQueue().clear();
            MXEventManager.getInstance().getEventQueue().addAll(events);
        }
    }
}
