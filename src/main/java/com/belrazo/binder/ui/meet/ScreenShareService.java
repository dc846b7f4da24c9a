/*
 * Runs as a foreground service that owns the MediaProjection used for screen sharing. A caller
 * starts it with the screen-capture result code and data intent. onStartCommand first promotes the
 * service to the foreground with an ongoing notification, then turns those extras into a
 * MediaProjection. Bound clients reach it through
 * ScreenShareBinder.getScreenShareService().getMediaProjection(). The projection stays null until
 * a start command with an intent runs on Lollipop or later.
 */
package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class ScreenShareService extends Service {
    /**
     * Replaced on every start command that carries an intent; null before that.
     */
    private MediaProjection mediaProjection;
    public static final String ARG_RESULT_CODE = "result_code";
    public static final String ARG_DATA = "data";

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one returns this same service instance.
        return new ScreenShareBinder();
    }

    @Override
    public void onCreate() {
        Log.i("ScreenShareService", "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("ScreenShareService", "onDestroy()");
        super.onDestroy();
        // true removes the foreground notification as well.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ScreenShareService", "onStartCommand() intent={}", intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The foreground notification is posted before the projection is requested, because
            // newer Android releases grant a projection only to a service that is already in the
            // foreground.
            startForegroundNotification();
            if (intent != null) {
                // The default -1 equals Activity.RESULT_OK, so an intent without this extra is
                // passed on as an approved result.
                int resultCode = intent.getIntExtra(ARG_RESULT_CODE, -1);
                Intent mediaProjectionIntent = intent.getParcelableExtra(ARG_DATA);
                mediaProjection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, mediaProjectionIntent);
            }
        }

        // START_STICKY lets the system recreate the service with a null intent, which is why the
        // intent is null-checked; after such a restart the projection stays null.
        return START_STICKY;
    }

    public class ScreenShareBinder extends Binder {
        public ScreenShareService getScreenShareService() {
            return ScreenShareService.this;
        }
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    private void startForegroundNotification() {
        // The notification is posted on the channel whose ID is the package name followed by
        // "$meet".
        String channelId = ApplicationDelegate.getPackageName() + "$meet";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        // The content intent wraps an empty Intent. FLAG_IMMUTABLE is added from API 23 on, and
        // newer releases require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(),
                                                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setContentIntent(pendingIntent)
               .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
               .setContentTitle(getString(R.string.app_name))
               .setSmallIcon(R.drawable.mx_notification_small_icon)
               .setColor(getColor(R.color.mxNotificationColor))
               .setContentText(getString(R.string.screen_is_sharing))
               .setWhen(System.currentTimeMillis());
        // The current time truncated to int; the result may be negative but is effectively never
        // zero, which startForeground does not accept.
        int notificationId = (int) System.currentTimeMillis();
        Notification notification = builder.build();
        // Set after build(), so it replaces whatever defaults the builder produced.
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(notificationId, notification);
    }
}
