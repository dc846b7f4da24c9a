/*
 * Loads the native library mxtp and keeps one process-wide TPProvider that joins and leaves a
 * native session. createInstance must run before getInstance returns non-null. releaseInstance
 * leaves the session before dropping the shared instance.
 */
package com.belrazo.mxtp;

public class TPProvider
{

    public TPProvider()
    {
        mIsJoin = false;
    }

    public static void loadSharedLibrary()
    {
        // gIsLoaded is never reset, so releaseInstance followed by createInstance does not load
        // the library a second time.
        if(g_Inst == null && !gIsLoaded)
        {
            System.loadLibrary("mxtp");
            gIsLoaded = true;
        }
    }

    public static boolean createInstance()
    {
        loadSharedLibrary();
        if(g_Inst == null)
            g_Inst = new TPProvider();
        return true;
    }

    public static TPProvider getInstance()
    {
        return g_Inst;
    }

    public static void releaseInstance()
    {
        TPProvider provider = g_Inst;
        if(provider != null)
            provider.leaveSession();
        g_Inst = null;
    }

    private native boolean NJoinSession(TPConfig config, NetworkProxy proxy, String s);

    private native boolean NLeaveSession();

    public boolean isJoined()
    {
        return mIsJoin;
    }

    public void joinSession(TPConfig config, String s)
    {
        // mIsJoin mirrors the native result, and the proxy argument is always passed as null.
        mIsJoin = NJoinSession(config, null, s);
    }

    public void leaveSession()

    {
        NLeaveSession();
        mIsJoin = false;
    }

    private static boolean gIsLoaded = false;
    private static TPProvider g_Inst;
    private boolean mIsJoin;

}
