package com.belrazo.mxvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

/**
 * Wraps one native AV provider handle. Once mInvalid is false every public call returns early,
 * whether the constructor failed or cleanup ran. Native events that arrive after that are dropped.
 */
public class MXAVProvider extends AVProvider
{

    public MXAVProvider(Context context, IAVProviderSink iavprovidersink)
        throws Exception
    {
        mNativeProviderHandle = 0L;
        mJoinVideoCallback = null;
        mStartVideoCallback = null;
        mSetCameraCallback = null;
        mInvalid = false;
        mProviderSink = iavprovidersink;
        ClassLoader classloader = context.getClassLoader();
        // findLibrary is declared on BaseDexClassLoader, not on ClassLoader, so any other loader
        // cannot locate libmxvideo.so.
        if(!(classloader instanceof BaseDexClassLoader))
            throw new Exception("Class loader not BaseDexClassLoader");
        String s = ((BaseDexClassLoader)classloader).findLibrary("mxvideo");
        if(s == null)
            throw new Exception("Can not find libmxvideo.so!");
        File file = new File(s);
        outputClientLog((new StringBuilder()).append("path of libmxvideo.so=").append(file.getPath()).toString());
        // The native side receives the Context and the directory holding libmxvideo.so, not the
        // file path itself.
        mNativeProviderHandle = CreateNativeAVProvider(context, file.getParent());
        if(mNativeProviderHandle == 0L)
        {
            throw new Exception("Can't Create Native AVProvider");
        } else
        {
            // mInvalid becomes true only after a non-zero handle is returned. If the constructor
            // throws, the object never becomes usable.
            mInvalid = true;
            return;
        }
    }

    private native long CreateNativeAVProvider(Object obj, String s);

    private native void DestroyNativeAVProvider(long l);

    private native int NGetGetCurrentCameraId(long l);

    private native int NGetVideoStatus(long l);

    private native boolean NIsMyVideoStarted(long l);

    private native int NJoinVideo(long l, VideoConfig videoconfig, NetworkProxy networkproxy);

    private native int NLeaveVideo(long l);

    private native int NRequestVideo(long l, String s, VideoQuality videoquality, ViewGroup viewgroup);

    private native int NSetCurrentCameraId(long l, int i);

    private native int NSetSpotlight(long l, String s);

    private native int NStartMyVideo(long l, int i);

    private native int NStopMyVideo(long l);

    private native int NUnRequestVideo(long l, String s, ViewGroup viewgroup);

    public void release()
    {
        cleanup();
    }

    /**
     * Runs at most once. mInvalid is cleared first, so a callback fired from cleanCallbacks that
     * calls release or leaveVideo again returns at once and the handle is not destroyed twice.
     */
    private void cleanup()
    {
        if(mInvalid)
        {
            mInvalid = false;
            outputClientLog("cleanup.");
            outputServerClientLog("cleanup");
            // The sink is cleared before teardown so no further events reach it.
            mProviderSink = null;
            if(mNativeProviderHandle != 0L)
            {
                DestroyNativeAVProvider(mNativeProviderHandle);
                // Zeroed so the destroyed handle is never passed to native again.
                mNativeProviderHandle = 0L;
            }
            cleanCallbacks();
        }
    }

    private void outputServerClientLog(String s)
    {
        MXTracer.outputServerLog(TAG, s);
    }

    private void outputClientLog(String s)
    {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, s);
    }

    public void joinVideo(VideoConfig videoconfig, NetworkProxy networkproxy, ApiCallback apicallback)
    {
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        // A result of 0 means done. PENDING_ERROR (-2) means the outcome arrives later through
        // onAVStatus (Joined) or onAVError. Any other value is an error code mapped through
        // AVErrorCode.valueOf.
        int result = NJoinVideo(mNativeProviderHandle, videoconfig, networkproxy);
        outputServerClientLog((new StringBuilder()).append("joinVideo and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            if(apicallback != null)
            {
                outputClientLog("joinVideo successfully.");
                apicallback.onSuccess();
            }
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("joinVideo pending.");
            // Only one pending join is kept. A second pending join replaces the stored callback,
            // and the first is never called.
            mJoinVideoCallback = apicallback;
        } else
        {
            outputClientLog((new StringBuilder()).append("joinVideo failed and error code is ").append(result).toString());
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public void leaveVideo(ApiCallback apicallback)
    {
        // Leaving when already released counts as success, unlike the other calls, which fail with
        // INVALID_STATE.
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onSuccess();
            return;
        } else
        {
            outputServerClientLog("leaveVideo");
            outputClientLog("leaveVideo successfully.");
            // Inside cleanup, pending join, start and camera callbacks fail with INVALID_STATE
            // before this caller is told of success.
            cleanup();
            if(apicallback != null)
                apicallback.onSuccess();
            return;
        }
    }

    public void startMyVideo(int i, ApiCallback apicallback)
    {
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        int result = NStartMyVideo(mNativeProviderHandle, i);
        outputServerClientLog((new StringBuilder()).append("startMyVideo and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("startMyVideo successfully.");
            if(apicallback != null)
                apicallback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("startMyVideo pending.");
            // Completed by onAVSelfVideoEnabled(true) or failed by onAVError. A later pending
            // start replaces it.
            mStartVideoCallback = apicallback;
        } else
        {
            outputClientLog((new StringBuilder()).append("startMyVideo failed and error code is ").append(result).toString());
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public void stopMyVideo(ApiCallback apicallback)
    {
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        int result = NStopMyVideo(mNativeProviderHandle);
        outputServerClientLog((new StringBuilder()).append("stopMyVideo and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("stopMyVideo successfully.");
            if(apicallback != null)
                apicallback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            // No callback is kept for this call, so a pending result is reported as an INTERNAL
            // failure. requestVideo, unRequestVideo and setSpotlight handle pending the same way.
            outputClientLog("stopMyVideo pending.");
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("stopMyVideo failed and error code is ").append(result).toString());
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public boolean isMyVideoStarted()
    {
        if(!mInvalid)
            return false;
        outputClientLog("isMyVideoStarted");
        return NIsMyVideoStarted(mNativeProviderHandle);
    }

    public void requestVideo(String s, VideoQuality videoquality, ViewGroup viewgroup, ApiCallback apicallback)
    {
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        // A null or empty roster ID, or a null view, is rejected before native is called.
        if(s == null || s.isEmpty() || viewgroup == null)
        {
            outputClientLog("requestVideo failed: rosterID is empty or attachedView is null");
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_PARAM);
            return;
        }
        int result = NRequestVideo(mNativeProviderHandle, s, videoquality, viewgroup);
        outputServerClientLog((new StringBuilder()).append("requestVideo: rosterID = ").append(s).append(",videoQuality = ").append(videoquality).append(",attachedView = ").append(viewgroup).append(", and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog((new StringBuilder()).append("requestVideo successfully and rosterID=").append(s).append(",videoQuality=").append(videoquality).toString());
            if(apicallback != null)
                apicallback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("requestVideo pending.");
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("requestVideo failed, error code is ").append(result).append(" and rosterID=").append(s).append(",videoQuality=").append(videoquality).toString());
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public void unRequestVideo(String s, ViewGroup viewgroup, ApiCallback apicallback)
    {
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        if(s == null || s.isEmpty() || viewgroup == null)
        {
            outputClientLog("unRequestVideo failed: rosterID is empty or attachedView is null");
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_PARAM);
            return;
        }
        int result = NUnRequestVideo(mNativeProviderHandle, s, viewgroup);
        outputServerClientLog((new StringBuilder()).append("unRequestVideo: rosterID = ").append(s).append(",attachedView = ").append(viewgroup).append(", and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("unRequestVideo successfully.");
            if(apicallback != null)
                apicallback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("unRequestVideo pending.");
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("unRequestVideo failed, error code is ").append(result).append(" and rosterID=").append(s).toString());
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public void setSpotlight(String s, ApiCallback apicallback)
    {
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        // s goes to native as given; it is not checked for null or empty here.
        int result = NSetSpotlight(mNativeProviderHandle, s);
        outputServerClientLog((new StringBuilder()).append("setSpotlight: rosterID = ").append(s).append(", and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("setSpotlight successfully.");
            if(apicallback != null)
                apicallback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("setSpotlight pending.");
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("setSpotlight failed, error code is ").append(result).append(" and rosterID is ").append(s).toString());
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public MXVideoStatus getVideoStatus()
    {
        // A released provider reports kAVVideoStatusNone without calling native with a zero
        // handle.
        if(!mInvalid)
            return MXVideoStatus.kAVVideoStatusNone;
        else
            return MXVideoStatus.valueOf(NGetVideoStatus(mNativeProviderHandle));
    }

    public int getCurrentCameraType()
    {
        // Returns -1 once released, without calling native.
        if(!mInvalid)
            return -1;
        else
            return NGetGetCurrentCameraId(mNativeProviderHandle);
    }

    public void setCurrentCameraType(int i, ApiCallback apicallback)
    {
        if(!mInvalid)
        {
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        int result = NSetCurrentCameraId(mNativeProviderHandle, i);
        if(result == NO_ERROR)
        {
            outputClientLog((new StringBuilder()).append("setCurrentCameraType successfully and cameraId is ").append(i).toString());
            if(apicallback != null)
                apicallback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("setCurrentCameraType pending");
            // Completed by onAVSelfVideoEnabled(true) or failed by onAVError. A later pending
            // camera change replaces it.
            mSetCameraCallback = apicallback;
        } else
        {
            outputClientLog((new StringBuilder()).append("setCurrentCameraType failed, error code is ").append(result).append(" and cameraId is ").append(i).toString());
            if(apicallback != null)
                apicallback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    /**
     * Each field is nulled before its callback runs, so a callback that re-enters this class
     * cannot fire the same callback twice.
     */
    private void cleanCallbacks()
    {
        outputServerClientLog("cleanCallbacks");
        if(mJoinVideoCallback != null)
        {
            ApiCallback apicallback = mJoinVideoCallback;
            mJoinVideoCallback = null;
            apicallback.onFailed(AVErrorCode.INVALID_STATE);
        }
        if(mStartVideoCallback != null)
        {
            ApiCallback apicallback1 = mStartVideoCallback;
            mStartVideoCallback = null;
            apicallback1.onFailed(AVErrorCode.INVALID_STATE);
        }
        if(mSetCameraCallback != null)
        {
            ApiCallback apicallback2 = mSetCameraCallback;
            mSetCameraCallback = null;
            apicallback2.onFailed(AVErrorCode.INVALID_STATE);
        }
    }

    /**
     * Called from native. The sink hears the status first. A Joined status then completes a
     * pending join, and Left or None releases the provider.
     */
    public void onAVStatus(int i, boolean flag)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVStatus status=").append(i).append(" broadcasted=").append(flag).toString());
        if(mProviderSink != null)
            mProviderSink.onAVStatus(this, MXVideoStatus.valueOf(i), flag);
        if(MXVideoStatus.kAVVideoStatusJoined.getValue() == i)
        {
            outputClientLog("joinVideo successfully.");
            if(mJoinVideoCallback != null)
            {
                ApiCallback apicallback = mJoinVideoCallback;
                mJoinVideoCallback = null;
                apicallback.onSuccess();
            }
        }
        // This must stay last, because cleanup clears the sink and the stored callbacks and
        // destroys the native handle. Any callback still pending fails with INVALID_STATE.
        if(MXVideoStatus.KAVVideoStatusLeft.getValue() == i || MXVideoStatus.kAVVideoStatusNone.getValue() == i)
            cleanup();
    }

    public void onAVError(int i)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVError code=").append(i).toString());
        if(mProviderSink != null)
            mProviderSink.onAVError(this, AVErrorCode.valueOf(i));
        // A no-device error leaves a pending join waiting. Start and camera callbacks fail for
        // every error code.
        if(AVErrorCode.ERR_VIDEO_NO_DEVICE.getValue() != i && mJoinVideoCallback != null)
        {
            ApiCallback apicallback = mJoinVideoCallback;
            mJoinVideoCallback = null;
            apicallback.onFailed(AVErrorCode.valueOf(i));
        }
        if(mStartVideoCallback != null)
        {
            ApiCallback apicallback1 = mStartVideoCallback;
            mStartVideoCallback = null;
            apicallback1.onFailed(AVErrorCode.valueOf(i));
        }
        if(mSetCameraCallback != null)
        {
            ApiCallback apicallback2 = mSetCameraCallback;
            mSetCameraCallback = null;
            apicallback2.onFailed(AVErrorCode.valueOf(i));
        }
    }

    public void onAVBroadcasted(boolean flag, String s)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVBroadcasted broadcasted=").append(flag).append(" rosterID=").append(s).toString());
        if(mProviderSink != null)
            mProviderSink.onAVBroadcasted(this, flag, s);
    }

    public void onAVBlockedStatus(boolean flag, String s)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVBlockedStatus isBlocked=").append(flag).append(" rosterID=").append(s).toString());
        if(mProviderSink != null)
            mProviderSink.onAVBlockedStatus(this, flag, s);
    }

    public void onAVSizeChanged(int i, int j, String s)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVSizeChanged width=").append(i).append(" height=").append(j).append(" rosterID=").append(s).toString());
        if(mProviderSink != null)
            mProviderSink.onAVSizeChanged(this, i, j, s);
    }

    public void onAVActiveSpeakerChanged(String s)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVActiveSpeakerChanged rosterID=").append(s).toString());
        if(mProviderSink != null)
            mProviderSink.onAVActiveSpeakerChanged(this, s);
    }

    public void onAVSpotlightChanged(String s)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVSpotlightChanged rosterID=").append(s).toString());
        if(mProviderSink != null)
            mProviderSink.onAVSpotlightChanged(this, s);
    }

    public void onAVSelfVideoEnabled(boolean flag)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVSelfVideoEnabled isEnabled=").append(flag).toString());
        if(mProviderSink != null)
            mProviderSink.onAVSelfVideoEnabled(this, flag);
        // Only an enabled report completes pending start and camera changes. A false report leaves
        // them waiting for onAVError or cleanup.
        if(flag)
        {
            if(mStartVideoCallback != null)
            {
                ApiCallback apicallback = mStartVideoCallback;
                mStartVideoCallback = null;
                apicallback.onSuccess();
            }
            if(mSetCameraCallback != null)
            {
                ApiCallback apicallback1 = mSetCameraCallback;
                mSetCameraCallback = null;
                apicallback1.onSuccess();
            }
        }
    }

    private static final int NO_ERROR = 0;
    private static final String TAG;
    private static final int PENDING_ERROR = -2;
    private long mNativeProviderHandle;
    private IAVProviderSink mProviderSink;
    private ApiCallback mJoinVideoCallback;
    private ApiCallback mStartVideoCallback;
    private ApiCallback mSetCameraCallback;
    // true while the native provider is alive and usable
    private boolean mInvalid;

    static 
    {
        TAG = "MXAVProvider";
    }
}
