/*
 * A callback whose level stays a raw int, unlike the MXLogLevel of the local log listener.
 */
package com.belrazo.mxtracer;

/**
 * Receives the log lines meant for the server, see MXTracer.setServerLogListener.
 */
public interface OnServerLogListener {
    void onOutputServerLog(String event, int level, String message);
}
