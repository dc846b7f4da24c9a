package com.belrazo.mxtracer;

import android.util.Log;

public class MXTracer
{

    public static void setNativeLogListener(OnNativeLogListener onnativeloglistener)
    {
        mNativeLogListener = onnativeloglistener;
    }

    public static void setServerLogListener(OnServerLogListener onserverloglistener)
    {
        mServerLogListener = onserverloglistener;
    }

    public static void setLogLevel(MXLogLevel mxloglevel)
    {
        mMXLogLevel = mxloglevel;
    }

    public static MXLogLevel getLogLevel()
    {
        return mMXLogLevel;
    }

    public static int getLogLevelAsInt()
    {
        return mMXLogLevel.getValue();
    }

    /**
     * The native side passes the level as an int. With no listener set, only Info, Error and Warn
     * reach Logcat, and other levels are dropped.
     */
    public static void outputNativeLog(String s, int i, String s1)
    {
        // Read the volatile field once, so a concurrent setNativeLogListener(null) cannot clear it
        // between the check and the call.
        OnNativeLogListener onnativeloglistener = mNativeLogListener;
        if(onnativeloglistener != null)
        {
            onnativeloglistener.onOutputLocalLog(s, MXLogLevel.valueOf(i), s1);
        } else
        {
            MXLogLevel mxloglevel = MXLogLevel.valueOf(i);
            switch(mxloglevel)
            {
            case Info:
                Log.i(s, s1);
                break;
            case Error:
                Log.e(s, s1);
                break;
            case Warn:
                Log.w(s, s1);
                break;
            }
        }
    }

    public static void outputNativeLog(String s, MXLogLevel mxloglevel, String s1)
    {
        OnNativeLogListener onnativeloglistener = mNativeLogListener;
        if(onnativeloglistener != null)
        {
            onnativeloglistener.onOutputLocalLog(s, mxloglevel, s1);
        } else
        {
            switch(mxloglevel)
            {
            case Info:
                Log.i(s, s1);
                break;
            case Error:
                Log.e(s, s1);
                break;
            case Warn:
                Log.w(s, s1);
                break;
            }
        }
    }

    public static void outputServerLog(String s, String s1)
    {
        OnServerLogListener onserverloglistener = mServerLogListener;
        // Server logs go only to the listener, with the second argument always 0. Without a
        // listener they are discarded.
        if(onserverloglistener != null)
            onserverloglistener.onOutputServerLog(s, 0, s1);
    }

    private MXTracer()
    {
    }

    public static void init()
    {
    }

    private static volatile OnNativeLogListener mNativeLogListener = null;
    private static volatile OnServerLogListener mServerLogListener = null;
    private static volatile MXLogLevel mMXLogLevel;

    /**
     * The level defaults to Info until setLogLevel is called.
     */
    static 
    {
        mMXLogLevel = MXLogLevel.Info;
    }

}
