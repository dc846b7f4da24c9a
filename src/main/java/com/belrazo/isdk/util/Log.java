/*
 * Forwards tagged messages to the MXTracer native log at a matching level. d logs at Info, because
 * no separate debug level is used.
 */
package com.belrazo.isdk.util;

import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

public class Log {
	public static void d(String tag, String msg) {
        MXTracer.outputNativeLog(tag, MXLogLevel.Info, msg);
	}

	public static void e(String tag, String msg) {
        MXTracer.outputNativeLog(tag, MXLogLevel.Error, msg);
    }
    public static void w(String tag, String msg) {
        MXTracer.outputNativeLog(tag, MXLogLevel.Warn, msg);
    }
}
