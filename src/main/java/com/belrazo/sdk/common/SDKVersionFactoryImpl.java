/*
 * Reports a fixed app version to the binder UI; every call to getVersionProvider builds a new
 * provider returning the same name and the same code, which matches SDKBizServerFactory's.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.AppVersionFactory;
import com.belrazo.binder.ui.app.VersionProvider;

public class SDKVersionFactoryImpl implements AppVersionFactory {
    @Override
    public VersionProvider getVersionProvider() {
        return new VersionProvider() {
            @Override
            public int getVersionCode() {
                return 221117;
            }

            @Override
            public String getVersionName() {
                return "7.16.10";
            }
        };
    }
}
