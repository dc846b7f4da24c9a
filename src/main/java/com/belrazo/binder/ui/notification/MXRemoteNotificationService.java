/*
 * Runs the push side of the app as a sticky foreground service that owns the messaging SDK through
 * RemoteServiceDelegate. onCreate takes a Wi-Fi lock, schedules the repeating wake alarm, attaches
 * the delegate so its cache folder exists, and enters the foreground. onStartCommand reads an
 * optional push class name and server domains from the intent, and then onStartCommand or onBind
 * creates the SDK once through initBinderSdk. A client can hand over its binder through the stub,
 * and that binder is dropped when the client dies. onDestroy undoes this setup and deletes the
 * remote cache folder, so backupLastUser copies the user files again each time the SDK is created.
 */
package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class MXRemoteNotificationService extends Service {
    public static final String PUSH_INTENT_SERVICE_NAME = "belrazo.push.intentservice";
    public static final String KEY_BASE_DOMAIN = "belrazo.push.base_domain";
    public static final String KEY_HTTPS_DOMAIN = "belrazo.push.https_domain";
    public static final String KEY_WSS_DOMAIN = "belrazo.push.wss_domain";

    public static final String ACTION_START_NOTIFICATION
            = "belrazo.intent.action.START_NOTIFICATION";

    public static final String BOOLEAN_NOTIFICATION_CUSTOMISE
            = "belrazo.intent.boolean.NOTIFICATION_CUSTOMISE";

    /**
     * Server domains taken from start intents; only initBinderSdk reads them, so values that
     * arrive after the SDK was created have no effect.
     */
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;
    /**
     * Set on the first initBinderSdk call, so onBind and repeated onStartCommand calls create the
     * SDK at most once per service instance.
     */
    private boolean sdkCreated = false;
    /**
     * Binder returned from onBind; setBinder keeps the caller's binder and links deathRecipient to
     * it, so the reference is cleared when that caller's process dies.
     */
    private final IRemoteNotificationService.Stub binderStub = new IRemoteNotificationService.Stub() {
        @Override
        public void setBinder(IBinder iBinder) {
            MXRemoteNotificationService.this.remoteBinder = iBinder;
            try {
                MXRemoteNotificationService.this.remoteBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unlinks itself and clears remoteBinder; the null check keeps a second death notice from
     * touching a cleared reference.
     */
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "binderDied()");
            if (MXRemoteNotificationService.this.remoteBinder != null) {
                MXRemoteNotificationService.this.remoteBinder.unlinkToDeath(deathRecipient, 0);
                MXRemoteNotificationService.this.remoteBinder = null;
            }
        }
    };

    private IBinder remoteBinder = null;

    private static final String TAG = MXRemoteNotificationService.class.getSimpleName();

    private WifiManager.WifiLock wifiLock = null;

    /**
     * Started by onCreate on platform levels from JELLY_BEAN_MR2 on; it enters the foreground
     * under the same id, -1000, as the main service and then stops itself straight away.
     */
    public static class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(TAG, "InnerService -> onStartCommand");
            NotificationCompat.Builder notificationBuilder
                    = buildForegroundNotification(this);
            startForeground(-1000, notificationBuilder.build());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Builds the low-priority, silent service notification on the channel id from
     * ApplicationDelegate; the main service and InnerService both post it under id -1000.
     */
    private static NotificationCompat.Builder buildForegroundNotification(Context context) {

        String id = ApplicationDelegate.getInstance().getNotificationChannelID();
        return new NotificationCompat.Builder(context, id)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSound(null);
    }

    public MXRemoteNotificationService() {
    }


    /**
     * Copies lastuser.pb and global.db from the main data folder into the remote cache folder;
     * getCachePath needs attach to have run first.
     */
    private void backupLastUser() {
        String cacheDirPath = RemoteServiceDelegate.getCachePath();
        // strip the ".remote" suffix to get the main data folder
        if (TextUtils.isEmpty(cacheDirPath) || cacheDirPath.length() < 7)
            return;
        // Cutting the last 7 characters turns a path such as files/binder.data.remote into
        // files/binder.data.
        File binderRootFile = new File(cacheDirPath.substring(0, cacheDirPath.length() - 7));
        File lastUserPb = new File(binderRootFile, "lastuser.pb");
        File globalDb = new File(binderRootFile, "global.db");

        File newBinderRootFile = new File(cacheDirPath);
        File newLastUserPb = new File(newBinderRootFile, "lastuser.pb");
        File newGlobalDb = new File(newBinderRootFile, "global.db");
        // Each file is copied only if it exists; an exception is only logged, and a failure on the
        // first copy skips the second.
        try {
            if (lastUserPb.exists()) {
                FileUtilsCompat.copyFile(lastUserPb, newLastUserPb);
            }
            if (globalDb.exists()) {
                FileUtilsCompat.copyFile(globalDb, newGlobalDb);
            }
        } catch (Exception e) {
            Log.w(TAG, "copy last user failed!", e);
        }
    }

    /**
     * Release SDK
     */
    private void releaseSdk() {
        Log.d(TAG, "releaseSDK");
        RemoteServiceDelegate.getInstance().cleanup();
        // Deletes the whole remote cache folder after the SDK is cleaned up, so the files copied
        // by backupLastUser and any SDK data stored there are removed with the service.
        File binderRoot = new File(RemoteServiceDelegate.getCachePath());
        try {
            if (binderRoot.exists()) {
                FileUtilsCompat.forceDelete(binderRoot);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseWifiLock() {
        Log.d(TAG, "Releasing wifi lock");
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * The lock is created once and is not reference counted, so any number of acquire calls is
     * undone by a single release in releaseWifiLock.
     */
    private void acquireWifiLock() {
        Log.d(TAG, "Taking wifi lock");
        if (wifiLock ==null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock("Example_Notification_Service");
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Creates the SDK if onStartCommand has not yet done so; in that case the domain fields
        // are still unset and the default server factory is used.
        initBinderSdk();
        return binderStub;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        Log.setLogLevel(400);

        acquireWifiLock();

        WakefulAlarmReceiver.setWakefulAlarm(this);

        // Must run before initBinderSdk, because it sets the cache path that backupLastUser,
        // releaseSdk and createBinderSDK read.
        RemoteServiceDelegate.getInstance().attach(this);

        NotificationCompat.Builder notificationBuilder = buildForegroundNotification(this);
        // Below JELLY_BEAN_MR2 the service only enters the foreground; from that level on it first
        // starts InnerService, which posts and stops under the same id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1000, notificationBuilder.build());
        } else {
            startService(new Intent(this, InnerService.class));
            startForeground(-1000, notificationBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Foreground state and the Wi-Fi lock are released before releaseSdk tears down the SDK
        // and deletes its cache folder.
        stopForeground(true);
        releaseWifiLock();
        releaseSdk();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // The intent can be null when the system restarts a sticky service; then only
        // initBinderSdk runs, using whatever values the fields already hold.
        if (intent != null) {
            if (intent.hasExtra(PUSH_INTENT_SERVICE_NAME)) {
                MXPushBaseIntentService.setPushIntentServiceClassName(intent.getStringExtra(PUSH_INTENT_SERVICE_NAME));
            }
            if (intent.hasExtra(KEY_BASE_DOMAIN)) {
                baseDomain = intent.getStringExtra(KEY_BASE_DOMAIN);
            }
            if (intent.hasExtra(KEY_HTTPS_DOMAIN)) {
                httpsDomain = intent.getStringExtra(KEY_HTTPS_DOMAIN);
            }
            if (intent.hasExtra(KEY_WSS_DOMAIN)) {
                wssDomain = intent.getStringExtra(KEY_WSS_DOMAIN);
            }
        }
        initBinderSdk();
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private void initBinderSdk() {
        if (sdkCreated) {
            return;
        }
        sdkCreated = true;
        backupLastUser();

        // With all three domains empty, the app-wide factory is used; otherwise baseDomain wins
        // when set, and the HTTPS and WSS domains are used only without it, for example base empty
        // and https set gives SDKBizServerFactory(httpsDomain, wssDomain).
        if (TextUtils.isEmpty(baseDomain) && TextUtils.isEmpty(httpsDomain) && TextUtils.isEmpty(wssDomain)) {
            RemoteServiceDelegate.getInstance().createBinderSDK(this,
                    ApplicationDelegate.getInstance().getBizServerFactory());
        } else {
            SDKBizServerFactory bizServerFactory;
            if (!TextUtils.isEmpty(baseDomain)) {
                bizServerFactory = new SDKBizServerFactory(baseDomain);
            } else {
                bizServerFactory = new SDKBizServerFactory(httpsDomain, wssDomain);
            }
            RemoteServiceDelegate.getInstance().createBinderSDK(this, bizServerFactory);
        }
    }
}
