/*
 * Holds process-wide state for the binder SDK: one shared MxBinderSdk, plus a Context and a user
 * agent string that callers set and read through static accessors. getBinderSdk creates the SDK on
 * first use through createBinderSdk, which also routes native tracer logs into the app log.
 */
package com.belrazo.binder.model;

import android.content.Context;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.util.Log;

/**
 * Simple factory for creating the binder SDK instance.
 */
public class SdkFactory {
    private static volatile MxBinderSdk binderSdk       = null;
    private static Context              context         = null;
    private static String               userAgent       = null;

    private SdkFactory() {
    }

    /**
     * Each call builds a new MxBinderSdkImpl, installs a new native log listener and replaces the
     * stored instance, so a caller holding the previous instance keeps a separate object.
     */
    public static MxBinderSdk createBinderSdk() {
        synchronized (MxBinderSdk.class) {
            MxBinderSdk sdk     = new MxBinderSdkImpl();
            MXTracer.setNativeLogListener(new OnNativeLogListener() {
                @Override
                public void onOutputLocalLog(String tag, MXLogLevel logLevel, String logContent) {
                    // Info maps to debug output; levels other than Info, Warn and Error produce no
                    // log line because the switch has no default.
                    switch (logLevel) {
                    case Info:
                        Log.d(tag, logContent);
                        break;
                    case Warn:
                        Log.w(tag, logContent);
                        break;
                    case Error:
                        Log.e(tag, logContent);
                        break;
                    }
                }
            });
            binderSdk   = sdk;
            return sdk;
        }
    }

    public static MxBinderSdk getBinderSdk() {
        if (binderSdk == null) {
            binderSdk   = createBinderSdk();
        }
        return binderSdk;
    }

    public static Context getContext() {
        return context;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setContext(Context ctx) {
        context     = ctx;
    }

    public static void setUserAgent(String ua) {
        userAgent   = ua;
    }
}
