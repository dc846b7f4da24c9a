package com.belrazo.isdk.core;

import com.belrazo.isdk.BinderSdkConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.Charset;

/**
 * Stands in for the native half of MxBinderSdkCoreWrapper (libmxisdkcore, libmxtp), which cannot
 * be had: under Robolectric its native methods run here and go to CoreStandIn, the in-memory
 * replacement of the core and its server. The Java half of the wrapper runs unchanged. Registered
 * in src/test/resources/robolectric.properties.
 */
@Implements(MxBinderSdkCoreWrapper.class)
public class ShadowMxBinderSdkCoreWrapper {
    @RealObject
    private MxBinderSdkCoreWrapper realWrapper;

    @Implementation
    protected long nativeInit(BinderSdkConfig sdkConfig) {
        return CoreStandIn.locked(core -> core.init(realWrapper, sdkConfig == null ? null : sdkConfig.domainUrl));
    }

    @Implementation
    protected long nativeSetReachabilityNetworkStatus(long pointer, int status) {
        return 0;
    }

    @Implementation
    protected String nativeSendRequest(long pointer, String req, String reqId) {
        return CoreStandIn.locked(core -> core.send(req, reqId));
    }

    @Implementation
    protected String nativeSendBinaryRequest(long pointer, byte[] buffer, String reqId) {
        // The wrapper encodes the request with the platform default charset.
        return CoreStandIn.locked(core -> core.send(new String(buffer, Charset.defaultCharset()), reqId));
    }

    @Implementation
    protected void nativeUninit(long pointer) {
        CoreStandIn.locked(core -> {
            core.uninit();
            return null;
        });
    }

    @Implementation
    protected boolean nativeGetPropertyBoolValue(long pointer, String objectId, String subId, String name) {
        return CoreStandIn.locked(core -> core.boolValue(objectId, subId, name));
    }

    @Implementation
    protected String nativeGetPropertyStringValue(long pointer, String objectId, String subId, String name) {
        return CoreStandIn.locked(core -> core.stringValue(objectId, subId, name));
    }

    @Implementation
    protected int nativeGetPropertyIntValue(long pointer, String objectId, String subId, String name) {
        return CoreStandIn.locked(core -> (int) core.longValue(objectId, subId, name));
    }

    @Implementation
    protected long nativeGetPropertyUInt64Value(long pointer, String objectId, String subId, String name) {
        return CoreStandIn.locked(core -> core.longValue(objectId, subId, name));
    }

    @Implementation
    protected String[] nativeGetPropertyStringArrayValue(long pointer, String objectId, String subId, String name) {
        return CoreStandIn.locked(core -> core.arrayValue(objectId, subId, name));
    }

    /** There is no network to reconnect: the stand-in is always connected. */
    @Implementation
    protected long nativeReconnectWithProxy(long pointer, boolean bIPV6, boolean bHttp, boolean bWebSocket,
                                            boolean bSSLCheck, boolean bIsProxyOpen, int proxyType,
                                            String strProxyHost, int nProxyPort, boolean bNeedsProxyAuth,
                                            String strProxyAuthUsername, String strProxyAuthPassword) {
        return 0;
    }
}
