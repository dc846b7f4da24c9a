/*
 * Tracks the app's activities through the platform's lifecycle callbacks. It keeps a list of
 * activities created and not yet destroyed, remembers the most recently resumed one as the top
 * activity, and works out whether the app's process is in the foreground. The one shared instance
 * from getInstance must be given the Application by initialize before register hooks it into the
 * callbacks. Resume and stop events re-check the process importance and tell the listener only
 * when the background flag flips, while resume and destroy report changes to the top activity.
 */
package com.belrazo.binder.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MXActivityLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String logTag = "MXActivityLifeCycleMonitor";
    /**
     * Starts false, so a first check that finds the app in the background reports a change; it is
     * only written when a recomputed value differs from it.
     */
    protected boolean appInBackground;
    private Application application;
    /**
     * Null until initialize runs; the create and destroy callbacks skip list updates while it is
     * null.
     */
    private List<Activity> activities;
    private Activity topActivity;
    private ActivityMonitorListener listener;

    private static MXActivityLifeCycleMonitor instance;

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is foreground; no Application, a null process list or no such match all give false.
     */
    private boolean isAppForeground() {
        if (application == null) {
            return false;
        }

        boolean foreground = false;
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(application.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foreground = true;
                    break;
                }
            }
        }
        return foreground;
    }

    public static MXActivityLifeCycleMonitor getInstance() {
        // Creates the instance lazily under the class lock, so concurrent first calls share one
        // object.
        synchronized (MXActivityLifeCycleMonitor.class) {
            if (instance == null) {
                instance = new MXActivityLifeCycleMonitor();
            }
        }
        return instance;
    }

    public List<Activity> getActivitiesList() {
        // Returns a copy, so callers can't change the tracked list through it.
        return new ArrayList<Activity>(activities);
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Must come before register; calling it again starts an empty list and drops the activities
     * already tracked.
     */
    public void initialize(Application application) {
        this.application = application;
        activities = new ArrayList<Activity>();
    }

    public boolean isAppBackground() {
        return appInBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(logTag, "onActivityCreated activity=" + activity);
        if (activities != null) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(logTag, "onActivityDestroyed activity=" + activity);
        // The top is cleared only when the destroyed activity is the current top, and the listener
        // is then told with null.
        if (topActivity == activity) {
            topActivity = null;
            if (listener != null) {
                listener.onTopActivityChanged(topActivity);
            }
        }

        if (activities != null) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(logTag, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        Log.d(logTag, "onActivityResumed activity=" + activity);

        // Every resume reports a top change, even when the same activity resumes again.
        topActivity = activity;

        if (listener != null) {
            listener.onTopActivityChanged(topActivity);
        }

        // Re-evaluated on resume as well as on stop, so a return to the app is noticed; for
        // example a stop that finds the process no longer foreground sets true, and a later resume
        // that finds it foreground sets false, each firing the listener once.
        boolean background = !isAppForeground();
        Log.d(logTag, "onActivityResumed isAppBackground=" + background);
        if (appInBackground != background) {
            appInBackground = background;

            if (listener != null) {
                listener.onAppBackgroundChanged(appInBackground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(logTag, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(logTag, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background = !isAppForeground();
        Log.d(logTag, "onActivityStopped isAppBackground=" + background + " activity=" + activity);
        if (appInBackground != background) {
            appInBackground = background;

            if (listener != null) {
                listener.onAppBackgroundChanged(appInBackground);
            }
        }
    }

    public void register() {
        // Does nothing unless initialize has already set the Application.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void setActivityMonitorListener(ActivityMonitorListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    public interface ActivityMonitorListener {
        void onTopActivityChanged(Activity activity);

        void onAppBackgroundChanged(boolean background);
    }
}
