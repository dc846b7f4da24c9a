/*
 * Keeps the push process awake with a repeating alarm. setWakefulAlarm schedules an inexact
 * RTC_WAKEUP broadcast every five minutes; onReceive matches its action and starts
 * WakeNotifyService. That service stays sticky in the foreground under id -1001, and on newer
 * platforms it also starts WakeInnerService, which takes the same id and stops at once.
 */
package com.belrazo.binder.ui.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.belrazo.util.Log;

public class WakefulAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = WakefulAlarmReceiver.class.getSimpleName();

    /**
     * Enters the foreground with an empty notification under id -1001, the same id
     * WakeNotifyService uses, and then stops itself within the same start call.
     */
    public static class WakeInnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent startIntent, int flags, int startId) {
            Log.i(TAG, "InnerService -> onStartCommand");
            Notification notification = new Notification();
            startForeground(-1001, notification);
            stopSelf();
            return super.onStartCommand(startIntent, flags, startId);
        }
    }

    /**
     * Started by onReceive on every alarm; it returns START_STICKY and does not stop itself, so it
     * keeps running until the system or another component stops it.
     */
    public static class WakeNotifyService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "WakeNotifyService->onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "WakeNotifyService->onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent startIntent, int flags, int startId) {
            Log.i(TAG, "WakeNotifyService->onStartCommand");
            // Below JELLY_BEAN_MR2 it only enters the foreground; from that level on it first
            // starts WakeInnerService under the same id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Notification notification = new Notification();
                startForeground(-1001, notification);
            } else {
                startService(new Intent(this, WakeInnerService.class));
                Notification notification = new Notification();
                startForeground(-1001, notification);
            }
            return START_STICKY;
        }
    }

    public static void setWakefulAlarm(Context context) {
        if (null == context) {
            return;
        }
        Log.i(TAG, "setWakefulAlarm");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent mIntent = new Intent();
        mIntent.setAction("belrazo.intent.action.ACTION_WAKEUP_DEVICE");
        // FLAG_IMMUTABLE is added only from API 23, the level that introduced it.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        // The fixed request code 9999 and the same action make repeated calls match one
        // PendingIntent, so FLAG_UPDATE_CURRENT updates it and the new alarm replaces the old one
        // rather than adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 9999, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | flag);
        // The first alarm fires now and then repeats about every 300000 ms (5 * 60 * 1000), with
        // the system free to shift the exact times.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The broadcast intent has no target component, so the action check is the only filter
        // before starting the service.
        if ("belrazo.intent.action.ACTION_WAKEUP_DEVICE".equals(action)) {
            Log.d(TAG, "wake !! wake !! ");
            Intent serviceIntent = new Intent(context, WakeNotifyService.class);
            context.startService(serviceIntent);
        }
    }
}
