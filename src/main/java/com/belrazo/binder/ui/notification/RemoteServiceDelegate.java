/*
 * Holds the process-wide messaging SDK for the remote service as a lazily created singleton.
 * attach stores the context and creates the files/binder.data.remote folder; createBinderSDK then
 * fills an SDK config from the server factory, that folder and the native library directory,
 * initializes the SDK and registers itself for notifications. onNotification turns each SDK
 * notification into a broadcast limited to the app's own package, and cleanup releases the SDK and
 * NotificationHelper.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.DefaultBinderSdkLock;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class RemoteServiceDelegate implements MxBinderSdk.OnNotificationListener {
    private static final String TAG = RemoteServiceDelegate.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile RemoteServiceDelegate instance =  null;
    private Context context;
    private MxBinderSdk binderSdk;
    private boolean initialized = false;
    private String cachePath;
    private BizServerFactory bizServerFactory;

    private void initCachePath() {
        File root = new File(context.getFilesDir(), "binder.data.remote");
        if (!root.exists()) {
            root.mkdirs();
        }
        cachePath = root.getAbsolutePath();
    }

    private String findNativeLibraryDir() {
        String path = findLibraryPath("mxisdkcore");
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.getParent();
    }

    /**
     * Reads the singleton directly, so it depends on getInstance and attach having run earlier in
     * this process.
     */
    static String getCachePath() {
        return instance.cachePath;
    }

    /**
     * Joins the provider's user agent, the SDK version string, the provider's version code, the
     * device model and the OS release with slashes; a missing factory leaves its two fields empty.
     */
    private String buildUserAgent() {
        StringBuffer sb = new StringBuffer();
        if (bizServerFactory != null) {
            sb.append(bizServerFactory.getProvider().getUserAgent());
        }
        sb.append("/");
        sb.append("7.16.10");
        sb.append("/");
        if (bizServerFactory != null) {
            sb.append(bizServerFactory.getProvider().getVersionCode());
        }
        sb.append("/");
        sb.append(Build.MODEL);
        sb.append("/");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    public static RemoteServiceDelegate getInstance() {
        if (instance == null) {
            synchronized (RemoteServiceDelegate.class) {
                if (instance == null) {
                    instance = new RemoteServiceDelegate();
                }
            }
        }
        return instance;
    }

    public boolean isOnline() { return true; }

    /**
     * Clears binderSdk after cleanup, so a second call skips the SDK but still calls
     * NotificationHelper.cleanup.
     */
    public void cleanup() {
        Log.e(TAG, "cleanup");
        if (binderSdk != null) {
            binderSdk.cleanup();
            binderSdk = null;
        }
        NotificationHelper.cleanup();
    }

    public void createBinderSDK(Context context, BizServerFactory bizServerFactory) {
        this.context = context;
        this.bizServerFactory = bizServerFactory;
        // With no factory the method returns before any setup, so binderSdk stays null and no
        // notifications are delivered.
        if (bizServerFactory == null) {
            Log.e(TAG, "createBinderSDK: no BizServerFactory implementation!");
            return;
        }

        Flaggr.getInstance().initialize(context);

        // Forwards native SDK logs: Error and Warn keep their level, Info is logged at debug
        // level, and every other level is dropped.
        MXTracer.setNativeLogListener(new OnNativeLogListener() {
            @Override
            public void onOutputLocalLog(String tag, MXLogLevel level, String log) {
                switch (level) {
                    case Error:
                        Log.e(tag, log);
                        break;
                    case Warn:
                        Log.w(tag, log);
                        break;
                    case Info:
                        Log.d(tag, log);
                        break;
                    default:
                        break;
                }
            }
        });

        BinderSdkConfig config = new BinderSdkConfig();
        BinderSdkCertConfig certConfig = new BinderSdkCertConfig();
        certConfig.ignorBadCert = false;
        config.certConfig = certConfig;
        config.appName = buildUserAgent();
        // Looks for the folder that holds libmxisdkcore through the class loader and falls back to
        // the application's nativeLibraryDir when that lookup yields null.
        config.nativeLibraryDir = findNativeLibraryDir();
        if (config.nativeLibraryDir == null) {
            config.nativeLibraryDir = this.context.getApplicationInfo().nativeLibraryDir;
        }
        // cachePath is null unless attach ran first.
        config.cachePath = cachePath;
        config.domainUrl = this.bizServerFactory.getProvider().getDomainUrl();
        config.domainWss = this.bizServerFactory.getProvider().getWssUrl();
        // The lock implementation is set before init and the listener after it.
        binderSdk = SdkFactory.getBinderSdk();
        binderSdk.setMxBinderSdbDbImpl(new DefaultBinderSdkLock(this.context));
        binderSdk.init(context, config);
        binderSdk.setOnNotificationListener(this);
    }


    @Override
    public void onNotification(Bundle bundle) {
        // Restricted to this package; the extra named belrazo with an empty value goes in before
        // the SDK bundle, so a bundle key with the same name would replace it.
        Intent broadcastIntent = new Intent("com.belrazo.push.intent.RECEIVE");
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra("belrazo", "");
        broadcastIntent.putExtras(bundle);
        context.sendBroadcast(broadcastIntent);
    }

    void attach(Context context) {
        this.context = context;
        initCachePath();
    }

    /**
     * Only a BaseDexClassLoader can resolve a library name to a file path here; any other loader
     * gives null.
     */
    private String findLibraryPath(String libraryName) {
        ClassLoader classLoader = context.getApplicationContext().getClassLoader();
        if (classLoader instanceof BaseDexClassLoader) {
            return ((BaseDexClassLoader) classLoader).findLibrary(libraryName);
        }
        return null;
    }

}
