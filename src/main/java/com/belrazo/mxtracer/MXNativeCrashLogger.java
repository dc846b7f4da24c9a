/*
 * A static-only wrapper that passes the context and the folder to the native crash logger.
 */
package com.belrazo.mxtracer;

import android.content.Context;

/**
 * Installs the native crash handler. After a native crash it leaves its reports (".dmp" and
 * "lastcrash.exception" files) in the given folder, where the app picks them up at the next start
 * and uploads them.
 */
public class MXNativeCrashLogger {

    /**
     * Private, so the class cannot be instantiated.
     */
    private MXNativeCrashLogger() {
    }

    public static void initializeLogger(Context context, String logFolder) {
        nativeInitializeLogger(context, logFolder);
    }

    /**
     * The native library must already be loaded, or the call throws UnsatisfiedLinkError; this
     * class loads none.
     */
    private static native void nativeInitializeLogger(Context context, String logFolder);
}
