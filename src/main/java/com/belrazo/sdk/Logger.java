/*
 * A sink with five levels, verbose to error, each in two forms: message only, or message plus the
 * Throwable behind it. Implementations get finished text, so they do no formatting.
 */
package com.belrazo.sdk;

/**
 * Receives the SDK's log output (see MEPClient.setLogger / com.belrazo.util.Log.setLogger). The
 * messages arrive already formatted.
 */
public interface Logger {
    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
