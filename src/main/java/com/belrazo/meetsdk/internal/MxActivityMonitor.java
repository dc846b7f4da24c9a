/*
 * Tracks the Activity in front and whether the app's process is in the foreground, by registering
 * itself for Application lifecycle callbacks. getInstance hands out one shared object; initialize
 * must get the Application before callbacks arrive, and cleanup detaches them. Resume and stop ask
 * ActivityManager about the process and tell the single listener only when the background flag
 * flips, while resume and destroy also report the current top Activity.
 */
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

/**
 * Description: Monitor Activity<br>
 * <br>
 */
public class MxActivityMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * While null, isAppForeground answers false, so any state check then reports background.
     */
    protected Application mApp;
    protected Activity mTopActivity;
    /**
     * Starts false, so a first resume in the foreground reports no state change.
     */
    protected boolean mIsAppBackground;
    protected OnActivityChangeListener mListener;

    private static MxActivityMonitor instance;
    private static String tag = "MxActivityMonitor";

    private MxActivityMonitor() {
    }

    /**
     * True only when a running process has the app's package name and foreground importance; a
     * null process list or a missing Application gives false.
     */
    private boolean isAppForeground() {
        if (mApp != null) {
            ActivityManager activityManager = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = mApp.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static MxActivityMonitor getInstance() {
        Log.w(tag, "getInstance");
        if (instance == null) {
            instance = new MxActivityMonitor();
        }
        return instance;
    }

    /**
     * Clears the listener and the shared reference but leaves the lifecycle callbacks registered,
     * so cleanup has to come first.
     */
    public static void releaseInstance() {
        Log.w(tag, "releaseInstance");
        if (instance != null) {
            instance.setOnActivityChangeListener(null);
        }
        instance = null;
    }

    public void cleanup() {
        Log.w(tag, "cleanup");
        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(this);
            mApp = null;
        }
    }

    public Activity getTopActivity() {
        Log.w(tag, "getTopActivity mTopActivity=" + mTopActivity);
        return mTopActivity;
    }

    /**
     * A null Application throws and registers nothing.
     */
    public void initialize(Application application) throws Exception {
        mApp = application;
        if (mApp != null) {
            mApp.registerActivityLifecycleCallbacks(this);
        } else {
            throw new Exception("Invalid Application Context!");
        }
    }

    public boolean isAppBackground() {
        return mIsAppBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.w(tag, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.w(tag, "onActivityStarted activity=" + activity);
    }

    /**
     * The listener hears the new top Activity with the flag as it stood before this resume, then
     * the flag is recomputed; coming back from background gives onActivityChanged(true, activity)
     * and then onAppStateChanged(false, activity).
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Log.w(tag, "onActivityResumed activity=" + activity);
        mTopActivity = activity;

        if (mListener != null) {
            mListener.onActivityChanged(mIsAppBackground, activity);
        }

        boolean isBackground = !isAppForeground();
        if (mIsAppBackground != isBackground) {
            mIsAppBackground = isBackground;
            if (mListener != null) {
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.w(tag, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.w(tag, "onActivityStopped activity=" + activity);

        // Stop is where going to background is seen: once no process of the package is foreground
        // the flag becomes true, and the last top Activity, still set, goes with the report.
        boolean isBackground = !isAppForeground();
        if (mIsAppBackground != isBackground) {
            mIsAppBackground = isBackground;
            if (mListener != null) {
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.w(tag, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.w(tag, "onActivityDestroyed activity=" + activity);
        // Clears only when the destroyed Activity is still on top; if another has already resumed,
        // nothing changes or is reported.
        if (mTopActivity == activity) {
            mTopActivity = null;
            if (mListener != null) {
                mListener.onActivityChanged(mIsAppBackground, null);
            }
        }
    }

    public void setOnActivityChangeListener(OnActivityChangeListener listener) {
        mListener = listener;
    }

    public interface OnActivityChangeListener {
        void onActivityChanged(boolean isAppBackground, Activity topActivity);

        void onAppStateChanged(boolean isAppBackground, Activity topActivity);
    }
}
