package com.belrazo.core.webapp;

import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app-manager that contains sorted subscription apps.
 */
public class SortedSubscriptionAppManager extends SubscriptionAppManager implements SubscriptionAppManager.SubscriptionAppListener {
    private static final String TAG = "SortedSubscriptionAppManager";
    private final CopyOnWriteArrayList<OnSubscriptionAppUpdatedListener> listeners = new CopyOnWriteArrayList();
    /**
     * Orders apps newest first. Apps that are equal by id compare as 0, so the TreeSet keeps only
     * one of them.
     */
    private static final Comparator<SubscriptionApp> LAST_UPDATE_COMPARATOR = new Comparator<SubscriptionApp>() {
        @Override
        public int compare(SubscriptionApp app1, SubscriptionApp app2) {
            if (app1.equals(app2)) {
                return 0;
            }

            final long lastUpdate1 = getLastTimeStamp(app1);
            final long lastUpdate2 = getLastTimeStamp(app2);

            // The arguments are reversed to give descending order. For example, an app stamped 500
            // sorts before one stamped 300.
            final int byTime = Long.compare(lastUpdate2, lastUpdate1);
            if (byTime != 0) {
                return byTime;
            }
            // Same timestamp but different apps: break the tie so neither is dropped.
            return app1.getId().compareTo(app2.getId());
        }
    };

    /**
     * Uses the last article's timestamp when there is one, otherwise the app's own updated time.
     */
    public static long getLastTimeStamp(SubscriptionApp app) {
        SubscriptionArticle lastArticle = app.getLastArticle();

        return null != lastArticle ? lastArticle.getTimestamp() : app.getUpdatedTime();
    }

    /**
     * Notify user that his subscriptions updated.
     */
    public interface OnSubscriptionAppUpdatedListener {
        void onSubscriptionAppUpdated();
    }

    SortedSubscriptionAppManager(MyProfileInteractor myProfileInteractor,
                                 GroupBindersInteractor groupBindersInteractor) {
        this(myProfileInteractor, groupBindersInteractor, LAST_UPDATE_COMPARATOR);
    }

    private SortedSubscriptionAppManager(MyProfileInteractor myProfileInteractor,
                                         GroupBindersInteractor groupBindersInteractor,
                                         Comparator<SubscriptionApp> comparator) {
        // The TreeSet handed to the super class makes every list it returns follow this order.
        // This listener is added only after super has run, which may already have started loading.
        super(myProfileInteractor, groupBindersInteractor, new TreeSet<>(comparator));
        addSubscriptionAppListener(this);
    }

    public void addOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        listeners.add(listener);
    }

    /**
     * Cleanup resources.
     */
    public void cleanup() {
        // Stops relaying events from the super class. Loading itself is not stopped.
        removeSubscriptionAppListener(this);
        listeners.clear();
    }

    /**
     * Whether has subscribed apps or not.
     *
     * @return whether there are subscribed apps
     */
    public boolean hasSubscribedApps() {
        final List<SubscriptionApp> subscribedApps = getSubscribedApps();
        return !subscribedApps.isEmpty();
    }

    @Override
    public void onSubscriptionAppAdded(List<SubscriptionApp> apps) {
        Log.d(TAG, "onSubscriptionAppAdded");
        for (OnSubscriptionAppUpdatedListener listener : listeners) {
            listener.onSubscriptionAppUpdated();
        }
    }

    @Override
    public void onSubscriptionAppRemoved(List<SubscriptionApp> apps) {
        Log.d(TAG, "onSubscriptionAppRemoved");
        for (OnSubscriptionAppUpdatedListener listener : listeners) {
            listener.onSubscriptionAppUpdated();
        }
    }

    @Override
    public void onSubscriptionAppUpdated(List<SubscriptionApp> apps) {
        Log.d(TAG, "onSubscriptionAppUpdated");
        for (OnSubscriptionAppUpdatedListener listener : listeners) {
            listener.onSubscriptionAppUpdated();
        }
    }

    /**
     * Remove listener.
     *
     * @param listener
     *            listener that listens the update of subscription apps
     */
    public void removeOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        listeners.remove(listener);
    }
}
