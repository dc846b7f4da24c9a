/*
 * Acts as the process-wide hub between the Android application and the binder SDK, reached through
 * a lazily created singleton and many static helpers. Setup runs in two stages: initialize()
 * prepares folders, branding, crash logging, foreground tracking, proxy detection and emoji fonts,
 * and initInternalSDK() then registers this object as the SDK's storage, org, user, connection and
 * sort-order listener before starting the SDK and uploading pending crash logs. SDK callbacks flow
 * back into this class, which forwards them to optional listeners, to EventBus action events, or
 * to a local broadcast. Proxy handling is shared state: proxy changes or entered credentials
 * reconnect the SDK, and the next CONNECTED callback runs one queued refresh task. Most static
 * helpers require setApplication() or initialize() to have stored the Application first and throw
 * otherwise.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.databinding.ObservableField;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.MobileContactsDataMgr;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.ZipFileUtil;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.meetsdk.util.ProxyChangeListener;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.mepsdk.util.SortOrderPersistUtils;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import ext.org.apache.commons.lang3.time.DateFormatUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Application delegate
 */

public class ApplicationDelegate implements MxBinderSdk.OnStorageUsageListener, MxBinderSdk.OnUserOrgStateListener, MxBinderSdk.OnUserStateListener, MxBinderSdk.OnConnectionStateListener, ProxyChangeListener.Delegate, MxBinderSdk.OnClearSortOrderListener {

    /**
     * Org branding preference, there are more keys in it
     */
    public static final String PREF_ORG_BRANDING = "org_branding";

    /**
     * Name of the private preferences file that holds the last signed-in user id and portal URL;
     * clearLastUserPrefs() wipes the whole file.
     */
    public static final String PREF_LAST_USER = "last_user";
    public static final String PREF_KEY_USER_ID = "userId";
    public static final String PREF_KEY_PORTAL_URL = "portal_url";
    /**
     * Sent through LocalBroadcastManager after each ONLINE user state, once forceUpgrading has
     * been updated, so receivers can read the new value.
     */
    public static final String ACTION_CHECK_UPDATE = "com.belrazo.action.ACTION_CHECK_UPDATE";

    private static final String TAG = "ApplicationDelegate";

    /**
     * Volatile so that the double-checked locking in getInstance() never hands out a partly
     * constructed object to another thread.
     */
    private static volatile ApplicationDelegate instance;
    /**
     * Static copy of the last user id, filled from preferences by readUserIdFromLocal() or from
     * the SDK on any non-NONE user state, and cleared by resetLastUser().
     */
    private static String lastUserId;

    /**
     * These invitation and sign-up values live only in memory for the process lifetime; nothing
     * here writes them to preferences.
     */
    private static String invitedOrgId;
    private static String invitedOrgName;
    private static boolean fromSignUp;
    private static boolean userGroupStatesChanged;

    /**
     * Created in initialize() and removed from Foreground in cleanup(true); it is kept so that
     * exactly this instance can be unregistered.
     */
    private Foreground.Listener foregroundListener;

    private Application application;

    private BizServerFactory bizServerFactory;

    private String appDataFolder;

    /**
     * Guards initialize() against running twice; it only becomes true at the end of a successful
     * run and is reset by cleanup(true).
     */
    private boolean initialized;

    private ProxyChangeListener proxyChangeListener;
    private String userAgentName;
    private File cacheDirectory;
    private LocationServiceFactory locationServiceFactory;
    private IcalFactory icalFactory;
    private AppVersionFactory versionFactory;

    /**
     * Observable for data binding, starting at 0; this class only exposes it and never changes it.
     */
    private ObservableField<Integer> officeStatus = new ObservableField<>(0);

    /**
     * Set only after the SDK init and its follow-up steps in initInternalSDK() finish;
     * applyProxySettings() stays a no-op until then.
     */
    private boolean isdkInitialized = false;
    private Navigator.OnViewMeetListener viewMeetListener;

    private String notificationChannelId;

    // The binder which is opened
    private UserBinder openedBinder;

    // The files list will be imported
    private List<Uri> openInUris;

    private PartnerServiceFactory partnerServiceFactory;
    private IcalParser icalParserImpl;
    private MxBinderSdk.OnUserOrgStateListener userOrgStateListener;
    /**
     * Updated on every ONLINE user state from the detail code, and reset by cleanup(true).
     */
    private boolean forceUpgrading;
    /**
     * Prevents stacking proxy password dialogs; set after the dialog is shown and cleared by
     * either of its callbacks.
     */
    private boolean authorizationDialogShowing = false;
    /**
     * Together with disconnectRetryCount this throttles the proxy warning: the alert is offered
     * once per run of proxy failures and re-armed by a connect, a non-proxy disconnect or a
     * changed proxy.
     */
    private boolean proxyAlertEnabled = true;
    private int disconnectRetryCount = 0;

    /**
     * One-shot work to run on the next CONNECTED state; applyProxySettings() stores a refresh task
     * here and onConnectionStateChanged() runs and clears it.
     */
    private ConnectionTask pendingConnectionTask = null;

    private boolean mepSdk;

    private OnAppKilledListener onAppKilledListener;

    /**
     * Asks the SDK for its temp folder, so the result depends on the SDK having been set up;
     * getPicturesFolder() falls back to the cache directory when this is empty.
     */
    public static String getTempFolder() {
        return SdkFactory.getBinderSdk().getResourceTempFolder();
    }

    public interface ProxyNotificationObserver {
        void onProxyAuthorization();
    }

    public interface OnAppKilledListener {
        void onAppKilled();
    }

    /**
     * Public mutable list shared by every caller of getReadAttachmentList(); this class never adds
     * to it or clears it.
     */
    public List<String> mReadAttachmentList = new ArrayList<>();

    private ProxyNotificationObserver proxyStateObserver;

    public void setProxyStateObserver(ProxyNotificationObserver observer) {
        proxyStateObserver = observer;
    }

    private SessionTimeoutCallback sessionTimeoutCallback;

    public void setSessionTimeoutCallback(SessionTimeoutCallback callback) {
        sessionTimeoutCallback = callback;
    }

    public SessionTimeoutCallback getSessionTimeoutCallback() {
        return sessionTimeoutCallback;
    }

    /**
     * Shows nothing unless the application is set and in the foreground, so a warning is never
     * raised while the app is in the background.
     */
    private void showProxyWarning() {
        if (application == null || !Foreground.get().isForeground()) {
            return;
        }
        MXProxyAuthorizationDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.proxy_connection_warning), R.string.OK, new MXProxyAuthorizationDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Synchronized on the class, like the getter, so that reads and writes of topActivity from
     * different threads are ordered.
     */
    public static synchronized void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    public static synchronized Activity getTopActivity() {
        return topActivity;
    }

    /**
     * A fallback for getTopContext() when the lifecycle monitor reports no activity.
     */
    private static Activity topActivity;

    /**
     * Second-resolution timestamp in the pattern MM-dd-yyyy.HH.mm.ss, used to make uploaded crash
     * file names distinct.
     */
    private static String currentTimestamp() {
        return DateFormatUtils.format(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Resolves the best context for resources: first the lifecycle monitor's top activity, then
     * the stored topActivity, then the Application. It reads instance.application directly, so
     * callers check that the instance exists first.
     */
    private static Context getTopContext() {
        ContextWrapper contextWrapper = MXActivityLifeCycleMonitor.getInstance().getTopActivity();
        if (contextWrapper == null) {
            contextWrapper = getTopActivity();
            if (contextWrapper == null) {
                contextWrapper = instance.application;
            }
        }
        return contextWrapper;
    }

    public interface SessionTimeoutCallback {
        boolean isSessionTimeout();
    }

    /**
     * Uploads leftover crash files only while the Wi-Fi network reports connected; on any other
     * network the files stay in place and are tried again the next time the SDK is initialized.
     */
    private void uploadCrashLogs() {
        ConnectivityManager connManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null && mWifi.isConnected()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The scan runs on an AsyncTask background thread, and listFiles() returning
                    // null (missing or unreadable folder) ends the task quietly.
                    File appDataFolder = new File(getAppDataFolder());
                    File files[] = appDataFolder.listFiles();
                    if (files == null) return null;

                    // lastlogs.zip is only uploaded alongside a signal crash; for other files it
                    // is left where it is.
                    File allLogFiles = new File(appDataFolder, "lastlogs.zip");
                    try {
                        for (File file : files) {
                            // A file counts as a native crash when its name contains .dmp and as a
                            // signal crash when it contains lastcrash.exception; all other files
                            // are skipped.
                            boolean nativeCrash = file.getName().indexOf(".dmp") != -1;
                            boolean signalCrash = file.getName().indexOf("lastcrash.exception") != -1;
                            if (!nativeCrash && !signalCrash) {
                                continue;
                            }

                            // The upload name is built as android.xeshare.<versionName>, then
                            // -native.<encoded device> for native crashes, then
                            // .crash.<timestamp>; the same base name is reused for the matching
                            // .exception and .zip files.
                            StringBuffer logName = new StringBuffer();
                            logName.append("android.xeshare.");
                            logName.append(UIDevice.getVersionName(application));

                            File crashLog = null;
                            if (nativeCrash) {
                                logName.append("-native");
                                String originalDeviceInfo = String.format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                                Log.i(TAG, "originalDeviceInfo={}", originalDeviceInfo);
                                // URL-safe Base64 without wrapping or padding uses only letters,
                                // digits, '-' and '_', so the release/model string can sit inside
                                // a file name even when the model contains spaces or slashes.
                                byte[] x = Base64.encode(originalDeviceInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                                String encodedDeviceInfo = new String(x, StandardCharsets.UTF_8);
                                Log.i(TAG, "encodedDeviceInfo={}", encodedDeviceInfo);
                                logName.append(".");
                                logName.append(encodedDeviceInfo);

                                // crash.log beside the dump gets the device release and model
                                // appended in plain text before it is zipped further down.
                                crashLog = new File(file.getParent(), "crash.log");
                                if (crashLog.exists()) {
                                    FileUtilsCompat.write(crashLog, String.format("\r\n(Device: %s/%s)", Build.VERSION.RELEASE, Build.MODEL), "UTF-8", true);
                                }
                            }

                            logName.append(".crash.");
                            logName.append(currentTimestamp());

                            // An existing file with the same name is deleted first so that the
                            // move below does not collide with it.
                            File crashFile = new File(getTempFolder(), String.format("%s.exception", logName));
                            if (crashFile.exists())
                                crashFile.delete();

                            Log.v(TAG, "uploadCrashLogs(), stack trace file: {}", crashFile.getAbsolutePath());
                            // The crash file is moved out of the app data folder before upload, so
                            // the same crash is not found and re-uploaded on a later scan.
                            FileUtilsCompat.moveFile(file, crashFile);
                            SdkFactory.getBinderSdk().uploadCrashReport(crashFile.getAbsolutePath());

                            // For a signal crash the whole lastlogs.zip is moved and uploaded
                            // under the same base name with a .zip suffix.
                            if (allLogFiles.exists() && signalCrash) {
                                // Log everything when signal crash
                                Log.v(TAG, "upload all logs");
                                File logFile = new File(getTempFolder(), String.format("%s.zip", logName));
                                Log.v(TAG, "uploadCrashLogs(), log file: {}", logFile.getAbsolutePath());
                                if (logFile.exists()) logFile.delete();

                                FileUtilsCompat.moveFile(allLogFiles, logFile);
                                SdkFactory.getBinderSdk().uploadCrashReport(logFile.getAbsolutePath());
                            }

                            // For a native crash the annotated crash.log is zipped into
                            // <name>.zip, deleted, and the archive uploaded.
                            if (crashLog != null && crashLog.exists() && nativeCrash) {
                                Log.v(TAG, "upload all logs");
                                File logFile = new File(getTempFolder(), String.format("%s.zip", logName));
                                Log.v(TAG, "uploadCrashLogs(), log file: {}", logFile.getAbsolutePath());

                                if (!logFile.exists())
                                    logFile.createNewFile();
                                ZipFileUtil.compressFiles(new File[]{crashLog}, logFile);
                                FileUtilsCompat.deleteQuietly(crashLog);

                                SdkFactory.getBinderSdk().uploadCrashReport(logFile.getAbsolutePath());
                            }
                        }
                    } catch (IOException e) {
                        // An IOException aborts the loop, so the files after the failing one wait
                        // for a later scan.
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }
    }


    /**
     * Creates binder.data under the app's private files directory and stores its absolute path;
     * initialize() calls it when no folder has been set yet.
     */
    public void createAppDataFolder(Context context) {
        File appFolder = new File(context.getFilesDir(), "binder.data");
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        appDataFolder = appFolder.getAbsolutePath();
    }

    /**
     * Throws until createAppDataFolder() has run, since crash logging and SDK caching both depend
     * on this path.
     */
    public String getAppDataFolder() {
        if (appDataFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }
        return appDataFolder;
    }

    public void setNotificationChannelID(String id) {
        notificationChannelId = id;
    }

    /**
     * Lazily falls back to the package name when no channel id was set, and stores that fallback
     * for later calls.
     */
    public String getNotificationChannelID() {
        if (TextUtils.isEmpty(notificationChannelId)) {
            notificationChannelId = application.getPackageName();
        }
        return notificationChannelId;
    }

    /**
     * The high-priority channel id is the normal id plus "(HIGH)", for example a package name
     * com.app.x yields com.app.x(HIGH); calling this also stores the fallback id.
     */
    public String getHighPriorityNotificationChannelID() {
        if (TextUtils.isEmpty(notificationChannelId)) {
            notificationChannelId = application.getPackageName();
        }
        return notificationChannelId + "(HIGH)";
    }

    public Application getApplication() {
        // Reads the application through the singleton rather than this object, so it returns the
        // same value from any instance.
        return instance.application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public ObservableField<Integer> getOfficeStatus() {
        return officeStatus;
    }

    public boolean isISDKInitialized() {
        return isdkInitialized;
    }

    public void setBizServerFactory(BizServerFactory bizServerFactory) {
        this.bizServerFactory = bizServerFactory;
    }

    public BizServerFactory getBizServerFactory() {
        return this.bizServerFactory;
    }

    /**
     * Requires bizServerFactory to be set; returns null, after logging, when the domain URL plus
     * path is not a valid URL.
     */
    public URL getResetPasswordUrl() {
        URL resetpassword = null;
        try {
            resetpassword = new URL(bizServerFactory.getProvider().getDomainUrl() + "/resetpassword?view_model=simple");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return resetpassword;
    }

    public URL getSSOLoginUrl() {
        URL loginUrl = null;
        try {
            loginUrl = new URL(bizServerFactory.getProvider().getDomainUrl() + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return loginUrl;
    }

    /**
     * Goes through getDomainUrl(), which gives null without a factory; "null/policies" then has no
     * protocol, the URL constructor throws, and the method returns null.
     */
    public URL getTermsOfServiceAndPrivacyPolicyUrl() {
        URL policy = null;
        try {
            policy = new URL(getDomainUrl() + "/policies");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return policy;
    }

    /**
     * Builds <domainUrl>/latest/webapp/#/appPortal; unlike getDomainUrl(), this needs
     * bizServerFactory to be set.
     */
    public String getEmbeddedAppHomeUrl() {
        StringBuilder appHomeUrl = new StringBuilder();
        appHomeUrl.append(getBizServerFactory().getProvider().getDomainUrl());
        appHomeUrl.append("/latest/webapp/#/appPortal");
        return appHomeUrl.toString();
    }

    /**
     * Appends the binder id after the subscription path, so an id "B1" gives
     * <domainUrl>/latest/webapp/#/subscription/B1.
     */
    public String getSubscriptionAppHomeUrl(String binderId) {
        StringBuilder appHomeUrl = new StringBuilder();
        appHomeUrl.append(getBizServerFactory().getProvider().getDomainUrl());
        appHomeUrl.append("/latest/webapp/#/subscription/");
        appHomeUrl.append(binderId);
        return appHomeUrl.toString();
    }

    public Navigator.OnViewMeetListener getViewMeetListener() {
        return viewMeetListener;
    }

    public void setOnViewMeetListener(Navigator.OnViewMeetListener listener) {
        viewMeetListener = listener;
    }

    public PartnerServiceFactory getPartnerServiceFactory() {
        return partnerServiceFactory;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory partnerServiceFactory) {
        this.partnerServiceFactory = partnerServiceFactory;
    }

    /**
     * A meeting in progress counts as user interaction even when the flag is false.
     */
    public boolean isUserInteractionEnabled() {
        return userInteractionEnabled || LiveMeetManager.isMeetInProgress();
    }

    // flag whether user interaction enabled
    private boolean userInteractionEnabled;

    /**
     * Only logs and writes when the value actually changes, so repeated calls with the same value
     * are quiet.
     */
    public void setUserInteractionEnabled(boolean enabled) {
        if (userInteractionEnabled != enabled) {
            Log.d(TAG, "setUserInteractionEnabled: enabled={}", enabled);
            userInteractionEnabled = enabled;
        }
    }

    public void setUserAgentName(String userAgentName) {
        this.userAgentName = userAgentName;
    }

    public String getUserAgentName() {
        return userAgentName;
    }

    /**
     * Reports foreground when no application has been set, since Foreground state is only tracked
     * after initialize().
     */
    public boolean isForeground() {
        if (application != null) {
            return Foreground.get().isForeground();
        }

        return true;
    }

    /**
     * Produces <provider agent>/7.16.10/<versionCode>/<model>/<release>/Android; without a factory
     * the provider parts are empty, giving a value that starts /7.16.10//.
     */
    private String buildUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        if (bizServerFactory != null) {
            userAgent.append(bizServerFactory.getProvider().getUserAgent());
        }
        userAgent.append("/");
        userAgent.append("7.16.10");
        userAgent.append("/");
        if (bizServerFactory != null) {
            userAgent.append(bizServerFactory.getProvider().getVersionCode());
        }
        userAgent.append("/");
        userAgent.append(Build.MODEL);
        userAgent.append("/");
        userAgent.append(Build.VERSION.RELEASE);
        userAgent.append("/");
        userAgent.append("Android");
        return userAgent.toString();
    }

    public boolean isForceUpgrading() {
        return forceUpgrading;
    }

    /**
     * Starts the SDK without certificate pinning.
     */
    public void initInternalSDK() {
        initInternalSDK(null);
    }

    /**
     * Does nothing unless bizServerFactory is set and the SDK has not been initialized yet, so
     * repeated calls are harmless until cleanup(true) resets the flag.
     */
    public void initInternalSDK(BinderSdkCertConfig pinCert) {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}", this.bizServerFactory, isdkInitialized, appDataFolder);
        if (this.bizServerFactory != null && !isdkInitialized) {
            // Listeners and the ical parser are registered before init() so that callbacks raised
            // during startup already reach this object; setIcalParserImpl() must therefore be
            // called before this method to take effect.
            SdkFactory.getBinderSdk().setOnUserOrgStateListener(this);
            SdkFactory.getBinderSdk().setOnStorageUsageListener(this);
            SdkFactory.getBinderSdk().addConnectionStateListener(this);
            SdkFactory.getBinderSdk().addUserStateListener(this);
            SdkFactory.getBinderSdk().setOnClearSortOrderListener(this);
            SdkFactory.getBinderSdk().setIcalParserImpl(icalParserImpl);
            SdkFactory.getBinderSdk().setMxBinderSdbDbImpl(new DefaultBinderSdkLock(getContext()));
            // The user agent is built both for SdkFactory and as the config's app name; both calls
            // give the same string.
            SdkFactory.setUserAgent(buildUserAgent());

            BinderSdkConfig config = new BinderSdkConfig();
            config.appName = buildUserAgent();
            config.cachePath = appDataFolder;

            BizServerProvider provider = bizServerFactory.getProvider();
            config.domainUrl = provider.getDomainUrl();
            config.domainWss = provider.getWssUrl();
            config.domainEmail = provider.getDomainEmail();
            // Multiple account support follows whether site names are enabled for this
            // application.
            config.enableMultipleAccountSupport = AndroidUtils.isSiteNameEnabled(application);

            // Prefers the folder that actually contains the mxisdkcore library found by the class
            // loader, and falls back to the ApplicationInfo native library dir when the lookup
            // fails.
            config.nativeLibraryDir = getNativeLibraryDir();
            if (config.nativeLibraryDir == null) {
                config.nativeLibraryDir = application.getApplicationInfo().nativeLibraryDir;
            }
            config.certConfig = pinCert;
            config.language = LocaleManager.getAcceptLang(application);
            Log.d(TAG, "language = "+config.language);

            // A proxy is passed to the SDK only when one is known and its host is non-empty; every
            // field of the detected proxy is copied into the SDK's proxy config.
            NetworkProxy networkProxy = MXProxyInfoUtil.getInstance().getProxy();
            if (networkProxy != null && !TextUtils.isEmpty(networkProxy.proxy)) {
                config.hasProxy = true;
                BinderSdkProxyConfig proxyConfig = new BinderSdkProxyConfig();
                config.proxyConfig = proxyConfig;
                proxyConfig.authentication = networkProxy.authorization;
                proxyConfig.httpEnabled = networkProxy.httpEnabled;
                proxyConfig.httpsEnabled = networkProxy.httpsEnabled;
                proxyConfig.socket5Enabled = networkProxy.socket5Enabled;
                proxyConfig.name = networkProxy.name;
                proxyConfig.pass = networkProxy.pass;
                proxyConfig.proxy = networkProxy.proxy;
                proxyConfig.port = networkProxy.port;
            }

            // Everything after this call uses the started SDK: crash upload needs its temp folder
            // and upload API, and branding and core setup follow it.
            SdkFactory.getBinderSdk().init(application, config);

            MXTracer.setLogLevel(MXLogLevel.Info);

            uploadCrashLogs();
            OrgBranding.getInstance().initializeWithISDK();
            MEPCoreManager.getInstance().init(application, config.domainUrl);
            // Set last, so a failure in any step above leaves the SDK marked uninitialized.
            isdkInitialized = true;
        }
        Log.i(TAG, "initInternalSDK: end");
    }

    /**
     * Returns the parent folder of the resolved library file, or null when the library cannot be
     * found.
     */
    private String getNativeLibraryDir() {
        String path = findNativeLibrary("mxisdkcore");
        if (path == null) {
            return null;
        }

        File file = new File(path);
        return file.getParent();
    }

    /**
     * Only BaseDexClassLoader offers findLibrary(); any other class loader yields null.
     */
    private String findNativeLibrary(String libName) {
        ClassLoader classLoader = application.getClassLoader();
        if (classLoader instanceof BaseDexClassLoader) {
            return ((BaseDexClassLoader) classLoader).findLibrary(libName);
        }
        return null;
    }

    /**
     * commit() writes synchronously, so the last user id and portal URL are gone before the method
     * returns.
     */
    private static void clearLastUserPrefs(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        sharedPrefs.edit().clear().commit();
    }

    /**
     * Posts ActionEvent 170 on the default EventBus; subscribers elsewhere carry out the actual
     * sign-out.
     */
    public void logout() {
        ActionEvent event = new ActionEvent(170);
        EventBus.getDefault().post(event);
    }

    /**
     * true tears down the SDK and engine state so that initialize() and initInternalSDK() can run
     * again; false keeps the SDK running and clears per-user state, which onUserStateChanged()
     * does when the user state becomes NONE.
     */
    public void cleanup(boolean terminateMoxie) {
        Log.i(TAG, "cleanup: releaseCoreSdkInstance={}", terminateMoxie);
        if (terminateMoxie) {
            // Resetting both flags is what allows a later initialize() and initInternalSDK() to
            // run their full setup again.
            initialized = false;
            isdkInitialized = false;
            forceUpgrading = false;

            InteractorFactory.getInstance().makeMyProfileInteractor().release();

            MEPCoreManager.getInstance().cleanup();

            SdkFactory.getBinderSdk().cleanup();

            // The listener is removed here because initialize() adds a fresh one and two
            // registered listeners would both fire.
            Foreground.get().removeListener(foregroundListener);
            foregroundListener = null;

        } else {
            // The user path clears stored proxy preferences, posts the logout event, drops
            // branding, contacts and ghost meetings, and deletes the last-user preferences.
            MXProxyInfoUtil.getInstance().clearPreference();

            logout();
            OrgBranding.getInstance().cleanup();
            Branding.getInstance().cleanup();

            MobileContactsDataMgr.getInstance().clear();

            MxSessionManager.getInstance().clearGhostMeets();
            clearLastUserPrefs(application);
        }
    }

    /**
     * Null-safe variant: returns null instead of throwing when no BizServerFactory is set.
     */
    public String getDomainUrl() {
        String domainUrl = null;
        if (bizServerFactory != null) {
            domainUrl = bizServerFactory.getProvider().getDomainUrl();
        }
        return domainUrl;
    }

    public LocationServiceFactory getLocationServiceFactory() {
        return locationServiceFactory;
    }

    public void setLocationServiceFactory(LocationServiceFactory locationServiceFactory) {
        this.locationServiceFactory = locationServiceFactory;
    }

    public IcalFactory getIcalFactory() {
        return icalFactory;
    }

    public void setIcalFactory(IcalFactory icalFactory) {
        this.icalFactory = icalFactory;
    }

    public AppVersionFactory getVersionFactory() {
        return versionFactory;
    }

    public void setVersionFactory(AppVersionFactory versionFactory) {
        this.versionFactory = versionFactory;
    }

    /**
     *
     * @return telconf page url
     */
    public String getTelConfUrl() {
        return getDomainUrl() + "/dial-in";
    }

    /**
     * Throws unless setApplication() supplied the Application earlier.
     */
    public void initialize() {
        if (application != null) {
            initialize(application);
        } else {
            throw new IllegalStateException("You must call setApplication() first!");
        }
    }

    /**
     * A second call only logs a warning; the flag is set at the very end, so a call that returns
     * early can be repeated.
     */
    public void initialize(Application application) {
        if (initialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }

        Log.i(TAG, "initialize() begin");
        this.application = application;

        // Without a BizServerFactory setup stops here and initialized stays false, although the
        // application has already been stored.
        if (bizServerFactory == null) {
            Log.e(TAG, "initialize: no BizServerFactory implementation!");
            return;
        }

        // The folder must exist before the native crash logger below, since getAppDataFolder()
        // throws when it is unset.
        if (appDataFolder == null) {
            createAppDataFolder(application);
        }

        cacheDirectory = this.application.getCacheDir();
        OrgBranding.getInstance().initialize();

        try {
            // A failure to create the meeting manager is printed and ignored so that the rest of
            // the setup still runs.
            LiveMeetManager.createInst(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MXNativeCrashLogger.initializeLogger(getContext(), getAppDataFolder());

        // Background and foreground handlers cooperate through the key_pref_base_pid preferences
        // to detect that the process was replaced while the app was away.
        foregroundListener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                Log.i(TAG, "onBecameForeground");
                if (initialized) {
                    SdkFactory.getBinderSdk().statisticUserEnterForground();
                }
                // The process id check only runs for a logged-in user; the preferences are reset
                // afterwards so each background period is checked once.
                if (SdkFactory.getBinderSdk().isLoggedIn()) {
                    int newPid = android.os.Process.myPid();
                    SharedPreferences preferences = ApplicationDelegate.getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                    boolean needCheckPid = preferences.getBoolean("key_trim_memory", false);
                    // If the stored id differs from the current one, the process was restarted.
                    // For example, backgrounding in process 1234 stores 1234 and the flag true;
                    // returning in process 5678 makes the ids differ, so the app-killed listener
                    // fires.
                    if (needCheckPid) {
                        int oldPid = preferences.getInt("key_trim_memory_pud", 0);
                        Log.d(TAG, "onBecameForeground oldPid:{} newPid:{}", oldPid, newPid);
                        if (oldPid != newPid) {
                            if (ApplicationDelegate.getInstance().getOnAppKilledListener() != null) {
                                ApplicationDelegate.getInstance().getOnAppKilledListener().onAppKilled();
                            }
                        }
                    }

                    // Reset to 0 and false so that a later foreground switch without a new
                    // background period does not report a kill again.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("key_trim_memory_pud", 0);
                    editor.putBoolean("key_trim_memory", false);
                    editor.commit();

                    boolean notificationsEnabled = AndroidUtils.areNotificationsEnabled(application, getNotificationChannelID());
                    Log.d(TAG, "onBecameForeground: notification settings, old={}, new={}", ApplicationDelegate.this.notificationsEnabled, notificationsEnabled);
                }
            }

            @Override
            public void onBecameBackground() {
                Log.i(TAG, "onBecameBackground");
                // The SDK is told about the background only when no meeting is running, but the
                // cache is saved to disk either way.
                if (initialized) {
                    if (!LiveMeetManager.isMeetInProgress()) {
                        SdkFactory.getBinderSdk().setAppBackground();
                    } else {
                        Log.w(TAG, "onBecameBackground: meet in progress!");
                    }

                    SdkFactory.getBinderSdk().saveCacheToDisk();
                }
                // Records the current process id and raises the check flag each time the app goes
                // to the background, whether logged in or not.
                int currentPid = android.os.Process.myPid();
                SharedPreferences preferences = ApplicationDelegate.getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("key_trim_memory_pud", currentPid);
                editor.putBoolean("key_trim_memory", true);
                editor.commit();
                notificationsEnabled = AndroidUtils.areNotificationsEnabled(application, getNotificationChannelID());
            }
        };
        // Foreground.init() is called before adding the listener, and isForeground() relies on
        // this registration.
        Foreground.init().addListener(foregroundListener);

        MXProxyInfoUtil.getInstance().initWithTargetUrl("https://www.vendor.example", ApplicationDelegate.getString(R.string.Encoder));
        MXProxyInfoUtil.getInstance().resetProxyInfo();

        // Starts watching for system proxy changes; each change arrives in proxySettingsChanged().
        proxyChangeListener = ProxyChangeListener.create(application, this);
        proxyChangeListener.start();
        // Set before emoji setup, so a failure there still leaves the delegate marked initialized.
        initialized = true;
        initEmojiCompat(application);

        Log.i(TAG, "initialize() end");
    }

    /**
     * Requests the emoji font from the Google Play services font provider, using the certificate
     * array resource to verify the provider, and replaces all emoji in text.
     */
    private static void initEmojiCompat(Context context) {
        FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.Config c = new FontRequestEmojiCompatConfig(context, fontRequest)
                .setReplaceAll(true);
        EmojiCompat compat = EmojiCompat.init(c);

        // If loading has already failed right after init(), the same configuration is installed
        // again with reset().
        if (compat.getLoadState() == EmojiCompat.LOAD_STATE_FAILED) {
            EmojiCompat.reset(c);
        }
    }

    private boolean notificationsEnabled;

    /**
     * Credentials are only stored when a proxy host is configured; they are then pushed to the SDK
     * through applyProxySettings().
     */
    private void setProxyCredentials(String user, String password) {
        if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            MXProxyInfoUtil.getInstance().setUserNamePass(user, password);
            applyProxySettings();
        }
    }

    /**
     * Reconnects the SDK with the current proxy, or with no proxy when none or an empty host is
     * found, and queues a refresh that runs on the next CONNECTED callback.
     */
    private void applyProxySettings() {
        if (!isdkInitialized) {
            // do nothing
            return;
        }

        NetworkProxy networkProxy = MXProxyInfoUtil.getInstance().getProxy();
        if (networkProxy != null && !TextUtils.isEmpty(networkProxy.proxy)) {
            BinderSdkProxyConfig proxyConfig = new BinderSdkProxyConfig();
            proxyConfig.proxy = networkProxy.proxy;
            proxyConfig.port = networkProxy.port;
            proxyConfig.name = networkProxy.name;
            proxyConfig.pass = networkProxy.pass;
            proxyConfig.httpEnabled = networkProxy.httpEnabled;
            proxyConfig.httpsEnabled = networkProxy.httpsEnabled;
            proxyConfig.socket5Enabled = networkProxy.socket5Enabled;
            proxyConfig.authentication = networkProxy.authorization;
            SdkFactory.getBinderSdk().reconnectWithProxy(proxyConfig);
        } else {
            SdkFactory.getBinderSdk().reconnectWithProxy(null);
        }

        // The refresh is deferred because the reconnect completes asynchronously; running it now
        // would refresh against the old connection.
        pendingConnectionTask = new ConnectionTask() {
            @Override
            public void run() {
                postRefreshEvent();
            }
        };
    }

    /**
     * Posts ActionEvent 167 on the default EventBus; it is only sent from the queued connection
     * task.
     */
    private void postRefreshEvent() {
        ActionEvent event = new ActionEvent(167);
        EventBus.getDefault().post(event);
    }

    /**
     * Simple callback used for pendingConnectionTask.
     */
    private interface ConnectionTask {
        void run();
    }

    // region Singleton
    public static ApplicationDelegate getInstance() {
        // Double-checked locking: the synchronized block is entered only while no instance exists,
        // and the inner check prevents two threads from both creating one.
        if (instance == null) {
            synchronized (ApplicationDelegate.class) {
                if (instance == null) {
                    instance = new ApplicationDelegate();
                }
            }
        }

        return instance;
    }
    // endregion

    // region Static Methods
    public static Context getContext() {
        // Only needs an Application set through setApplication() or initialize(); full
        // initialization is not checked.
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application;
    }

    public static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    public static ContentResolver getContentResolver() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getContentResolver();
    }

    /**
     * Only checks the instance; the answer comes from the SDK.
     */
    public static boolean isLoggedIn() {
        if (instance == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return SdkFactory.getBinderSdk().isLoggedIn();
    }

    public static String getPackageName() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getPackageName();
    }

    public static SharedPreferences getPrefs(String name, int mode) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getSharedPreferences(name, mode);
    }

    public static Drawable getDrawable(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getDrawable(resId);
    }

    /**
     * Returns null when neither the SDK temp folder nor the cache directory exists; otherwise
     * creates a pictures subfolder there if needed and returns its path.
     */
    public static String getPicturesFolder() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        String temp = getTempFolder();
        File tempDir;
        // An empty temp path from the SDK falls back to the cache directory recorded by
        // initialize(), which is null before initialize() runs.
        if (TextUtils.isEmpty(temp)) {
            tempDir = instance.cacheDirectory;
        } else {
            tempDir = new File(temp);
        }

        if (tempDir == null || !tempDir.exists()) {
            return null;
        }

        File picDir = new File(tempDir, "pictures");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }

        return picDir.getAbsolutePath();
    }


    /**
     * Strings come from the top context, so an activity's resources are used when one is available
     * instead of the Application's.
     */
    public static String getString(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return getTopContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return getTopContext().getString(resId, formatArgs);
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return getTopContext().getResources().getQuantityString(resId, quantity, formatArgs);
    }

    public static String getOrigString(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return getTopContext().getString(resId);
    }

    /**
     * Returns the dimension rounded to whole pixels, from the Application's resources rather than
     * the top context.
     */
    public static int getDimen(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getDimensionPixelSize(resId);
    }

    public static int getInteger(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getInteger(resId);
    }

    public static LayoutInflater getLayoutInflater() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return (LayoutInflater) instance.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static String getApplicationName() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getApplicationInfo().loadLabel(instance.application.getPackageManager()).toString();
    }

    /**
     * An empty or null id writes nothing, so an earlier stored id stays; commit() makes the write
     * synchronous.
     */
    public static void writeUserIdToLocal(final Context context, final String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!TextUtils.isEmpty(userId)) {
            editor.putString(PREF_KEY_USER_ID, userId);
            editor.commit();
        }
    }

    /**
     * Only fills the static lastUserId; callers read it through getLastUserId().
     */
    public static void readUserIdFromLocal(final Context context) {
        if (context == null) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            lastUserId = sharedPreferences.getString(PREF_KEY_USER_ID, null);
            Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", lastUserId);
        }
    }

    public static String getLastUserId() {
        return lastUserId;
    }

    /**
     * Clears only the in-memory copy; the stored preference stays until clearLastUserPrefs() or a
     * new write.
     */
    public static void resetLastUser() {
        lastUserId = null;
    }

    /**
     * Returns null when there is no context or no URL was stored.
     */
    public static String readPortalURLFromLocal(final Context context) {
        if (context == null) {
            Log.w(TAG, "readPortalURLFromLocal(), no context!");
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(PREF_KEY_PORTAL_URL, null);
        }
        return null;
    }

    /**
     * An empty URL writes nothing, leaving any earlier stored URL in place.
     */
    public static void writePortalURLToLocal(final Context context, final String portalUrl) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!TextUtils.isEmpty(portalUrl)) {
            editor.putString(PREF_KEY_PORTAL_URL, portalUrl);
            editor.commit();
        }
    }

    public static void setInvitedOrgId(String orgId) {
        invitedOrgId = orgId;
    }

    public static void setFromSingUp(boolean fromSingUp) {
        ApplicationDelegate.fromSignUp = fromSingUp;
    }

    public static boolean isFromSingUp() {
        return fromSignUp;
    }

    public static void setInvitedOrgName(String orgName) {
        invitedOrgName = orgName;
    }

    public static String getInvitedOrgId() {
        return invitedOrgId;
    }

    public static String getInvitedOrgName() {
        return invitedOrgName;
    }

    public static void startRemoteService(Context context, String pushAction) {
        startRemoteService(context, pushAction, null, null, null);
    }

    /**
     * Without a context nothing starts; the push action extra is added only when non-empty.
     */
    public static void startRemoteService(Context context, String pushAction, String domain, String httpsDomain, String wssDomain) {

        if (context == null) {
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
            return;
        }

        Log.d(TAG, "startRemoteService()");
        Intent intent = new Intent(context, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        if (!TextUtils.isEmpty(pushAction)) {
            intent.putExtra("belrazo.push.intentservice", pushAction);
        }

        // A base domain replaces the separate https and wss domains; only when it is empty are
        // those two put in, even if they are null.
        if (!TextUtils.isEmpty(domain)) {
            intent.putExtra("belrazo.push.base_domain", domain);
        } else {
            intent.putExtra("belrazo.push.https_domain", httpsDomain);
            intent.putExtra("belrazo.push.wss_domain", wssDomain);
        }

        // Starts the notification service as a foreground service.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void setOnUserGroupStatesChanged(boolean enabled) {
        userGroupStatesChanged = enabled;
    }

    public static boolean isOnUserGroupStatesChanged() {
        return userGroupStatesChanged;
    }

    public void setOnUserOrgStateListener(MxBinderSdk.OnUserOrgStateListener listener) {
        userOrgStateListener = listener;
    }

    public UserBinder getOpenedBinder() {
        return openedBinder;
    }

    public void setOpenedBinder(UserBinder binder) {
        this.openedBinder = binder;
    }

    public List<Uri> getOpenInUris() {
        return openInUris;
    }

    public void setOpenInUris(List<Uri> uris) {
        this.openInUris = uris;
    }

    public OnAppKilledListener getOnAppKilledListener() {
        return onAppKilledListener;
    }

    public void setOnAppKilledListener(OnAppKilledListener onAppKilledListener) {
        this.onAppKilledListener = onAppKilledListener;
    }

    @Override
    public void onResourceUploadExceedSizeLimitation(int reason, String name) {
        // Nothing happens unless a user-action-exceeded callback is registered; reasons other than
        // 160 and 170 are ignored.
        if (MXUICustomizer.getUserActionExceededCallback() != null) {
            if (reason == 160) {
                // MAX CLIENT FILE SIZE EXCEED
                MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(name, UserCapUtil.getClientFileSizeMax());

                // After the callback, ActionEvent 190 is posted so that other screens can react.
                ActionEvent event = new ActionEvent(190);
                EventBus.getDefault().post(event);
            } else if (reason == 170) {
                // MAX CLOUD STORAGE EXCEED
                MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();

                ActionEvent event = new ActionEvent(191);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onClearSortOrder(final String binderId) {
        // Empty or null binder ids are ignored; otherwise the saved custom order for that binder
        // is removed.
        if (!TextUtils.isEmpty(binderId)) {
            SortOrderPersistUtils.removeUserOrder(binderId);
        }
    }

    @Override
    public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason connectionErrorReason, MxBinderSdk.ConnectionErrorType connectionErrorType) {
        // A connect runs any queued task once, then resets the proxy warning counter and re-arms
        // the warning.
        if (connectionState == MxBinderSdk.ConnectionState.CONNECTED) {
            if (pendingConnectionTask != null) {
                pendingConnectionTask.run();
                pendingConnectionTask = null;
            }
            proxyAlertEnabled = true;
            disconnectRetryCount = 0;
        } else if (connectionState == MxBinderSdk.ConnectionState.DISCONNECTED) {
            // check the proxy
            Log.e(TAG, "connection disconnected and errorType:errorReason=" + connectionErrorType + ":" + connectionErrorReason);
            // Proxy password errors open the credentials dialog; other proxy errors only count
            // towards the warning.
            if (connectionErrorType == MxBinderSdk.ConnectionErrorType.ERROR_TYPE_PROXY) {
                if (connectionErrorReason == MxBinderSdk.ConnectionErrorReason.PROXY_PASSWD) {
                    showAuthorizationDialog();
                } else {
                    if (proxyAlertEnabled) {
                        // The warning appears on the sixth consecutive proxy failure: the counter
                        // goes 0 to 5 on the first five, the sixth finds 5, shows it, resets to 0
                        // and disables further warnings, and the increment below then leaves 1.
                        if (disconnectRetryCount == 5) {
                            showProxyWarning();
                            disconnectRetryCount = 0;
                            proxyAlertEnabled = false;
                        }
                    }
                    disconnectRetryCount++;
                }
            } else {
                // Any non-proxy disconnect resets the counter and re-enables the warning.
                disconnectRetryCount = 0;
                proxyAlertEnabled = true;
            }
        }
    }

    @Override
    public void onUserOrgStateChanged(String orgId, String orgName) {
        // Events with an empty org id or name are dropped and not forwarded.
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        if (userOrgStateListener != null) {
            userOrgStateListener.onUserOrgStateChanged(orgId, orgName);
        }
    }

    @Override
    public void onUserStateChanged(MxBinderSdk.UserState userState, int i) {
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        // A null state skips both branches; NONE resets profile and per-user state, every other
        // state updates and persists the last user id.
        if (userState != null) {
            if (userState != MxBinderSdk.UserState.NONE) {
                Log.e("onUserStateChanged", "User State changes:" + userState);
                if (userState == MxBinderSdk.UserState.ONLINE) {
                    UserCapInteractorImpl.getInstance().fetchUserCap(null);
                    EventTrackManager.getInstance().initialize();
                }
                // Read from the SDK on every non-NONE state, so the stored id follows account
                // switches.
                lastUserId = SdkFactory.getBinderSdk().getUserId();
                if (userState == MxBinderSdk.UserState.ONLINE) {
                    MxSessionManager.getInstance().checkGhostMeets();

                    Branding.cacheClipWatermarkImage();
                }
                ApplicationDelegate.writeUserIdToLocal(application, lastUserId);
            } else {
                // offline reset data
                MyProfileInteractorImpl.getInstance().release();
                // Only the per-user cleanup runs here; the SDK itself stays initialized.
                cleanup(false);
            }
        }

        // forceUpgrading becomes true only for a detail code of 10 and false for any other code,
        // and the broadcast goes out after it is set.
        if (userState == MxBinderSdk.UserState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", i);
            forceUpgrading = (i == 10);
            Intent intent = new Intent(ACTION_CHECK_UPDATE);
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", forceUpgrading);
        }
    }

    @Override
    public void onResourceUploadExceedMonthlyLimitation(Bundle bundle) {

    }

    @Override
    public void proxySettingsChanged() {
        // resetProxyInfo() re-reads system proxy settings, so the old value must be captured
        // before it.
        NetworkProxy oldProxy = MXProxyInfoUtil.getInstance().getProxy();
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        NetworkProxy newProxy = MXProxyInfoUtil.getInstance().getProxy();

        boolean resetProxy = false;
        if (oldProxy == null) {
            if (newProxy == null) {
                return;
            }
            resetProxy = true;
        } else {
            // old proxy is valid
            if (newProxy == null || !Objects.equals(oldProxy.proxy + oldProxy.port, newProxy.proxy + newProxy.port)) {
                resetProxy = true;
            }

        }
        // Resetting the counters gives the new proxy a fresh run before the warning is shown
        // again.
        if (resetProxy) {
            applyProxySettings();
            proxyAlertEnabled = true;
            disconnectRetryCount = 0;
        }
    }

    /**
     * The language comes from the top context's configuration, so an activity's locale takes
     * precedence over the Application's.
     */
    public static String getLanguage() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        Context context = ApplicationDelegate.getTopContext();
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static int getColor(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getColor(resId);
    }

    private String ticketTitle;

    public String getTicketTitle() {
        return ticketTitle;
    }

    public void setTicketTitle(String title) {
        ticketTitle = title;
    }

    /**
     * Returns early when a dialog is already up or no proxy host is known; the flag is raised
     * after showing so that later proxy errors do not open a second dialog.
     */
    public void showAuthorizationDialog() {
        if (authorizationDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }
        // Without a proxy there is nothing to authenticate against, so the request is only logged.
        if (MXProxyInfoUtil.getInstance().getProxy() == null || TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
            return;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_userpass, null);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.edt_password);
        final EditText userNameEdit = (EditText) view.findViewById(R.id.edt_user_name);
        TextView comment = (TextView) view.findViewById(R.id.tv_comment);
        comment.setText(getString(R.string.x_colon_x, MXProxyInfoUtil.getInstance().getProxy(), MXProxyInfoUtil.getInstance().getProxy().port));
        // Password input type masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        MXProxyAuthorizationDialog.showCustomizedDialog(getContext(), getString(R.string.proxy_authorization), view, R.string.Done, new MXProxyAuthorizationDialog.OnCustomizedDialogListener() {
            @Override
            public void onCancelled() {
                UIDevice.hideSoftKeyboard(getContext(), passwordEdit);
                authorizationDialogShowing = false;
            }

            @Override
            public void onConfirmed() {
                UIDevice.hideSoftKeyboard(getContext(), passwordEdit);
                String password = passwordEdit.getText().toString();
                String userName = userNameEdit.getText().toString();
                // Entered credentials are stored only when a proxy host exists and are then
                // applied through a reconnect.
                setProxyCredentials(userName, password);
                authorizationDialogShowing = false;
            }
        });

        authorizationDialogShowing = true;
    }

    public void setMepSdk(boolean mepSdk) {
        this.mepSdk = mepSdk;
    }

    public boolean isMepSdk() {
        return this.mepSdk;
    }

    /**
     * The alert is shown only when the top context is an Activity; with the Application fallback
     * nothing is shown.
     */
    public void showFileLimitationAlertDialog(long limitation) {
        if (ApplicationDelegate.getTopContext() instanceof Activity) {
            String size = MXFileUtil.formatFileSize(limitation);
            MXAlertDialog.showAlert(ApplicationDelegate.getTopContext(), ApplicationDelegate.getString(R.string.We_dont_accept_files_larger_than, size, ""), R.string.OK, null);
        }
    }

    /**
     * Same Activity check as the file-size alert; the formatted limit is put into the message.
     */
    public void showMaxCloudStorageDialog(long limitation) {
        if (ApplicationDelegate.getTopContext() instanceof Activity) {
            String size = MXFileUtil.formatFileSize(limitation);
            MXAlertDialog.showAlert(ApplicationDelegate.getTopContext(), ApplicationDelegate.getString(R.string.You_have_reached_the_limit_on_upload_size_allowed_for_this_account, size), R.string.OK, null);
        }
    }

    /**
     * Must be set before initInternalSDK(), which hands this parser to the SDK once.
     */
    public void setIcalParserImpl(IcalParser icalParserImpl) {
        this.icalParserImpl = icalParserImpl;
    }

    /**
     * Returns null when no application is set or the key is missing in the org branding
     * preferences.
     */
    public String readOrgBrandingFromLocal(String key) {
        if (application == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
            return null;
        }

        Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);
        SharedPreferences sharedPreferences = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
        String result = null;
        if (sharedPreferences != null) {
            result = sharedPreferences.getString(key, null);
            Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, result);
        }
        return result;
    }

    /**
     * apply() writes asynchronously; a null value removes the key, following the SharedPreferences
     * contract.
     */
    public void writeOrgBrandingToLocal(final String key, final String value) {
        if (application == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
            return;
        }

        Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);
        SharedPreferences sharedPreferences = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public List<String> getReadAttachmentList() {
        return mReadAttachmentList;
    }


    // endregion
}
