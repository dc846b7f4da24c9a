package com.belrazo.mxcb;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mxtp.NetworkProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the co-browse engine behind MXCBProvider, which cannot be had: its script bundle and the co-browse
 * server's page, which run in the provider's WebView and answer its calls. A start on a conference server with a
 * URL to browse (its starter in control), and a stop, are answered later with success, and reach the meet on the
 * core stand-in as its desktop sharing; no page is carried.
 */
@Implements(MXCBProvider.class)
public class ShadowMXCBProvider {
    @RealObject
    private MXCBProvider realProvider;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The meet's conference of the co-browsing started here (null: none). */
    private String startedConf;

    @Implementation
    protected void startCBConference(MXCBConfConfig config, NetworkProxy proxy, String url,
                                     CBProvider.ApiCallback callback) {
        boolean valid = config != null && config.serverHost != null && !config.serverHost.isEmpty()
                && url != null && !url.isEmpty();
        if (valid) {   // the starter controls the browsing, shared with the meet
            ReflectionHelpers.setField(realProvider, "mCBController", config.tpConfig.rosterId);
            startedConf = config.tpConfig.meetId;
            CoreStandIn.desktopSharing(startedConf, config.tpConfig.rosterId, true);
        }
        handler.post(() -> {
            if (valid) {
                callback.onSuccess();
            } else {
                callback.onFailed(CBProvider.CBErrorCode.INVALID_PARAM);
            }
        });
    }

    @Implementation
    protected void stopCBConference(CBProvider.ApiCallback callback) {
        if (startedConf != null) {
            CoreStandIn.desktopSharing(startedConf, null, true);
            startedConf = null;
        }
        if (callback != null) {
            handler.post(callback::onSuccess);
        }
    }
}
