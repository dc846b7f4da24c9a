/*
 * Wraps a native video provider held through a long handle. The constructor locates libmxvideo.so
 * and creates the native side. Command methods forward to native calls and turn the int result
 * into an ApiCallback outcome, and the on* methods take events and relay them to the
 * IAVProviderSink. A result of 0 succeeds at once, -2 means the native side is still working, and
 * any other value goes through AVErrorCode.valueOf. Pending join, start and camera-switch
 * callbacks are parked in fields and completed by later events. mInvalid gates every method, and
 * cleanup clears it, destroys the handle and fails any parked callbacks.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class MXAVProvider extends AVProvider
{

    /**
     * Throws if the app class loader is not a BaseDexClassLoader, if the library cannot be found,
     * or if native creation returns 0; in each case mInvalid stays false. Native receives the
     * library's directory, e.g. /data/app/x/lib/arm64 for /data/app/x/lib/arm64/libmxvideo.so.
     */
    public MXAVProvider(Context context, IAVProviderSink sink)
        throws Exception
    {
        mNativeProviderHandle = 0L;
        mJoinVideoCallback = null;
        mStartVideoCallback = null;
        mSetCameraCallback = null;
        mInvalid = false;
        mProviderSink = sink;
        ClassLoader classLoader = context.getClassLoader();
        if(!(classLoader instanceof BaseDexClassLoader))
            throw new Exception("Class loader not BaseDexClassLoader");
        String libraryPath = ((BaseDexClassLoader)classLoader).findLibrary("mxvideo");
        if(libraryPath == null)
            throw new Exception("Can not find libmxvideo.so!");
        File file = new File(libraryPath);
        outputClientLog((new StringBuilder()).append("path of libmxvideo.so=").append(file.getPath()).toString());
        mNativeProviderHandle = CreateNativeAVProvider(context, file.getParent());
        if(mNativeProviderHandle == 0L)
        {
            throw new Exception("Can't Create Native AVProvider");
        } else
        {
            // Reached only with a non-zero handle, so while mInvalid is true the handle is usable
            // until cleanup runs.
            mInvalid = true;
            return;
        }
    }

    private native long CreateNativeAVProvider(Object context, String libraryDir);

    private native void DestroyNativeAVProvider(long handle);

    private native int NGetGetCurrentCameraId(long handle);

    private native int NGetVideoStatus(long handle);

    private native boolean NIsMyVideoStarted(long handle);

    private native int NJoinVideo(long handle, VideoConfig videoConfig, NetworkProxy proxy);

    private native int NLeaveVideo(long handle);

    private native int NRequestVideo(long handle, String rosterId, VideoQuality videoQuality, ViewGroup attachedView);

    private native int NSetCurrentCameraId(long handle, int cameraId);

    private native int NSetSpotlight(long handle, String rosterId);

    private native int NStartMyVideo(long handle, int cameraId);

    private native int NStopMyVideo(long handle);

    private native int NUnRequestVideo(long handle, String rosterId, ViewGroup attachedView);

    public void release()
    {
        cleanup();
    }

    private void cleanup()
    {
        // mInvalid is cleared first so the teardown runs only once. A later release, leaveVideo or
        // onAVStatus that reaches cleanup again finds it false and does nothing.
        if(mInvalid)
        {
            mInvalid = false;
            outputClientLog("cleanup.");
            outputServerClientLog("cleanup");
            // The sink is dropped before the handle is destroyed, and any event that arrives
            // afterwards is already stopped by the mInvalid guard.
            mProviderSink = null;
            if(mNativeProviderHandle != 0L)
            {
                DestroyNativeAVProvider(mNativeProviderHandle);
                mNativeProviderHandle = 0L;
            }
            // Runs after the native side is gone, failing each parked callback with INVALID_STATE.
            cleanCallbacks();
        }
    }

    private void outputServerClientLog(String message)
    {
        MXTracer.outputServerLog(TAG, message);
    }

    private void outputClientLog(String message)
    {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, message);
    }

    public void joinVideo(VideoConfig videoConfig, NetworkProxy proxy, ApiCallback callback)
    {
        // Before construction succeeds or after cleanup, the call fails at once with INVALID_STATE
        // and native is not touched.
        if(!mInvalid)
        {
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        int result = NJoinVideo(mNativeProviderHandle, videoConfig, proxy);
        outputServerClientLog((new StringBuilder()).append("joinVideo and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            // On immediate success, the success log line is written only when a callback was
            // supplied.
            if(callback != null)
            {
                outputClientLog("joinVideo successfully.");
                callback.onSuccess();
            }
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("joinVideo pending.");
            // Waits for onAVStatus with kAVVideoStatusJoined, onAVError or cleanup. A second
            // pending join overwrites the stored callback, and a null callback is stored as is.
            mJoinVideoCallback = callback;
        } else
        {
            outputClientLog((new StringBuilder()).append("joinVideo failed and error code is ").append(result).toString());
            // Any other code, e.g. a native -1, is handed to AVErrorCode.valueOf(-1) to build the
            // failure.
            if(callback != null)
                callback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    /**
     * Leaving tears down the whole provider through cleanup, and NLeaveVideo is not called here.
     * Because mInvalid is set true only in the constructor, every later command fails with
     * INVALID_STATE. A call on a provider that is already torn down still reports success.
     */
    public void leaveVideo(ApiCallback callback)
    {
        if(!mInvalid)
        {
            if(callback != null)
                callback.onSuccess();
            return;
        } else
        {
            outputServerClientLog("leaveVideo");
            outputClientLog("leaveVideo successfully.");
            // Any parked callbacks are failed with INVALID_STATE before this callback's onSuccess
            // runs.
            cleanup();
            if(callback != null)
                callback.onSuccess();
            return;
        }
    }

    public void startMyVideo(int cameraId, ApiCallback callback)
    {
        if(!mInvalid)
        {
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        int result = NStartMyVideo(mNativeProviderHandle, cameraId);
        outputServerClientLog((new StringBuilder()).append("startMyVideo and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("startMyVideo successfully.");
            if(callback != null)
                callback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("startMyVideo pending.");
            // Completed by onAVSelfVideoEnabled(true), or failed by onAVError or cleanup.
            mStartVideoCallback = callback;
        } else
        {
            outputClientLog((new StringBuilder()).append("startMyVideo failed and error code is ").append(result).toString());
            if(callback != null)
                callback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public void stopMyVideo(ApiCallback callback)
    {
        if(!mInvalid)
        {
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        int result = NStopMyVideo(mNativeProviderHandle);
        outputServerClientLog((new StringBuilder()).append("stopMyVideo and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("stopMyVideo successfully.");
            if(callback != null)
                callback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            // A pending stop is not parked; the caller gets INTERNAL at once and hears nothing
            // further about it.
            outputClientLog("stopMyVideo pending.");
            if(callback != null)
                callback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("stopMyVideo failed and error code is ").append(result).toString());
            if(callback != null)
                callback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public boolean isMyVideoStarted()
    {
        // Returns false without a native call while the provider is unusable.
        if(!mInvalid)
            return false;
        outputClientLog("isMyVideoStarted");
        return NIsMyVideoStarted(mNativeProviderHandle);
    }

    public void requestVideo(String rosterId, VideoQuality videoQuality, ViewGroup attachedView, ApiCallback callback)
    {
        if(!mInvalid)
        {
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        // rosterId and attachedView are checked before the native call, and videoQuality is passed
        // through unchecked.
        if(rosterId == null || rosterId.isEmpty() || attachedView == null)
        {
            outputClientLog("requestVideo failed: rosterID is empty or attachedView is null");
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_PARAM);
            return;
        }
        int result = NRequestVideo(mNativeProviderHandle, rosterId, videoQuality, attachedView);
        outputServerClientLog((new StringBuilder()).append("requestVideo: rosterID = ").append(rosterId).append(",videoQuality = ").append(videoQuality).append(",attachedView = ").append(attachedView).append(", and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog((new StringBuilder()).append("requestVideo successfully and rosterID=").append(rosterId).append(",videoQuality=").append(videoQuality).toString());
            if(callback != null)
                callback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            // As with stop, a pending request is reported immediately as INTERNAL rather than
            // parked.
            outputClientLog("requestVideo pending.");
            if(callback != null)
                callback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("requestVideo failed, error code is ").append(result).append(" and rosterID=").append(rosterId).append(",videoQuality=").append(videoQuality).toString());
            if(callback != null)
                callback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public void unRequestVideo(String rosterId, ViewGroup attachedView, ApiCallback callback)
    {
        if(!mInvalid)
        {
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        // Same parameter rule as requestVideo: a null or empty rosterId, or a null view, gives
        // INVALID_PARAM without a native call.
        if(rosterId == null || rosterId.isEmpty() || attachedView == null)
        {
            outputClientLog("unRequestVideo failed: rosterID is empty or attachedView is null");
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_PARAM);
            return;
        }
        int result = NUnRequestVideo(mNativeProviderHandle, rosterId, attachedView);
        outputServerClientLog((new StringBuilder()).append("unRequestVideo: rosterID = ").append(rosterId).append(",attachedView = ").append(attachedView).append(", and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("unRequestVideo successfully.");
            if(callback != null)
                callback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("unRequestVideo pending.");
            if(callback != null)
                callback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("unRequestVideo failed, error code is ").append(result).append(" and rosterID=").append(rosterId).toString());
            if(callback != null)
                callback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public void setSpotlight(String rosterId, ApiCallback callback)
    {
        if(!mInvalid)
        {
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        // rosterId goes to native as given; it is not checked for null or empty here.
        int result = NSetSpotlight(mNativeProviderHandle, rosterId);
        outputServerClientLog((new StringBuilder()).append("setSpotlight: rosterID = ").append(rosterId).append(", and nRet=").append(result).toString());
        if(result == NO_ERROR)
        {
            outputClientLog("setSpotlight successfully.");
            if(callback != null)
                callback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            // Pending is reported as INTERNAL, with no callback kept.
            outputClientLog("setSpotlight pending.");
            if(callback != null)
                callback.onFailed(AVErrorCode.INTERNAL);
        } else
        {
            outputClientLog((new StringBuilder()).append("setSpotlight failed, error code is ").append(result).append(" and rosterID is ").append(rosterId).toString());
            if(callback != null)
                callback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    public MXVideoStatus getVideoStatus()
    {
        // An unusable provider reports kAVVideoStatusNone instead of querying native.
        if(!mInvalid)
            return MXVideoStatus.kAVVideoStatusNone;
        else
            return MXVideoStatus.valueOf(NGetVideoStatus(mNativeProviderHandle));
    }

    public int getCurrentCameraType()
    {
        // -1 is the value returned when there is no usable provider.
        if(!mInvalid)
            return -1;
        else
            return NGetGetCurrentCameraId(mNativeProviderHandle);
    }

    public void setCurrentCameraType(int cameraId, ApiCallback callback)
    {
        if(!mInvalid)
        {
            if(callback != null)
                callback.onFailed(AVErrorCode.INVALID_STATE);
            return;
        }
        // Unlike the other commands, this one writes no server log line.
        int result = NSetCurrentCameraId(mNativeProviderHandle, cameraId);
        if(result == NO_ERROR)
        {
            outputClientLog((new StringBuilder()).append("setCurrentCameraType successfully and cameraId is ").append(cameraId).toString());
            if(callback != null)
                callback.onSuccess();
        } else
        if(result == PENDING_ERROR)
        {
            outputClientLog("setCurrentCameraType pending");
            // No camera-specific event completes this; onAVSelfVideoEnabled(true) succeeds it, and
            // onAVError or cleanup fails it.
            mSetCameraCallback = callback;
        } else
        {
            outputClientLog((new StringBuilder()).append("setCurrentCameraType failed, error code is ").append(result).append(" and cameraId is ").append(cameraId).toString());
            if(callback != null)
                callback.onFailed(AVErrorCode.valueOf(result));
        }
    }

    /**
     * Each field is nulled before its callback runs, so a callback that re-enters this class
     * cannot be invoked a second time.
     */
    private void cleanCallbacks()
    {
        outputServerClientLog("cleanCallbacks");
        if(mJoinVideoCallback != null)
        {
            ApiCallback callback = mJoinVideoCallback;
            mJoinVideoCallback = null;
            callback.onFailed(AVErrorCode.INVALID_STATE);
        }
        if(mStartVideoCallback != null)
        {
            ApiCallback callback = mStartVideoCallback;
            mStartVideoCallback = null;
            callback.onFailed(AVErrorCode.INVALID_STATE);
        }
        if(mSetCameraCallback != null)
        {
            ApiCallback callback = mSetCameraCallback;
            mSetCameraCallback = null;
            callback.onFailed(AVErrorCode.INVALID_STATE);
        }
    }

    /**
     * Order matters: the sink hears first, then a parked join succeeds on Joined, then Left or
     * None tears down. For example, the Left value reaches the sink, then cleanup destroys the
     * handle and fails any parked start or camera callback with INVALID_STATE.
     */
    public void onAVStatus(int status, boolean broadcasted)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVStatus status=").append(status).append(" broadcasted=").append(broadcasted).toString());
        if(mProviderSink != null)
            mProviderSink.onAVStatus(this, MXVideoStatus.valueOf(status), broadcasted);
        // Compares raw int values, so the sink gets a mapped MXVideoStatus while these checks stay
        // on the native number.
        if(MXVideoStatus.kAVVideoStatusJoined.getValue() == status)
        {
            outputClientLog("joinVideo successfully.");
            if(mJoinVideoCallback != null)
            {
                ApiCallback callback = mJoinVideoCallback;
                mJoinVideoCallback = null;
                callback.onSuccess();
            }
        }
        // A None status tears down the provider just as Left does.
        if(MXVideoStatus.KAVVideoStatusLeft.getValue() == status || MXVideoStatus.kAVVideoStatusNone.getValue() == status)
            cleanup();
    }

    public void onAVError(int errorCode)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVError code=").append(errorCode).toString());
        if(mProviderSink != null)
            mProviderSink.onAVError(this, AVErrorCode.valueOf(errorCode));
        // A no-device error leaves a parked join waiting, while parked start and camera callbacks
        // still fail with that same code.
        if(AVErrorCode.ERR_VIDEO_NO_DEVICE.getValue() != errorCode && mJoinVideoCallback != null)
        {
            ApiCallback callback = mJoinVideoCallback;
            mJoinVideoCallback = null;
            callback.onFailed(AVErrorCode.valueOf(errorCode));
        }
        if(mStartVideoCallback != null)
        {
            ApiCallback callback = mStartVideoCallback;
            mStartVideoCallback = null;
            callback.onFailed(AVErrorCode.valueOf(errorCode));
        }
        if(mSetCameraCallback != null)
        {
            ApiCallback callback = mSetCameraCallback;
            mSetCameraCallback = null;
            callback.onFailed(AVErrorCode.valueOf(errorCode));
        }
    }

    /**
     * Like the relays below it, only logs and forwards to the sink when one is set; it neither
     * parks nor completes callbacks.
     */
    public void onAVBroadcasted(boolean broadcasted, String rosterId)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVBroadcasted broadcasted=").append(broadcasted).append(" rosterID=").append(rosterId).toString());
        if(mProviderSink != null)
            mProviderSink.onAVBroadcasted(this, broadcasted, rosterId);
    }

    public void onAVBlockedStatus(boolean isBlocked, String rosterId)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVBlockedStatus isBlocked=").append(isBlocked).append(" rosterID=").append(rosterId).toString());
        if(mProviderSink != null)
            mProviderSink.onAVBlockedStatus(this, isBlocked, rosterId);
    }

    public void onAVSizeChanged(int width, int height, String rosterId)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVSizeChanged width=").append(width).append(" height=").append(height).append(" rosterID=").append(rosterId).toString());
        if(mProviderSink != null)
            mProviderSink.onAVSizeChanged(this, width, height, rosterId);
    }

    public void onAVActiveSpeakerChanged(String rosterId)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVActiveSpeakerChanged rosterID=").append(rosterId).toString());
        if(mProviderSink != null)
            mProviderSink.onAVActiveSpeakerChanged(this, rosterId);
    }

    public void onAVSpotlightChanged(String rosterId)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVSpotlightChanged rosterID=").append(rosterId).toString());
        if(mProviderSink != null)
            mProviderSink.onAVSpotlightChanged(this, rosterId);
    }

    public void onAVSelfVideoEnabled(boolean enabled)
    {
        if(!mInvalid)
            return;
        outputClientLog((new StringBuilder()).append("onAVSelfVideoEnabled isEnabled=").append(enabled).toString());
        if(mProviderSink != null)
            mProviderSink.onAVSelfVideoEnabled(this, enabled);
        // Only an enabled report completes callbacks, and a parked start and a parked camera
        // switch succeed together. A false report reaches the sink but leaves both waiting.
        if(enabled)
        {
            if(mStartVideoCallback != null)
            {
                ApiCallback callback = mStartVideoCallback;
                mStartVideoCallback = null;
                callback.onSuccess();
            }
            if(mSetCameraCallback != null)
            {
                ApiCallback callback = mSetCameraCallback;
                mSetCameraCallback = null;
                callback.onSuccess();
            }
        }
    }

    /**
     * Native return codes: 0 finishes immediately, and PENDING_ERROR (-2) means the outcome is
     * still open on the native side.
     */
    private static final int NO_ERROR = 0;
    private static final String TAG;
    private static final int PENDING_ERROR = -2;
    /**
     * Zero means no native provider; it is set only in the constructor and zeroed only by cleanup.
     */
    private long mNativeProviderHandle;
    /**
     * Nulled by cleanup, and each relay checks it before use.
     */
    private IAVProviderSink mProviderSink;
    /**
     * Callbacks for commands that returned -2. Every completion path nulls the field before
     * invoking it, so each fires at most once.
     */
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
