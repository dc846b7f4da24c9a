/*
 * Contract that supplies server URLs, a domain email, a user agent and a version code.
 */
package com.belrazo.binder.ui.app;

public interface BizServerProvider {
    String getDomainUrl();

    String getDomainEmail();

    String getWssUrl();

    String getUserAgent();

    public int getVersionCode();
}
