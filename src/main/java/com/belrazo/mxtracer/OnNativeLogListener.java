/*
 * One callback per native log line, carrying its tag, mapped level and text.
 */
package com.belrazo.mxtracer;

/**
 * Receives the native (local) log lines instead of Logcat, see MXTracer.setNativeLogListener.
 */
public interface OnNativeLogListener {
    void onOutputLocalLog(String tag, MXLogLevel level, String log);
}
