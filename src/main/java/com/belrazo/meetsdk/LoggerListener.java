/*
 * One method per severity, from debug to error, each taking a tag and the message text.
 */
package com.belrazo.meetsdk;

/**
 * Receives the meet SDK's log lines, see MxSession.setLoggerListener.
 */
public interface LoggerListener {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
