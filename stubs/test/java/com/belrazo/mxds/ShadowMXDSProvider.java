package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mxtp.NetworkProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stands in for the native screen-share engine (libmxds) behind MXDSProvider, which cannot be had:
 * start, join and stop are accepted and answered later with success; a presenter's start and stop
 * reach the meet on the core stand-in, as the engine's desktop sharing; no screen is carried. The
 * constructor's library lookup is skipped (Robolectric has no BaseDexClassLoader).
 */
@Implements(MXDSProvider.class)
public class ShadowMXDSProvider {
    private static final int PENDING = DSProvider.DSErrorCode.PENDING_CALL.getValue();
    private static final int OK = DSProvider.DSErrorCode.NO_ERROR.getValue();

    @RealObject
    private MXDSProvider realProvider;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dsId = "";
    /** The meet's conference of a share this engine presents (null: none). */
    private String presentedConf;

    @Implementation
    protected void __constructor__(Context context, DSProvider.OnDSEventListener callback) {
        ReflectionHelpers.setField(realProvider, "mContext", context);
        ReflectionHelpers.setField(realProvider, "mDSProviderCallback", callback);
        ReflectionHelpers.setField(realProvider, "mNativeProviderHandle", 1L);
    }

    @Implementation
    protected long NCreateNativeProvider(Context context, String nativeLib) {
        return 1;
    }

    @Implementation
    protected void NDestroyNativeProvider(long handle) {
    }

    @Implementation
    protected int NStartDS(long handle, MXDSConfConfig config, NetworkProxy proxy) {
        // A presenter gets a new share id; an attendee keeps the one it joins.
        dsId = config.isStartDS ? "DS" + System.identityHashCode(realProvider) : config.dsId;
        final String id = dsId;
        handler.post(() -> realProvider.onDSConferenceStartDS(true, OK, id));
        if (config.isStartDS) {   // the presenter's share reaches the meet
            presentedConf = config.tpConfig.meetId;
            CoreStandIn.desktopSharing(presentedConf, config.tpConfig.rosterId, false);
        }
        return PENDING;
    }

    @Implementation
    protected int NStopDS(long handle) {
        stopPresenting();
        final String id = dsId;
        handler.post(() -> realProvider.onDSConferenceStop(OK, id));
        return PENDING;
    }

    @Implementation
    protected int NRequestStopDS(long handle) {
        stopPresenting();
        final String id = dsId;
        handler.post(() -> realProvider.onDSConferenceRequestStop(OK, id));
        return PENDING;
    }

    private void stopPresenting() {
        if (presentedConf != null) {
            CoreStandIn.desktopSharing(presentedConf, null, false);
            presentedConf = null;
        }
    }

    @Implementation
    protected boolean NIsSupportAnnotation(long handle) {
        return false;
    }

    @Implementation
    protected boolean NIsSupportRemoteControl(long handle) {
        return false;
    }

    @Implementation
    protected boolean NSDSsendAnnotation(long handle, int commandId, int xOri, int yOri, List<Point> plist) {
        return true;
    }

    @Implementation
    protected boolean NCaptureData(long handle, int width, int height, ByteBuffer imageData) {
        return true;
    }
}
