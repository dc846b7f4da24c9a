package com.belrazo.mxvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native video engine (libmxvideo) behind MXAVProvider, which cannot be had:
 * every call succeeds (a join and a camera start later, as the engine reports them) and no video
 * is carried. The constructor's library lookup is skipped (Robolectric has no BaseDexClassLoader).
 */
@Implements(MXAVProvider.class)
public class ShadowMXAVProvider {
    @RealObject
    private MXAVProvider realProvider;
    private boolean started;
    private int cameraId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final int PENDING = -2;

    @Implementation
    protected void __constructor__(Context context, AVProvider.IAVProviderSink sink) {
        ReflectionHelpers.setField(realProvider, "mProviderSink", sink);
        ReflectionHelpers.setField(realProvider, "mNativeProviderHandle", 1L);
        ReflectionHelpers.setField(realProvider, "mInvalid", true);
    }

    @Implementation
    protected long CreateNativeAVProvider(Object context, String libraryDir) {
        return 1;
    }

    @Implementation
    protected void DestroyNativeAVProvider(long handle) {
    }

    @Implementation
    protected int NGetGetCurrentCameraId(long handle) {
        return cameraId;
    }

    @Implementation
    protected int NGetVideoStatus(long handle) {
        return 0;
    }

    @Implementation
    protected boolean NIsMyVideoStarted(long handle) {
        return started;
    }

    @Implementation
    protected int NJoinVideo(long handle, AVProvider.VideoConfig config, NetworkProxy proxy) {
        // As the engine does: the join is pending, then the Joined status follows.
        handler.post(() -> realProvider.onAVStatus(AVProvider.MXVideoStatus.kAVVideoStatusJoined.getValue(), false));
        return PENDING;
    }

    @Implementation
    protected int NLeaveVideo(long handle) {
        started = false;
        return 0;
    }

    @Implementation
    protected int NRequestVideo(long handle, String rosterId, VideoQuality quality, ViewGroup view) {
        return 0;
    }

    @Implementation
    protected int NSetCurrentCameraId(long handle, int id) {
        cameraId = id;
        return 0;
    }

    @Implementation
    protected int NSetSpotlight(long handle, String rosterId) {
        return 0;
    }

    @Implementation
    protected int NStartMyVideo(long handle, int id) {
        started = true;
        cameraId = id;
        // The camera opens later: the engine reports its own video enabled.
        handler.post(() -> realProvider.onAVSelfVideoEnabled(true));
        return PENDING;
    }

    @Implementation
    protected int NStopMyVideo(long handle) {
        started = false;
        return 0;
    }

    @Implementation
    protected int NUnRequestVideo(long handle, String rosterId, ViewGroup view) {
        return 0;
    }
}
