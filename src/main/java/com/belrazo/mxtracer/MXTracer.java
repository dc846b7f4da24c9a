/*
 * Routes log lines from native code to listeners the app registers, through a static facade. Local
 * log lines go to the native-log listener, or to android.util.Log when no listener is set. Server
 * log lines reach only the server-log listener. The stored log level is kept and read back, but no
 * output method here filters by it.
 */
package com.belrazo.mxtracer;

import android.util.Log;

public class MXTracer
{

    public static void setNativeLogListener(OnNativeLogListener listener)
    {
        mNativeLogListener = listener;
    }

    public static void setServerLogListener(OnServerLogListener listener)
    {
        mServerLogListener = listener;
    }

    public static void setLogLevel(MXLogLevel level)
    {
        mMXLogLevel = level;
    }

    public static MXLogLevel getLogLevel()
    {
        return mMXLogLevel;
    }

    public static int getLogLevelAsInt()
    {
        return mMXLogLevel.getValue();
    }

    public static void outputNativeLog(String tag, int level, String message)
    {
        // Each listener field is volatile and read once into a local, so a concurrent setter
        // cannot null it between the check and the call.
        OnNativeLogListener listener = mNativeLogListener;
        if(listener != null)
        {
            listener.onOutputLocalLog(tag, MXLogLevel.valueOf(level), message);
        } else
        {
            MXLogLevel logLevel = MXLogLevel.valueOf(level);
            // The fallback covers only Info, Error and Warn; a message at any other level is
            // dropped without output.
            switch(logLevel)
            {
            case Info:
                Log.i(tag, message);
                break;
            case Error:
                Log.e(tag, message);
                break;
            case Warn:
                Log.w(tag, message);
                break;
            }
        }
    }

    public static void outputNativeLog(String tag, MXLogLevel level, String message)
    {
        OnNativeLogListener listener = mNativeLogListener;
        if(listener != null)
        {
            listener.onOutputLocalLog(tag, level, message);
        } else
        {
            switch(level)
            {
            case Info:
                Log.i(tag, message);
                break;
            case Error:
                Log.e(tag, message);
                break;
            case Warn:
                Log.w(tag, message);
                break;
            }
        }
    }

    public static void outputServerLog(String tag, String message)
    {
        OnServerLogListener listener = mServerLogListener;
        // The level argument is always 0, and messages are discarded when no server listener is
        // set.
        if(listener != null)
            listener.onOutputServerLog(tag, 0, message);
    }

    private MXTracer()
    {
    }

    /**
     * Has no body, but calling it triggers class initialization, which sets the log level to Info.
     */
    public static void init()
    {
    }

    private static volatile OnNativeLogListener mNativeLogListener = null;
    private static volatile OnServerLogListener mServerLogListener = null;
    private static volatile MXLogLevel mMXLogLevel;

    static 
    {
        mMXLogLevel = MXLogLevel.Info;
    }

}
