/*
 * Static facade over logging. The five level methods all call log, which filters by level, formats
 * through MessageFormatter and then routes either to the installed Logger's matching overload or
 * to logToAndroid. Both fields are volatile so that a setLogger or setLogLevel call on one thread
 * takes effect for logging on any other thread.
 */
package com.belrazo.util;

import com.belrazo.log.LogLevel;
import com.belrazo.sdk.Logger;

/**
 * The SDK's log: Log.i(TAG, "joined {} as {}", meetId, name). The message is formatted by
 * MessageFormatter; a Throwable given as the last argument beyond the placeholders goes to the
 * logger's Throwable overload. Lines above the level set with setLogLevel (LogLevel values: larger
 * is more verbose, 100 logs nothing) are dropped. Output goes to the Logger set with setLogger, or
 * to android.util.Log while none is set.
 */
public final class Log {

    private static volatile Logger sLogger;
    /**
     * Starts at VERBOSE's level, so lines at VERBOSE and every less verbose level pass until
     * setLogLevel changes it.
     */
    private static volatile int sLogLevel = LogLevel.VERBOSE.getLevel();

    private Log() {
    }

    /**
     * Null goes back to android.util.Log.
     */
    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String tag, String msg, Object... args) {
        log(LogLevel.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(LogLevel.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(LogLevel.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(LogLevel.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(LogLevel.ERROR, tag, msg, args);
    }

    private static void log(LogLevel level, String tag, String msg, Object[] args) {
        // The filter runs before formatting, so a dropped line costs no string building.
        if (level.getLevel() > sLogLevel) {
            return;
        }
        MessageFormatter.FormattingTuple ft = MessageFormatter.arrayFormat(msg, args);
        // String.valueOf turns a null pattern, which MessageFormatter returns as a null message,
        // into the text "null".
        String text = String.valueOf(ft.getMessage());
        Throwable tr = ft.getThrowable();
        // Read once into a local, so a concurrent setLogger(null) cannot take effect between the
        // null check and the calls below.
        Logger logger = sLogger;
        if (logger == null) {
            logToAndroid(level, tag, text, tr);
            return;
        }
        switch (level) {
            case VERBOSE:
                // The overload without a Throwable is chosen when none was split off, so a Logger
                // implementation never receives a null Throwable.
                if (tr == null) logger.v(tag, text); else logger.v(tag, text, tr);
                break;
            case DEBUG:
                if (tr == null) logger.d(tag, text); else logger.d(tag, text, tr);
                break;
            case INFO:
                if (tr == null) logger.i(tag, text); else logger.i(tag, text, tr);
                break;
            case WARN:
                if (tr == null) logger.w(tag, text); else logger.w(tag, text, tr);
                break;
            // ERROR, and any other LogLevel value, is logged as an error.
            default:
                if (tr == null) logger.e(tag, text); else logger.e(tag, text, tr);
                break;
        }
    }

    private static void logToAndroid(LogLevel level, String tag, String text, Throwable tr) {
        // Chooses the android.util.Log method by level with the same mapping as log(); the
        // three-argument form is used whether or not a Throwable was found.
        switch (level) {
            case VERBOSE:
                android.util.Log.v(tag, text, tr);
                break;
            case DEBUG:
                android.util.Log.d(tag, text, tr);
                break;
            case INFO:
                android.util.Log.i(tag, text, tr);
                break;
            case WARN:
                android.util.Log.w(tag, text, tr);
                break;
            default:
                android.util.Log.e(tag, text, tr);
                break;
        }
    }
}
