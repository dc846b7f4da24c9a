/*
 * Supplies server endpoints, a version code and a user agent to the binder UI through a
 * BizServerFactory whose provider reads the factory's final fields. A factory is built either from
 * a bare domain or from an explicit HTTPS URL plus WebSocket URL. When the domain is non-empty it
 * takes priority and both URLs are derived from it; otherwise the explicit URLs are returned as
 * given.
 */
package com.belrazo.sdk.common;

import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.BizServerProvider;
import com.belrazo.isdk.util.TextUtils;

import ext.org.apache.commons.lang3.StringUtils;

public class SDKBizServerFactory implements BizServerFactory {
    /**
     * Created once per factory, so getProvider hands out the same instance on every call.
     */
    private BizServerProvider provider = new BizServerProviderImpl();
    private final String domain;
    private final String url;
    private final String wssUrl;

    public SDKBizServerFactory(String domain) {
        this.domain = domain;
        this.url = null;
        this.wssUrl = null;
    }

    public SDKBizServerFactory(String url, String wssUrl) {
        this.domain = null;
        this.url = url;
        this.wssUrl = wssUrl;
    }

    @Override
    public BizServerProvider getProvider() {
        return provider;
    }

    private class BizServerProviderImpl implements BizServerProvider {
        @Override
        public String getDomainUrl() {
            if (!StringUtils.isEmpty(domain)) {
                if (domain.startsWith("https://")) {
                    return domain;
                } else {
                    return "https://" + domain;
                }
            } else {
                return url;
            }
        }

        @Override
        public String getWssUrl() {
            if (!StringUtils.isEmpty(domain)) {
                if (domain.startsWith("https://")) {
                    return domain.replaceFirst("https://", "wss://");
                } else {
                    return "wss://" + domain;
                }
            } else {
                return wssUrl;
            }

        }

        @Override
        public int getVersionCode() {
            return 221117;
        }

        @Override
        public String getDomainEmail() {
            if (!StringUtils.isEmpty(domain)) {
                if (domain.startsWith("https://")) {
                    return domain.substring("https://".length());
                }
                return domain;
            }

            if (!StringUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (!StringUtils.isEmpty(uri.getHost()))
                    return uri.getHost();
            }

            return "moxo.me";
        }

        @Override
        public String getUserAgent() {
            final String ua = ApplicationDelegate.getInstance().getUserAgentName();
            return TextUtils.isEmpty(ua) ? "Belrazo SDK" : ua;
        }

    }
}
