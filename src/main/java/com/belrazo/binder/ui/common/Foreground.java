/*
 * Tracks whether the app process is in the foreground and tells registered listeners when that
 * changes. A lazily created singleton observes process-wide ON_START and ON_STOP events, and these
 * drive updateState. It also receives activity callbacks so it can remember the most recently
 * started activity. That activity is used only to clear the deprecated became-foreground flag when
 * a second activity starts while the app is already visible.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * The field is volatile so the double-checked locking in init() never publishes a partly built
     * instance.
     */
    private static volatile Foreground sInstance;

    /**
     * A copy-on-write list lets a listener add or remove listeners while updateState is iterating;
     * the loop sees the list as it was when iteration began.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private Activity mLastActivity;
    private boolean mIsForeground = false;
    private boolean mBecameForeground = false;

    /**
     * Always goes through init(), so whichever call comes first registers both observers;
     * ApplicationDelegate must already hold the Application by then.
     */
    public static Foreground get() {
        init();
        return sInstance;
    }

    public static Foreground init() {
        if (sInstance == null) {
            synchronized (Foreground.class) {
                if (sInstance == null) {
                    sInstance = new Foreground();
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(sInstance);
                    ApplicationDelegate.getInstance().getApplication()
                            .registerActivityLifecycleCallbacks(sInstance);
                }
            }
        }
        return sInstance;
    }

    /**
     * A listener already present (by equals) is not added again, so each change reaches it at most
     * once.
     */
    public void addListener(Listener listener) {
        if (mListeners.indexOf(listener) == -1) {
            mListeners.add(listener);
        }
    }

    public boolean isBackground() {
        return !mIsForeground;
    }

    @Deprecated
    public boolean isBecameForeground() {
        return mBecameForeground;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clearing the reference when that activity is destroyed stops the singleton from holding
        // a dead activity.
        if (mLastActivity == activity) {
            String lastActivityName = mLastActivity != null ? mLastActivity.toString() : "";
            Log.d("Foreground", "onActivityDestroyed: reset last activity ({})",
                    lastActivityName.toLowerCase().contains("password") ? lastActivityName.toLowerCase().replace("password", "***") : lastActivityName);
            mLastActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Names containing "password" are lowercased and masked before logging; for example, a
        // name ending in PasswordActivity logs as ***activity.
        String activityName = activity.toString();
        if (activityName.toLowerCase().contains("password")) {
            activityName = activityName.toLowerCase().replace("password", "***");
        }
        String lastActivityName = mLastActivity != null ? mLastActivity.toString() : "";
        if (lastActivityName.toLowerCase().contains("password")) {
            lastActivityName = lastActivityName.toLowerCase().replace("password", "***");
        }
        Log.d("Foreground", "onActivityStarted(), activity={}, mLastActivity={}, mIsForeground={}",
                activityName, lastActivityName, mIsForeground);
        // Example: the app opens with A and ON_START sets the flag to true. A then starts B while
        // in the foreground, so the flag drops to false and stays false until the next ON_START.
        if (mLastActivity != null && mLastActivity != activity && mIsForeground) {
            Log.d("Foreground", "onActivityStarted: set becameForeground to false");
            mBecameForeground = false;
        }
        mLastActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForegrounded() {
        Log.d("Foreground", "onAppForegrounded: ");
        updateState(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackgrounded() {
        Log.d("Foreground", "onAppBackgrounded: ");
        updateState(false);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void updateState(boolean isForeground) {
        Log.d("Foreground", "updateState(), mIsForeground={}, isForeground={}", mIsForeground,
                isForeground);
        // The state is stored before the listeners run, so isForeground() already returns the new
        // value inside them. mBecameForeground is set only after the loop, and moving to the
        // background leaves it unchanged.
        mIsForeground = isForeground;
        if (isForeground) {
            // change to foreground
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
            mBecameForeground = true;
        } else {
            // change to background
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }
}
