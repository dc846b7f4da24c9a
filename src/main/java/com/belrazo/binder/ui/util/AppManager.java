/*
 * A process-wide registry of activities, kept as a stack of weak references so that registration
 * alone does not keep an activity in memory. Callers push activities with addActivity, then find,
 * finish or unregister them by instance or by exact class. Most scans also drop entries whose
 * activity has been collected. getActivity does not. The single instance and the stack are both
 * created in the static initializer.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class AppManager {
    private static volatile AppManager instance;
    /**
     * addActivity appends to this stack, so index 0 holds the oldest registration and lastElement
     * holds the newest.
     */
    private static Stack<WeakReference<Activity>> activities;
    private AppManager() {
    }
    static {
        activities = new Stack();
        instance = new AppManager();
    }

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // There is no duplicate check. Registering the same activity twice leaves two entries, and
        // removeActivity and finishActivity remove both because they scan the whole stack.
        activities.add(new WeakReference(activity));
    }

    /**
     * getTopActivity runs this first, so a cleared reference at the top is dropped rather than
     * returned as a null activity.
     */
    public void checkWeakReference() {
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference reference = (WeakReference)iterator.next();
            Activity activity = (Activity)reference.get();
            if (activity == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Entries are matched by identity, and cleared entries are pruned along the way. finish() is
     * called even when the activity was never registered.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> weakReference = iterator.next();
                Activity refActivity = weakReference.get();
                if (refActivity == null) {
                    iterator.remove();
                }else if (refActivity == activity){
                    iterator.remove();
                }
            }
            activity.finish();
        }
    }

    /**
     * Matching uses exact class equality, so subclasses are not matched. Every live instance of
     * cls is removed and finished.
     */
    public void finishActivity(Class<?> cls) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> weakReference = iterator.next();
            Activity refActivity = weakReference.get();
            if (refActivity == null) {
                iterator.remove();
            }else if(refActivity.getClass().equals(cls)){
                iterator.remove();
                refActivity.finish();
            }
        }
    }

    @Deprecated
    public void finishActivityExclude(Class<?> cls) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> weakReference = iterator.next();
            Activity refActivity = weakReference.get();
            if (refActivity == null) {
                iterator.remove();
                continue;
            }else if(refActivity.getClass().equals(cls)){
                continue;
            }
            iterator.remove();
            refActivity.finish();
        }
    }

    public void finishTopActivity() {
        // When the stack is empty, getTopActivity returns null and finishActivity ignores it.
        this.finishActivity(this.getTopActivity());
    }

    /**
     * Returns the oldest live instance of exactly cls, or null if there is none. Cleared entries
     * are skipped but not removed.
     */
    public Activity getActivity(Class<?> cls) {
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> weakReference = (WeakReference)iterator.next();
            Activity activity = weakReference.get();
            if (activity != null && activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public Activity getTopActivity() {
        this.checkWeakReference();
        return activities.empty() ? null : (Activity)((WeakReference)activities.lastElement()).get();
    }

    /**
     * Same scan as finishActivity(Activity), but the activity is only unregistered and not
     * finished.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> weakReference = iterator.next();
                Activity refActivity = weakReference.get();
                if (refActivity == null) {
                    iterator.remove();
                }else if (refActivity == activity){
                    iterator.remove();
                }
            }
        }
    }
}
