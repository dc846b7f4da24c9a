/*
 * Finds the installed system WebView package and adds its APK to a Context's AssetManager through
 * hidden methods called by reflection, so that package's resources can be reached through the
 * app's assets. addChromeResourceIfNeeded gets the APK path from getWebViewResourceDir, which asks
 * getWebViewPackageName for a package name chosen by SDK level. It then picks the hidden
 * AssetManager method by SDK level and invokes it. Failures along the path are logged and come
 * back as null or false instead of being thrown.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.lang.reflect.Method;

public class WebViewResourceHelper {
    private static final String TAG = "WebViewResourceHelper";
    private static final String WEBVIEW_LEGACY_PACKAGE_NAME_DEFAULT = "com.google.android.webview";
    private static final String WEBVIEW_PACKAGE_NAME_DEFAULT = WEBVIEW_LEGACY_PACKAGE_NAME_DEFAULT;

    /**
     * Returns true only when the hidden method returns a positive value; an empty resource path or
     * any exception thrown by reflection gives false.
     */
    public static boolean addChromeResourceIfNeeded(Context context) {
        String webResPath = getWebViewResourceDir(context);
        if (TextUtils.isEmpty(webResPath)) {
            return false;
        }
        try {
            Method method = getAddAssetPathMethod();
            if (method != null) {
                // The hidden method returns an int cookie, where a positive value means the path
                // was added; a null return fails on unboxing, is caught below and gives false.
                Integer ret = (Integer) method.invoke(context.getAssets(), webResPath);
                return (ret > 0) ? true : false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error when addChromeResourceIfNeeded.", e);
        }
        return false;
    }

    private static String getWebViewPackageName() {
        // No WebView package is looked up up to and including SDK 20.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return null;
        }

        // SDK 21, 22 and 23 read the name straight from WebViewFactory; SDK 24 and every later
        // level reach the provider-context lookup, the later ones through
        // getWebViewPackageNameDefault.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return getWebViewPackageNameFromFactory();
            case Build.VERSION_CODES.M:
                return getWebViewPackageNameV23();
            case Build.VERSION_CODES.N:
                return getWebViewPackageNameN();
            default:
                return getWebViewPackageNameDefault();
        }
    }

    /**
     * The reflected result replaces the default name; the default stays only if the call or the
     * cast throws.
     */
    private static String getWebViewPackageNameFromFactory() {
        String ret = WEBVIEW_PACKAGE_NAME_DEFAULT;
        try {
            ret = (String) invokeStaticMethod("android.webkit.WebViewFactory",
                    "getWebViewPackageName",
                    null);
        } catch (Throwable throwable) {
        }
        return ret;
    }

    private static String getWebViewPackageNameV23() {
        return getWebViewPackageNameFromFactory();
    }

    private static String getWebViewPackageNameDefault() {
        return getWebViewPackageNameN();
    }

    /**
     * Reads the package name from the WebView provider's context; if the reflective call yields
     * null, the dereference throws, is logged, and the default name is returned.
     */
    private static String getWebViewPackageNameN() {
        String ret = WEBVIEW_PACKAGE_NAME_DEFAULT;
        try {
            Context webViewContext = (Context) invokeStaticMethod(
                    "android.webkit.WebViewFactory",
                    "getWebViewContextAndSetProvider",
                    null);
            return webViewContext.getApplicationInfo().packageName;
        } catch (Throwable throwable) {
            Log.e(TAG, "getWebViewPackageName4N",throwable);
        }
        return ret;
    }

    /**
     * Resolves the package name, then uses its sourceDir, the path of the package's APK, as the
     * resource path; returns null when no name is found or the lookup fails.
     */
    private static String getWebViewResourceDir(Context context) {
        if (TextUtils.isEmpty(getWebViewPackageName())) {
            return null;
        }
        String resDir = null;
        try {
            final PackageManager pm = context.getPackageManager();
            final int flags = PackageManager.GET_SHARED_LIBRARY_FILES;
            PackageInfo pi = pm.getPackageInfo(getWebViewPackageName(), flags);
            resDir = pi.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getWebViewResourceDir", e);
        } catch (Exception e) {
            Log.e(TAG, "getWebViewResourceDir", e);
        }
        return resDir;
    }

    /**
     * SDK 24 and up use the shared-library variant, older levels use addAssetPath; both are
     * hidden, hence setAccessible, and a missing method throws to the caller's catch.
     */
    private static Method getAddAssetPathMethod() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Method method = AssetManager.class.getDeclaredMethod("addAssetPathAsSharedLibrary",
                    String.class);
            method.setAccessible(true);
            return method;
        } else {
            Method method = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            method.setAccessible(true);
            return method;
        }
    }

    /**
     * A null parameterTypes array looks up a no-argument method, and the null receiver in invoke
     * makes it a static call; any Exception is logged and gives null.
     */
    private static Object invokeStaticMethod(final String className, final String methodName,
            final Class<?>[] parameterTypes, final Object... args) {
        Object result = null;
        try {
            Class<?> factoryClass = Class.forName(className);
            Method method = factoryClass.getDeclaredMethod(methodName, parameterTypes);
            if (method != null) {
                method.setAccessible(true);
                result = method.invoke(null, args);
            }
        } catch (Exception e) {
            Log.e(TAG, "invokeStaticMethod", e);
        }
        return result;
    }

}
