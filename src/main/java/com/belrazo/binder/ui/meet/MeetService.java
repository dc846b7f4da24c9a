/*
 * A started, unbound foreground service that runs while a meet is in progress. onCreate posts an
 * ActionEvent on the default EventBus and then puts the service in the foreground, with a
 * low-priority notification that reopens the meet activity. onDestroy posts a second ActionEvent.
 * An ACTION_END_MEET intent stops the service, and removing the app's task asks LiveMeetManager to
 * leave or end the meet.
 */
package com.belrazo.binder.ui.meet;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXResources;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Foreground service that keeps a meet running in the background
 */
public class MeetService extends Service {
    private static final String TAG = MeetService.class.getSimpleName();
    private Resources customResources;

    public static final String ACTION_START_MEET = "belrazo.intent.action.START_MEET";
    public static final String ACTION_END_MEET = "belrazo.intent.action.END_MEET";
    /**
     * Boolean extra set to true on the notification's intent, so the opened activity can tell it
     * was launched from this notification.
     */
    public static final String EXTRA_FOREGROUND_NOTIFICATION = "meet_foreground_notification";

    /**
     * Returns null, so the service cannot be bound and is only ever started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * While customResources is null, each call creates a new MXResources wrapper around the
     * platform resources. The notification color lookup in onCreate goes through this method.
     */
    @Override
    public Resources getResources() {
        if (customResources == null) {
            return new MXResources(super.getResources());
        }
        return customResources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");

        ActionEvent event = new ActionEvent(146);
        EventBus.getDefault().post(event);

        // Keep the program in background
        String channelId = ApplicationDelegate.getPackageName() + "$meet";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setColor(getResources().getColor(R.color.mxNotificationColor));
        builder.setContentTitle(getString(R.string.mx_notification_title));
        builder.setContentText(getString(R.string.Meet_In_Progress));
        Intent notification = new Intent(this, Navigator.getActivity(4));
        // The call_type extra is added only when an audio call session exists.
        if (MXAudioCallManager.getInstance().getCallSession() != null) {
            notification.putExtra("call_type", 0);
        }
        notification.putExtra(EXTRA_FOREGROUND_NOTIFICATION, true);
        // FLAG_IMMUTABLE is added from API 23 on, and Android 12 and later require a mutability
        // flag. FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
        // code 0.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, notification, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
        // Calling startForeground in onCreate puts the service in the foreground as soon as it is
        // created, and the notification id passed must be non-zero.
        super.startForeground(-1001, builder.build());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        super.onDestroy();
        // This event is posted after super.onDestroy, so subscribers are notified once the
        // service's own teardown has run.
        ActionEvent event = new ActionEvent(147);
        EventBus.getDefault().post(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(), intent={}", intent);

        // Any other action, or a null intent after a restart, leaves the service running.
        if (intent != null && ACTION_END_MEET.equals(intent.getAction())) {
            // Ending the meet was requested
            super.stopSelf();
        }

        // The base Service result is returned, so the restart behavior is Service's default even
        // right after stopSelf.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs when the app's task is removed, for example when it is swiped away from the recent apps
     * list. It passes a null callback, so nothing here waits for the leave or end to finish.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved()");

        // Try to leave the session
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
