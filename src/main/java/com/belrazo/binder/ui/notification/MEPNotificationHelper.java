package com.belrazo.binder.ui.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * This is the assistant of notification.
 */
public final class MEPNotificationHelper {

    private static final String TAG = MEPNotificationHelper.class.getSimpleName();
    /**
     * Eagerly created singleton. Its state lives until cleanup resets it.
     */
    private static final MEPNotificationHelper INSTANCE = new MEPNotificationHelper();
    private String openedBinderId;
    private Listener listener;
    private String ringingMeet;
    private Matcher matcher;
    private NotificationManager notificationManager;
    private boolean foreground;
    /**
     * Keeps the status bar in step with binder read state. A binder with no unread feeds loses all
     * its notifications. Otherwise the matcher decides using the last accessed time.
     */
    private final MXObjectsListener2<UserBinder> binderListener = new MXObjectsListener2<UserBinder>() {
        @Override
        public void onInit(Collection<UserBinder> collection) {

        }

        @Override
        public void onCreated(Collection<UserBinder> collection) {

        }

        @Override
        public void onUpdated(Collection<UserBinder> collection) {
            for (UserBinder binder : collection) {
                if (binder.getUnreadFeedCount() == 0) {
                    cancel(binder.getBinderId());
                } else {
                    cancel(binder.getBinderId(), binder.getLastAccessedTime());
                }
            }
        }

        @Override
        public void onDeleted(Collection<UserBinder> collection) {
            for (UserBinder binder : collection) {
                cancel(binder.getBinderId());
            }
        }
    };
    /**
     * Tracked so getOpenedBinderId reports an open binder only while the app is visible.
     */
    private final Foreground.Listener foregroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            Log.d(TAG, "onBecameForeground: ");
            foreground = true;
        }

        @Override
        public void onBecameBackground() {
            Log.d(TAG, "onBecameBackground: ");
            foreground = false;
        }
    };

    private MEPNotificationHelper() {

    }

    /**
     * Get an instance of {@link MEPNotificationHelper}.
     *
     * @return An instance of {@link MEPNotificationHelper}.
     */
    public static MEPNotificationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Cancel all notifications of the specified binder.
     *
     * @param binderId an unique ID which indicates the binder
     */
    public void cancel(String binderId) {
        // Long.MAX_VALUE is the time cutoff, so a time check in the matcher admits every
        // notification of the binder.
        cancel(binderId, Long.MAX_VALUE);
    }

    /**
     * Cancel all notifications before the specified time.
     *
     * @param binderId   an unique ID which indicates the binder
     * @param updateTime the last accessed time of the binder.
     */
    public void cancel(String binderId, long updateTime) {
        if (TextUtils.isEmpty(binderId)) {
            return;
        }

        // notificationManager and matcher are null before init and after cleanup, which makes this
        // a no-op then.
        if (notificationManager == null) {
            return;
        }

        // No need now
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        StatusBarNotification[] barNotifications = notificationManager.getActiveNotifications();
        if (barNotifications == null) {
            return;
        }

        // according to given matcher to cancel statusBarNotification
        if (matcher == null) {
            return;
        }

        for (StatusBarNotification statusBarNotification : barNotifications) {
            if (!matcher.isCancellable(statusBarNotification, binderId, updateTime)) {
                continue;
            }

            // Cancels by tag and id together, since a notification posted with a tag is not
            // matched by id alone.
            notificationManager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
            Log.d(TAG, "remove notification[tag={}, id={}], time={}", statusBarNotification.getTag(), statusBarNotification.getId(), updateTime);
        }
    }

    /**
     * Cancel a meet notification.
     *
     * @param meetId an unique ID which indicates the meet.
     */
    public void cancelMeet(String meetId) {
        if (listener != null) {
            listener.cancelMeet(meetId);
        }
    }

    /**
     * Cancel all notifications.
     */
    public void cancelAll() {
        if (notificationManager == null) {
            return;
        }

        // No need now
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        notificationManager.cancelAll();
    }

    /**
     * CleanUp all the relative resources.
     */
    public void cleanup() {
        listener = null;
        // Unsubscribes the same sources init subscribed to, checked with the same group flags.
        Foreground.get().removeListener(foregroundListener);

        MEPCoreManager coreManager = MEPCoreManager.getInstance();
        coreManager.getConversationManager().unsubscribeConversations(binderListener);
        if (coreManager.getGroupManager().getGroupObject().isACDEnabled()) {
            coreManager.getACDManager().unsubscribe(binderListener);
        }

        if (coreManager.getGroupManager().getGroupObject().isSREnabled()) {
            coreManager.getSRManager().unsubscribe(binderListener);
        }

        notificationManager = null;
        matcher = null;
    }

    /**
     * Get current opened binder id.
     */
    public String getOpenedBinderId() {
        return foreground ? openedBinderId : null;
    }

    /**
     * Get ringing meet
     */
    public String getRingingMeet() {
        return ringingMeet;
    }

    /**
     * Handle ringing meet
     */
    public void handleRingingMeet(String meetId) {
        if (listener != null) {
            listener.onMeetRingHandled(meetId);
        }
    }

    /**
     * Initialize the helper.
     *
     * @param matcher A indicator which indicate which notifications can be cancelled.
     */
    public void init(Matcher matcher) {
        // Returns early with the helper inactive if there is no context or notification service.
        // The matcher is stored only after the manager is obtained.
        Context context = ApplicationDelegate.getContext();
        if (context == null) {
            return;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        this.matcher = matcher;

        MEPCoreManager coreManager = MEPCoreManager.getInstance();
        coreManager.getConversationManager().subscribeConversations(binderListener);
        if (coreManager.getGroupManager().getGroupObject().isACDEnabled()) {
            coreManager.getACDManager().subscribe(binderListener);
        }

        if (coreManager.getGroupManager().getGroupObject().isSREnabled()) {
            coreManager.getSRManager().subscribe(binderListener);
        }

        // Reads the current state before registering, so the flag is right before the first
        // callback arrives.
        foreground = Foreground.get().isForeground();
        Foreground.get().addListener(foregroundListener);

        // On init, clears the already-showing notifications that the matcher selects.
        cancelFilteredNotifications();
    }

    /**
     * Set a helper listener to receive some events.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Set opened binder id.
     *
     * @param id Unique ID of the binder.
     */
    public void setOpenedBinderId(String id) {
        openedBinderId = id;
        Log.d(TAG, "opened binder id, " + openedBinderId);
    }

    /**
     * Set meet id which is ringing.
     *
     * @param meetId Unique ID of the meet.
     */
    public void setRingingMeet(String meetId) {
        // An unchanged id, including null to null, fires no callbacks. Otherwise the old ring ends
        // before the new one starts. Example: "A" to "B" calls onMeetRingEnded("A") then
        // onMeetRingStarted("B"). A null or empty id only ends the current ring. The field updates
        // even with no listener.
        if (Objects.equals(ringingMeet, meetId)) {
            return;
        }

        String oldId = ringingMeet;
        ringingMeet = meetId;

        if (listener != null) {
            if (!TextUtils.isEmpty(oldId)) {
                listener.onMeetRingEnded(oldId);
            }

            if (!TextUtils.isEmpty(ringingMeet)) {
                listener.onMeetRingStarted(ringingMeet);
            }
        }
    }

    private void cancelFilteredNotifications() {
        if (notificationManager == null) {
            return;
        }

        // No need now
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        if (notifications == null || notifications.length == 0) {
            return;
        }

        if (matcher == null) {
            return;
        }

        List<StatusBarNotification> statusBarNotifications = matcher.filter(notifications);
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            Log.d(TAG, "filter out notification[tag={}, id={}]", statusBarNotification.getTag(), statusBarNotification.getId());
            notificationManager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
        }
    }

    public interface Matcher {

        /**
         * Decide if the specified notification can be cancelled.
         *
         * @param statusBarNotification Notification to be decided.
         * @param binderId              Unique ID of the binder which is related to the notification.
         * @param lastAccessedTime      The last accessed time of the binder.
         * @return True if the given notification can be cancelled, otherwise false.
         */
        boolean isCancellable(StatusBarNotification statusBarNotification, String binderId, long lastAccessedTime);

        /**
         * Find an suitable list of notification which can be cancelled.
         *
         * @param statusBarNotifications An array of source notification to be filtered.
         */
        List<StatusBarNotification> filter(StatusBarNotification[] statusBarNotifications);
    }

    @SuppressWarnings("checkstyle:MethodCount")
    public interface Listener {

        /**
         * This callback will be called when meet ring is started.
         */
        void onMeetRingStarted(String meetId);

        /**
         * This callback will be called when meet ring is finished.
         */
        void onMeetRingEnded(String meetId);

        /**
         * This callback will be called when meet ring notification on status bar is clicked.
         */
        void onMeetRingHandled(String meetId);

        void cancelMeet(String meet);
    }
}
